// Stand-in for the Umeng social share SDK (no registry serves it): the Tencent Weibo share platform.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
