/*
 * Checks the string and date helpers the screens depend on: how SMS parts are counted, which
 * status label maps to which backend code, date and duration formats, relative times, phone number
 * formatting and validation, and how dictation JSON is joined.
 */
package com.dorritia.www.yuntongzhi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the send, history and speech screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void smslenBillsOneUpTo70AndOnePer67Beyond() {
        // Up to 70 characters count as one message; beyond that it is one per 67 characters,
        // rounded up: 71 gives 2, 134 = 2 × 67 gives 2, 135 gives 3.
        assertEquals(1, StringUtils.smslen(1));
        assertEquals(1, StringUtils.smslen(70));
        assertEquals(2, StringUtils.smslen(71));
        assertEquals(2, StringUtils.smslen(134));
        assertEquals(3, StringUtils.smslen(135));
    }

    @Test
    public void statusLabelsMapToTheCodesTheBackendTakes() {
        String[] sms = {"全部状态", "发送成功", "发送失败", "未返回状态"};
        String[] voice = {"全部状态", "成功", "失败", "未返回"};
        String[] voiceResult = {"全部状态", "已接通", "未接通", "拨打中"};
        // The label at index i maps to code i; the voice and voice-result labels both go through
        // getvoicestatus.
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i), StringUtils.getstatus(sms[i]));
            assertEquals(String.valueOf(i), StringUtils.getvoicestatus(voice[i]));
            assertEquals(String.valueOf(i), StringUtils.getvoicestatus(voiceResult[i]));
        }
    }

    @Test
    public void dateFormatsTheScreensSendAndParse() throws Exception {
        String today = DateUtils.getCurrentDate();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // A "yyyy-MM-dd" date parses to local midnight in milliseconds.
        assertEquals(midnight.getTimeInMillis(), DateUtils.getStringToDate(today));
        assertTrue(DateUtils.getCurrenttime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Both strings share one fixed format, so string order matches time order.
        assertTrue(DateUtils.getCurrenttime(2).compareTo(DateUtils.getCurrenttime(1)) > 0);
        // Under an hour the format is mm:ss; 3725 s is 1 h 2 min 5 s, so "01:02:05".
        assertEquals("00:35", DateUtils.secToTime(35));
        assertEquals("01:02:05", DateUtils.secToTime(3725));
        // 48000 ms is 48 s.
        assertEquals("00:48", Utils.getDuration(48000));
        // Seconds are dropped.
        assertEquals("2017-05-01 12:30", StringUtils.formattime("2017-05-01 12:30:59"));
    }

    @Test
    public void relativeTimesCountWholeHoursAndTakeThisYear() {
        Date ninetyMinutesAgo = new Date(System.currentTimeMillis() - 90 * 60000);
        // Only checked when 90 minutes ago is still today; 90 minutes count as one whole hour.
        if (CjDate.isToday(ninetyMinutesAgo))
            assertEquals("1小时前", CjDate.getTime(ninetyMinutesAgo));
        String threeDaysAgo = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        // A "MM-dd HH:mm" string three days old comes back unchanged.
        assertEquals(threeDaysAgo, CjDate.getTime(threeDaysAgo));
    }

    @Test
    public void formatMobileIsStrippedBackByTheSendScreens() {
        String shown = StringUtils.format_mobile("13812345678");
        assertEquals("138-1234-5678", shown);
        assertEquals("13812345678", shown.replace("-", ""));
        // Text that is not a number passes through unchanged.
        assertEquals("您好，欢迎", StringUtils.format_mobile("您好，欢迎"));
        // A space goes after the first three digits.
        assertEquals("138 12", StringUtils.formatmobile("13812"));
        assertTrue(StringUtils.isMobileNum("13812345678"));
        // A leading space is accepted; a first digit of 2 is rejected.
        assertTrue(StringUtils.isMobileNum(" 13812345678") && !StringUtils.isMobileNum("23812345678"));
        assertEquals("abc", StringUtils.str_trim_utf8("\u3000 abc \n"));
    }

    @Test
    public void parseIatResultJoinsTheFirstCandidateOfEachWord() {
        // Only the first candidate of each word is kept: "一三八" + "1234" + "5678", and the "138"
        // alternative is dropped.
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"一三八\",\"sc\":0},{\"w\":\"138\",\"sc\":0}]},"
                + "{\"bg\":0,\"cw\":[{\"w\":\"1234\",\"sc\":0}]},{\"bg\":0,\"cw\":[{\"w\":\"5678\",\"sc\":0}]}]}";
        assertEquals("一三八12345678", JsonParser.parseIatResult(json));
    }
}
