/*
 * Robolectric tests that drive the account screens against the test backend. Each test builds an
 * activity, types into its fields and clicks. It then checks toasts, whether the screen finished,
 * which activity it started, the stored preferences and the backend's records. Checks made on the
 * device are asserted at once, while anything that needs a backend reply is awaited with waitFor
 * or waitForToast. Screens that open others are followed by building the next activity from the
 * intent the previous one recorded as started.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.util.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Account screens: login, registration, passwords, logout, feedback, share, help and More. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Eleven digits beginning with 1, the shape StringUtils.isMobileNum accepts.
     */
    private static final String PHONE = "13800000001";

    /** The button under root that shows text. */
    private static Button button(View root, String text) {
        // Depth-first search in child order: the first button with exactly this text wins, and
        // null means there is none.
        if (root instanceof Button && text.equals(((Button) root).getText().toString()))
            return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Sets the text directly, with no key events, on whichever TextView or EditText has the id.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    private static void waitForToast(String text) throws Exception {
        // Toasts shown from a backend reply appear later, so the latest toast is polled rather
        // than read once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns. Each call therefore yields the
        // next started screen, or null when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Asks for a code with the button and waits until the backend has answered. */
    private String askCode(Activity activity, int buttonId) throws Exception {
        click(activity, buttonId);
        // The request shows a dialog until the reply arrives; once the dialog is gone, the backend
        // has recorded the code for PHONE.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return backend.codes.get(PHONE);
    }

    @Test
    public void logIn() throws Exception {
        // The account exists before the login, so only the password decides the outcome.
        backend.addAccount(PHONE, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button loginButton = button(login.getWindow().getDecorView(), "登录");
        loginButton.performClick();
        // Empty fields are rejected before any request is sent, so the toast is checked without
        // waiting.
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, PHONE);
        loginButton.performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong");
        loginButton.performClick();
        // Rejecting a wrong password needs the backend's answer, and the screen stays open.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, "secret");
        loginButton.performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        // A successful login stores the user name and the token the backend issued for this
        // account.
        assertEquals(PHONE, PreferenceUtils.getPrefString("username", ""));
        assertEquals(backend.accounts.get(PHONE).token, PreferenceUtils.getPrefString("token", ""));
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.headbutton);
        // The registration screen is built from the intent the login screen started, following the
        // real navigation.
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Button sms = reg.findViewById(R.id.getyzm_button);
        type(reg, R.id.username, PHONE);
        String code = askCode(reg, R.id.getyzm_button);
        // After one second on the main looper's clock, the button must read "59秒" and stay
        // unclickable while the countdown runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", sms.getText().toString());
        assertFalse(sms.isClickable());

        type(reg, R.id.yzm_clearEditText, code);
        type(reg, R.id.password, "pass1");
        click(reg, R.id.reg_button);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The account is created with the password that was typed.
        assertEquals("pass1", backend.accounts.get(PHONE).password);
        assertEquals(LoginActivity.class.getName(), nextStarted(reg));
    }

    @Test
    public void registerWithAVoiceCodeRejectsAWrongCodeAndATakenNumber() throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        Button voice = reg.findViewById(R.id.getvoiceyzm_button);
        type(reg, R.id.username, PHONE);
        String code = askCode(reg, R.id.getvoiceyzm_button);
        // After two seconds only the voice button counts down; the SMS button keeps its own label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("58秒", voice.getText().toString());
        assertEquals("验证码", ((Button) reg.findViewById(R.id.getyzm_button)).getText().toString());
        // Picks a code certain to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(reg, R.id.yzm_clearEditText, code.equals("0000") ? "1111" : "0000");
        type(reg, R.id.password, "pass1");
        click(reg, R.id.reg_button);
        waitForToast("验证码错误");
        // A wrong code creates no account.
        assertFalse(backend.accounts.containsKey(PHONE));

        // With the account added now, the right code is refused because the number is taken.
        backend.addAccount(PHONE, "secret");
        type(reg, R.id.yzm_clearEditText, code);
        click(reg, R.id.reg_button);
        waitForToast("该手机号码已注册");
        assertFalse(reg.isFinishing());
        // The refused registration leaves the existing password untouched.
        assertEquals("secret", backend.accounts.get(PHONE).password);
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        backend.addAccount(PHONE, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgetpwd_button);
        ForgetpwdActivity reset = Robolectric.buildActivity(ForgetpwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.username, PHONE);
        // The code the backend recorded is typed straight back in.
        type(reset, R.id.yzm_clearEditText, askCode(reset, R.id.getyzm_button));
        type(reset, R.id.password, "newpass");
        click(reset, R.id.reset_button);
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The login screen that the reset screen opened is built from its intent.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(reset).getNextStartedActivity()).setup().get();
        Button loginButton = button(again.getWindow().getDecorView(), "登录");
        // No user name is typed here, so the test passes only if this screen comes up with one
        // already filled in.
        type(again, R.id.login_password, "secret");
        loginButton.performClick();
        // The old password must now fail and the new one succeed.
        waitForToast("密码错误");
        type(again, R.id.login_password, "newpass");
        loginButton.performClick();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void changePassword() throws Exception {
        // The test relies on this account's password being "secret", the old password typed below.
        loggedIn(PHONE);
        ModifypwdActivity modify = Robolectric.buildActivity(ModifypwdActivity.class).setup().get();
        type(modify, R.id.old_password, "secret");
        type(modify, R.id.new_password, "newpass");
        type(modify, R.id.new_repassword, "newpass");
        click(modify, R.id.ok_button);
        waitFor(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass", backend.accounts.get(PHONE).password);
        // A changed password sends the user back to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(modify));
    }

    @Test
    public void changePasswordRejectsEmptyFieldsAMismatchAndAWrongOldPassword() throws Exception {
        loggedIn(PHONE);
        ModifypwdActivity modify = Robolectric.buildActivity(ModifypwdActivity.class).setup().get();
        // Each click follows one more filled field, so the toasts show the checks in order: old,
        // new, repeat, then matching.
        click(modify, R.id.ok_button);
        assertEquals("原密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.old_password, "wrong");
        click(modify, R.id.ok_button);
        assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.new_password, "newpass");
        click(modify, R.id.ok_button);
        assertEquals("确认新密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.new_repassword, "other");
        click(modify, R.id.ok_button);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.new_repassword, "newpass");
        click(modify, R.id.ok_button);
        // Only the backend can tell that the old password is wrong, so this toast is awaited.
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());
        // The stored password is unchanged.
        assertEquals("secret", backend.accounts.get(PHONE).password);
    }

    @Test
    public void logOutFromMineAndFromMore() throws Exception {
        loggedIn(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.logout_button);
        // The "x" default tells a stored empty name from a missing key: logout stores "" rather
        // than removing the entry.
        assertEquals("", PreferenceUtils.getPrefString("username", "x"));
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());

        // The first logout cleared the login, so it is set up again for the More screen.
        loggedIn(PHONE);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more, R.id.logout_button);
        assertEquals("", PreferenceUtils.getPrefString("username", "x"));
        assertEquals(LoginActivity.class.getName(), nextStarted(more));
        assertTrue(more.isFinishing());
    }

    @Test
    public void sendFeedbackFromMore() throws Exception {
        loggedIn(PHONE);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        button(more.getWindow().getDecorView(), "反馈").performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        click(feedback, R.id.save_btn);
        // An empty text is refused without sending a request.
        assertEquals("请输入您的反馈意见！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.content, "  希望增加彩信  ");
        click(feedback, R.id.save_btn);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The surrounding spaces are trimmed before the text reaches the backend.
        assertEquals("希望增加彩信", backend.account.feedbacks.get(0));
    }

    @Test
    public void feedbackErrorKeepsTheScreenAndTheText() throws Exception {
        loggedIn(PHONE);
        // Replaces the feedback route, so every submission gets an error reply carrying this
        // message.
        backend.route("feedback", form -> Backend.error("提交太频繁"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.content, "希望增加彩信");
        click(feedback, R.id.save_btn);
        waitForToast("提交太频繁");
        // Runs any tasks still queued after the toast, so a late finish would be caught by the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(feedback.isFinishing());
        assertEquals("希望增加彩信", ((EditText) feedback.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void shareTheInvite() throws Exception {
        loggedIn(PHONE);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        EditText url = share.findViewById(R.id.shareurl);
        // The link comes from a backend reply, so the field is polled until it is filled.
        waitFor(() -> url.getText().length() > 0);
        String link = backend.url() + "invite?u=" + PHONE;
        assertEquals(link, url.getText().toString());
        assertEquals("邀请好友注册云通知", ((TextView) share.findViewById(R.id.sharetext1)).getText().toString());
        // Loading the screen also opens a share chooser on its own; the text of its inner intent
        // must end with a space and the link.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith(" " + link));

        // The clipboard gets the quoted prefix followed by the same link, and a toast confirms the
        // copy.
        click(share, R.id.btcopy);
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("云通知 " + link, clip.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLeftBeforeItsReplyOpensNoPanel() throws Exception {
        loggedIn(PHONE);
        ActivityController<ShareActivity> left;
        // The backend answers each request holding its own lock: the reply comes after the user left.
        synchronized (backend) {
            left = Robolectric.buildActivity(ShareActivity.class).setup();
            // The screen is backed out of and destroyed while its reply is still held back.
            left.get().onBackPressed();
            left.pause().stop().destroy();
        }
        // Once the lock is released, the reply is produced; the pause leaves it time to arrive,
        // and idle then runs whatever it posted to the main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A destroyed screen must not open the share chooser.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void moreHelpAndContactShowTheirContent() throws Exception {
        loggedIn(PHONE);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Each pair is a More button label and the simple class name of the activity it must start
        // in this package.
        String[][] buttons = {{"购买记录", "BuyActivity"}, {"充值记录", "FeeitemActivity"}, {"修改密码", "ModifypwdActivity"},
                {"短信模板", "SmstplActivity"}, {"语音模板", "VoicetplActivity"}, {"消息", "MsgActivity"},
                {"联系我们", "LinkActivity"}, {"反馈", "FeedbackActivity"}, {"帮助", "HelpActivity"}};
        for (String[] b : buttons) {
            Button button = button(more.getWindow().getDecorView(), b[0]);
            // Every entry must be visible, not merely present in the layout.
            assertTrue(b[0], button.isShown());
            button.performClick();
            assertEquals(getClass().getPackage().getName() + "." + b[1], nextStarted(more));
        }

        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The collected texts must hold each heading with its next line right after it, separated
        // by a newline.
        assertTrue(texts(help.getWindow().getDecorView()).contains("常见问题\n问：短信如何计费？"));
        Activity link = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertTrue(texts(link.getWindow().getDecorView()).contains("联系我们\n有任何问题或建议"));
    }
}
