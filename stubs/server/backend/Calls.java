/*
 * Backend replacement, calls endpoints: callback number, callback calls and call records.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Calls {
    private final Backend b;

    /** A call of an account: the number called, the callback number rung first, seconds talked, recording url. */
    public static class Call {
        public final String username, mobile, transMobile, duration, url, addTime;

        Call(String username, String mobile, String transMobile, String duration, String url) {
            this.username = username;
            this.mobile = mobile;
            this.transMobile = transMobile;
            this.duration = duration;
            this.url = url;
            this.addTime = Backend.now();
        }
    }

    public final List<Call> calls = new ArrayList<Call>();

    Calls(Backend b) {
        this.b = b;
        b.route("bindTransMobile", this::bindTransMobile);
        b.route("getcalllist", this::getcalllist);
        b.route("voipcallback", this::voipcallback);
    }

    /** A test's own call: a call of the account that took place, with its seconds and recording ("" for none). */
    public synchronized Call addCall(String username, String mobile, String duration, String url) {
        Call call = new Call(username, mobile, "", duration, url);
        calls.add(call);
        return call;
    }

    /** Binds the number the server rings first on a callback, with the code sent to that number. */
    private Backend.Reply bindTransMobile(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        if (!b.checkCode(form.getOrDefault("mobile", ""), form.get("yzm")))
            return Backend.error("验证码错误");
        account.transMobile = form.getOrDefault("mobile", "");
        return Backend.ok("");
    }

    /** The account's calls, newest first; "" when there are none. */
    private Backend.Reply getcalllist(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        JSONArray rows = new JSONArray();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            if (!call.username.equals(account.username))
                continue;
            JSONObject row = new JSONObject();
            row.put("mobile", call.mobile);
            row.put("callduration", call.duration);
            row.put("stype", "2");
            row.put("url", call.url);
            row.put("add_time", call.addTime);
            rows.add(row);
        }
        return Backend.ok(rows.isEmpty() ? "" : rows);
    }

    /**
     * A callback: the server rings trans_mobile (the bound number when none is sent), then connects
     * it to called. The call itself happens outside; it is recorded with no talk time yet.
     */
    private Backend.Reply voipcallback(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        String transMobile = form.getOrDefault("trans_mobile", "");
        if (transMobile.isEmpty())
            transMobile = account.transMobile;
        if (transMobile.isEmpty())
            return Backend.error("请先绑定回拨号码");
        calls.add(new Call(account.username, form.getOrDefault("called", ""), transMobile, "0", ""));
        return Backend.ok("");
    }
}
