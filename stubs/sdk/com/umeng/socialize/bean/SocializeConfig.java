// Stand-in for the Umeng social share SDK (no registry serves it): the SDK-wide share settings;
// only the target link that platform handlers give it is used.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private static final SocializeConfig config = new SocializeConfig();
	private String targetUrl;

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** No sign-in through the platforms happens here, so no handler waits for an activity result. */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	/**
	 * This always returns null, since setSsoHandler keeps nothing; the SDK returns the handler set
	 * for that request code.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
