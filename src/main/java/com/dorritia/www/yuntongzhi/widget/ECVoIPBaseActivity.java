/*
 * Ties one call screen to VoIPCallHelper. onCreate records the call's direction and type and
 * claims the helper's screen slot, and onDestroy gives the slot back. The hang-up button ends the
 * call by its id and closes the screen.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.app.Activity;
import android.os.Bundle;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Base of the call screen: reads the call's direction and type from the intent, receives the SDK's call
 * events through VoIPCallHelper while it exists, and answers or hangs up from the control buttons. The
 * subclass sets its content view (getLayoutId) and finds the header and control views.
 */
public abstract class ECVoIPBaseActivity extends Activity implements
		ECCallControlUILayout.OnCallControlDelegate, ECVoIPCallManager.OnVoIPListener {

	/** 是否来电 */
	protected boolean mIncomingCall;
	protected String mCallId;
	protected String mCallNumber;
	protected String mCallName;
	protected String mPhoneNumber;
	protected ECVoIPCallManager.CallType mCallType;
	protected ECCallHeadUILayout mCallHeaderView;
	protected ECCallControlUILayout mCallControlUIView;
	/** 是否已接通 */
	protected boolean isConnect;

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra marks outgoing calls, so an intent without it is treated as incoming.
		mIncomingCall = !getIntent().getBooleanExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", false);
		// Null when the intent carries no call type.
		mCallType = (ECVoIPCallManager.CallType) getIntent().getSerializableExtra("com.ccp.phone.call_type");
		VoIPCallHelper.sCallUI = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when the slot still points here, so a newer call screen that has already
		// claimed it keeps its claim.
		if (VoIPCallHelper.sCallUI == this) {
			VoIPCallHelper.sCallUI = null;
		}
	}

	/** Whether an event of the given call concerns the call this screen shows. */
	public boolean needNotify(String callId) {
		// mCallId is never assigned in this class; while it is null, every event is rejected.
		return callId != null && callId.equals(mCallId);
	}

	@Override
	public void onReleaseCall() {
		// The call is released through the SDK before the screen closes.
		VoIPCallHelper.releaseCall(mCallId);
		finish();
	}
}
