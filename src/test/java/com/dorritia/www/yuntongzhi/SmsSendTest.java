/*
 * Drives the SMS screens end to end under Robolectric against the in-process backend, checking
 * both what the screens show and what the backend recorded in its templates, drafts, batches and
 * account fees. Each test logs a user in, seeds the backend, then builds the activities it needs
 * one at a time. Separately built activities are not linked, so every result a child screen sets
 * is handed to its parent by hand with receiveResult, using the same intent the parent started.
 * Asynchronous work is awaited with waitFor polls on visible text or list size rather than fixed
 * sleeps.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorritia.www.yuntongzhi.bean.Resend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Sms;

/** Templates, sending now or at a set time, drafts and resends. */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest extends SmsAppTest {

    @Test
    public void templatesAreAddedEditedDeletedAndPicked() throws Exception {
        loggedIn(USER);
        Sms.Template old = backend.sms.addTemplate(USER, "旧模板", "签名");
        SmsActivity sms = openSms();
        sms.findViewById(R.id.tpl_btn).performClick();
        // The framework does not start the picker here; the test takes the intent the click
        // produced and builds the picker from it, so the later receiveResult must be given this
        // same intent.
        Intent pickerIntent = shadowOf(sms).getNextStartedActivity();
        SmstplActivity picker = Robolectric.buildActivity(SmstplActivity.class, pickerIntent).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        // Only the seeded old template exists, so the list settles at one row before the add flow
        // begins.
        waitFor(() -> list.getCount() == 1);

        // Add: the signature is cut to 7 characters; a forbidden word is refused with code 3.
        picker.findViewById(R.id.add_btn).performClick();
        Intent addIntent = shadowOf(picker).getNextStartedActivity();
        SmstplAddActivity add = Robolectric.buildActivity(SmstplAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.smscon)).setText("本店代开发票");
        ((EditText) add.findViewById(R.id.signature)).setText("云通知会员服务中心");
        // The field trims as text is set: the 9-character input keeps only its first 7 characters.
        assertEquals("云通知会员服务", text(add, R.id.signature));
        add.findViewById(R.id.save_btn).performClick();
        // The first save is refused because the body contains 发票; the add screen stays open with
        // this message, so the body can be changed and saved again.
        waitFor(() -> text(add, R.id.resultbad).equals("\"发票\"    为禁发词，请在内容中删除"));
        ((EditText) add.findViewById(R.id.smscon)).setText("会员日全场八折");
        add.findViewById(R.id.save_btn).performClick();
        waitFor(() -> add.isFinishing());
        // Delivering the add screen's result is what makes the picker reload; without it the list
        // would still hold one row.
        shadowOf(picker).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The new template is appended after the old one at position 1, shown as its body followed
        // by the signature in 【】.
        assertEquals("会员日全场八折【云通知会员服务】", text(row(list, 1), R.id.smscon));

        // Edit the new one: the body is shown without its signature.
        row(list, 1).findViewById(R.id.editbutton).performClick();
        // Runs the work the click queued on the main looper so that the edit screen's start can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editIntent = shadowOf(picker).getNextStartedActivity();
        SmstplEditActivity edit = Robolectric.buildActivity(SmstplEditActivity.class, editIntent).setup().get();
        assertEquals("会员日全场八折", text(edit, R.id.smscon));
        ((EditText) edit.findViewById(R.id.smscon)).setText("会员日全场七折");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(() -> edit.isFinishing());
        shadowOf(picker).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Saving keeps the signature; only the body changed, from 八折 to 七折.
        assertEquals("会员日全场七折【云通知会员服务】", text(row(list, 1), R.id.smscon));

        // Delete the old one after confirming.
        row(list, 0).findViewById(R.id.delbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        // The seeded template object is gone from the backend, and row 0 of the list is now the
        // edited template.
        assertFalse(backend.sms.templates.contains(old));

        // Tapping the template picks it.
        list.performItemClick(row(list, 0), 0, 0);
        // Tapping finishes the picker with a result; handing it to the SMS screen fills
        // tpl_content with the full text, signature included.
        shadowOf(sms).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("会员日全场七折【云通知会员服务】", text(sms, R.id.tpl_content));
    }

    @Test
    public void sendNowTakesTheCostAndClearsTheList() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        // 80 characters and the signature's 5: two billed SMS a number.
        Sms.Template t = backend.sms.addTemplate(USER, new String(new char[10]).replace("\0", "会员日全场八折，"), "云通知");
        SmsActivity sms = openSms();
        pick(sms, t);
        assertEquals("此短信内容按 2 条计费", text(sms, R.id.lentext));
        // The third number repeats the first; checking repeat_cb below makes the screen drop
        // repeats before sending.
        type(sms, "13800000001", "13900000002", "13800000001");
        ((android.widget.CheckBox) sms.findViewById(R.id.repeat_cb)).setChecked(true);
        sms.findViewById(R.id.send_btn).performClick();
        // Three typed numbers less one repeat leave 2, which the confirm dialog reports.
        assertEquals("去重后共有 2 个号码需要发送", confirm());
        waitFor(() -> text(sms, R.id.resulttext).equals("短信提交成功"));
        Backend.Batch batch = backend.batches.get(0);
        // Duplicates are removed while first-seen order is kept.
        assertEquals(Arrays.asList("13800000001", "13900000002"), batch.mobiles);
        // The credited 10 falls to 9.80, a charge of 0.20 for 2 numbers × 2 billed parts;
        // compareTo is used so a difference in BigDecimal scale does not fail the check.
        assertEquals(0, new BigDecimal("9.80").compareTo(backend.accounts.get(USER).fee));
        // A successful send empties the number list.
        assertEquals("共有0个号码", text(sms, R.id.sumtext));
    }

    @Test
    public void sendingNeedsATemplateNumbersAndBalance() throws Exception {
        loggedIn(USER);
        Sms.Template t = backend.sms.addTemplate(USER, "会员日全场八折", "云通知");
        SmsActivity sms = openSms();
        // With no template picked, the send is refused by a toast before any confirm dialog.
        sms.findViewById(R.id.send_btn).performClick();
        assertEquals("发送短信内容不能为空！", ShadowToast.getTextOfLatestToast());
        pick(sms, t);
        sms.findViewById(R.id.send_btn).performClick();
        // Here the confirm dialog comes first, and the empty number list is refused only after it.
        confirm();
        assertEquals("没有需要发送的手机号码", ShadowToast.getTextOfLatestToast());
        type(sms, "13800000001");
        sms.findViewById(R.id.send_btn).performClick();
        confirm();
        // The account was never credited, so the send is refused with this toast.
        waitFor(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send keeps the typed number and creates no batch.
        assertEquals("共有1个号码", text(sms, R.id.sumtext));
        assertTrue(backend.batches.isEmpty());
    }

    @Test
    public void pickedDateAndTimeScheduleTheBatch() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        Sms.Template t = backend.sms.addTemplate(USER, "会员日全场八折", "云通知");
        SmsActivity sms = openSms();
        pick(sms, t);
        type(sms, "13800000001");
        // The clock dialog takes a date and a time; submitting it sends the batch with that time
        // instead of at once.
        sms.findViewById(R.id.clock_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.smsdate).performClick();
        pickDate(day(1));
        dialog.findViewById(R.id.smstime).performClick();
        pickTime(9, 5);
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> text(sms, R.id.resulttext).equals("短信提交成功"));
        Backend.Batch batch = backend.batches.get(0);
        // clockTime is stored as the ISO date (%tF) followed by the picked time with zero seconds.
        assertEquals(String.format("%tF 09:05:00", day(1)), batch.clockTime);
        // The test expects the first result of the scheduled batch to carry status 3.
        assertEquals(3, Backend.results(batch).get(0).status);
    }

    @Test
    public void aDraftIsSavedListedAndSentWithItsId() throws Exception {
        loggedIn(USER);
        Sms.Template t = backend.sms.addTemplate(USER, "会员日全场八折", "云通知");
        SmsActivity sms = openSms();
        pick(sms, t);
        type(sms, "13800000001", "13900000002");
        // Saving a draft is checked without any credit on the account.
        sms.findViewById(R.id.draft_btn).performClick();
        confirm();
        waitFor(() -> text(sms, R.id.resulttext).equals("保存草稿成功"));
        // Saving a draft empties the number list, as a send does.
        assertEquals("共有0个号码", text(sms, R.id.sumtext));

        // The controller is kept so that the draft screen can later be paused and resumed to
        // reload its list.
        org.robolectric.android.controller.ActivityController<DraftActivity> drafts = Robolectric.buildActivity(DraftActivity.class).setup();
        ListView list = drafts.get().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 1);
        assertEquals("会员日全场八折【云通知】", text(row(list, 0), R.id.content));
        // The resend button opens DraftResendActivity for this draft.
        row(list, 0).findViewById(R.id.resendbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(drafts.get()).getNextStartedActivity();
        DraftResendActivity send = Robolectric.buildActivity(DraftResendActivity.class, next).setup().get();
        send.findViewById(R.id.send_btn).performClick();
        confirm();
        waitFor(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        // With no balance the resend screen stays open, so the draft can be sent again after
        // crediting.
        assertFalse(send.isFinishing());
        backend.credit(USER, "10");
        send.findViewById(R.id.send_btn).performClick();
        // The second attempt reaches the confirm step and reports the draft's 2 numbers.
        assertEquals("共选择 2 个号码需要发送", confirm());
        waitFor(() -> text(send, R.id.resulttext).equals("短信提交成功"));
        assertEquals("共有0个号码", text(send, R.id.sumtext));
        // The batch holds the numbers in the reverse of the order they were typed into the draft.
        assertEquals(Arrays.asList("13900000002", "13800000001"), backend.batches.get(0).mobiles);
        // Sending a draft removes it from the backend.
        assertTrue(backend.sms.drafts.isEmpty());
        // Pausing and resuming makes the draft screen reload its list, which is now empty.
        drafts.pause().resume();
        waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void resendSendsTheNumbersOfTheChosenStatus() throws Exception {
        loggedIn(USER);
        backend.credit(USER, "10");
        Sms.Template t = backend.sms.addTemplate(USER, "会员日全场八折", "云通知");
        ArrayList<Resend> numbers = new ArrayList<Resend>();
        // Three numbers with statuses 1, 2 and 3; the middle one has only 7 digits, and all are
        // marked with state true.
        for (String[] n : new String[][]{{"13800000001", "1"}, {"1380000", "2"}, {"13900000002", "3"}}) {
            Resend r = new Resend();
            r.setMobile(n[0]);
            r.setStatus(Integer.parseInt(n[1]));
            r.setState(true);
            numbers.add(r);
        }
        ResendSmsActivity resend = Robolectric.buildActivity(ResendSmsActivity.class,
                new Intent().putExtra("resendlist", numbers)).setup().get();
        ((Spinner) resend.findViewById(R.id.spinnergrid)).setSelection(3);
        assertEquals("共有1个号码", text(resend, R.id.sumtext));
        pick(resend, t);
        resend.findViewById(R.id.send_btn).performClick();
        assertEquals("共选择 1 个号码需要发送", confirm());
        waitFor(() -> text(resend, R.id.resulttext).equals("短信提交成功"));
        assertEquals(Arrays.asList("13900000002"), backend.batches.get(0).mobiles);
        // The resend screen empties its list after a successful send.
        assertEquals("共有0个号码", text(resend, R.id.sumtext));
    }
}
