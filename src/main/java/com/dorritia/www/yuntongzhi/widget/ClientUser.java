/*
 * Carries the VoIP login values that SDKCoreHelper copies into the SDK's login parameters. The
 * user id is fixed when the object is built. Key, token and auth type stay null until their
 * setters run.
 */
package com.dorritia.www.yuntongzhi.widget;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * The account that logs in to the VoIP SDK: user id, the app's VoIP key and token, and the auth type.
 */
public class ClientUser {

	private String userId;
	private String appKey;
	private String appToken;
	private ECInitParams.LoginAuthType loginAuthType;

	public ClientUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public ECInitParams.LoginAuthType getLoginAuthType() {
		return loginAuthType;
	}

	public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
		this.loginAuthType = loginAuthType;
	}
}
