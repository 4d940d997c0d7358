/*
 * Holds the logged-in VoIP account in a static field, which SDKCoreHelper reads when the SDK
 * finishes starting.
 */
package com.dorritia.www.yuntongzhi.widget;

/**
 * Keeps the VoIP account of the running app.
 */
public class CCPAppManager {

	private static ClientUser sClientUser;

	public static void setClientUser(ClientUser user) {
		sClientUser = user;
	}

	public static ClientUser getClientUser() {
		return sClientUser;
	}
}
