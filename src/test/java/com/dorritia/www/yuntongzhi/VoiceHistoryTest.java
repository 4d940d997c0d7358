/*
 * Tests the voice history list, the call list of one batch, and the call-results search, each
 * against batches seeded straight into the backend. sent() charges the account for a voice batch
 * and then sets the fields the voice screens read, so every test credits the account before
 * seeding. Rows are drawn through the adapter's getView, and clicks are checked on the intents the
 * screen starts.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Voice history, the numbers of a batch, and call results by date. */
@RunWith(RobolectricTestRunner.class)
public class VoiceHistoryTest extends AppTest {
    static final String USER = "13900000000";

    /** A voice batch of a text template, as the voice endpoint keeps it. */
    Backend.Batch sent(Backend.Account account, String content, String... mobiles) {
        // charge bills the account and returns the batch; the test then sets stype and content on
        // that returned object.
        Backend.Batch batch = backend.charge(account, "voice", Arrays.asList(mobiles), 1);
        batch.stype = "1";
        batch.content = content;
        return batch;
    }

    static ListAdapter rowsOf(ListView list) {
        // Once header or footer views are added, ListView wraps its adapter in a
        // HeaderViewListAdapter; unwrapping it gives counts and positions of the data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void historyPagesByFiveAndOpensClockAndDetail() throws Exception {
        Backend.Account account = loggedIn(USER);
        backend.credit(USER, "10");
        // Six batches, one more than a page of five, with contents 通知1 to 通知6 and numbers ending 1
        // to 6.
        for (int i = 1; i <= 6; i++)
            sent(account, "通知" + i, "1380000000" + i);
        // Only the sixth, newest batch gets a clock time, so only its row shows the clock button.
        backend.batches.get(5).clockTime = "2030-01-05 09:05:00";
        SendvoicelistActivity history = Robolectric.buildActivity(SendvoicelistActivity.class).setup().get();
        ListView list = history.findViewById(R.id.listview);
        // The first page holds 5 rows, newest first.
        waitFor(() -> list.getAdapter() != null && rowsOf(list).getCount() == 5);
        View newest = rowsOf(list).getView(0, null, list);
        assertTrue(texts(newest).contains("通知6"));

        // Loading more appends the sixth, oldest row; refreshing goes back to the first page
        // alone.
        history.onLoadMore();
        waitFor(() -> rowsOf(list).getCount() == 6);
        history.onRefresh();
        waitFor(() -> rowsOf(list).getCount() == 5);
        // Removing the oldest batch leaves exactly 5, so the next load finds nothing past the
        // first page.
        backend.batches.remove(0);
        // The footer is the last item of the wrapping adapter, after the data rows.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        waitFor(() -> texts(footer).contains("没有更多了"));

        // Row 1 has no clock time, so its clock button is hidden.
        assertEquals(View.GONE, rowsOf(list).getView(1, null, list).findViewById(R.id.clockbutton).getVisibility());
        newest.findViewById(R.id.clockbutton).performClick();
        Intent clock = shadowOf(history).getNextStartedActivity();
        assertEquals(ClockdateActivity.class.getName(), clock.getComponent().getClassName());
        // The test expects the sixth batch to have sendid "6"; its current clock time is passed
        // along as olddate.
        assertEquals("6", clock.getStringExtra("sendid"));
        assertEquals("2030-01-05 09:05:00", clock.getStringExtra("olddate"));
        newest.findViewById(R.id.detailbutton).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(SendvoicedetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("sendid"));
    }

    /** Needs queryDetailList, the SMS part's endpoint over all batches by sendid. */
    @Test
    public void batchDetailFiltersByCallStatus() throws Exception {
        Backend.Account account = loggedIn(USER);
        backend.credit(USER, "10");
        // One full number and the short number 12345, which the test expects to show as 未接通.
        sent(account, "通知", "13800000001", "12345");
        SendvoicedetailActivity detail = Robolectric.buildActivity(SendvoicedetailActivity.class,
                new Intent().putExtra("sendid", "1")).setup().get();
        ListView list = detail.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // The unfiltered list includes a connected call.
        assertTrue(VoiceTemplateTest.rows(list).contains("已接通"));
        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(2);
        // Runs the spinner's queued selection callback before the search reads the filter.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btn_search).performClick();
        // Spinner position 2 leaves only the one call that did not connect.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12345", ((TextView) row.findViewById(R.id.item_mobile)).getText().toString());
        assertEquals("未接通", ((TextView) row.findViewById(R.id.item_res)).getText().toString());
    }

    @Test
    public void callResultsByDateStatusAndNumber() throws Exception {
        Backend.Account account = loggedIn(USER);
        backend.credit(USER, "10");
        sent(account, "通知", "13800000001", "13800000002", "12345");
        // The older batch is dated 2020-01-01, outside the default date range, so the first note
        // counts only the 3 calls of the recent batch.
        sent(account, "旧通知", "13800000009").addTime = "2020-01-01 10:00:00";
        VoicedetailActivity detail = Robolectric.buildActivity(VoicedetailActivity.class).setup().get();
        TextView note = detail.findViewById(R.id.notetextview);
        waitFor(() -> note.getText().toString().equals("全部状态   总共 3 条数据"));

        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> note.getText().toString().equals("未接通   总共 1 条数据"));

        ((Spinner) detail.findViewById(R.id.spinnergrid)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) detail.findViewById(R.id.fromdate)).setText("2020-1-1");
        ((EditText) detail.findViewById(R.id.mobile)).setText("0009");
        detail.findViewById(R.id.btn_search).performClick();
        waitFor(() -> note.getText().toString().equals("全部状态   总共 1 条数据"));

        ListView list = detail.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(GridCallActivity.class.getName(), dial.getComponent().getClassName());
        // The call button passes the row's number to GridCallActivity.
        assertEquals("13800000009", dial.getStringExtra("mobileNum"));
    }
}
