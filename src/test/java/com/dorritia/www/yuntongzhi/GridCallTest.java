/*
 * Exercises the dial pad activity against the backend. Most tests open it through dial, which
 * passes a number extra, then press keys, the call button or the header. They check the field, the
 * stored preferences, the started intent or the backend's state. The call mode is read from the
 * calltype preference, and the tip flag decides whether the callback board appears, so tests set
 * both before building the activity. Callback tests continue into VoIPCallActivity with the
 * started intent and wait for it to finish before reading the call the backend recorded.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.widget.VoIPCallActivity;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Calls;

/** The dial pad: keys, call modes, native call, callback with its tip board, contacts and voice input. */
@RunWith(RobolectricTestRunner.class)
public class GridCallTest extends AppTest {

    /** The dial pad as a result or reply row's call button opens it. */
    private static GridCallActivity dial(String mobileNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridCallActivity.class);
        intent.putExtra("mobileNum", mobileNum);
        return Robolectric.buildActivity(GridCallActivity.class, intent).setup().get();
    }

    private static EditText field(Activity a) {
        return (EditText) a.findViewById(R.id.et_call_result);
    }

    /**
     * Presses the keypad child at this index. In these tests index 8 inserts a 9 at the cursor and
     * index 11 pastes the clipboard.
     */
    private static void key(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.mg_call_keyboard)).getChildAt(index).performClick();
    }

    @Test
    public void keysPasteDeleteAndWrongNumber() {
        loggedIn("13800000001");
        GridCallActivity grid = dial("1380013800");
        EditText field = field(grid);
        assertEquals("1380013800", field.getText().toString());
        // With the cursor after 138, the key inserts 9 there, giving 13890013800.
        field.setSelection(3);
        key(grid, 8);
        assertEquals("13890013800", field.getText().toString());
        // One delete removes the 9 just typed. A long press empties the field and hides the delete
        // key.
        grid.findViewById(R.id.iv_call_dele).performClick();
        assertEquals("1380013800", field.getText().toString());
        grid.findViewById(R.id.iv_call_dele).performLongClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, grid.findViewById(R.id.iv_call_dele).getVisibility());

        ClipboardManager clipboard = (ClipboardManager) grid.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "13900139000"));
        // The paste key fills the emptied field with the clipboard text.
        key(grid, 11);
        assertEquals("13900139000", field.getText().toString());

        // This ten-digit number is refused with a toast, and nothing is started.
        field.setText("1390013900");
        grid.findViewById(R.id.iv_call_phone).performClick();
        assertEquals("请输入正确的号码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void callModeChosenIsKeptAndShown() {
        loggedIn("13800000001");
        GridCallActivity grid = dial(null);
        TextView headbutton = (TextView) grid.findViewById(R.id.headbutton);
        // With no calltype stored, the header shows the smart-choice label.
        assertEquals("智能选择", headbutton.getText().toString());
        headbutton.performClick();
        ListView modes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_call_pop_list);
        // Checking the third mode's radio button chooses callback. It is stored as calltype 2, and
        // a newly built dial pad shows it too.
        modes.getAdapter().getView(2, null, modes).findViewById(R.id.rb_call_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回拨", headbutton.getText().toString());
        assertEquals(2, PreferenceUtils.getPrefInt("calltype", 3));
        assertEquals("回拨", ((TextView) dial(null).findViewById(R.id.headbutton)).getText().toString());
    }

    @Test
    public void nativeCallWithCallPhonePermission() {
        loggedIn("13800000001");
        PreferenceUtils.setPrefInt("calltype", 0);
        GridCallActivity grid = dial("13800138000");
        grid.findViewById(R.id.iv_call_phone).performClick();
        // Without CALL_PHONE the call button starts nothing. After the grant it starts ACTION_CALL
        // with the field's number.
        assertNull(shadowOf(grid).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        grid.findViewById(R.id.iv_call_phone).performClick();
        Intent call = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getData().toString());
    }

    @Test
    public void smartChoiceCallsDirectWithNetworkAndBackWithout() {
        loggedIn("13800000001");
        GridCallActivity grid = dial("13800138000");
        // With no calltype stored and a network present, smart choice starts a VoIP voice call,
        // marked by the boolean extra.
        grid.findViewById(R.id.iv_call_phone).performClick();
        Intent direct = shadowOf(grid).getNextStartedActivity();
        assertEquals(VoIPCallActivity.class.getName(), direct.getComponent().getClassName());
        assertTrue(direct.getBooleanExtra("con.yuntongxun.ecdemo.intent.ACTION_VOICE_CALL", false));

        // Setting the tip flag skips the callback board, so once the network is removed the same
        // button starts a callback at once.
        PreferenceUtils.setPrefBoolean("tip", true);
        shadowOf((ConnectivityManager) grid.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        grid.findViewById(R.id.iv_call_phone).performClick();
        Intent callback = shadowOf(grid).getNextStartedActivity();
        assertTrue(callback.getBooleanExtra("con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK", false));
    }

    @Test
    public void callbackFirstTimeChangesAndBindsNumberThenCalls() throws Exception {
        Backend.Account account = loggedIn("13800000001");
        // The account starts bound to its own number. With no tip flag, the call button opens the
        // callback board, which fills in that number.
        account.transMobile = "13800000001";
        PreferenceUtils.setPrefInt("calltype", 2);
        final GridCallActivity grid = dial("13800138000");
        grid.findViewById(R.id.iv_call_phone).performClick();
        final EditText number = (EditText) grid.findViewById(R.id.transmobile_mobile);
        // The bound number arrives with a backend reply, so the field has to be waited for.
        waitFor(() -> number.getText().toString().equals("13800000001"));

        final TextView state = (TextView) grid.findViewById(R.id.transmobile_state);
        // The first press on the state label opens the tip area for editing. The second press,
        // after a new number is typed, asks the backend for a code and turns the label into a
        // countdown ending in seconds.
        state.performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.ll_call_back_tip).getVisibility());
        number.setText("13700137000");
        state.performClick();
        waitFor(() -> state.getText().toString().endsWith("秒"));
        ((EditText) grid.findViewById(R.id.trans_yzm)).setText(backend.codes.get("13700137000"));
        // The code the backend sent to the new number is entered. Binding succeeds, the label
        // returns to the change text, and the account now uses the new number.
        grid.findViewById(R.id.trans_yzm_btn).performClick();
        waitFor(() -> state.getText().toString().equals("修改"));
        assertEquals("13700137000", account.transMobile);

        ((CheckBox) grid.findViewById(R.id.tv_not_tip)).setChecked(true);
        // With the do-not-tip box checked, confirming stores the tip flag and starts the call with
        // the new number as trans_mobile.
        grid.findViewById(R.id.transmobile_ok).performClick();
        assertTrue(PreferenceUtils.getPrefBoolean("tip", false));
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals("13700137000", next.getStringExtra("trans_mobile"));

        final VoIPCallActivity call = Robolectric.buildActivity(VoIPCallActivity.class, next).setup().get();
        // The VoIP screen requests the callback and finishes when it gets the answer. It leaves
        // the success text in its header and a call record from the dialled number to the bound
        // one.
        waitFor(call::isFinishing);
        assertTrue(texts(call.findViewById(R.id.call_header_ll)).contains("回拨成功"));
        Calls.Call recorded = backend.calls.calls.get(0);
        assertEquals("13800138000", recorded.mobile);
        assertEquals("13700137000", recorded.transMobile);
    }

    @Test
    public void callbackNumberIsBoundOnlyWithItsCodeAndFailuresCloseTheDialog() throws Exception {
        Backend.Account account = loggedIn("13800000001");
        account.transMobile = "13800000001";
        PreferenceUtils.setPrefInt("calltype", 2);
        GridCallActivity grid = dial("13800138000");
        grid.findViewById(R.id.iv_call_phone).performClick();
        final EditText number = (EditText) grid.findViewById(R.id.transmobile_mobile);
        waitFor(() -> number.getText().toString().equals("13800000001"));
        final TextView state = (TextView) grid.findViewById(R.id.transmobile_state);
        state.performClick();
        number.setText("13700137000");
        EditText code = (EditText) grid.findViewById(R.id.trans_yzm);
        // A code received in an earlier session, none asked for in this one.
        String sent = backend.sendCode("13700137000", "1");
        // The wrong code is 1111 or 0000, whichever differs from the sent one, so the first
        // attempt fails and the binding stays as it was.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        grid.findViewById(R.id.trans_yzm_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001", account.transMobile);
        // The right code binds the number even though no code was requested on this board.
        code.setText(sent);
        grid.findViewById(R.id.trans_yzm_btn).performClick();
        waitFor(() -> state.getText().toString().equals("修改"));
        assertEquals("13700137000", account.transMobile);

        // With the backend gone, both asking for a code and binding must still close their
        // progress dialog.
        backend.stop();
        state.performClick();
        number.setText("13600136000");
        state.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        grid.findViewById(R.id.trans_yzm_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callbackWithoutNumberSentRingsTheBoundOneOrFails() throws Exception {
        Backend.Account account = loggedIn("13800000001");
        account.transMobile = "13700137000";
        PreferenceUtils.setPrefInt("calltype", 2);
        PreferenceUtils.setPrefBoolean("tip", true);
        GridCallActivity grid = dial("13800138000");
        grid.findViewById(R.id.iv_call_phone).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        // With the tip flag set the board is skipped and trans_mobile is passed empty.
        assertEquals("", next.getStringExtra("trans_mobile"));
        final VoIPCallActivity call = Robolectric.buildActivity(VoIPCallActivity.class, next).setup().get();
        waitFor(call::isFinishing);
        // The backend records the call with the number already bound as its callback target.
        assertEquals("13700137000", backend.calls.calls.get(0).transMobile);

        account.transMobile = "";
        // Replaying the same intent for an account with no bound number makes the screen finish
        // with the bind-first toast, and no second call is recorded.
        final VoIPCallActivity unbound = Robolectric.buildActivity(VoIPCallActivity.class, next).setup().get();
        waitFor(unbound::isFinishing);
        assertEquals("请先绑定回拨号码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.calls.calls.size());
    }

    @Test
    public void contactPickedIsDialled() {
        loggedIn("13800000001");
        PreferenceUtils.setPrefInt("calltype", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        GridCallActivity grid = dial(null);
        grid.findViewById(R.id.tv_call_mail_list).performClick();
        Intent picker = shadowOf(grid).getNextStartedActivity();
        assertEquals(AddPhoneActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result with code 11 and a mobiles extra is dialled natively, because
        // calltype is 0 and CALL_PHONE is granted.
        shadowOf(grid).receiveResult(picker, 11, new Intent().putExtra("mobiles", "13800138000"));
        assertEquals("tel:13800138000", shadowOf(grid).getNextStartedActivity().getData().toString());
    }

    @Test
    public void numberByVoiceIsPutInTheField() {
        loggedIn("13800000001");
        GridCallActivity grid = dial("139");
        // hear sets the text the recognizer returns. After the voice button and an idle, the field
        // holds that number in place of 139.
        SpeechRecognizer.hear("13800138000");
        grid.findViewById(R.id.iv_call_scanning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800138000", field(grid).getText().toString());
    }
}
