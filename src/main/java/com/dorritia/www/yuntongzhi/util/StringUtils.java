/*
 * Text helpers for the SMS and voice screens: trimming, phone-number grouping and checking, and
 * time shortening. It also counts billed SMS and maps filter labels to the backend's status codes.
 */
package com.dorritia.www.yuntongzhi.util;

public class StringUtils {

	/** Trims ASCII white space and the UTF-8 full-width and no-break spaces at both ends. */
	public static String str_trim_utf8(String str) {
		if (str == null)
			return "";
		int start = 0, end = str.length();
		while (start < end && isBlank(str.charAt(start)))
			start++;
		while (end > start && isBlank(str.charAt(end - 1)))
			end--;
		return str.substring(start, end);
	}

	private static boolean isBlank(char c) {
		// c <= ' ' also covers tabs, newlines and other control characters. A null input gives ""
		// rather than null.
		return c <= ' ' || c == '\u3000' || c == '\u00a0' || c == '\ufeff';
	}

	/** A number being typed, grouped 3-4-4 with spaces for the large preview. */
	public static String formatmobile(String mobile) {
		return group(mobile, " ");
	}

	/** A stored 11-digit number shown as 3-4-4 with "-", which the send screens remove again; other text is left as it is. */
	public static String format_mobile(String mobile) {
		if (mobile == null || !mobile.matches("\\d{11}"))
			return mobile;
		return group(mobile, "-");
	}

	private static String group(String s, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// A separator goes before the 4th and 8th characters, so "13800000001" becomes "138
			// 0000 0001". Shorter text just gets fewer separators, so "1380" becomes "138 0".
			if (i == 3 || i == 7)
				sb.append(sep);
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/** "yyyy-MM-dd HH:mm:ss" shown without its seconds; other text is left as it is. */
	public static String formattime(String time) {
		if (time != null && time.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}"))
			return time.substring(0, time.lastIndexOf(':'));
		return time;
	}

	/** Billed SMS for a text of len characters: one up to 70, else one per 67. */
	public static int smslen(int len) {
		if (len <= 70)
			return 1;
		// Rounds up: 71 characters give (71 + 66) / 67 = 2, 134 characters also give 2, and 135
		// give 3.
		return (len + 66) / 67;
	}

	/** A mainland mobile number: 11 digits starting with 1, blanks around it aside (pasted pieces are trimmed after). */
	public static boolean isMobileNum(String mobile) {
		// trim() drops only characters up to the space, so full-width blanks around the number
		// make the match fail.
		return mobile != null && mobile.trim().matches("1\\d{10}");
	}

	/** SMS status filter label to the status the backend takes: all 0, success 1, failed 2, no report 3. */
	public static String getstatus(String str) {
		// Labels are matched by substring, and the first match wins; a label matching none gives
		// "".
		if (str.contains("全部"))
			return "0";
		else if (str.contains("成功"))
			return "1";
		else if (str.contains("失败"))
			return "2";
		else if (str.contains("未返回"))
			return "3";
		return "";
	}

	/** Voice status filter label to the status the backend takes: all 0, connected 1, not connected 2, calling 3. */
	public static String getvoicestatus(String str) {
		if (str.contains("全部"))
			return "0";
		else if (str.contains("成功") || str.contains("已接通"))
			return "1";
		else if (str.contains("失败") || str.contains("未接通"))
			return "2";
		else if (str.contains("未返回") || str.contains("拨打中"))
			return "3";
		return "";
	}
}
