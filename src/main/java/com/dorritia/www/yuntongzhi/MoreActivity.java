/*
 * Shows the personal menu screen: a titled header with a back button, a logout button and a set of
 * entries that each open another activity. Logout blanks the stored username and password.
 * MainActivity's empty-username check then sends the user to login the next time it is created.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

public class MoreActivity extends Activity implements View.OnClickListener
{
	private Button headimg=null;
	private TextView headtext=null;
	private Context context = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);
		initview();
	}	
	private void initview()
	{	
		context = MoreActivity.this;
		PreferenceUtils.getInstance(context);
		headimg=(Button)findViewById(R.id.headimg);
		headtext=(TextView)findViewById(R.id.headtext);
		headtext.setText("我的");
	    headimg.setOnClickListener(this);
	    findViewById(R.id.logout_button).setOnClickListener(this);
	    // The entry group is forced visible here, whatever its layout setting is.
	    findViewById(R.id.more_buttons).setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.headimg:
				finish();
				break;
			case R.id.logout_button:					
				// Blanking the username is enough for the logout to take effect, since
				// MainActivity compares it with an empty string.
				PreferenceUtils.setPrefString("username","");
				PreferenceUtils.setPrefString("password","");
				UIHelper.showActivity(context, LoginActivity.class);
				finish();				
				break;
		}	
	}
	
	/**
	 * These handlers have the public void (View) form that a layout's android:onClick needs;
	 * nothing in this class registers them itself.
	 */
	public void btnclick_buy(View v){//购买记录
		UIHelper.showActivity(context, BuyActivity.class);
	}
	
	public void btnclick_fee(View v){//充值记录
		UIHelper.showActivity(context, FeeitemActivity.class);
	}
	
	public void btnclick_modifypwd(View v){//修改密码
		UIHelper.showActivity(context, ModifypwdActivity.class);
	}
	
	public void btnclick_tplsms(View v){//短信模板
		UIHelper.showActivity(context, SmstplActivity.class);
	}
	public void btnclick_tplcall(View v){//语音模板
		UIHelper.showActivity(context, VoicetplActivity.class);
	}
	
	public void btnclick_msg(View v){//消息
		UIHelper.showActivity(context, MsgActivity.class);
	}
	
	public void btnclick_link(View v){
		UIHelper.showActivity(context, LinkActivity.class);
	}
	
	public void btnclick_feedback(View v){//反馈
		UIHelper.showActivity(context, FeedbackActivity.class);
	}
	
	public void btnclick_help(View v){//帮助
		UIHelper.showActivity(context, HelpActivity.class);
	}
}
