/*
 * Holds the VoIP app key and token as constants and hands them out through static getters.
 */
package com.dorritia.www.yuntongzhi.widget;

/**
 * The app's VoIP credentials, as issued for the app by the VoIP service.
 */
public class FileAccessor {

	private static final String APP_KEY = "YOUR_VOIP_APP_KEY";
	private static final String APP_TOKEN = "YOUR_VOIP_APP_TOKEN";

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppToken() {
		return APP_TOKEN;
	}
}
