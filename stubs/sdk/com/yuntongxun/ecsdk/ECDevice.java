// Stand-in for the VoIP SDK's entry point (com.yuntongxun.ecsdk.ECDevice): the SDK cannot be had and there
// is no VoIP network here, so initialising always succeeds and login only keeps the parameters; the call
// manager is there once logged in.
package com.yuntongxun.ecsdk;

import android.content.Context;

public class ECDevice {

	public interface InitListener {
		void onInitialized();
	}

	private static boolean sInitialized;
	private static ECInitParams sLoginParams;
	private static ECVoIPCallManager sCallManager;

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void initial(Context context, InitListener listener) {
		sInitialized = true;
		listener.onInitialized();
	}

	public static void login(ECInitParams params) {
		sLoginParams = params;
	}

	/** The call manager of the logged-in user, or null before login. */
	public static ECVoIPCallManager getECVoIPCallManager() {
		if (sLoginParams == null) {
			return null;
		}
		if (sCallManager == null) {
			sCallManager = new ECVoIPCallManager();
		}
		return sCallManager;
	}
}
