/*
 * Tests how numbers reach the SMS number list: typed one by one, pasted on AddMobileActivity,
 * picked from contacts on AddPhoneActivity, or heard through IflysmsService. rows() reads the list
 * back in display form, three-four-four digits joined by dashes, newest first. Screens opened from
 * SmsActivity are built from the intent it started, and their results are handed back with
 * receiveResult, so each hop is driven by hand. Contacts serves a fixed list of people under the
 * contacts authority for the contacts screen.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorritia.www.yuntongzhi.bean.Mobile;
import com.dorritia.www.yuntongzhi.service.IflysmsService;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SMS number list (SmsActivity, tb_sms) and the ways numbers get into it. */
@RunWith(RobolectricTestRunner.class)
public class SmsNumbersTest extends SmsAppTest {

    /** The numbers of the list's rows. */
    private static String rows(SmsActivity sms) {
        // Idles so that rows added by posted work are in the adapter; an empty list gives "".
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = sms.findViewById(R.id.listview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            sb.append(((Mobile) list.getItemAtPosition(i)).getMobile()).append(' ');
        return sb.toString().trim();
    }

    /** Opens the header menu and taps its item. */
    private static void menu(SmsActivity sms, int item) {
        sms.findViewById(R.id.headbutton).performClick();
        // The header button shows a popup whose content is a LinearLayout of items in order: 0
        // opens the paste screen and 1 the contacts screen.
        LinearLayout items = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
    }

    @Test
    public void typedNumbersAreListedDeletedAndSelected() {
        SmsActivity sms = openSms();
        type(sms, "13800000001", "13900000002", "13700000003");
        // Newest first, each number shown as 3-4-4 digits, e.g. 13700000003 as 137-0000-0003.
        assertEquals("137-0000-0003 139-0000-0002 138-0000-0001", rows(sms));
        assertEquals("共有3个号码", text(sms, R.id.sumtext));

        // A number starting with 2 is rejected with a message, and the count stays at 3.
        type(sms, "23800000001");
        assertEquals("号码格式不正确请修改", text(sms, R.id.addmobilebig));
        assertEquals("共有3个号码", text(sms, R.id.sumtext));

        ListView list = sms.findViewById(R.id.listview);
        // Row 1 is 139-0000-0002, the middle one.
        row(list, 1).findViewById(R.id.item_del).performClick();
        assertEquals("137-0000-0003 138-0000-0001", rows(sms));
        assertEquals("共有2个号码", text(sms, R.id.sumtext));

        // Long press: select mode; select all then cancel leaves the rows; select all and delete empties the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // The long press shows the select-mode button group.
        assertEquals(View.VISIBLE, sms.findViewById(R.id.groupbt).getVisibility());
        sms.findViewById(R.id.all_btn).performClick();
        assertEquals("全不选", text(sms, R.id.all_btn));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.item_cb)).isChecked());
        // Cancel leaves select mode without deleting anything.
        sms.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, sms.findViewById(R.id.groupbt).getVisibility());
        assertEquals("137-0000-0003 138-0000-0001", rows(sms));
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        sms.findViewById(R.id.all_btn).performClick();
        // With everything selected, delete empties the list and the count drops to 0.
        sms.findViewById(R.id.delete_btn).performClick();
        assertEquals("", rows(sms));
        assertEquals("共有0个号码", text(sms, R.id.sumtext));
    }

    @Test
    public void pastedNumbersAreImported() throws Exception {
        SmsActivity sms = openSms();
        menu(sms, 0);
        Intent next = shadowOf(sms).getNextStartedActivity();
        AddMobileActivity paste = Robolectric.buildActivity(AddMobileActivity.class, next).setup().get();
        // Submitting an empty field only shows a toast.
        paste.findViewById(R.id.btn_submit).performClick();
        assertEquals("请粘贴有效的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) paste.findViewById(R.id.addmobile)).setText("13800000001, 13900000002;12345\n13700000003；13600000004");
        // The text mixes comma, semicolon, newline and full-width semicolon as separators, giving
        // five parts; 12345 is not a mobile number, so 4 of the 5 are imported.
        paste.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> paste.isFinishing());
        assertEquals("共 5 个号码,成功导入 4 个号码", ShadowToast.getTextOfLatestToast());
        // The count is checked after a pause and resume of SmsActivity, the way it comes back from
        // the paste screen.
        controller.pause().resume();
        assertEquals("共有4个号码", text(sms, R.id.sumtext));
    }

    /** The phone's contacts as the contacts provider gives them to the screen's two queries. */
    public static class Contacts extends ContentProvider {
        /**
         * Three people, one of whom has only a landline; the contacts screen counts 2 of them, as
         * checkedContactsComeBackToTheList asserts.
         */
        static final String[][] PEOPLE = {{"1", "张三", "13800000001"}, {"2", "李四", "13900000002"}, {"3", "王五", "010-12345678"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path of /contacts is the list query and gets id and name for everyone. Any other
            // uri is taken as the number query and answered by matching its selection exactly
            // against contact_id=<id>, so a null selection throws.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                for (String[] p : PEOPLE)
                    cursor.addRow(new Object[]{p[0], p[1]});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            // For example, the selection contact_id=2 returns the single row 13900000002.
            for (String[] p : PEOPLE)
                if (selection.equals("contact_id=" + p[0]))
                    cursor.addRow(new Object[]{p[2]});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // No setup is needed; the remaining operations answer null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void checkedContactsComeBackToTheList() throws Exception {
        AddPhoneActivity none = Robolectric.buildActivity(AddPhoneActivity.class).setup().get();
        // With no contacts provider registered yet, the screen reports a read failure.
        waitFor(() -> "读取通讯录失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        none.findViewById(R.id.headbutton).performClick();
        // Confirming with no contact checked returns an empty mobiles string.
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra("mobiles"));
        // Registers Contacts under the com.android.contacts authority, so the screen's queries
        // from here on reach it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        SmsActivity sms = openSms();
        menu(sms, 1);
        Intent next = shadowOf(sms).getNextStartedActivity();
        AddPhoneActivity phone = Robolectric.buildActivity(AddPhoneActivity.class, next).setup().get();
        waitFor(() -> text(phone, R.id.sumtext).equals("共有 2 位联系人"));
        ListView contacts = phone.findViewById(R.id.country_lvcountry);
        // 李四 comes first, as li sorts before zhang.
        assertEquals("李四", ((com.dorritia.www.yuntongzhi.custom.phonelist.SortModel) contacts.getItemAtPosition(0)).getName());

        // Search by pinyin and tap the hit: it is checked in the list.
        phone.findViewById(R.id.searchbtn).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.searchbox)).setText("zhang");
        // "zhang" gives one hit, and clicking it, with no view passed, checks that contact in the
        // main list.
        ListView hits = search.findViewById(R.id.mlistview);
        assertEquals(1, hits.getCount());
        hits.performItemClick(null, 0, 0);

        phone.findViewById(R.id.headbutton).performClick();
        // Only the checked contact's number is returned.
        assertEquals("13800000001", shadowOf(phone).getResultIntent().getStringExtra("mobiles"));
        // The contacts screen's result is fed to SmsActivity by hand, along with the intent it was
        // started with.
        shadowOf(sms).receiveResult(next, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("138-0000-0001", rows(sms));
    }

    @Test
    public void numbersHeardAreAdded() {
        SmsActivity sms = openSms();
        // Sets what the recognizer hears; the spaces in it do not survive into the listed number.
        SpeechRecognizer.hear("138 0000 0001");
        sms.findViewById(R.id.vbt).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service the tap started is built as an IntentService and its intent handled at once
        // on the test thread, which adds the number.
        Robolectric.buildIntentService(IflysmsService.class, start).create().handleIntent();
        assertEquals("138-0000-0001", rows(sms));
    }
}
