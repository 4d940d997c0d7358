/*
 * Registers a new account by phone number: the user requests a 4-digit code by SMS or voice, then
 * submits phone, password and code. yzm and reg check the input, show a loading dialog and call
 * Api asynchronously. Their callbacks parse return_code from the JSON reply and either post a
 * toast or send a message to m_handler, which acts on success, a returned code and network failure
 * codes on the activity's thread. Two CountDownTimers each lock one request button for a minute,
 * and starting either cancels the other. getSmsFromPhone, run from SmsObserver on content changes,
 * can fill the code field from the newest matching inbox message.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.DateUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;

public class RegActivity extends Activity implements View.OnClickListener{
	private Button headimg=null;
	private TextView headtext=null;
	/**
	 * Set by reg and yzm from the phone field; m_handler saves it as "username" after a successful
	 * registration, so it must still hold the submitted number when message 0 arrives.
	 */
	private String usernamet="";
	private String passwordt="";
    private EditText reg_username=null;
    private EditText reg_password=null;
    private Button getyzm_button=null;
    private Button getvoiceyzm_button=null;
    // 60000 ms in 1000 ms ticks, giving about 60 countdown updates. Each is kept, so a request of
    // the other kind cancels it.
    private TimeCount time = new TimeCount(60000, 1000);
    /**
     * Voice-code counterpart of time, driving getvoiceyzm_button instead of getyzm_button.
     */
    private TimeVoiceCount voicetime = new TimeVoiceCount(60000, 1000);
    private EditText yzm_clearEditText=null;
    private String nowtime="";
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private SmsObserver smsObserver;
    /**
     * Loading dialog shared by reg and yzm; each call replaces it, and the network callbacks
     * dismiss whichever dialog is current.
     */
    Dialog dlg;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.reg);
        initview();
	}
	
	private Context context=null;
    private void initview(){
    	// The handler and the callbacks use context for toasts and navigation, so it is set before
    	// any listener can fire.
    	context=this;
    	headimg=(Button)findViewById(R.id.headimg);
    	headtext=(TextView)findViewById(R.id.headtext);
    	headtext.setText("注册");
    	headimg.setOnClickListener(this);
        reg_username=(EditText)findViewById(R.id.username);
        reg_password=(EditText)findViewById(R.id.password);
        yzm_clearEditText=(EditText)findViewById(R.id.yzm_clearEditText);
        getyzm_button=(Button)findViewById(R.id.getyzm_button);
        getvoiceyzm_button=(Button)findViewById(R.id.getvoiceyzm_button);
        findViewById(R.id.reg_button).setOnClickListener(this);
        getyzm_button.setOnClickListener(this);
        getvoiceyzm_button.setOnClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
    	// The empty string and "1" passed to yzm select an SMS code and a voice code respectively.
    	switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.reg_button:
			reg();
			break;
		case R.id.getyzm_button:
			yzm("");
			break;
		case R.id.getvoiceyzm_button:
			yzm("1");
			break;
		default:
			break;
		}
	}
    
    //读取短信内容，从中找到验证码并自动填上
	public void getSmsFromPhone() {
		// Reads only inbox rows whose sender address starts with 106 and whose date is later than
		// the timestamp DateUtils derives from the current date string, newest first because of
		// "date desc".
		String[] projection = new String[] { "_id", "address", "person",
				"body", "read", "date", "status" };
		ContentResolver cr = getContentResolver();
		nowtime=DateUtils.getCurrentDate();
		Long tsLong=DateUtils.getStringToDate(nowtime+"");
		String tdate=tsLong+"";

		Cursor cur = cr.query(Uri.parse("content://sms/inbox"), projection,
				"address like ? and date>?", new String[] { "106%" ,tdate},"date desc");
		// With no matching message the code field is left unchanged.
		if(cur.getCount()==0){
			return;
		}
        while(cur.moveToNext()) {
			if(cur.getCount() > 0){
				String phoneNumber = cur.getString(cur
						.getColumnIndex("address"));// 手机号
				String name = cur.getString(cur.getColumnIndex("person"));// 联系人
				String content = cur.getString(cur.getColumnIndex("body"));
				// A message lacking either of the two fixed marker texts is skipped, so the loop
				// moves on to the next older one.
				if(!content.contains("享乐短信")||!content.contains("验证码")){
					 continue;
				}
				
				// Removing this fixed digit run keeps its digits from being taken as the code.
				content=content.replace("1173893755", "");
				Pattern pattern = Pattern
			            .compile("[0-9]{4}");
			    Matcher matcher = pattern.matcher(content);
			    if(matcher.find()){
			    	String res=matcher.group().substring(0, 4);
			    	yzm_clearEditText.setText(res);
			    }
			    // 只处理最新的一条验证码短信
			    break;
			}
		}
	}
	
    /**
     * Created on the activity's thread, so handleMessage runs there. Callbacks send what 0 for a
     * successful registration, 11 for a code carried in the bundle, or the raw network status. -1,
     * -2 and -3 show the unknown, failed and timeout messages and close the activity; any other
     * value, including 10 from yzm, falls to default and does nothing.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) { 
	        	case 0: 
	        		UIHelper.ToastMessage(context,"注册成功");
	        		// Records first=no and the submitted number under "username" before switching
	        		// to LoginActivity and closing this screen.
	        		PreferenceUtils.setPrefString("first", "no");
	        		PreferenceUtils.setPrefString("username", usernamet);
	        		UIHelper.showActivity(context, LoginActivity.class);
	        		  finish();
	                break;
	        	case 11:
	        		yzm_clearEditText.setText(msg.getData().getString("yzm"));
	        		break;
                case -1:
                	UIHelper.ToastMessage(context, R.string.net_notknow);
                	finish();
                    break;
                case -2:
                	UIHelper.ToastMessage(context, R.string.net_failed);
                	finish();
                    break;
                case -3:
                	UIHelper.ToastMessage(context, R.string.net_timeout);
                	finish();
                    break;
                default:
                    break;
        	}
        }
    };

	/**
	 * Checks phone length, code length and a non-empty password in that order, focusing the first
	 * bad field and returning after a toast, so a 10-character phone entry or a 5-character code
	 * never reaches the network. Only after these checks does it trim both strings, show the
	 * dialog and submit.
	 */
	public void reg() {
            usernamet=reg_username.getText().toString();
            passwordt=reg_password.getText().toString();
            String yzmt=yzm_clearEditText.getText().toString();
            if(usernamet.length()!=11){
				UIHelper.ToastMessage(context,"请输入正确手机号码！");
				reg_username.requestFocus(); 
				return;  
			}

            if(yzmt.length()!=4){
				UIHelper.ToastMessage(context,"验证码格式不正确！");
				yzm_clearEditText.requestFocus(); 
				return;  
			}
           if(passwordt.length()<1){
                UIHelper.ToastMessage(context,"密码不能为空！");
                reg_password.requestFocus();
                return;
            }
           usernamet=StringUtils.str_trim_utf8(usernamet);
           passwordt=StringUtils.str_trim_utf8(passwordt);

           dlg=Api.createLoadingDialog(context, "正在注册...");
           dlg.show();
   		   Api.getInstance().reg(usernamet, passwordt,yzmt,new HttpClientUtil.NetClientCallback() {
   				@Override  
   				public void execute(int status, String response,List<Cookie> cookies) {
   					// Only a NET_SUCCESS reply is parsed: return_code below 0 shows return_info
   					// and 0 sends message 0. Every other outcome reaches the last two lines, which
   					// dismiss the dialog and forward the status to m_handler.
   					if(status == HttpClientUtil.NET_SUCCESS){
	   			    	System.out.println(response);
	   			 		com.alibaba.fastjson.JSONObject obj=JSON.parseObject(response);
	   			 		int return_code= Integer.parseInt(obj.getString("return_code"));
	   			 		final String return_info=obj.getString("return_info");
	   			 		dlg.dismiss();
	   			 		if(return_code<0){
	   			 			// post moves the toast onto the handler's thread; return_info is final
	   			 			// so that the Runnable can capture it.
	   			 			m_handler.post(new Runnable() {
	   		                    @Override
	   		                    public void run() {
	   		                    	System.out.println(return_info);
	   		                    	UIHelper.ToastMessage(context,return_info);
	   		                    }
	   		                });
	   			 			return;
	   			 		}
	   			 		Message msg = new Message();
	   			 		if(return_code==0){
	   			 			msg.what = 0;
	   			 			m_handler.sendMessage(msg);
	   			 			return;
	   			 		}
   					}
	                dlg.dismiss();
	                m_handler.sendEmptyMessage(status);
   	            }
    	    }); 
    }
	
    /**
     * An empty type requests an SMS code and restarts time, while any other value requests a voice
     * code and restarts voicetime. The other timer is cancelled and its onFinish is called
     * directly so that its button becomes clickable again, then its label is reset.
     */
    public void yzm(String type) {
        usernamet=reg_username.getText().toString();
        if(usernamet.length()!=11){
            UIHelper.ToastMessage(context,"请输入正确手机号码！");
            reg_username.requestFocus();
            return;
        }
        usernamet=StringUtils.str_trim_utf8(usernamet);

        dlg=Api.createLoadingDialog(context, "正在获取验证码...");
        dlg.show();
        if(type==""){
        	voicetime.cancel();
        	voicetime.onFinish();
        	getvoiceyzm_button.setText("语音验证码");
        	time.start();
        }else{
        	time.cancel();
        	time.onFinish();
        	getyzm_button.setText("验证码");
        	voicetime.start();
        }
		   // return_code 1 carries the code itself in return_info, which message 11 writes into
		   // the code field; 0 sends message 10, and a value below 0 shows return_info as a toast.
		   Api.getInstance().yzm(usernamet,type,"1",new HttpClientUtil.NetClientCallback() {
			@Override  
			public void execute(int status, String response,List<Cookie> cookies) {
				if(status == HttpClientUtil.NET_SUCCESS){
			 		com.alibaba.fastjson.JSONObject obj=JSON.parseObject(response);
			 		int return_code= Integer.parseInt(obj.getString("return_code"));
			 		final String return_info=obj.getString("return_info");
			 		dlg.dismiss();
			 		if(return_code<0){
			 			m_handler.post(new Runnable() {
		                    @Override
		                    public void run() {
		                    	UIHelper.ToastMessage(context,return_info);
		                    }
		                });
			 			return;
			 		}
			 		Message msg = new Message();
			 		if(return_code==0){
			 			msg.what = 10;
			 			m_handler.sendMessage(msg);
			 			return;
			 		}
			 		if(return_code==1){
			 			msg.what = 11;
			 			Bundle bundle = new Bundle();
			 			bundle.putString("yzm",  return_info);
			 			msg.setData(bundle);
			 			m_handler.sendMessage(msg);
			 			return;
			 		}
				}
                dlg.dismiss();
                m_handler.sendEmptyMessage(status);
            }
	    }); 
    }
    
	/**
	 * Rescans the inbox through getSmsFromPhone each time it is notified; notifications arrive
	 * through the Handler passed to super.
	 */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
			
		}
	}
	
	/**
	 * onTick disables the button and shows the whole seconds left, so 59999 ms displays as 59秒;
	 * onFinish re-enables it with the retry label. yzm also calls onFinish directly to reset the
	 * button early.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
		  super(millisInFuture, countDownInterval);//参数依次为总时长,间隔时长
		}
		@Override 
		public void onFinish() {//计时完毕时触发
			getyzm_button.setText("重新验证");
			getyzm_button.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			getyzm_button.setClickable(false);
			getyzm_button.setText(millisUntilFinished /1000+"秒");
		}
	}
	
	/**
	 * Behaves like TimeCount but for getvoiceyzm_button.
	 */
	class TimeVoiceCount extends CountDownTimer {
		public TimeVoiceCount(long millisInFuture, long countDownInterval) {
		  super(millisInFuture, countDownInterval);//参数依次为总时长,间隔时长
		}
		@Override 
		public void onFinish() {//计时完毕时触发
			getvoiceyzm_button.setText("重新验证");
			getvoiceyzm_button.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			getvoiceyzm_button.setClickable(false);
			getvoiceyzm_button.setText(millisUntilFinished /1000+"秒");
		}
	}
}
