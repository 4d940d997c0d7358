/*
 * Fetches a share payload from the server and wires it into a share screen built on the Umeng
 * social SDK. onCreate binds the views and calls hb(), which shows a loading dialog and sends the
 * request. The network callback sorts the reply by return_code and passes results to m_handler,
 * which fills the text views and URL field and calls initshare() to register the share platforms
 * and open the share panel. The share URL, title and image sit in static fields that the handler
 * writes and that initshare() and the copy button read, so initshare() has to run after case 0 has
 * set them.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;

import okhttp3.Cookie;

public class ShareActivity extends Activity {

    private Context context;
    private Button headimg = null;
    private TextView headtext = null;

    private Button hongbao = null;//分享红包
    private Button btcopy=null;

    /**
     * init() creates one loading dialog and hb() replaces it with another; every later dismiss
     * call acts on the dialog made in hb().
     */
    Dialog dlg;
    private TextView sharetext1=null;
    private TextView sharetext2=null;
    private TextView sharetext4=null;
    private EditText shareurl=null;

    /**
     * These are static, so they live on across instances of this activity in the same process.
     * Only handler case 0 sets them, and initshare() and the copy listener read them.
     */
    private static String hburl = "";//红包分享链接
    private static String hbtext = "";//红包分享标题
    private static String hbpic = "";//红包分享图片

    private String sharetext1str = "";
    private String sharetext2str = "";
    private String sharetext3str = "";
    private String sharetext4str = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        // init() must run before the header listener and hb(), because both use the view fields it
        // looks up.
        init();

        headimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headtext.setText("分享");
       // The response comes back on the network callback and reaches the UI only through
       // m_handler.
       hb();

    }

    private void init() {
        context = ShareActivity.this;
        // This runs before hb() reads the stored username and token through the static
        // PreferenceUtils getters.
        PreferenceUtils.getInstance(context);

        headimg = (Button) findViewById(R.id.headimg);
        headtext = (TextView) findViewById(R.id.headtext);
        dlg= Api.createLoadingDialog(ShareActivity.this, "正在加载中");

        sharetext1 = (TextView)findViewById(R.id.sharetext1);
        sharetext2 = (TextView)findViewById(R.id.sharetext2);
        sharetext4 = (TextView)findViewById(R.id.sharetext4);
        shareurl=(EditText)findViewById(R.id.shareurl);
        btcopy=(Button)findViewById(R.id.btcopy);

    }
    /**
     * Reads the stored username and token, trims the name with StringUtils.str_trim_utf8, and
     * sends both through Api.hb. In the callback, return_code 0 sends message 0 with return_info
     * under "res", and 2 sends message 2 to force a new login. A non-success status is forwarded
     * as the message code, which the handler maps as -1 to finish with result 1, -2 to a failure
     * toast and -3 to a timeout toast.
     */
    public void hb() {
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        dlg = Api.createLoadingDialog(ShareActivity.this, "正在连接网络,请稍后");
        dlg.show();
        Api.getInstance().hb(usernamet, ttoken, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    // A negative code skips the switch. The posted Runnable dismisses the dialog
                    // and shows the server's return_info as the toast text.
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                System.out.println(return_info);
                                UIHelper.ToastMessage(ShareActivity.this, return_info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (return_code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", return_info);
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                        } else if(return_code==2)
                        {
                            msg.what=2;
                            m_handler.sendMessage(msg);
                        } else {
                            // On this branch status equals HttpClientUtil.NET_SUCCESS, so the
                            // handler receives that value as msg.what.
                            m_handler.sendEmptyMessage(status);
                        }

                    }
                } else {
                    // The switch handles only -1, -2 and -3. Any other status just dismisses the
                    // dialog.
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }


    /**
     * This handler was created on the main thread, so its UI work runs there. A message that
     * arrives after the screen was left is dropped; any other dismisses the loading dialog before
     * the switch.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            dlg.dismiss();
            switch (msg.what) {
                case -1:
                    // Result code 1 tells the starting activity that this screen closed because of
                    // status -1.
                    setResult(1);
                    finish();
                    break;
                case -2:
                    UIHelper.ToastMessage(ShareActivity.this, R.string.net_failed);
                    break;
                case -3:
                    UIHelper.ToastMessage(ShareActivity.this, R.string.net_timeout);
                    break;
                case 0:
                    // return_info is itself a JSON object string. Its url, title and img keys fill
                    // the static share fields, and intro and content fill the two text views. All
                    // five keys are required, because toString() is called on each value.
                    String res= msg.getData().getString("res");
                    JSONObject obj = JSON.parseObject(res);
                    hburl=obj.get("url").toString();
                    hbtext=obj.get("title").toString();
                    hbpic=obj.get("img").toString();
                    // initshare() runs once the static fields hold this response's values. It also
                    // opens the share panel immediately.
                    initshare();
                    sharetext1.setText(obj.get("intro").toString());
                    sharetext2.setText(obj.get("content").toString());
                    shareurl.setText(hburl);
                    // The listener is attached only after a successful response, so the copy
                    // button has no action before data arrives.
                    btcopy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clipboard gets the fixed prefix "云通知 " followed by the share
                            // URL.
                            clip.setText("云通知 "+hburl);
                            UIHelper.ToastMessage(ShareActivity.this,"复制成功！");
                        }
                    });
                    break;
                case 2:
                    UIHelper.ToastMessage(ShareActivity.this, "请重新登录!");
                    // Return code 2 sends the user to LoginActivity and closes this screen.
                    UIHelper.showActivity(ShareActivity.this, LoginActivity.class);
                    finish();
                    break;
            }
        }
    };


    /**---------------------友盟分享-----------*/
    UMSocialService mController =  UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * @function 配置分享平台参数
     */
    private void initshare(){

        //设置分享内容
        mController.setShareContent(hbtext);
        // The image is attached only when hbpic is longer than seven characters. Shorter strings
        // are skipped and the share carries text only.
        if(hbpic.length()>7){
            mController.setShareMedia(new UMImage(this,hbpic));
        }

        // The hongbao button reopens the same share panel. It is wired here so that it works only
        // after the share content is configured.
        hongbao = (Button) findViewById(R.id.hongbao);
        hongbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.openShare(ShareActivity.this, false);
            }
        });

        // 添加微信与微信朋友圈平台
        UMWXHandler wxHandler = new UMWXHandler(this,Api.WX_APP_ID,Api.WX_APP_SECRET);
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(this,Api.WX_APP_ID,Api.WX_APP_SECRET);
        // The second WeChat handler differs only by setToCircle(true), which registers Moments as
        // a separate target from chats.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 添加QQ平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, Api.QQ_APP_ID, Api.QQ_APP_KEY);
        // QQ and QZone both use hburl as the link that the shared item opens.
        qqSsoHandler.setTargetUrl(hburl);
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, Api.QQ_APP_ID, Api.QQ_APP_KEY);
        qZoneSsoHandler.setTargetUrl(hburl);
        qZoneSsoHandler.addToSocialSDK();
        // 设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 设置腾讯微博SSO handler
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        // 添加email
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
        // The panel opens as soon as the data loads, without waiting for the hongbao button.
        mController.openShare(this, false);
    }

    /**
     * 处理SSO授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO login flows return here. The handler registered for this request code completes
        // authorization, and request codes with no handler are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        // Any exception from dismissing is swallowed, so super.onDestroy() always runs.
        try {
            dlg.dismiss();
        } catch (Exception e) {
        }
        super.onDestroy();
    }








}
