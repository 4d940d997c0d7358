// Stand-in for the Umeng social share SDK (no registry serves it): the share panel is Android's
// share chooser, handed the share text followed by the target link that a platform handler set.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String shareContent = "";

	UMSocialService() {
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** The text share carries no image. */
	public void setShareMedia(UMImage image) {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/**
	 * forceLogin is ignored in this stub; the SDK can make the user sign in to the platform first.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = shareContent;
		String url = getConfig().getTargetUrl();
		if (url != null && url.length() > 0) {
			text = text + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
