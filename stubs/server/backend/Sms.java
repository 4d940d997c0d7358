/*
 * Backend replacement, sms endpoints: SMS templates, batches with per-number results, drafts, replies.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Sms {
    /** Stand-in for the review done by hand: a template holding one of these words is refused. */
    static final List<String> FORBIDDEN = Arrays.asList("发票", "代开", "赌博", "贷款");

    /** A template; content is the text with its signature, as it is sent: "...【signature】". */
    public static class Template {
        public final int id;
        public final String username, addTime;
        public String content, signature, lastTime;

        Template(int id, String username) {
            this.id = id;
            this.username = username;
            this.addTime = Backend.now();
        }
    }

    public static class Draft {
        public final int id;
        public final String username, mobiles, tplId, content, addTime;

        Draft(int id, String username, String mobiles, String tplId, String content) {
            this.id = id;
            this.username = username;
            this.mobiles = mobiles;
            this.tplId = tplId;
            this.content = content;
            this.addTime = Backend.now();
        }
    }

    /** An SMS a phone sent back to one of the account's numbers. */
    public static class Reply {
        public final String username, mobile, content, recvTime;

        Reply(String username, String mobile, String content) {
            this.username = username;
            this.mobile = mobile;
            this.content = content;
            this.recvTime = Backend.now();
        }
    }

    private final Backend b;
    public final List<Template> templates = new ArrayList<Template>();
    public final List<Draft> drafts = new ArrayList<Draft>();
    public final List<Reply> replies = new ArrayList<Reply>();
    private int lastTemplateId, lastDraftId;

    Sms(Backend b) {
        this.b = b;
        b.route("sms", this::sms);
        b.route("draft", this::draft);
        b.route("smstpl", this::smstpl);
        b.route("delsmstpl", this::delsmstpl);
        b.route("savesmstpl", this::savesmstpl);
        b.route("editsmstpl", this::editsmstpl);
        b.route("smssendlist", this::smssendlist);
        b.route("queryDetailList", this::queryDetailList);
        b.route("draft_list", this::draftList);
        b.route("smsreply", this::smsreply);
        b.route("fromtoquerystatus", this::fromtoquerystatus);
        b.route("clockdate", this::clockdate);
    }

    /** A test's own call: a phone answers the account's SMS. */
    public void reply(String username, String mobile, String content) {
        synchronized (b) {
            replies.add(new Reply(username, mobile, content));
        }
    }

    /** A test's own call: a template the account saved (and the review passed), as savesmstpl keeps it. */
    public Template addTemplate(String username, String content, String signature) {
        synchronized (b) {
            Template t = new Template(++lastTemplateId, username);
            review(t, content, signature);
            templates.add(t);
            return t;
        }
    }

    /** Billed SMS for a text of len characters: one up to 70, else one per 67. */
    static int smslen(int len) {
        return len <= 70 ? 1 : (len + 66) / 67;
    }

    /** The numbers of a "a;b; c" list, trimmed, empty ones left out. */
    private static List<String> numbers(String mobiles) {
        List<String> list = new ArrayList<String>();
        for (String mobile : mobiles.split(";"))
            if (!mobile.trim().isEmpty())
                list.add(mobile.trim());
        return list;
    }

    private Template template(Backend.Account account, String id) {
        for (Template t : templates)
            if (t.username.equals(account.username) && String.valueOf(t.id).equals(id))
                return t;
        return null;
    }

    private Backend.Batch batch(Backend.Account account, String id) {
        for (Backend.Batch batch : b.batches)
            if (batch.username.equals(account.username) && String.valueOf(batch.id).equals(id))
                return batch;
        return null;
    }

    private static JSONObject json(Template t) {
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(t.id));
        o.put("content", t.content);
        o.put("signature", t.signature);
        o.put("add_time", t.addTime);
        o.put("last_time", t.lastTime);
        o.put("is_pass", "1");
        o.put("total_num", String.valueOf(smslen(t.content.length())));
        o.put("reason", "");
        return o;
    }

    /** A send time as the app gives it ("2016-3-5 9:5:00") as "yyyy-MM-dd HH:mm:ss", or null. */
    private static String clockTime(String text) {
        Date time = Backend.parseTime(text);
        return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    /** Sends the template to the numbers now, or at clock_time; a draft sent is used up. */
    private Backend.Reply sms(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        List<String> mobiles = numbers(form.getOrDefault("mobiles", ""));
        if (mobiles.isEmpty())
            return Backend.error("没有需要发送的手机号码");
        Template t = template(account, form.getOrDefault("tpl_id", ""));
        if (t == null)
            return Backend.error("请选择审核通过的短信模板");
        String clock = form.getOrDefault("clock_time", "");
        if (!clock.isEmpty() && (clock = clockTime(clock)) == null)
            return Backend.error("定时时间不正确");
        Backend.Batch batch = b.charge(account, "sms", mobiles, smslen(t.content.length()));
        if (batch == null)
            return Backend.error("余额不足，请充值");
        batch.tplId = String.valueOf(t.id);
        batch.stype = "2";
        batch.content = t.content;
        batch.clockTime = clock;
        String draftId = form.getOrDefault("draft_id", "");
        drafts.removeIf(d -> d.username.equals(account.username) && String.valueOf(d.id).equals(draftId));
        return Backend.ok("");
    }

    private Backend.Reply draft(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        drafts.add(new Draft(++lastDraftId, account.username, String.join(";", numbers(form.getOrDefault("mobiles", ""))),
                form.getOrDefault("tpl_id", ""), form.getOrDefault("tpl_content", "")));
        return Backend.ok("");
    }

    private Backend.Reply smstpl(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        JSONArray rows = new JSONArray();
        for (Template t : templates)
            if (t.username.equals(account.username))
                rows.add(json(t));
        return Backend.ok(rows);
    }

    private Backend.Reply delsmstpl(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        if (!templates.remove(template(account, form.getOrDefault("id", ""))))
            return Backend.error("模板不存在");
        return Backend.ok("");
    }

    private Backend.Reply savesmstpl(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Template t = new Template(lastTemplateId + 1, account.username);
        Backend.Reply refused = review(t, form.getOrDefault("content", ""), form.getOrDefault("signature", ""));
        if (refused != null)
            return refused;
        lastTemplateId++;
        templates.add(t);
        return Backend.ok(json(t));
    }

    private Backend.Reply editsmstpl(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Template t = template(account, form.getOrDefault("id", ""));
        if (t == null)
            return Backend.error("模板不存在");
        Backend.Reply refused = review(t, form.getOrDefault("content", ""), form.getOrDefault("signature", ""));
        return refused != null ? refused : Backend.ok(json(t));
    }

    /** The review stand-in: code 3 with the forbidden word, else the text is taken into t (approved). */
    private static Backend.Reply review(Template t, String content, String signature) {
        if (content.isEmpty() || signature.isEmpty() || signature.length() > 7)
            return Backend.error("请填写短信内容和不超过7个字的签名");
        for (String word : FORBIDDEN)
            if (content.contains(word) || signature.contains(word))
                return new Backend.Reply(3, word);
        t.content = content + "【" + signature + "】";
        t.signature = signature;
        t.lastTime = Backend.now();
        return null;
    }

    /** The account's SMS batches, newest first, five a page. */
    private Backend.Reply smssendlist(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        return Backend.ok(b.sendList(account, "sms", Integer.parseInt(form.getOrDefault("page", "1"))));
    }

    /** The numbers of one of the account's batches (SMS or voice) with their results. */
    private Backend.Reply queryDetailList(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Backend.Batch batch = batch(account, form.getOrDefault("sendid", ""));
        if (batch == null)
            return Backend.error("发送记录不存在");
        return Backend.ok(Backend.results(Arrays.asList(batch), form.getOrDefault("status", ""), form.getOrDefault("mobile", "")));
    }

    private Backend.Reply draftList(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        JSONArray rows = new JSONArray();
        for (int i = drafts.size() - 1; i >= 0; i--) {
            Draft d = drafts.get(i);
            if (!d.username.equals(account.username))
                continue;
            JSONObject row = new JSONObject();
            row.put("id", String.valueOf(d.id));
            row.put("type", "sms");
            row.put("mobiles", d.mobiles);
            row.put("content", d.content);
            row.put("tpl_id", d.tplId);
            row.put("add_time", d.addTime);
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    /** The replies received on a date, from numbers holding the mobile filter. */
    private Backend.Reply smsreply(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        String date = form.getOrDefault("date", ""), mobile = form.getOrDefault("mobile", "");
        JSONArray rows = new JSONArray();
        for (Reply r : replies)
            if (r.username.equals(account.username) && Backend.between(r.recvTime, date, date) && r.mobile.contains(mobile)) {
                JSONObject row = new JSONObject();
                row.put("mobile", r.mobile);
                row.put("content", r.content);
                row.put("recv_time", r.recvTime);
                rows.add(row);
            }
        return Backend.ok(rows.isEmpty() ? "" : rows);
    }

    /** The results of every number of the account's SMS batches made from fromdate to todate. */
    private Backend.Reply fromtoquerystatus(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        List<Backend.Batch> batches = b.batches(account, "sms", form.getOrDefault("fromdate", ""), form.getOrDefault("todate", ""));
        return Backend.ok(Backend.results(batches, form.getOrDefault("status", ""), form.getOrDefault("mobile", "")));
    }

    /** Moves a scheduled batch (SMS or voice) that has not gone out yet to a new time. */
    private Backend.Reply clockdate(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Backend.Batch batch = batch(account, form.getOrDefault("sendid", ""));
        if (batch == null || !batch.scheduled() || !Backend.parseTime(batch.clockTime).after(new Date()))
            return Backend.error("只能修改未发送的定时任务");
        String clock = clockTime(form.getOrDefault("clock_time", ""));
        if (clock == null)
            return Backend.error("定时时间不正确");
        batch.clockTime = clock;
        return Backend.ok("");
    }
}
