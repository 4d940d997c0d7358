/*
 * Lets a logged-in user change their password through a form with the old password, the new one
 * and a repeat of the new one. The form is checked locally, then sent with the stored username and
 * token through Api.editpwd. The network callback parses return_code from the JSON reply and hands
 * the outcome to m_handler. The handler shows messages, then either opens the login screen or
 * closes this activity. The loading dialog dlg is shown before the request and dismissed in the
 * callback before any result is passed on.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.List;

import okhttp3.Cookie;

public class ModifypwdActivity extends Activity implements View.OnClickListener
{
	private Button headimg;
	private TextView headtext;
	/**
	 * These hold the last submitted new password and its repetition; they are compared only inside
	 * modifypwd.
	 */
	private String passwordt="";
	private String repasswordt="";
	private ClearEditText old_password=null,new_password=null, new_repassword=null;
	private Context context = null;
	Dialog dlg;  
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modifypwd);
		initview();	
	}
	private void initview(){
		context = ModifypwdActivity.this;
		PreferenceUtils.getInstance(context);
		headimg=(Button)findViewById(R.id.headimg);
    	headtext=(TextView)findViewById(R.id.headtext);
    	headtext.setText("修改密码");
    	old_password=(ClearEditText) findViewById(R.id.old_password);
        new_password=(ClearEditText) findViewById(R.id.new_password);
        new_repassword=(ClearEditText) findViewById(R.id.new_repassword);
        headimg.setOnClickListener(this);
    	findViewById(R.id.ok_button).setOnClickListener(this);        
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) 
		{
			case R.id.headimg:
				finish();
				break;	
			case R.id.ok_button:
				modifypwd();
				break;
		}
	}
	public void modifypwd(){
        String oldpasswordstr=old_password.getText().toString();
        passwordt= new_password.getText().toString();
        repasswordt=new_repassword.getText().toString();
        String usernamet=PreferenceUtils.getPrefString("username", "");
        // The stored username is trimmed with the helper before it is sent.
        usernamet=StringUtils.str_trim_utf8(usernamet);
        String token=PreferenceUtils.getPrefString("token", "");
        // Checks run in this order and stop at the first failure, focusing the field at fault: old
        // empty, new empty, repeat empty, then new and repeat differing.
        if(oldpasswordstr.length()<1){
        	UIHelper.ToastMessage(context, "原密码不能为空！");	
        	old_password.requestFocus();
        }else if(passwordt.length()<1){
        	UIHelper.ToastMessage(context, "新密码不能为空！");	
        	new_password.requestFocus();
        }else if(repasswordt.length()<1){
        	UIHelper.ToastMessage(context, "确认新密码不能为空！");	
        	new_repassword.requestFocus();
        }
        else if(passwordt.equals(repasswordt)==false){
        	UIHelper.ToastMessage(context, "两次输入密码不一致");	
        	new_repassword.requestFocus();
        }else{
        	dlg = Api.createLoadingDialog(ModifypwdActivity.this,"正在修改...");   
    		dlg.show();
	        // The callback receives the request status, the body and any cookies; all UI work is
	        // routed through m_handler instead of being done here.
	        Api.getInstance().editpwd(usernamet, token, oldpasswordstr, passwordt, new HttpClientUtil.NetClientCallback(){
				@Override
				public void execute(int status, String response, List<Cookie> cookies) {
					if(status==HttpClientUtil.NET_SUCCESS){
						System.out.println(response);
						JSONObject obj = JSON.parseObject(response);
			    		// return_code arrives as a string in the JSON and is parsed to int; a
			    		// negative code shows the server's return_info text as a toast.
			    		int return_code = Integer.parseInt(obj.getString("return_code"));
			    		final String return_info = obj.getString("return_info");
			    		dlg.dismiss();
			    		if(return_code<0){
			    			m_handler.post(new Runnable() {
			    	        	public void run() {
			    	        		System.out.println(return_info);
			    	        		UIHelper.ToastMessage(ModifypwdActivity.this.context, return_info);
			    	        	}
			    	        });
			    			return;
			    		}
			    		// Code 0 (changed) and code 2 are forwarded as message what values; any
			    		// other non-negative code falls through to the generic path below and
			    		// sends the raw status.
			    		Message msg=new Message();
			    		if(return_code==0){
							msg.what=0;
							m_handler.sendMessage(msg);
							return;
			    		}else if(return_code==2){
							msg.what=2;
							m_handler.sendMessage(msg);
							return;
			    		}
					}
					dlg.dismiss();
					// For a failed request the status itself becomes the message what, matched
					// against -3, -2 and -1 in m_handler.
					m_handler.sendEmptyMessage(status);
				}});
        }
	}
	
	/**
	 * Created with the default constructor while the activity is built, so its messages run on
	 * that thread; its what values mix server codes 0 and 2 with network statuses -3 to -1.
	 */
	private Handler m_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {        	
        	switch(msg.what){
        		case 0:
					// On success a toast is shown, then the login screen opens and this screen
					// closes.
					UIHelper.ToastMessage(context, "修改成功");
					UIHelper.showActivity(ModifypwdActivity.this.context, LoginActivity.class);
					finish();
					break;
        		// Code 2 also goes to the login screen, but without a toast.
        		case 2:				
					UIHelper.showActivity(ModifypwdActivity.this.context, LoginActivity.class);
					finish();
					break;
        		// Each network outcome shows its matching string resource and closes the screen
        		// without retrying.
        		case -3:
        			UIHelper.ToastMessage(ModifypwdActivity.this.context, R.string.net_timeout); 
        			finish();
        			break;
        		case -2:
        			UIHelper.ToastMessage(ModifypwdActivity.this.context, R.string.net_failed); 
        			finish();
        			break;
        		case -1:
        			UIHelper.ToastMessage(ModifypwdActivity.this.context, R.string.net_notknow); 
        			finish();
        			break;
        	}
        }
	};
}
