/*
 * Inflates the call control buttons and forwards their clicks to a delegate that the call screen
 * supplies. setCallDirect and setControlEnable let that screen show or lock the buttons as the
 * call moves on.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorritia.www.yuntongzhi.R;

/**
 * The call screen's buttons: hang up and the dial pad switch.
 */
public class ECCallControlUILayout extends LinearLayout implements View.OnClickListener {

	public interface OnCallControlDelegate {
		/** The dial pad button was pressed. */
		void setDialerpadUI();

		/** The hang-up button was pressed. */
		void onReleaseCall();
	}

	public enum CallLayout {
		INCOMING, OUTGOING, ALERTING
	}

	private final View mDialerpadBtn;
	private final View mReleaseBtn;
	/**
	 * Must be set before either button is pressed, because onClick calls it without a null check.
	 */
	private OnCallControlDelegate mDelegate;

	public ECCallControlUILayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.voip_call_control, this);
		mDialerpadBtn = findViewById(R.id.voip_dialerpad_btn);
		mReleaseBtn = findViewById(R.id.voip_release_btn);
		mDialerpadBtn.setOnClickListener(this);
		mReleaseBtn.setOnClickListener(this);
	}

	public void setOnCallControlDelegate(OnCallControlDelegate delegate) {
		mDelegate = delegate;
	}

	/** The dial pad is offered once the call goes out. */
	public void setCallDirect(CallLayout layout) {
		// Only INCOMING hides the pad; OUTGOING and ALERTING both show it.
		mDialerpadBtn.setVisibility(layout == CallLayout.INCOMING ? View.GONE : View.VISIBLE);
	}

	public void setControlEnable(boolean enable) {
		mDialerpadBtn.setEnabled(enable);
		mReleaseBtn.setEnabled(enable);
	}

	@Override
	public void onClick(View v) {
		if (v == mDialerpadBtn) {
			mDelegate.setDialerpadUI();
		} else {
			mDelegate.onReleaseCall();
		}
	}
}
