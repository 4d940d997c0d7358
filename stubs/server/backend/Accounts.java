/*
 * Backend replacement, account endpoints: registration and verification codes, passwords,
 * feedback, the invite, news and the newest version.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Accounts {
    private final Backend b;

    /** One item of the news centre; its page is served at news?id=<position from 1>. */
    public static class News {
        public String title, intro, content, addTime;

        public News(String title, String intro, String content) {
            this.title = title;
            this.intro = intro;
            this.content = content;
            this.addTime = Backend.now();
        }
    }

    /** The news centre, newest last; its version is the number of items. */
    public final List<News> news = new ArrayList<News>();
    /** The feedback texts users sent. */
    public final List<String> feedbacks = new ArrayList<String>();
    /** The newest version of the app; "1.0" is the app's own. */
    public String versions = "1.0", versionContent = "", versionTime = Backend.now();

    Accounts(Backend b) {
        this.b = b;
        news.add(new News("云通知上线", "短信和语音通知，一个账户全搞定", "云通知为您提供短信群发和语音通知服务，注册即可使用。"));
        news.add(new News("语音模板使用说明", "文字转语音，或者上传录音", "语音模板可以输入文字由系统朗读，也可以录制声音上传，审核通过后即可使用。"));
        b.route("yzm", this::yzm);
        b.route("reg", this::reg);
        b.route("forgetpwd", this::forgetpwd);
        b.route("editpwd", this::editpwd);
        b.route("feedback", this::feedback);
        b.route("hb", this::hb);
        b.route("activity", this::activity);
        b.route("news", this::newsPage);
        b.route("version", this::version);
    }

    /** A test's own call: a newer version of the app is out. */
    public synchronized void release(String versions, String content) {
        this.versions = versions;
        this.versionContent = content;
        this.versionTime = Backend.now();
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

    private Backend.Reply reg(Map<String, String> form) {
        String username = form.getOrDefault("username", ""), password = form.getOrDefault("password", "");
        if (b.accounts.containsKey(username))
            return Backend.error("该手机号码已注册");
        if (password.isEmpty())
            return Backend.error("密码不能为空");
        if (!b.checkCode(username, form.get("yzm")))
            return Backend.error("验证码错误");
        b.addAccount(username, password);
        return Backend.ok("");
    }

    private Backend.Reply forgetpwd(Map<String, String> form) {
        Backend.Account account = b.accounts.get(form.getOrDefault("username", ""));
        String password = form.getOrDefault("password", "");
        if (account == null)
            return Backend.error("该手机号码未注册");
        if (password.isEmpty())
            return Backend.error("密码不能为空");
        if (!b.checkCode(account.username, form.get("yzm")))
            return Backend.error("验证码错误");
        account.password = password;
        return Backend.ok("");
    }

    private Backend.Reply editpwd(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        if (!account.password.equals(form.getOrDefault("oldpassword", "")))
            return Backend.error("原密码错误");
        account.password = form.getOrDefault("password", "");
        return Backend.ok("");
    }

    private Backend.Reply feedback(Map<String, String> form) {
        if (b.auth(form) == null)
            return Backend.RELOGIN;
        feedbacks.add(form.getOrDefault("content", ""));
        return Backend.ok("");
    }

    /** The invite: a link to share, its title and texts; no picture. */
    private Backend.Reply hb(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        JSONObject info = new JSONObject();
        info.put("url", b.url() + "invite?u=" + account.username);
        info.put("title", "我在用云通知群发短信和语音通知，邀请你一起来用");
        info.put("img", "");
        info.put("intro", "邀请好友注册云通知");
        info.put("content", "把下面的链接发给好友，好友通过链接注册即可使用短信和语音通知。");
        return Backend.ok(info);
    }

    /** The news centre: "" when the version sent is the current one. */
    private Backend.Reply activity(Map<String, String> form) {
        if (b.auth(form) == null)
            return Backend.RELOGIN;
        String ver = String.valueOf(news.size());
        if (ver.equals(form.get("ver")))
            return Backend.ok("");
        JSONArray slide = new JSONArray(), data = new JSONArray();
        for (int i = 0; i < news.size(); i++) {
            JSONObject item = new JSONObject();
            item.put("img", "");
            item.put("url", b.url() + "news?id=" + (i + 1));
            item.put("title", news.get(i).title);
            slide.add(item.clone());
            item.put("intro", news.get(i).intro);
            item.put("add_time", news.get(i).addTime);
            data.add(item);
        }
        JSONObject info = new JSONObject();
        info.put("ver", ver);
        info.put("slide", slide);
        info.put("data", data);
        return Backend.ok(info);
    }

    /** The page of a news item, opened with GET from the app's web view. */
    private Backend.Reply newsPage(Map<String, String> form) {
        for (int i = 0; i < news.size(); i++)
            if (String.valueOf(i + 1).equals(form.get("id"))) {
                News item = news.get(i);
                return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + item.title + "</title></head><body><h1>"
                        + item.title + "</h1><p>" + item.addTime + "</p><p>" + item.content + "</p></body></html>");
            }
        return Backend.error("没有这条资讯");
    }

    private Backend.Reply version(Map<String, String> form) {
        JSONObject info = new JSONObject();
        info.put("versions", versions);
        info.put("content", versionContent);
        info.put("url", "");
        info.put("isforce", "0");
        info.put("addtime", versionTime);
        return Backend.ok(info);
    }
}
