/*
 * Builds the call header from its layout and fills a three-column grid with twelve keys taken from
 * DTMF_KEYS. A key press maps its grid index back into the same string and passes that character
 * to the DTMF delegate. The call screen sets the texts and uses setCalling to switch between the
 * state text and the running timer. It also toggles the pad.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

/**
 * The call screen's upper part: the other side's name and number, the call state text, the talk time
 * while connected, and a dial pad whose keys are sent as DTMF tones.
 */
public class ECCallHeadUILayout extends LinearLayout {

	public interface OnSendDTMFDelegate {
		void sendDTMF(char c);
	}

	/**
	 * The order is the grid order in rows of three: 1 2 3, 4 5 6, 7 8 9, * 0 #. Index 10 is
	 * therefore '0'.
	 */
	private static final String DTMF_KEYS = "123456789*0#";

	private final TextView mCallName;
	private final TextView mCallNumber;
	private final TextView mCallMsg;
	private final Chronometer mCallTime;
	private final MyGridLayout mDiaNumPad;
	/**
	 * Must be set before any key is pressed, because the key listener calls it without a null
	 * check.
	 */
	private OnSendDTMFDelegate mDTMFDelegate;

	public ECCallHeadUILayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.voip_call_header, this);
		mCallName = (TextView) findViewById(R.id.voip_call_name);
		mCallNumber = (TextView) findViewById(R.id.voip_call_number);
		mCallMsg = (TextView) findViewById(R.id.voip_call_msg);
		mCallTime = (Chronometer) findViewById(R.id.voip_call_time);
		mDiaNumPad = (MyGridLayout) findViewById(R.id.voip_dianum_pad);
		mDiaNumPad.setGridAdapter(new MyGridLayout.GridAdatper() {
			@Override
			public View getView(int index) {
				Button key = new Button(getContext());
				// MyGridLayout asks only for indexes 0..getCount()-1, so charAt stays inside the
				// string.
				key.setText(String.valueOf(DTMF_KEYS.charAt(index)));
				return key;
			}

			@Override
			public int getCount() {
				return DTMF_KEYS.length();
			}
		});
		mDiaNumPad.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int index) {
				mDTMFDelegate.sendDTMF(DTMF_KEYS.charAt(index));
			}
		});
	}

	public void setCallTextMsg(int resId) {
		mCallMsg.setText(resId);
	}

	public void setCallTextMsg(String msg) {
		mCallMsg.setText(msg);
	}

	public void setCallName(String name) {
		mCallName.setText(name);
	}

	public void setCallNumber(String number) {
		mCallNumber.setText(number);
	}

	/** While connected the talk time runs in place of the state text. */
	public void setCalling(boolean calling) {
		if (calling) {
			// The base is reset to now, so the timer counts from zero at the moment the call
			// connects, not from when the view was made.
			mCallTime.setBase(SystemClock.elapsedRealtime());
			mCallTime.start();
			mCallTime.setVisibility(View.VISIBLE);
			mCallMsg.setVisibility(View.GONE);
		} else {
			// Stopping freezes the timer; the next setCalling(true) starts it again from zero.
			mCallTime.stop();
			mCallTime.setVisibility(View.GONE);
			mCallMsg.setVisibility(View.VISIBLE);
		}
	}

	public void setSendDTMFDelegate(OnSendDTMFDelegate delegate) {
		mDTMFDelegate = delegate;
	}

	/** Shows the dial pad, or hides it when it is showing. */
	public void controllerDiaNumUI() {
		mDiaNumPad.setVisibility(mDiaNumPad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
