/*
 * Tests the screens that read back what the account sent. These are the paged send history with
 * its refresh, load-more, detail, resend and reschedule actions; the per-batch and per-date result
 * lists with status and number filters; the replies list; and the locally stored messages. batch()
 * puts batches straight into the backend, charged to USER, so ids count up from 1 in creation
 * order and the history lists them newest first. Rows are found by the id shown in them, and
 * resend() follows the resend choice dialog to the numbers and statuses handed on. Server data
 * arrives asynchronously, so every check on it waits.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.bean.SendList;
import com.dorritia.www.yuntongzhi.custom.PullListView;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Send history, batch details, results by date, replies and messages. */
@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest extends SmsAppTest {

    /** A batch the account sent (as the sms endpoint makes it). */
    private Backend.Batch batch(String content, String... mobiles) {
        // Charges the account for one "sms" batch of the given numbers with a count of 1, then
        // sets the content and stype that the listing shows; each test credits the account before
        // making batches.
        Backend.Batch batch = backend.charge(backend.accounts.get(USER), "sms", Arrays.asList(mobiles), 1);
        batch.content = content;
        batch.stype = "2";
        // The batch is returned so a test can give it a clock time afterwards.
        return batch;
    }

    /** The ids of the history's rows. */
    private static String ids(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Items that are not SendList, such as the load-more footer, are skipped, and an empty
        // list gives "".
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof SendList)
                sb.append(((SendList) list.getItemAtPosition(i)).getId()).append(' ');
        return sb.toString().trim();
    }

    /** The history row of a batch. */
    private static View row(ListView list, String id) {
        // Overloads the base row by id instead of position; it only looks at laid-out rows and
        // returns null for a batch that is off screen.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.sid) != null && text(list.getChildAt(i), R.id.sid).equals(id))
                return list.getChildAt(i);
        return null;
    }

    /**
     * The three events share one timestamp and drag 690 px straight down, from y 10 to 700, which
     * the list takes as a pull to refresh; they go to onTouchEvent directly, not through dispatch.
     */
    private static void pull(PullListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 700, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
    }

    /** The numbers handed to the resend screen when the resend choice's SMS button is tapped. */
    private static String resend(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        // The resend choice dialog must already be the latest dialog; its SMS button opens the
        // resend screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_btn).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ResendSmsActivity.class.getName(), next.getComponent().getClassName());
        StringBuilder sb = new StringBuilder();
        // Each number is written as mobile:status, e.g. "13800000001:1".
        for (Resend r : (List<Resend>) next.getSerializableExtra("resendlist"))
            sb.append(r.getMobile()).append(':').append(r.getStatus()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void historyPagesRefreshesAndLoadsMore() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        for (int i = 1; i <= 6; i++)
            batch("第" + i + "批", "13800000001");
        SendlistActivity history = Robolectric.buildActivity(SendlistActivity.class).setup().get();
        PullListView list = history.findViewById(R.id.listview);
        // Six batches show as only the five newest, "6 5 4 3 2", so the first page holds five.
        waitFor(() -> ids(list).equals("6 5 4 3 2"));
        assertEquals("第6批", text(row(list, "6"), R.id.content));
        batch("第7批", "13800000001");
        pull(list);
        // The refresh reloads the first page, so batch 7 comes in and batch 2 drops off.
        waitFor(() -> ids(list).equals("7 6 5 4 3"));
        // Tapping the footer loads the next page, a short one.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // Page two of seven batches at five per page holds the remaining two, appended after the
        // first page.
        waitFor(() -> ids(list).equals("7 6 5 4 3 2 1"));
    }

    @Test
    public void anEmptyNextPageEndsTheLoading() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        for (int i = 1; i <= 5; i++)
            batch("第" + i + "批", "13800000001");
        SendlistActivity history = Robolectric.buildActivity(SendlistActivity.class).setup().get();
        PullListView list = history.findViewById(R.id.listview);
        // Exactly five batches fill the first page, so the next page is empty.
        waitFor(() -> ids(list).equals("5 4 3 2 1"));
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        // The same footer view is polled, and its prompt changes once the empty page has come
        // back.
        waitFor(() -> text(footer, R.id.footer_prompt_text).equals("没有更多了"));
    }

    @Test
    public void aBatchsRowOpensItsDetailResendAndNewTime() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        // The seven-digit number is the one the backend reports with status 2, as the resend below
        // shows.
        batch("第1批", "13800000001", "1380000");
        Backend.Batch clock = batch("第2批", "13900000002");
        // %tF gives yyyy-MM-dd, so this batch is set for tomorrow at 08:00.
        clock.clockTime = String.format("%tF 08:00:00", day(1));
        SendlistActivity history = Robolectric.buildActivity(SendlistActivity.class).setup().get();
        PullListView list = history.findViewById(R.id.listview);
        waitFor(() -> ids(list).equals("2 1"));
        // Only the scheduled batch's row shows the clock button.
        assertEquals(View.GONE, row(list, "1").findViewById(R.id.clockbutton).getVisibility());

        row(list, "1").findViewById(R.id.detailbutton).performClick();
        assertEquals("1", shadowOf(history).getNextStartedActivity().getStringExtra("sendid"));

        row(list, "1").findViewById(R.id.resendbutton).performClick();
        // The wait needs the latest dialog to be the resend choice, recognised by its SMS button,
        // before resend taps it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sms_btn) != null);
        assertEquals("13800000001:1 1380000:2", resend(history));

        // The scheduled batch gets a new time; the history, refreshed, has it.
        row(list, "2").findViewById(R.id.clockbutton).performClick();
        ClockdateActivity change = Robolectric.buildActivity(ClockdateActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        change.findViewById(R.id.smsdate).performClick();
        // The new date is two days out and the new time is 10:30; OK sends them, and the screen
        // finishes once the change is accepted.
        pickDate(day(2));
        change.findViewById(R.id.smstime).performClick();
        pickTime(10, 30);
        change.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> change.isFinishing());
        assertEquals("定时时间修改成功", ShadowToast.getTextOfLatestToast());
        // A pull reloads the history so the new time can be read from it.
        pull(list);
        // The expected value is built the same way as the one set: the day after tomorrow at
        // 10:30:00.
        waitFor(() -> ((SendList) list.getItemAtPosition(1)).getClock_time().equals(String.format("%tF 10:30:00", day(2))));
        row(list, "2").findViewById(R.id.clockbutton).performClick();
        ClockdateActivity again = Robolectric.buildActivity(ClockdateActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        // A second change screen for the same batch shows the stored time as the old one.
        assertEquals(String.format("原定时间：%tF 10:30:00", day(2)), text(again, R.id.olddate));

        // With the backend stopped, the resend request fails, and the test only requires its
        // dialog to close again.
        backend.stop();
        row(list, "1").findViewById(R.id.resendbutton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void batchDetailFiltersByStatusAndNumber() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        batch("第1批", "13800000001", "13900000002", "1380000");
        SenddetailActivity detail = Robolectric.buildActivity(SenddetailActivity.class,
                new Intent().putExtra("sendid", "1")).setup().get();
        // Unfiltered, the list shows all three numbers of the batch.
        waitFor(() -> text(detail, R.id.notetextview).equals("全部状态   总共 3 条数据"));
        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(2);
        // Spinner entry 2 filters to failed sends, and only the seven-digit number is failed.
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> text(detail, R.id.notetextview).equals("发送失败   总共 1 条数据"));
        assertEquals("1380000", ((Resend) ((ListView) detail.findViewById(R.id.listview)).getItemAtPosition(0)).getMobile());
        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(0);
        ((EditText) detail.findViewById(R.id.mobile)).setText("139");
        // Entry 0 is all statuses, and the number field narrows the list by "139" to the one such
        // number.
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> text(detail, R.id.notetextview).equals("全部状态   总共 1 条数据"));
        ((EditText) detail.findViewById(R.id.mobile)).setText("137");
        // No number contains "137", so the search reports through a toast that there is no data.
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resultsByDateAreFilteredCountedAndResent() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        batch("第1批", "13800000001", "1380000");
        batch("第2批", "13900000002").clockTime = String.format("%tF 08:00:00", day(1));
        // The default range finds all three numbers of both batches, including the one set for
        // tomorrow.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> text(detail, R.id.notetextview).equals("全部状态   总共 3 条数据"));
        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(3);
        // Entry 3 is the results with no status returned: one of the three.
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> text(detail, R.id.notetextview).equals("未返回状态   总共 1 条数据"));
        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(0);
        ((EditText) detail.findViewById(R.id.mobile)).setText("138");
        // "138" keeps both numbers of batch 1, which the header button then resends.
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> text(detail, R.id.notetextview).equals("全部状态   总共 2 条数据"));
        detail.findViewById(R.id.headbutton).performClick();
        // The resend carries the listed results together with their statuses.
        assertEquals("13800000001:1 1380000:2", resend(detail));
        // Up to yesterday: none.
        detail.findViewById(R.id.todate).performClick();
        // With the end date set to yesterday nothing matches, and the resend then has no numbers
        // to send.
        pickDate(day(-1));
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.headbutton).performClick();
        assertEquals("没有需要发送的电话号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesOfADayAreFilteredAndAnswered() throws Exception {
        loggedIn(USER);
        // Two replies reach USER from different numbers.
        backend.sms.reply(USER, "13800000001", "收到，谢谢");
        backend.sms.reply(USER, "13900000002", "退订");
        ReplyActivity replies = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        ListView list = replies.findViewById(R.id.listview);
        // The replies load asynchronously, and both show with no filter.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        ((EditText) replies.findViewById(R.id.mobile)).setText("139");
        replies.findViewById(R.id.btn_search).performClick();
        waitFor(() -> list.getCount() == 1);
        View row = row(list, 0);
        assertEquals("退订", text(row, R.id.item_content));
        // Answering by SMS hands the sender's number on as address; calling opens GridCallActivity
        // with it as mobileNum.
        row.findViewById(R.id.smsbutton).performClick();
        assertEquals("13900000002", shadowOf(replies).getNextStartedActivity().getStringExtra("address"));
        row.findViewById(R.id.callbutton).performClick();
        Intent call = shadowOf(replies).getNextStartedActivity();
        assertEquals(GridCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13900000002", call.getStringExtra("mobileNum"));
        replies.findViewById(R.id.searchdate).performClick();
        // No reply falls on yesterday.
        pickDate(day(-1));
        replies.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesAreListedNewestFirstAndDeleteModeToggles() {
        // The messages are written straight into the local database, which is closed before the
        // screen opens and reads them.
        Sqlitedata db = new Sqlitedata(RuntimeEnvironment.getApplication());
        db.open();
        db.insertmsg("第一条消息");
        db.insertmsg("第二条消息");
        db.close();
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = msg.findViewById(R.id.listview);
        // The later insert is row 0: newest first.
        assertEquals("第二条消息", text(row(list, 0), R.id.item_content));
        // The header button toggles delete mode: its label, the button group and each row's
        // checkbox change together, and a second tap turns them all back.
        msg.findViewById(R.id.headbutton).performClick();
        assertEquals("取消", text(msg, R.id.headbutton));
        assertEquals(View.VISIBLE, msg.findViewById(R.id.groupbt).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_cb).getVisibility());
        msg.findViewById(R.id.headbutton).performClick();
        assertEquals("删除", text(msg, R.id.headbutton));
        assertEquals(View.GONE, msg.findViewById(R.id.groupbt).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_cb).getVisibility());
    }
}
