// Stand-in for the Umeng social share SDK (no registry serves it): a share platform. Only the
// target link it is given reaches the share text (through addToSocialSDK); there is no sign-in.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {

	private String targetUrl;

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		if (targetUrl != null) {
			SocializeConfig.getSocializeConfig().setTargetUrl(targetUrl);
		}
	}

	/**
	 * This does nothing here; the SDK finishes the platform sign-in with this result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
