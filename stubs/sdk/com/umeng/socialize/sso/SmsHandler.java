// Stand-in for the Umeng social share SDK (no registry serves it): the SMS share platform.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
