/*
 * Backend replacement, voice endpoints: voice templates and voice batches.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Voice {
    /** Words the review stand-in does not pass. */
    static final String[] FORBIDDEN = {"赌博", "代开发票", "贷款"};

    /** A voice template: stype 1 text (content is the text), 2 sound (audio holds the AMR). */
    public static class Tpl {
        public int id, stype, isPass;
        public String username, title, content, addTime;
        public byte[] audio;
        public long duration;
    }

    private final Backend b;
    public final List<Tpl> tpls = new ArrayList<Tpl>();
    private int lastId;

    Voice(Backend b) {
        this.b = b;
        b.route("voice_tpl", this::voiceTpl);
        b.route("voicefile", this::voiceFile);
        b.route("voice_upload", this::upload);
        b.route("voice_edit", this::edit);
        b.route("voice_del", this::delete);
        b.route("changetitle", this::changeTitle);
        b.route("voice", this::voice);
        b.route("voicesendlist", this::sendList);
        b.route("fromtovoicedetail", this::detail);
    }

    /** The review stand-in: passed (2) unless a forbidden word is in the text, then not passed (3). */
    static int review(String text) {
        for (String word : FORBIDDEN)
            if (text.contains(word))
                return 3;
        return 2;
    }

    private Tpl find(Backend.Account account, String id) {
        for (Tpl tpl : tpls)
            if (tpl.username.equals(account.username) && String.valueOf(tpl.id).equals(id))
                return tpl;
        return null;
    }

    /** A template as the screens parse it; a sound's content is the URL where its audio is served. */
    private JSONObject json(Tpl tpl) {
        JSONObject o = new JSONObject();
        o.put("id", tpl.id);
        o.put("stype", tpl.stype);
        o.put("title", tpl.title);
        o.put("content", tpl.stype == 2 ? b.url() + "voicefile?id=" + tpl.id : tpl.content);
        o.put("add_time", tpl.addTime);
        o.put("admin_name", "");
        o.put("is_pass", tpl.isPass);
        o.put("total_num", tpl.duration);
        return o;
    }

    private Backend.Reply voiceTpl(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        JSONArray list = new JSONArray();
        for (int i = tpls.size() - 1; i >= 0; i--)
            if (tpls.get(i).username.equals(account.username))
                list.add(json(tpls.get(i)));
        return Backend.ok(list);
    }

    /** GET voicefile?id=n: the stored AMR bytes of a sound template. */
    private Backend.Reply voiceFile(Map<String, String> form) {
        for (Tpl tpl : tpls)
            if (String.valueOf(tpl.id).equals(form.get("id")) && tpl.audio != null)
                return new Backend.Page(tpl.audio, "audio/amr");
        return Backend.error("文件不存在");
    }

    /** Keeps a template of the account's, reviewed at once; also a test's own call. */
    public Tpl add(String username, int stype, String title, String content, byte[] audio, long duration) {
        Tpl tpl = new Tpl();
        tpl.id = ++lastId;
        tpl.username = username;
        tpl.stype = stype;
        tpl.title = title;
        tpl.content = content;
        tpl.audio = audio;
        tpl.duration = duration;
        tpl.addTime = Backend.now();
        tpl.isPass = review(title + content);
        tpls.add(tpl);
        return tpl;
    }

    /** stype "1" text (content the text), "2" sound (content the AMR in base64, duration in ms). */
    private Backend.Reply upload(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        String title = form.getOrDefault("title", ""), content = form.getOrDefault("content", "");
        Tpl tpl = "2".equals(form.get("stype"))
                ? add(account.username, 2, title, "", Base64.getMimeDecoder().decode(content), Long.parseLong(form.getOrDefault("duration", "0")))
                : add(account.username, 1, title, content, null, 0);
        return Backend.ok(json(tpl));
    }

    private Backend.Reply edit(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Tpl tpl = find(account, form.get("id"));
        if (tpl == null || tpl.stype != 1)
            return Backend.error("模板不存在");
        tpl.title = form.getOrDefault("title", "");
        tpl.content = form.getOrDefault("content", "");
        tpl.isPass = review(tpl.title + tpl.content);
        return Backend.ok(json(tpl));
    }

    private Backend.Reply delete(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Tpl tpl = find(account, form.get("id"));
        if (tpl == null)
            return Backend.error("模板不存在");
        tpls.remove(tpl);
        return Backend.ok("删除成功");
    }

    private Backend.Reply changeTitle(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        Tpl tpl = find(account, form.get("id"));
        if (tpl == null)
            return Backend.error("模板不存在");
        tpl.title = form.getOrDefault("title", "");
        tpl.isPass = review(tpl.title + tpl.content);
        return Backend.ok("修改成功");
    }

    /** Sends (or schedules) a voice batch with an approved template of the account's; one unit a number. */
    private Backend.Reply voice(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        List<String> mobiles = new ArrayList<String>();
        for (String mobile : form.getOrDefault("mobiles", "").split(";"))
            if (!mobile.trim().isEmpty())
                mobiles.add(mobile.trim());
        if (mobiles.isEmpty())
            return Backend.error("没有需要发送的手机号码");
        Tpl tpl = find(account, form.get("tpl_id"));
        if (tpl == null || !String.valueOf(tpl.stype).equals(form.get("voice_type")) || tpl.isPass != 2)
            return Backend.error("语音模板不存在或未通过审核");
        String clock = form.getOrDefault("clock_time", "");
        Date time = clock.isEmpty() ? null : Backend.parseTime(clock);
        if (!clock.isEmpty() && time == null)
            return Backend.error("定时时间格式不正确");
        Backend.Batch batch = b.charge(account, "voice", mobiles, 1);
        if (batch == null)
            return Backend.error("余额不足,请充值后再发送");
        batch.tplId = String.valueOf(tpl.id);
        batch.stype = String.valueOf(tpl.stype);
        batch.title = tpl.title;
        batch.content = tpl.stype == 2 ? tpl.title : tpl.content;
        if (time != null)
            batch.clockTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
        return Backend.ok("语音提交成功");
    }

    /** The account's voice batches, newest first, 5 a page. */
    private Backend.Reply sendList(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        return Backend.ok(b.sendList(account, "voice", Integer.parseInt(form.getOrDefault("page", "1"))));
    }

    /** Per-number call results of the account's voice batches made from fromdate to todate. */
    private Backend.Reply detail(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        List<Backend.Batch> batches = b.batches(account, "voice", form.getOrDefault("fromdate", ""), form.getOrDefault("todate", ""));
        return Backend.ok(Backend.results(batches, form.getOrDefault("status", "0"), form.getOrDefault("mobile", "")));
    }
}
