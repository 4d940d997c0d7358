/*
 * Initialises the SDK with the application context. Once the SDK reports it is ready, login
 * parameters are built from the stored account and the given mode.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.content.Context;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * Starts the VoIP SDK and logs in the account kept in CCPAppManager.
 */
public class SDKCoreHelper {

	public static void init(Context context, final ECInitParams.LoginMode mode) {
		ECDevice.initial(context.getApplicationContext(), new ECDevice.InitListener() {
			@Override
			public void onInitialized() {
				// The account is read when initialisation finishes, so CCPAppManager.setClientUser
				// must have run by then.
				ClientUser user = CCPAppManager.getClientUser();
				ECInitParams params = ECInitParams.createParams();
				params.setUserid(user.getUserId());
				params.setAppKey(user.getAppKey());
				params.setToken(user.getAppToken());
				params.setAuthType(user.getLoginAuthType());
				params.setMode(mode);
				ECDevice.login(params);
			}
		});
	}
}
