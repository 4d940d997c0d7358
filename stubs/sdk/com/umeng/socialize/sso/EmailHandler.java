// Stand-in for the Umeng social share SDK (no registry serves it): the email share platform.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
