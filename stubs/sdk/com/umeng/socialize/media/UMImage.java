// Stand-in for the Umeng social share SDK (no registry serves it): an image to share, by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	/**
	 * Both arguments are dropped here; the SDK keeps the image to share.
	 */
	public UMImage(Context context, String url) {
	}
}
