// Stand-in for the Umeng social share SDK (no registry serves it): the Sina Weibo share platform.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
