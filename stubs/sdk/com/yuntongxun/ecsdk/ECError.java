// Stand-in for the VoIP SDK's error bean (com.yuntongxun.ecsdk.ECError): the SDK cannot be had, so only
// the member the app reads is here.
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;
}
