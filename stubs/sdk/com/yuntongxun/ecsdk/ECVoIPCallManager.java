// Stand-in for the VoIP SDK's call manager (com.yuntongxun.ecsdk.ECVoIPCallManager): the SDK cannot be had
// and there is no VoIP network here. A call placed goes through proceeding, alerting and answered, posted on
// the main looper one after another, and ends with the released event when the app releases it.
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class ECVoIPCallManager {

	public enum CallType {
		VOICE, VIDEO, DIRECT
	}

	public interface OnVoIPListener {
		void onCallProceeding(String callId);

		void onCallAlerting(String callId);

		void onCallAnswered(String callId);

		void onMakeCallFailed(String callId, int reason);

		void onCallReleased(String callId);

		void onMakeCallback(ECError error, String caller, String called);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnVoIPListener listener;
	private int lastCallId;

	ECVoIPCallManager() {
	}

	public void setOnVoIPCallListener(OnVoIPListener listener) {
		this.listener = listener;
	}

	/**
	 * type and number are ignored and every call is answered; the SDK dials the number and can
	 * report a failure through onMakeCallFailed.
	 */
	public String makeCall(CallType type, String number) {
		final String callId = "call" + (++lastCallId);
		post(callId, 500, new Runnable() {
			public void run() {
				listener.onCallProceeding(callId);
			}
		});
		post(callId, 1500, new Runnable() {
			public void run() {
				listener.onCallAlerting(callId);
			}
		});
		post(callId, 3000, new Runnable() {
			public void run() {
				listener.onCallAnswered(callId);
			}
		});
		return callId;
	}

	public void releaseCall(final String callId) {
		handler.removeCallbacksAndMessages(callId.intern());
		post(callId, 0, new Runnable() {
			public void run() {
				listener.onCallReleased(callId);
			}
		});
	}

	/**
	 * Posts an event of the call, tagged with its id (interned: the handler matches tokens by identity)
	 * so releasing the call drops its pending events.
	 */
	private void post(String callId, long delay, Runnable event) {
		handler.postAtTime(event, callId.intern(), SystemClock.uptimeMillis() + delay);
	}
}
