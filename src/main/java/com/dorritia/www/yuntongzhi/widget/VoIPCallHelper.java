/*
 * Static bridge between the SDK and the call UI. Every access to the call manager registers one
 * shared listener on it. That listener forwards each call event to sCallUI, or drops the event
 * when no call screen exists.
 */
package com.dorritia.www.yuntongzhi.widget;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Places and ends calls through the SDK's call manager, and hands the SDK's call events to the call
 * screen that is showing.
 */
public class VoIPCallHelper {

	public static boolean mHandlerVideoCall;

	/** The call screen showing; ECVoIPBaseActivity sets it in onCreate and clears it in onDestroy. */
	static ECVoIPBaseActivity sCallUI;

	/**
	 * Events are forwarded as they come, without checking which call id they carry.
	 */
	private static final ECVoIPCallManager.OnVoIPListener sCallListener = new ECVoIPCallManager.OnVoIPListener() {
		@Override
		public void onCallProceeding(String callId) {
			if (sCallUI != null) {
				sCallUI.onCallProceeding(callId);
			}
		}

		@Override
		public void onCallAlerting(String callId) {
			if (sCallUI != null) {
				sCallUI.onCallAlerting(callId);
			}
		}

		@Override
		public void onCallAnswered(String callId) {
			if (sCallUI != null) {
				sCallUI.onCallAnswered(callId);
			}
		}

		@Override
		public void onMakeCallFailed(String callId, int reason) {
			if (sCallUI != null) {
				sCallUI.onMakeCallFailed(callId, reason);
			}
		}

		@Override
		public void onCallReleased(String callId) {
			if (sCallUI != null) {
				sCallUI.onCallReleased(callId);
			}
		}

		@Override
		public void onMakeCallback(ECError error, String caller, String called) {
			if (sCallUI != null) {
				sCallUI.onMakeCallback(error, caller, called);
			}
		}
	};

	/** The SDK's call manager with this helper listening to it, or null before the SDK has logged in. */
	private static ECVoIPCallManager callManager() {
		ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
		if (manager != null) {
			// Registering on every access puts the listener in place before any call is made or
			// released through this helper.
			manager.setOnVoIPCallListener(sCallListener);
		}
		return manager;
	}

	/** Places a call; returns its id, or "" when the SDK is not ready to call. */
	public static String makeCall(ECVoIPCallManager.CallType callType, String number) {
		ECVoIPCallManager manager = callManager();
		if (manager == null) {
			// An empty id tells the caller that no call was placed.
			return "";
		}
		return manager.makeCall(callType, number);
	}

	public static void releaseCall(String callId) {
		ECVoIPCallManager manager = callManager();
		// Without a manager there is no call to release, so nothing happens.
		if (manager != null) {
			manager.releaseCall(callId);
		}
	}
}
