// Stand-in for the VoIP SDK's login parameters (com.yuntongxun.ecsdk.ECInitParams): the SDK cannot be had,
// so this holds only what the app sets before logging in.
package com.yuntongxun.ecsdk;

public class ECInitParams {

	public enum LoginAuthType {
		NORMAL_AUTH, PASSWORD_AUTH
	}

	public enum LoginMode {
		FORCE_LOGIN, AUTO
	}

	private String userId;
	private String appKey;
	private String token;
	private LoginAuthType authType;
	private LoginMode mode;

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void setUserid(String userId) {
		this.userId = userId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}
}
