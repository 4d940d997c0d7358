/*
 * Turns dates into short Chinese display labels relative to the current time, using the deprecated
 * Date getters in the default time zone. getTime(Date) picks a label by checking in order: not
 * this year, yesterday, today, and otherwise month-day with time. The string overloads parse text
 * first and return the input unchanged if parsing fails. compareDate supplies the hour and minute
 * gap used for the "today" labels, and the fmt fields are shared by all calls.
 */
package com.dorritia.www.yuntongzhi.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CjDate {

    /**
     * Year, month and day are field differences with borrowing, while hour, minute and second come
     * from the elapsed seconds.
     */
    public static class CompareDate {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
    }

    protected static final SimpleDateFormat fmt_HHmm = new SimpleDateFormat(
            "HH:mm");
    protected static final SimpleDateFormat fmt_yyyyMMdd = new SimpleDateFormat(
            "yyyy-MM-dd");

    protected static final SimpleDateFormat fmt_MMdd_HHmm = new SimpleDateFormat(
            "MM-dd HH:mm");

    /**
     * 判断日期是否是昨天
     */
    public static boolean isYesterday(Date date) {
        // Formatting now as yyyy-MM-dd and parsing it back gives midnight today; stepping back 500
        // ms lands in yesterday's last second, whose year, month and day are then compared.
        String rs = fmt_yyyyMMdd.format(new Date());
        Date today = null;
        try {
            today = fmt_yyyyMMdd.parse(rs);
            long yesdayL = today.getTime() - 500;
            Date yesday = today;
            yesday.setTime(yesdayL);
            return yesday.getYear() == date.getYear()
                    && yesday.getMonth() == date.getMonth()
                    && yesday.getDate() == date.getDate();
        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(Date date) {
        Date now = new Date();
        return now.getYear() == date.getYear()
                && now.getMonth() == date.getMonth()
                && now.getDate() == date.getDate();
    }

    /**
     * 判断是否是今年
     */
    public static boolean isThisYear(Date date) {
        Date now = new Date();
        return now.getYear() == date.getYear();
    }

    /**
     * 与当前时间比较差距
     */
    public static CompareDate compareDate(Date date) {
        return compareDate(new Date(), date);
    }

    public static CompareDate compareDate(Date date1, Date date2) {
        CompareDate cd = new CompareDate();
        long l1 = date1.getTime();
        long l2 = date2.getTime();

        // duration is date1 minus date2 in whole seconds; it is negative when date2 is later, so
        // hour, minute and second can be negative too.
        long duration = (l1 - l2) / 1000;
        cd.year = date1.getYear() - date2.getYear();
        cd.month = date1.getMonth() - date2.getMonth();
        if (cd.month < 0) {
            cd.month += 12;
            cd.year--;
        }
        cd.day = date1.getDate() - date2.getDate();
        // A negative day borrows a 30-day month whatever the real month length, e.g. Mar 2 minus
        // Feb 28 gives month 0, day 4.
        if (cd.day < 0) {
            cd.month--;
            cd.day += 30;
        }
        // Example: 90 minutes ago gives duration 5400, hour 1, minute 30, second 0; hours wrap at
        // 24.
        cd.hour = (int) (duration / 3600) % 24;
        cd.minute = (int) (duration % 3600 / 60);
        cd.second = (int) (duration % 60);
        return cd;
    }

    public static String getTime(Date date) {
        if (!isThisYear(date)) { // 不是今年
            return fmt_yyyyMMdd.format(date);
        }
        if (isYesterday(date)) {
            return "昨天" + fmt_HHmm.format(date);
        }
        if (isToday(date)) {
            CompareDate cd = compareDate(date);
            // Both zero means the gap is under one minute, in either direction.
            if (cd.hour == 0 && cd.minute == 0) {
                return "刚刚";
            } else {
                // Minutes are shown only while hour is 0. For example, 45 min gives "45分钟前",
                // 90 min "1小时前" and 3 h 10 min "3小时前".
                if (Math.abs(cd.minute) > 0 && cd.hour == 0) {
                    return Math.abs(cd.minute) + "分钟前";
                }
                return cd.hour + "小时前";
            }
        }

        return fmt_MMdd_HHmm.format(date);
    }

    /**
     * 时间计算
     */
    public static String getdiyTime(String date) {
        // On a parse failure the input string is returned as it came.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = format.parse(date);
            date = getTime(date1);
        } catch (ParseException e) {

        }
        return date;
    }

    public static String getTime(String date) {
        // This pattern has no year, so the parsed Date is moved from 1970 into this year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        try {
            Date date1 = format.parse(date);
            date1.setYear(new Date().getYear());
            date = getTime(date1);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * 日期转
     */
    public static Date dateFromString(String source, DateFormat sdf) {
        Date date;
        try {
            date = sdf.parse(source);
        } catch (ParseException e) {
            // Unparseable text falls back to the current time instead of throwing;
            // timestampFromString does the same in milliseconds.
            date = new Date();
        }
        return date;
    }

    public static long timestampFromString(String source, DateFormat sdf) {
        long time = 0;
        try {
            time = sdf.parse(source).getTime();
        } catch (ParseException e) {
            time = System.currentTimeMillis();
        }
        return time;
    }
}
