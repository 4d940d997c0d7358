/*
 * Robolectric tests that drive the voice-call screen and its resend variant through their own
 * buttons, dialogs and lists, with a test backend behind them. Each test logs USER in, opens the
 * screen, adds numbers and checks the "共有N个号码" counter that count reads. Numbers come from typing,
 * a contacts result, the speech stub fed through SpeechRecognizer.hear and the paste screen.
 * pickTemplate and confirm carry out the steps every send needs: choosing a template, then
 * pressing a send button and submitting its dialog. The backend's recorded batches and account
 * balance show what was sent and what it cost.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.service.IflyvoiceService;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.iflytek.cloud.SpeechRecognizer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/** Voice numbers, sending and resending. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends AppTest {
    /**
     * Account the tests log in as; sends are charged to it, so it needs a credit before a send can
     * succeed.
     */
    static final String USER = "13900000000";

    /** The media player knows the two raw sounds the number list plays. */
    @Before
    public void sounds() {
        // ShadowMediaPlayer refuses a data source it has no MediaInfo for, so each raw sound's
        // android.resource URI is registered with a 500 ms duration and no preparation delay
        // before any screen plays one.
        Context app = RuntimeEnvironment.getApplication();
        for (int id : new int[]{R.raw.fail, R.raw.suc})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id)),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Reads the screen's counter text, for example "共有3个号码" once three numbers are listed.
     */
    static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.sumtext)).getText().toString();
    }

    /** Opens the template screen from the caller's template button and taps the first row of a page (0 sounds, 1 texts). */
    static void pickTemplate(Activity caller, int page) throws Exception {
        caller.findViewById(R.id.tpl_btn).performClick();
        // The template button starts the template screen for a result; its intent is taken here
        // and reused below to route the answer back.
        Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
        VoicetplActivity screen = VoiceTemplateTest.openTemplates(pick);
        ListView list = VoiceTemplateTest.page(screen, page);
        // Clicking row 0 with a freshly built row view is what makes the template screen set its
        // result code and intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Hands that result to the caller's onActivityResult, as if the template screen had
        // finished; it has to come after the row click or the result is still unset.
        shadowOf(caller).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Presses a send button and confirms its dialog; returns the dialog's text. */
    static String confirm(Activity screen, int button, String date, String time) {
        screen.findViewById(button).performClick();
        // The newest alert dialog is the one the button just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null date takes the send-now path; a date fills the dialog's date and time fields for
        // a scheduled send.
        if (date != null) {
            ((TextView) dialog.findViewById(R.id.smsdate)).setText(date);
            ((TextView) dialog.findViewById(R.id.smstime)).setText(time);
        }
        dialog.findViewById(R.id.btn_submit).performClick();
        // Read after submit, e.g. "共有 2 个号码需要发送" for two numbers on the voice screen.
        return ((TextView) dialog.findViewById(R.id.diagnotice)).getText().toString();
    }

    @Test
    public void numbersComeFromTypingContactsVoiceAndPaste() throws Exception {
        loggedIn(USER);
        ActivityController<VoiceActivity> controller = Robolectric.buildActivity(VoiceActivity.class).setup();
        VoiceActivity voice = controller.get();
        ((EditText) voice.findViewById(R.id.addmobile)).setText("13800000001");
        // Setting one full number in the addmobile field is enough to list it; no add button is
        // pressed.
        assertEquals("共有1个号码", count(voice));

        voice.findViewById(R.id.headbutton).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 of the header popup opens the contacts picker; child 0, used further down, opens
        // the paste screen.
        popup.getChildAt(1).performClick();
        Intent contacts = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(AddPhoneActivity.class.getName(), contacts.getComponent().getClassName());
        // The picker hands back a comma-joined "mobiles" extra, so two numbers are added: 1 + 2 =
        // 3.
        shadowOf(voice).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("mobiles", "13800000002,13800000003"));
        assertEquals("共有3个号码", count(voice));

        // Queues what the stub recognizer will hear next; the counter only rises from 3 to 4, so
        // this text yields a single new number.
        SpeechRecognizer.hear("幺三八零零零零零零零四 13800000004");
        voice.findViewById(R.id.vbt).performClick();
        // Robolectric does not run started services, so the test takes the service intent and
        // builds and runs the service itself.
        Intent listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(IflyvoiceService.class, listen).create().handleIntent();
        // The stub answers on the main looper, so the count is polled rather than checked right
        // away.
        waitFor(() -> count(voice).equals("共有4个号码"));

        voice.findViewById(R.id.headbutton).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        // The paste screen is started plainly, not for a result.
        Intent paste = shadowOf(voice).getNextStartedActivity();
        AddMobileActivity add = Robolectric.buildActivity(AddMobileActivity.class, paste).setup().get();
        ((EditText) add.findViewById(R.id.addmobile)).setText("13800000005\n13800000006");
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting the pasted text finishes the paste screen once the numbers are taken.
        waitFor(add::isFinishing);
        // The pasted numbers only show after the voice screen pauses and resumes, so the count of
        // 6 is checked after that.
        controller.pause().resume();
        assertEquals("共有6个号码", count(voice));
        // Rows show numbers split 3-4-4 with dashes.
        assertTrue(VoiceTemplateTest.rows(voice.findViewById(R.id.listview)).contains("138-0000-0006"));
    }

    @Test
    public void selectModeAndRowLinksDeleteNumbers() throws Exception {
        loggedIn(USER);
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        EditText typed = voice.findViewById(R.id.addmobile);
        // The same field takes each number in turn, and each full number is added, leaving three
        // rows.
        for (String mobile : new String[]{"13800000001", "13800000002", "13800000003"})
            typed.setText(mobile);
        ListView list = voice.findViewById(R.id.listview);
        // Running the main looper lays the list out; getChildAt(0) is null until then.
        shadowOf(Looper.getMainLooper()).idle();
        // A long press switches the list into select mode, which shows the groupbt bar.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.groupbt).getVisibility());
        // Row 0 is the newest number (13800000003), which is why that number is the one deleted.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_cb).performClick();
        voice.findViewById(R.id.delete_btn).performClick();
        assertEquals("共有2个号码", count(voice));
        assertFalse(VoiceTemplateTest.rows(list).contains("138-0000-0003"));

        // The per-row delete link removes a row without select mode; row 0 is now 13800000002,
        // leaving only 13800000001.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_del).performClick();
        assertEquals("共有1个号码", count(voice));
        assertTrue(VoiceTemplateTest.rows(list).contains("138-0000-0001"));
    }

    @Test
    public void sendNowOrScheduledPaysFromTheBalance() throws Exception {
        Backend.Account account = loggedIn(USER);
        backend.voice.add(USER, 1, "放假", "明天放假一天", null, 0);
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        voice.findViewById(R.id.send_btn).performClick();
        assertEquals("请选择语音模板!", ShadowToast.getTextOfLatestToast());
        pickTemplate(voice, 1);
        assertEquals("明天放假一天", ((TextView) voice.findViewById(R.id.soundEmpty)).getText().toString());

        // With a template chosen but no numbers listed, submitting ends in the no-numbers toast.
        confirm(voice, R.id.send_btn, null, null);
        assertEquals("没有需要发送的手机号码", ShadowToast.getTextOfLatestToast());

        EditText typed = voice.findViewById(R.id.addmobile);
        typed.setText("13800000001");
        typed.setText("13800000002");
        // The dialog counts the numbers to be sent.
        assertEquals("共有 2 个号码需要发送", confirm(voice, R.id.send_btn, null, null));
        // With no balance the backend refuses the send and records no batch.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("余额不足"));
        assertTrue(backend.batches.isEmpty());

        backend.credit(USER, "10");
        confirm(voice, R.id.send_btn, null, null);
        waitFor(() -> "语音提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Numbers reach the backend in list order, newest first.
        assertEquals(Arrays.asList("13800000002", "13800000001"), backend.batches.get(0).mobiles);
        // The balance of 10 drops to 9.8 after two numbers. compareTo is used because
        // BigDecimal.equals would fail on a scale difference such as 9.80.
        assertEquals(0, account.fee.compareTo(new BigDecimal("9.8")));
        // A successful send empties the list and the counter.
        assertEquals(0, voice.<ListView>findViewById(R.id.listview).getAdapter().getCount());
        assertEquals("共有0个号码", count(voice));

        typed.setText("13800000003");
        // The date and time are typed without zero padding.
        confirm(voice, R.id.clock_btn, "2030-1-5", "9:5:00");
        waitFor(() -> backend.batches.size() == 2);
        // The screen pads every part before sending: "2030-1-5" plus "9:5:00" arrive as
        // "2030-01-05 09:05:00".
        assertEquals("2030-01-05 09:05:00", backend.batches.get(1).clockTime);
    }

    @Test
    public void resendFiltersSelectsAndSendsTheCheckedNumbers() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        backend.voice.add(USER, 1, "放假", "明天放假一天", null, 0);
        ArrayList<Resend> numbers = new ArrayList<Resend>();
        // Each row is "mobile:status"; two numbers have status 2 and one has status 1.
        for (String row : new String[]{"13800000001:2", "13800000002:2", "13800000003:1"}) {
            Resend resend = new Resend();
            resend.setMobile(row.split(":")[0]);
            resend.setStatus(Integer.parseInt(row.split(":")[1]));
            resend.setState(true);
            numbers.add(resend);
        }
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The resend choice dialog only needs an activity; its voice button starts
        // ResendVoiceActivity with these numbers.
        UIHelper.diag(detail, numbers);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.voice_btn).performClick();
        ResendVoiceActivity resend = Robolectric.buildActivity(ResendVoiceActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        ((Spinner) resend.findViewById(R.id.spinnergrid)).setSelection(2);
        // The spinner's selection reaches the screen only after the main looper runs; position 2
        // keeps the two status-2 rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("共有2个号码", count(resend));
        ListView list = resend.findViewById(R.id.listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_cb).performClick();
        pickTemplate(resend, 1);
        // After the checkbox click exactly one number is selected, and the dialog counts only
        // selected numbers.
        assertEquals("共选择 1 个号码需要发送", confirm(resend, R.id.send_btn, null, null));
        // The resend screen uses its own success toast, which differs from the voice screen's
        // "语音提交成功".
        waitFor(() -> "群呼提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("13800000001"), backend.batches.get(0).mobiles);
    }
}
