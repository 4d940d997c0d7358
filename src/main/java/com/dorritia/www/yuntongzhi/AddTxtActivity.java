/*
 * Form for adding or editing a text template, prefilled from the launching Intent's "name",
 * "content" and "tpl_id" extras; an empty id field means add mode. On confirm it checks that name
 * and content are non-empty, then calls Api voice_upload or voice_edit with the username and token
 * stored in the "user_set" preferences. The network callback parses return_code and return_info,
 * stores the returned template in txt and sends m_handler a code that finishes the screen with
 * result 24 after an add or 25 after an edit, passing txt as JSON in "data". Back, the header
 * image and handler code -1 finish with result 1.
 */
package com.dorritia.www.yuntongzhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.dorritia.www.yuntongzhi.bean.ListItemSound;
import com.dorritia.www.yuntongzhi.bean.Txt;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.List;

import okhttp3.Cookie;

public class AddTxtActivity extends FragmentActivity implements View.OnClickListener{

    Gson gson = new Gson();
    private EditText mId;
    private EditText mName;
    private EditText mContent;
    private TextView headtext;
    /**
     * Written by the network callback before it sends message 0 or 10, so the handler serializes
     * the freshly returned template.
     */
    private Txt txt;

    private Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // In the shown code -3, -2 and -1 can come only from a forwarded non-success
                // network status; codes 1 and 2 from the server fall to default and leave the
                // screen open.
                case -3:
                    UIHelper.ToastMessage(AddTxtActivity.this, R.string.net_timeout);
                    break;
                case -2:
                    UIHelper.ToastMessage(AddTxtActivity.this, R.string.net_failed);
                    break;
                case -1:
                    AddTxtActivity.this.setResult(1);
                    finish();
                    break;
                case 0:
                    // Result 24 tells the caller a new template was added; 25 below marks an edit.
                    setResult(24,new Intent().putExtra("data", gson.toJson(txt)));
                    AddTxtActivity.this.finish();
                    break;
                case 10:
                    System.out.println("aaaaaaa");
                    setResult(25,new Intent().putExtra("data", gson.toJson(txt)));
                    AddTxtActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtxt_templet);

        mId = (EditText)findViewById(R.id.id);
        mName = (EditText)findViewById(R.id.name);
        mContent = (EditText)findViewById(R.id.txt_content);
        headtext = (TextView) this.findViewById(R.id.headtext);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.headimg).setOnClickListener(this);

        String name = getIntent().getStringExtra("name");
        String content = getIntent().getStringExtra("content");
        String tpl_id_str = getIntent().getStringExtra("tpl_id");

        // Fields are filled only when a name is passed, so a launch without extras opens an empty
        // add form.
        if (!TextUtils.isEmpty(name)) {
            mId.setText(tpl_id_str);
            mName.setText(name);
            mContent.setText(content);
        }
        // Read after the prefill, so the header shows edit mode only when a non-empty template id
        // arrived together with a name.
        if (mId.getText().toString().equals("")) {
            headtext.setText("添加模板");
        } else {
            headtext.setText("修改模板");
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity, so the caller still
        // receives result 1.
        setResult(1);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            String name = mName.getText().toString();
            String content = mContent.getText().toString();
            String tpl_id = mId.getText().toString();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入内容和名称", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty id field chooses add; any other text is sent as tpl_id to the edit call.
            if(tpl_id.equals("")){
                addTxtTemplet(name, content);
            }else {
                editTxtTemplet(tpl_id,name, content);
            }
        } else if (v.getId() == R.id.headimg) {
            setResult(1);
            finish();
        }
    }

    //添加模板
    private void addTxtTemplet(String title , String contents){
        // Username and token default to empty strings when absent and are passed through
        // str_trim_utf8 before the request.
        SharedPreferences userset = getSharedPreferences("user_set",MODE_PRIVATE);
        String usernamet = userset.getString("username","");
        String ttoken = userset.getString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken = StringUtils.str_trim_utf8(ttoken);
        Api.getInstance().voice_upload(usernamet, ttoken, "1", title, contents, "0",new HttpClientUtil.NetClientCallback(){
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    // A missing or non-numeric return_code makes parseInt throw inside the
                    // callback, and nothing here catches it.
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    // Negative codes show the server's return_info as a toast through
                    // m_handler.post, so the toast runs on the handler's thread and the screen
                    // stays open.
                    if(return_code < 0){
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(return_info);
                                UIHelper.ToastMessage(AddTxtActivity.this,return_info);
                            }
                        });
                    }else{
                        Message msg = m_handler.obtainMessage();
                        if (return_code == 0) {
                            msg.what = 0;
                            // On code 0 return_info holds the saved template as JSON; it is parsed
                            // and converted before the message is sent, so the handler reads the
                            // new txt.
                            ListItemSound sound = gson.fromJson(return_info, ListItemSound.class);
                            txt = Txt.fromSound(sound);
                            m_handler.sendMessage(msg);
                        } else if (return_code == 1) {
                            msg.what = 1;
                            m_handler.sendMessage(msg);
                        } else if (return_code == 2) {
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                        }
                    }
                } else {
                    // Any non-success status is forwarded unchanged as the message code; statuses
                    // other than -3, -2 and -1 are ignored by the handler.
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

    //修改模板
    private void editTxtTemplet(String tpl_id , String title , String content){
        SharedPreferences userset = getSharedPreferences("user_set",MODE_PRIVATE);
        String usernamet = userset.getString("username","");
        String ttoken = userset.getString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken = StringUtils.str_trim_utf8(ttoken);
        Api.getInstance().voice_edit(usernamet, ttoken, "1", tpl_id, title, content, "0", new HttpClientUtil.NetClientCallback(){
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if(return_code < 0){
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(return_info);
                                UIHelper.ToastMessage(AddTxtActivity.this,return_info);
                            }
                        });
                    }else{
                        Message msg = m_handler.obtainMessage();
                        if (return_code == 0) {
                            // Code 10 instead of 0 makes the handler return 25, telling the caller
                            // the template was edited rather than added.
                            msg.what = 10;
                            ListItemSound sound = gson.fromJson(return_info, ListItemSound.class);
                            txt = Txt.fromSound(sound);
                            System.out.println("ddddddd");
                            m_handler.sendMessage(msg);
                        } else if (return_code == 1) {
                            msg.what = 1;
                            m_handler.sendMessage(msg);
                        } else if (return_code == 2) {
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                        }
                    }
                } else {
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

}
