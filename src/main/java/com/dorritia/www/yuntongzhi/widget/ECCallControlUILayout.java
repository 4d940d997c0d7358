package com.dorritia.www.yuntongzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorritia.www.yuntongzhi.R;

/**
 * The call screen's buttons: hang up (always), answer (incoming call only) and the dial pad switch.
 */
public class ECCallControlUILayout extends LinearLayout implements View.OnClickListener {

	public interface OnCallControlDelegate {
		/** The dial pad button was pressed. */
		void setDialerpadUI();

		/** The answer button was pressed. */
		void onAcceptCall();

		/** The hang-up button was pressed. */
		void onReleaseCall();
	}

	public enum CallLayout {
		INCOMING, OUTGOING, ALERTING, INCALL
	}

	private final View mDialerpadBtn;
	private final View mAcceptBtn;
	private final View mReleaseBtn;
	private OnCallControlDelegate mDelegate;

	public ECCallControlUILayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.voip_call_control, this);
		mDialerpadBtn = findViewById(R.id.voip_dialerpad_btn);
		mAcceptBtn = findViewById(R.id.voip_accept_btn);
		mReleaseBtn = findViewById(R.id.voip_release_btn);
		mDialerpadBtn.setOnClickListener(this);
		mAcceptBtn.setOnClickListener(this);
		mReleaseBtn.setOnClickListener(this);
	}

	public void setOnCallControlDelegate(OnCallControlDelegate delegate) {
		mDelegate = delegate;
	}

	/** Shows the buttons that fit the call's state: answer only while an incoming call rings. */
	public void setCallDirect(CallLayout layout) {
		boolean incoming = layout == CallLayout.INCOMING;
		mAcceptBtn.setVisibility(incoming ? View.VISIBLE : View.GONE);
		mDialerpadBtn.setVisibility(incoming ? View.GONE : View.VISIBLE);
	}

	public void setControlEnable(boolean enable) {
		mDialerpadBtn.setEnabled(enable);
		mAcceptBtn.setEnabled(enable);
		mReleaseBtn.setEnabled(enable);
	}

	@Override
	public void onClick(View v) {
		if (v == mDialerpadBtn) {
			mDelegate.setDialerpadUI();
		} else if (v == mAcceptBtn) {
			mDelegate.onAcceptCall();
		} else {
			mDelegate.onReleaseCall();
		}
	}
}
