/*
 * Lets the user write a new SMS template, made of a body plus a signature capped at 7 characters,
 * shows a live billing estimate while typing, and submits it through Api.savesmstpl. Edits in
 * either field go through onTextChanged, which cuts the signature and refreshes the estimate. The
 * save button runs savemoban, which validates the input, shows a loading dialog and sends the
 * request. The network callback turns the server reply into work for m_handler, which dismisses
 * the dialog and then reports an error, sends the user to login, flags a banned word, or returns
 * the saved result to the caller with result code 1.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.List;

import okhttp3.Cookie;

public class SmstplAddActivity extends Activity implements View.OnClickListener,TextWatcher{
    private Context context;
    private TextView headtext= null;
    private EditText smscon= null;
    private TextView result= null;
    private TextView resultbad= null;
    private EditText signature= null;
    /**
     * Created in savemoban just before each request and dismissed by m_handler, so every message
     * the handler receives assumes a request has already been started.
     */
    Dialog dlg;
    /**
     * Built during construction with no Looper argument, so it is tied to the looper of the thread
     * that created the activity; network results reach the views only through it. Codes 0, 2 and 3
     * mirror the server's return_code, and any other value is the raw network status forwarded
     * from the callback.
     */
    private Handler m_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dlg.dismiss();
            switch (msg.what){
                // Timeout and failure each show a toast and leave the screen open with its text
                // intact.
                case -3:
                    UIHelper.ToastMessage(context,R.string.net_timeout);
                    break;
                case -2:
                    UIHelper.ToastMessage(context,R.string.net_failed);
                    break;
                // The server rejected the session: LoginActivity is opened and this screen closes
                // without setting a result.
                case 2:
                    UIHelper.ToastMessage(context,"请重新登录!");
                    UIHelper.showActivity(context, LoginActivity.class);
                    finish();
                    break;
                case -1:
                    finish();
                    break;
                // return_info carries the banned word, which is shown in resultbad while the
                // screen stays open so the content can be edited; an empty word shows nothing.
                case 3:
                    String badword = msg.getData().getString("badword");
                    if(!badword.equals("")){
                        resultbad.setText("\""+badword+"\"    为禁发词，请在内容中删除");
                        resultbad.setVisibility(View.VISIBLE);
                    }
                    break;
                // The server's return_info goes back under the "result" extra with result code 1;
                // the back arrow also returns code 1 but with no extra, so a caller can tell a
                // save from a cancel only by that extra.
                case 0:
                    dlg.dismiss();
                    String result = msg.getData().getString("result");
                    Intent intent=new Intent();
                    intent.putExtra("result", result);
                    setResult(1, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smstpladd);
        initview();
    }

    /**
     * Must run after setContentView, since every findViewById here reads the smstpladd layout;
     * PreferenceUtils.getInstance is given this context before savemoban reads the stored username
     * and token.
     */
    private void initview() {
        this.context = this;
        PreferenceUtils.getInstance(context);
        this.headtext = (TextView) this.findViewById(R.id.headtext);
        this.headtext.setText("添加短信模版");
        this.result=(TextView)this.findViewById(R.id.result);
        this.resultbad = (TextView)this.findViewById(R.id.resultbad);
        this.smscon=(EditText) this.findViewById(R.id.smscon);
        this.signature=(EditText)this.findViewById(R.id.signature);
        // Both fields share this activity as their TextWatcher, so an edit in either one
        // recalculates the estimate from both.
        smscon.addTextChangedListener(this);
        signature.addTextChangedListener(this);
        this.findViewById(R.id.headimg).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.save_btn:
                savemoban();
                break;
            case R.id.headimg:
                // Leaves with result code 1 but no data intent.
                setResult(1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes without calling setResult, so the caller gets the default canceled result;
        // super.onKeyDown still runs and handles the key as usual.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty checks use the trimmed text, so input made only of spaces is rejected and focus moves
     * to that field; content is checked first, so when both are empty only the content message
     * appears.
     */
    private void savemoban() {
        String usernamet= PreferenceUtils.getPrefString("username", "");
        String ttoken= PreferenceUtils.getPrefString("token", "");
        String content = smscon.getText().toString();
        String signaturestr = signature.getText().toString();
        content = content.trim();
        signaturestr = signaturestr.trim();
        if(content.equals("")){
            UIHelper.ToastMessage(context, "发送短信内容不能为空！");
            smscon.requestFocus();
        }else if(signaturestr.equals("")){
            UIHelper.ToastMessage(context, "短信签名不能为空！");
            signature.requestFocus();
        }else{
            usernamet = StringUtils.str_trim_utf8(usernamet);// 去掉前后空格
            content = StringUtils.str_trim_utf8(content);// 去掉前后空格
            signaturestr = StringUtils.str_trim_utf8(signaturestr);// 去掉前后空格
            // The dialog is stored in dlg before the request so that whichever handler path the
            // reply takes can dismiss it.
            dlg = Api.createLoadingDialog(context, "正在提交,请稍后");
            dlg.show();
            Api.getInstance().savesmstpl(usernamet, ttoken, content, signaturestr, new HttpClientUtil.NetClientCallback() {
                @Override
                public void execute(int status, final String response, List<Cookie> cookies) {
                    if (status == HttpClientUtil.NET_SUCCESS) {
                        JSONObject obj = JSON.parseObject(response);
                        final int return_code = Integer.parseInt(obj.getString("return_code"));
                        final String return_info = obj.getString("return_info");
                        if (return_code < 0) {
                            m_handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    dlg.dismiss();
                                    System.out.println(return_info);
                                    UIHelper.ToastMessage(context, return_info);
                                }
                            });

                            return;
                        }
                        Message msg = new Message();
                        if (return_code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("result",return_info);
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                            return;
                        }else if (return_code==2){
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                            return;
                        }else if (return_code==3){
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("badword", return_info);//禁发敏感词
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                            return;
                        }
                    }
                    // Reached on any non-success status, or on success with a return_code of 1 or
                    // above 3; the value becomes msg.what and is matched against the same cases as
                    // the server codes.
                    m_handler.sendEmptyMessage(status);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Fires for a change in either field and reads both. A signature over 7 characters is cut to 7
     * with the cursor at its end; that setText fires this method again, where the length is now 7
     * and no cut happens. Example: a 60-character body with a 10-character signature is cut to 7,
     * shows 0 signature characters left, and bills StringUtils.smslen(60 + 7 + 2), that is
     * smslen(69). The extra 2 equals the count of the 【 and 】 brackets placed around the signature
     * in stored content.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String smsconstr=smscon.getText().toString();
        String signaturestr=signature.getText().toString();
        int c_len=smsconstr.length();
        int s_len=signaturestr.length();
        if(s_len > 7)
        {
            s_len=7;
            signature.setText(signaturestr.substring(0, s_len));
            signature.setSelection(s_len);
        }
        result.setText("签名剩余"+(7-s_len)+" 字,此短信 "+c_len+" 字,按 "+StringUtils.smslen(c_len + s_len +2) + " 条计费！");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
