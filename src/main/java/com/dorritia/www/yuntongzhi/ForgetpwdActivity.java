/*
 * Resets a password using a phone number and a verification code. The user asks for the code as a
 * text message or as a voice call. Each request starts a 60-second lockout on its own button and
 * stops the other button's countdown. The reset request sends the number, the new password and the
 * code; on success it stores the number and opens the login screen. Network callbacks hand their
 * UI work to m_handler, which also turns negative network statuses into toasts that close the
 * screen. getSmsFromPhone can fill the code field from the inbox, and SmsObserver reruns it on
 * each change it is notified of.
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
import com.alibaba.fastjson.JSONObject;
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

public class ForgetpwdActivity extends Activity implements View.OnClickListener {
	private SmsObserver smsObserver;
	private Button headimg = null;
	private TextView headtext = null;

	private String usernamet = "";
	private String passwordt = "";
	private EditText reset_username = null;
	private EditText reset_password = null;
	private Button getyzm_button = null;
	private Button getvoiceyzm_button = null;
	// Both timers run for 60 s and tick every 1 s. Integer division gives the label, e.g.
	// 59400 ms left shows "59秒". Each is kept, so a request of the other kind cancels it.
	private TimeCount time = new TimeCount(60000, 1000);
	private TimeVoiceCount voicetime = new TimeVoiceCount(60000, 1000);
	private EditText yzm_clearEditText = null;
    private String nowtime = "";
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private Context context = null;

	/**
	 * This is the loading dialog for the request in flight. Each request replaces it, and that
	 * request's callback dismisses it.
	 */
	Dialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd);
		initview();
	}

	private void initview() {
		context = this;
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);
		
		headtext.setText("重置密码");

		headimg.setOnClickListener(this);
		reset_username = (EditText) findViewById(R.id.username);
		reset_password = (EditText) findViewById(R.id.password);
		yzm_clearEditText = (EditText) findViewById(R.id.yzm_clearEditText);
        getyzm_button = (Button) findViewById(R.id.getyzm_button);
        getvoiceyzm_button = (Button) findViewById(R.id.getvoiceyzm_button);
		findViewById(R.id.reset_button).setOnClickListener(this);
		getyzm_button.setOnClickListener(this);
		getvoiceyzm_button.setOnClickListener(this);
	}
	/**
	 * Clicks are routed here. The text-code button passes an empty type to yzm and the voice
	 * button passes "1".
	 */
	public void  onClick(View v){
		int id  = v.getId();
		switch (id) {
		case R.id.getyzm_button:
			this.yzm("");
			break;
		case R.id.getvoiceyzm_button:
			this.yzm("1");
			break;
		case R.id.reset_button:
			this.forgetpwd();
			break;
		case R.id.headimg:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 从短信收件箱中获取验证码
	 * 关键字：享乐短信，验证码
	 */
	public void getSmsFromPhone() {
		// Only inbox rows are read whose sender starts with 106 and whose date is later than the
		// timestamp DateUtils gives for now. They are ordered newest first, so the loop below
		// meets the latest message first.
		ContentResolver cr = getContentResolver();
		nowtime = DateUtils.getCurrentDate();
		Long ts = DateUtils.getStringToDate(nowtime);
		String ds = ts.toString();
		Cursor cur = cr.query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "person", "body", "read",
						"date", "status" }, "address like ? and date>?",
				new String[] { "106%", ds }, "date desc");
		if (cur.getCount() == 0 || cur.getCount() <= 0) {
			return;
		}
		while (cur.moveToNext()) {
			cur.getString(cur.getColumnIndex("address"));
			cur.getString(cur.getColumnIndex("person"));
			String mbody = cur.getString(cur.getColumnIndex("body"));
			if (mbody.contains("享乐短信") && mbody.contains("验证码")) {
				// The fixed digit string is removed before matching so its digits cannot be taken
				// for the code. The pattern then takes the first run of four digits; for example,
				// a body containing 52817 yields 5281.
				mbody = mbody.replace("1173893755", "");
				// 将短信内容里的4位验证码取出来
				Pattern pattern = Pattern.compile("[0-9]{4}");
				Matcher matcher = pattern.matcher(mbody);
				if (matcher.find()) {
					String res = matcher.group().substring(0, 4);
					yzm_clearEditText.setText(res);
				}
				// 只处理最新的一条验证码短信
				break;
			}
		}
	}
	public  void forgetpwd(){
		// All three fields are length-checked as typed. The number must be exactly 11 characters,
		// the code exactly 4, and the password must not be empty. Trimming happens only after
		// every check passes.
		usernamet = reset_username.getText().toString();
		passwordt = reset_password.getText().toString();
		String yzmt = yzm_clearEditText.getText().toString();
		if (usernamet.length() != 11) {
			UIHelper.ToastMessage(context, "请输入正确手机号码！");
			reset_username.requestFocus();
			return;
		}else if(yzmt.length() != 4){
			UIHelper.ToastMessage(context, "验证码格式不正确！");
			yzm_clearEditText.requestFocus();
			return;
		}else if (passwordt.length() < 1) {		
			UIHelper.ToastMessage(context, "密码不能为空！");
			reset_password.requestFocus();
			return;
		}else{
			usernamet = StringUtils.str_trim_utf8(usernamet);
			passwordt = StringUtils.str_trim_utf8(passwordt);
			dlg = Api.createLoadingDialog(this, "正在注册...");
			dlg.show();
			Api.getInstance().forgetpwd(usernamet, passwordt,yzmt, new HttpClientUtil.NetClientCallback() {
				public void execute(int status, String response, List<Cookie> cookies) {
					// Only a successful network status with return_code 0 reaches the success
					// message (what 0). A negative return_code shows the server's return_info. A
					// positive one falls through to sendEmptyMessage with the success status.
					if ( status == HttpClientUtil.NET_SUCCESS ) {
						System.out.println(response);
						JSONObject obj = JSON.parseObject(response);    
						int return_code = Integer.parseInt(obj.getString("return_code"));
						final String return_info = obj.getString("return_info");
						dlg.dismiss();
						if(return_code < 0 ){
							ForgetpwdActivity.this.m_handler.post(new Runnable() {										
								public void run() {		
									System.out.println(return_info);
									UIHelper.ToastMessage(context, return_info);
								}
							});
							return;
						}else{
							Message msg = new Message();
							if (return_code == 0) {									
								msg.what = 0;
								ForgetpwdActivity.this.m_handler.sendMessage(msg);
								return;
							}
						}					
					}					
					dlg.dismiss();
					ForgetpwdActivity.this.m_handler.sendEmptyMessage(status); 
				}
			});
		}  
	}
	/**
	 * Requests a code for the typed number: type "" asks for a text message and "1" for a voice
	 * call. The timers are switched before the request is sent, so the chosen button stays locked
	 * for 60 s whether or not the call succeeds.
	 */
	public void yzm(final String type){
		usernamet = reset_username.getText().toString();
		if (usernamet.length() != 11) {
			UIHelper.ToastMessage(context, "请输入正确手机号码！");
			reset_username.requestFocus();
			return;
		}else{
			usernamet = StringUtils.str_trim_utf8(usernamet);
			dlg = Api.createLoadingDialog(this, "正在获取验证码...");
			dlg.show();
			if ("" == type) {
				// Cancelling and then calling onFinish directly stops the other countdown and
				// makes its button clickable again. Its label is then set back to the plain
				// caption in place of the retry text that onFinish wrote.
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
			Api.getInstance().yzm(usernamet,type,"", new HttpClientUtil.NetClientCallback() {
				public void execute(int status, String response, List<Cookie> cookies) {
					if ( status == HttpClientUtil.NET_SUCCESS ) {
						JSONObject obj = JSON.parseObject(response);    
						int return_code = Integer.parseInt(obj.getString("return_code"));
						final String return_info = obj.getString("return_info");
						dlg.dismiss();
						if(return_code < 0 ){
							ForgetpwdActivity.this.m_handler.post(new Runnable() {										
								public void run() {																	
									UIHelper.ToastMessage(context, return_info);
								}
							});
							return;
						}else{
							Message msg = new Message();
							// return_code 1 carries the code itself in return_info, and handler
							// case 11 writes it into the code field. return_code 0 sends what 10,
							// which the handler does not act on.
							if (return_code == 0) {									
								msg.what = 10;
								ForgetpwdActivity.this.m_handler.sendMessage(msg);
								return;
							}else if (return_code == 1) {
								msg.what = 11;
								Bundle bundle=new Bundle();
								bundle.putString("yzm", return_info);
								msg.setData(bundle);
								ForgetpwdActivity.this.m_handler.sendMessage(msg);
								return;
							}
						}					
					}					
					dlg.dismiss();
					ForgetpwdActivity.this.m_handler.sendEmptyMessage(status); 
				}
			});
		}	
	}

	/**
	 * The handler is created with the activity, so its messages run on the main thread. what 0
	 * means a finished reset and 11 fills the code field. -3, -2 and -1 are network statuses that
	 * show the matching string and close the screen. Any other value is ignored.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:		
				UIHelper.ToastMessage(context,"密码重置成功");
				// The number is saved under username, which LoginActivity reads into its field.
				// first is set to no, as LoginActivity also does after a login.
				PreferenceUtils.setPrefString("first", "no");
				PreferenceUtils.setPrefString("username",usernamet );
				UIHelper.showActivity(context,LoginActivity.class);	
				ForgetpwdActivity.this.finish();
				break;
			case 11:
				yzm_clearEditText.setText(msg.getData().getString("yzm"));
				break;
			case -3:
				UIHelper.ToastMessage(context, R.string.net_timeout);
				ForgetpwdActivity.this.finish();
				break;
			case -2:
				UIHelper.ToastMessage(context, R.string.net_failed);
				ForgetpwdActivity.this.finish();
				break;
			case -1:
				UIHelper.ToastMessage(context, R.string.net_notknow);
				ForgetpwdActivity.this.finish();
				break;
			}
		}		
	};

	/**
	 * 监听短信数据库
	 */
	class SmsObserver extends ContentObserver {

		/**
		 * onChange callbacks are delivered through the given handler.
		 */
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 每当有新短信到来时，使用我们获取短消息的方法
			getSmsFromPhone();
		}
	}
    /**
     * Countdown for the text-code button. Each tick disables the button and shows the whole
     * seconds left; on finish it reads 重新验证 and is clickable again.
     */
    class TimeCount extends CountDownTimer {        
    	 public TimeCount(long millisInFuture, long countDownInterval) {      
    	       super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔      
    	    }       
    	    @Override      
    	    public void onFinish() {//计时完毕时触发   
    	 
    	    	getyzm_button.setText("重新验证");      
    	    	getyzm_button.setClickable(true);//重新获得点击      
    	         }       
    	    @Override      
    	    public void onTick(long millisUntilFinished){//计时过程显示    
    	    	getyzm_button.setClickable(false);       
    	    	getyzm_button.setText(millisUntilFinished /1000+"秒");      
    	       }      
    }
    /**
     * The same countdown, for the voice-code button.
     */
    class TimeVoiceCount extends CountDownTimer {
   	 public TimeVoiceCount(long millisInFuture, long countDownInterval) {      
   	       super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔      
   	    }       
   	    @Override      
   	    public void onFinish() {//计时完毕时触发   
   	 
   	    	getvoiceyzm_button.setText("重新验证");      
   	    	getvoiceyzm_button.setClickable(true);//重新获得点击      
   	         }       
   	    @Override      
   	    public void onTick(long millisUntilFinished){//计时过程显示    
   	    	getvoiceyzm_button.setClickable(false);       
   	    	getvoiceyzm_button.setText(millisUntilFinished /1000+"秒");      
   	       }      
   }
}
