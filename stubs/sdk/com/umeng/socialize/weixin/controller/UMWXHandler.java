// Stand-in for the Umeng social share SDK (no registry serves it): the WeChat share platform, or
// WeChat Moments with setToCircle(true).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/**
	 * This is ignored here; in the SDK it sends the share to WeChat Moments rather than a chat.
	 */
	public void setToCircle(boolean toCircle) {
	}
}
