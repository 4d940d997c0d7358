/*
 * Formats and parses the date and time strings the app shows and sends; each call builds its own
 * SimpleDateFormat with a fixed locale.
 */
package com.dorritia.www.yuntongzhi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrenttime() {
		return getCurrenttime(0);
	}

	/** Now plus offsetSeconds seconds as "yyyy-MM-dd HH:mm:ss", so rows of one batch keep their order. */
	public static String getCurrenttime(int offsetSeconds) {
		// The offset is widened to long before multiplying, so large second counts do not overflow
		// int; an offset of 5 gives a time five seconds ahead.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + offsetSeconds * 1000L));
	}

	/** Milliseconds of a "yyyy-MM-dd" date at 00:00, 0 when it does not parse. */
	public static long getStringToDate(String time) {
		try {
			// Midnight is taken in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Seconds as "mm:ss", or "HH:mm:ss" from an hour on. */
	public static String secToTime(int time) {
		if (time <= 0)
			return "00:00";
		// For 3725 seconds: hour 1, minute 62 % 60 = 2, second 5, giving "01:02:05". For 125
		// seconds the hour is 0, giving "02:05".
		int hour = time / 3600, minute = time / 60 % 60, second = time % 60;
		if (hour == 0)
			return String.format(Locale.CHINA, "%02d:%02d", minute, second);
		return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
	}
}
