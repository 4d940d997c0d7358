/*
 * Formats milliseconds as minutes and seconds, and reads int view tags.
 */
package com.dorritia.www.yuntongzhi.util;

import java.util.Locale;

public class Utils {

	/** Milliseconds as "mm:ss". */
	public static String getDuration(long ms) {
		long sec = ms / 1000;
		// Minutes are not wrapped into hours: 3,725,000 ms gives "62:05".
		return String.format(Locale.CHINA, "%02d:%02d", sec / 60, sec % 60);
	}

	/** A view tag's int value, -1 when it is not an Integer. */
	public static int integerValue(Object tag) {
		return tag instanceof Integer ? (Integer) tag : -1;
	}
}
