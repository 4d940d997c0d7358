/*
 * Backend replacement, account endpoints: registration and verification codes, passwords,
 * feedback, the invite, news and the newest version.
 */
package backend;

import java.util.Map;

public class Accounts {
    private final Backend b;

    Accounts(Backend b) {
        this.b = b;
        b.route("yzm", this::yzm);
    }

    /**
     * Sends a verification code to mobile: type "" by SMS, "1" by voice. flag "" is for a
     * registered account (a forgotten password); "1" for a new number.
     */
    private Backend.Reply yzm(Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}"))
            return Backend.error("请输入正确的手机号码");
        if (form.getOrDefault("flag", "").isEmpty() && !b.accounts.containsKey(mobile))
            return Backend.error("该手机号码未注册");
        b.sendCode(mobile, form.getOrDefault("type", ""));
        return Backend.ok("");
    }
}
