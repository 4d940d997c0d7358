/*
 * Edits an existing SMS template. The id, content and signature arrive as intent extras; the
 * bracketed signature is removed from the content so only the body is editable, and the id is kept
 * in the tplid view until save. Editing and submission follow the same path as adding a template:
 * onTextChanged caps the signature and refreshes the billing estimate, saveeditsmstpl validates
 * and calls Api.editsmstpl, and m_handler turns the reply into UI actions. A successful save
 * returns the server's return_info to the caller under "result" with result code 2.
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

public class SmstplEditActivity extends Activity implements View.OnClickListener,TextWatcher{
    private Context context;
    private TextView headtext;
    private EditText smscon;
    /**
     * Holds the template id taken from the extras; saveeditsmstpl reads it back from this view as
     * the id sent to the server.
     */
    private TextView tplid;
    private TextView result;
    private TextView resultbad= null;
    private EditText signature= null;
    /**
     * Shown by saveeditsmstpl before the request and dismissed by m_handler once a reply arrives.
     */
    Dialog dlg;
    /**
     * Tied to the creating thread's looper; values 0, 2 and 3 come from the server's return_code,
     * and any other value is the network status passed on by the callback.
     */
    private Handler m_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dlg.dismiss();
            switch (msg.what){
                // Network timeout or failure shows a toast and keeps the edited text on screen.
                case -3:
                    UIHelper.ToastMessage(context,R.string.net_timeout);
                    break;
                case -2:
                    UIHelper.ToastMessage(context,R.string.net_failed);
                    break;
                // The session is no longer accepted: the login screen opens and this one closes
                // with no result set.
                case 2:
                    UIHelper.ToastMessage(context,"请重新登录!");
                    UIHelper.showActivity(context, LoginActivity.class);
                    finish();
                    break;
                case -1:
                    finish();
                    break;
                // The server named a banned word in return_info; it is displayed in resultbad and
                // the screen stays open for further edits.
                case 3:
                    String badword = msg.getData().getString("badword");
                    if(!badword.equals("")){
                        resultbad.setText("\""+badword+"\"    为禁发词，请在内容中删除");
                        resultbad.setVisibility(View.VISIBLE);
                    }
                    break;
                // The saved result is handed back under "result" with code 2.
                case 0:
                    dlg.dismiss();
                    String result = msg.getData().getString("result");
                    Intent intent=new Intent();
                    intent.putExtra("result", result);
                    setResult(2, intent);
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
     * The starting intent must carry the extras "id", "content" and "signature"; they are read
     * from getExtras after the views are found.
     */
    private void initview() {
        this.context = this;
        PreferenceUtils.getInstance(context);
        this.headtext = (TextView) this.findViewById(R.id.headtext);
        this.headtext.setText("编辑短信模版");
        this.result=(TextView)this.findViewById(R.id.result);
        this.tplid=(TextView)this.findViewById(R.id.tplid);
        this.resultbad = (TextView)this.findViewById(R.id.resultbad);

        this.smscon=(EditText) this.findViewById(R.id.smscon);
        this.signature=(EditText)this.findViewById(R.id.signature);
        Intent intent=this.getIntent();
        Bundle b =new Bundle();
        b=intent.getExtras();
        String idstr=b.getString("id");
        String contentstr=b.getString("content");
        String signaturestr=b.getString("signature");
        // Removes every occurrence of the signature wrapped in 【】. Example: content "Notice at
        // 3【Shop】" with signature "Shop" shows "Notice at 3"; if the bracketed signature is
        // absent, the content is shown unchanged.
        smscon.setText(contentstr.replace("【"+signaturestr+"】",""));
        signature.setText(signaturestr);
        tplid.setText(idstr);
        // Watchers are attached after both fields are filled, so the prefilled text does not fire
        // onTextChanged and the estimate line keeps its layout text until the first edit.
        smscon.addTextChangedListener(this);
        signature.addTextChangedListener(this);
        this.findViewById(R.id.headimg).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.save_btn:
                saveeditsmstpl();
                break;
            case R.id.headimg:
                // The back arrow returns code 2 with no data, the same code as a successful save,
                // so only the presence of the "result" extra tells them apart.
                setResult(2, null);
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes without setResult, so the caller sees the default canceled result; the key is
        // still passed to super.onKeyDown.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The id comes from the tplid view rather than from the intent again. Content and signature
     * must be non-empty after trim, with content checked first and focus moved to the empty field.
     */
    private void saveeditsmstpl() {
        String usernamet= PreferenceUtils.getPrefString("username", "");
        String ttoken= PreferenceUtils.getPrefString("token", "");
        String idstr = tplid.getText().toString();
        String contentstr = smscon.getText().toString();
        String signaturestr = signature.getText().toString();
        contentstr = contentstr.trim();
        signaturestr = signaturestr.trim();
        if(contentstr.equals("")){
            UIHelper.ToastMessage(context, "发送短信内容不能为空！");
            smscon.requestFocus();
        }else if(signaturestr.equals("")){
            UIHelper.ToastMessage(context, "短信签名不能为空！");
            signature.requestFocus();
        }else{
            usernamet = StringUtils.str_trim_utf8(usernamet);// 去掉前后空格
            contentstr = StringUtils.str_trim_utf8(contentstr);// 去掉前后空格
            signaturestr = StringUtils.str_trim_utf8(signaturestr);// 去掉前后空格
            // Assigned before the request so the handler has a dialog to dismiss whatever the
            // reply is.
            dlg = Api.createLoadingDialog(context, "正在提交,请稍后");
            dlg.show();
            Api.getInstance().editsmstpl(usernamet, ttoken, idstr, contentstr, signaturestr, new HttpClientUtil.NetClientCallback() {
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
                        }
                        else if (return_code==3){
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("badword", return_info);//禁发敏感词
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                            return;
                        }
                    }
                    // Forwards a failed network status, or a success with an unhandled
                    // return_code, as msg.what for m_handler to match.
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
     * Recomputes the estimate from both fields on any edit. A signature longer than 7 is cut back
     * to 7, which fires this method once more with no further cut. Example: 100 body characters
     * and a 5-character signature show 2 signature characters left and bill StringUtils.smslen(100
     * + 5 + 2), that is smslen(107).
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
