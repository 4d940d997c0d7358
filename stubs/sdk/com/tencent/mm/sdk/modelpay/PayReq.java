// Stand-in for the WeChat open SDK (no registry serves it): a payment request built from the
// server's prepay order.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
