/*
 * Gives every backend call the app makes its own method, which names the call and lists its form
 * fields. Each method hands name/value pairs to post, which builds an ordered map, turns null
 * values into empty strings and starts an asynchronous POST through HttpClientUtil to HOST plus
 * the call name. The reply reaches the callback passed in. Calls other than login, reg, yzm,
 * forgetpwd and version send username and token along with their own fields. The class keeps no
 * per-call state, so the single instance from getInstance is shared by all callers.
 */
package com.dorritia.www.yuntongzhi.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One method per backend call. Each posts its arguments as form fields through HttpClientUtil to
 * HOST + the method's name; the reply is the JSON envelope {"return_code","return_info"}.
 */
public class Api {

    /** The backend's address: the backend replacement (stubs/server) on this machine. */
    public static String HOST = "http://127.0.0.1:8086/";

    /**
     * These are public constants for registering with WeChat and QQ. Nothing in this class reads
     * them.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    /**
     * Created by the first getInstance call.
     */
    private static Api api;

    public static Api getInstance() {
        if (api == null) {
            api = new Api();
        }
        return api;
    }

    /**
     * Builds the dialog but does not show it. With setCancelable(false) the back key cannot close
     * it, so the caller must dismiss it itself.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Posts name/value pairs to HOST + path. */
    private void post(String path, HttpClientUtil.NetClientCallback callback, String... fields) {
        // LinkedHashMap keeps the fields in the order the caller listed them.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Reads the fields two at a time, as a name then a value. For example, ("a", "1", "b")
        // gives only a = 1, because a trailing name without a value fails the i + 1 check.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            // A null value is posted as an empty string, so an unset field is still sent rather
            // than left out.
            params.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        // Returns at once, and the result arrives through the callback. HOST is read on every
        // call, so changing it affects later requests.
        HttpClientUtil.getClientInstance().asyncConnect(HOST + path, HttpClientUtil.METHOD_POST, params, callback);
    }

    public void login(String username, String password, HttpClientUtil.NetClientCallback cb) {
        post("login", cb, "username", username, "password", password);
    }

    /**
     * yzm is the code obtained through the yzm call below.
     */
    public void reg(String username, String password, String yzm, HttpClientUtil.NetClientCallback cb) {
        post("reg", cb, "username", username, "password", password, "yzm", yzm);
    }

    /** type "" asks for an SMS code, "1" for a voice code; flag "1" for a new number, "" for a registered one. */
    public void yzm(String mobile, String type, String flag, HttpClientUtil.NetClientCallback cb) {
        post("yzm", cb, "mobile", mobile, "type", type, "flag", flag);
    }

    /**
     * Sends a code from the yzm call in place of the old password, unlike editpwd.
     */
    public void forgetpwd(String username, String password, String yzm, HttpClientUtil.NetClientCallback cb) {
        post("forgetpwd", cb, "username", username, "password", password, "yzm", yzm);
    }

    /**
     * Sends oldpassword and the token together with the new password.
     */
    public void editpwd(String username, String token, String oldpassword, String password, HttpClientUtil.NetClientCallback cb) {
        post("editpwd", cb, "username", username, "token", token, "oldpassword", oldpassword, "password", password);
    }

    public void feedback(String username, String token, String content, HttpClientUtil.NetClientCallback cb) {
        post("feedback", cb, "username", username, "token", token, "content", content);
    }

    public void hb(String username, String token, HttpClientUtil.NetClientCallback cb) {
        post("hb", cb, "username", username, "token", token);
    }

    /** other is the account topped up, "" for the user's own. */
    public void alibuy(String username, String token, String feecount, String other, HttpClientUtil.NetClientCallback cb) {
        post("alibuy", cb, "username", username, "token", token, "feecount", feecount, "other", other);
    }

    public void wxbuy(String username, String token, String feecount, String other, HttpClientUtil.NetClientCallback cb) {
        // Takes the same fields as alibuy, posted to wxbuy.
        post("wxbuy", cb, "username", username, "token", token, "feecount", feecount, "other", other);
    }

    public void getactivity(String username, String token, HttpClientUtil.NetClientCallback cb) {
        post("getactivity", cb, "username", username, "token", token);
    }

    public void smsreply(String username, String token, String date, String mobile, HttpClientUtil.NetClientCallback cb) {
        post("smsreply", cb, "username", username, "token", token, "date", date, "mobile", mobile);
    }

    /**
     * Every filter goes out as given, and a null filter is posted as an empty string.
     */
    public void fromtoquerystatus(String username, String token, String fromdate, String todate, String status, String mobile, HttpClientUtil.NetClientCallback cb) {
        post("fromtoquerystatus", cb, "username", username, "token", token, "fromdate", fromdate, "todate", todate, "status", status, "mobile", mobile);
    }

    /** The balance, the unit prices and the callback number. */
    public void fee(String username, String token, HttpClientUtil.NetClientCallback cb) {
        post("fee", cb, "username", username, "token", token);
    }

    /** type "total_sms", "total_voice" or "fee_list" between two dates. */
    public void fee(String username, String token, String type, String fromdate, String todate, HttpClientUtil.NetClientCallback cb) {
        // Shares the fee call with the two-argument overload and adds type and the date range as
        // extra fields.
        post("fee", cb, "username", username, "token", token, "type", type, "fromdate", fromdate, "todate", todate);
    }

    public void activity(String username, String token, String ver, HttpClientUtil.NetClientCallback cb) {
        post("activity", cb, "username", username, "token", token, "ver", ver);
    }

    public void sms(String username, String token, String mobiles, String tpl_id, String clock_time, String draft_id, HttpClientUtil.NetClientCallback cb) {
        // All recipients travel in the one mobiles field, and the template and draft are sent by
        // id only.
        post("sms", cb, "username", username, "token", token, "mobiles", mobiles, "tpl_id", tpl_id, "clock_time", clock_time, "draft_id", draft_id);
    }

    public void draft(String username, String token, String mobiles, String tpl_id, String tpl_content, HttpClientUtil.NetClientCallback cb) {
        // Unlike sms, this sends tpl_content along with tpl_id.
        post("draft", cb, "username", username, "token", token, "mobiles", mobiles, "tpl_id", tpl_id, "tpl_content", tpl_content);
    }

    public void smstpl(String username, String token, HttpClientUtil.NetClientCallback cb) {
        post("smstpl", cb, "username", username, "token", token);
    }

    public void delsmstpl(String username, String token, String id, HttpClientUtil.NetClientCallback cb) {
        post("delsmstpl", cb, "username", username, "token", token, "id", id);
    }

    public void savesmstpl(String username, String token, String content, String signature, HttpClientUtil.NetClientCallback cb) {
        post("savesmstpl", cb, "username", username, "token", token, "content", content, "signature", signature);
    }

    public void editsmstpl(String username, String token, String id, String content, String signature, HttpClientUtil.NetClientCallback cb) {
        post("editsmstpl", cb, "username", username, "token", token, "id", id, "content", content, "signature", signature);
    }

    /** Five batches a page. */
    public void smssendlist(String username, String token, int page, HttpClientUtil.NetClientCallback cb) {
        // page goes out as its decimal string, so page 2 posts "2".
        post("smssendlist", cb, "username", username, "token", token, "page", String.valueOf(page));
    }

    public void queryDetailList(String username, String token, String sendid, String status, String mobile, HttpClientUtil.NetClientCallback cb) {
        post("queryDetailList", cb, "username", username, "token", token, "sendid", sendid, "status", status, "mobile", mobile);
    }

    public void draft_list(String username, String token, HttpClientUtil.NetClientCallback cb) {
        post("draft_list", cb, "username", username, "token", token);
    }

    /** voice_type "1" text, "2" sound. */
    public void voice(String username, String token, String mobiles, String tpl_id, String voice_type, String clock_time, String draft_id, String ext, HttpClientUtil.NetClientCallback cb) {
        post("voice", cb, "username", username, "token", token, "mobiles", mobiles, "tpl_id", tpl_id, "voice_type", voice_type, "clock_time", clock_time, "draft_id", draft_id, "ext", ext);
    }

    public void voice_tpl(String username, String token, String stype, HttpClientUtil.NetClientCallback cb) {
        post("voice_tpl", cb, "username", username, "token", token, "stype", stype);
    }

    /** stype "1": content is the text; "2": content is the AMR sound in base64 and duration its length in ms. */
    public void voice_upload(String username, String token, String stype, String title, String content, String duration, HttpClientUtil.NetClientCallback cb) {
        // For stype "2" the whole base64 sound goes in one form field, so the request body grows
        // with the recording.
        post("voice_upload", cb, "username", username, "token", token, "stype", stype, "title", title, "content", content, "duration", duration);
    }

    public void voice_edit(String username, String token, String stype, String id, String title, String content, String duration, HttpClientUtil.NetClientCallback cb) {
        // Takes the fields of voice_upload plus the id of the template being edited.
        post("voice_edit", cb, "username", username, "token", token, "stype", stype, "id", id, "title", title, "content", content, "duration", duration);
    }

    public void voice_del(String username, String token, String id, HttpClientUtil.NetClientCallback cb) {
        post("voice_del", cb, "username", username, "token", token, "id", id);
    }

    public void changetitle(String username, String token, String id, String title, HttpClientUtil.NetClientCallback cb) {
        post("changetitle", cb, "username", username, "token", token, "id", id, "title", title);
    }

    public void fromtovoicedetail(String username, String token, String fromdate, String todate, String status, String mobile, HttpClientUtil.NetClientCallback cb) {
        post("fromtovoicedetail", cb, "username", username, "token", token, "fromdate", fromdate, "todate", todate, "status", status, "mobile", mobile);
    }

    public void voicesendlist(String username, String token, int page, HttpClientUtil.NetClientCallback cb) {
        // Like smssendlist, the page number is posted as its decimal string.
        post("voicesendlist", cb, "username", username, "token", token, "page", String.valueOf(page));
    }

    public void bindTransMobile(String username, String token, String mobile, String yzm, HttpClientUtil.NetClientCallback cb) {
        post("bindTransMobile", cb, "username", username, "token", token, "mobile", mobile, "yzm", yzm);
    }

    public void getcalllist(String username, String token, HttpClientUtil.NetClientCallback cb) {
        post("getcalllist", cb, "username", username, "token", token);
    }

    /** The server rings trans_mobile (the bound number when empty) and then called. */
    public void voipcallback(String username, String token, String trans_mobile, String called, HttpClientUtil.NetClientCallback cb) {
        post("voipcallback", cb, "username", username, "token", token, "trans_mobile", trans_mobile, "called", called);
    }

    /** Moves a scheduled batch to a new send time ("yyyy-M-d H:m:00"). */
    public void clockdate(String username, String token, String sendid, String clock_time, HttpClientUtil.NetClientCallback cb) {
        // Nothing here checks that clock_time has the format above; it is posted as given.
        post("clockdate", cb, "username", username, "token", token, "sendid", sendid, "clock_time", clock_time);
    }

    /** The newest version: versions, content, url, isforce, addtime. */
    public void version(HttpClientUtil.NetClientCallback cb) {
        // Posts an empty form. This is the only call here with neither username nor token.
        post("version", cb);
    }
}
