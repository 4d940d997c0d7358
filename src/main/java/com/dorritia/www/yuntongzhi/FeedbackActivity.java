/*
 * Lets the user type feedback and submits it, with the stored username and token, through
 * Api.feedback while a loading dialog is shown. The network callback turns the reply into a
 * message code for m_handler. m_handler dismisses the dialog, then either closes the screen on
 * success, opens the login screen on code 2, or shows a network error.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * @description 用户发送反馈意见界面
 */

public class FeedbackActivity extends Activity implements View.OnClickListener
{
	private Context  context;
	
	private TextView headtext  = null;        //标题
	private EditText content   = null;        //反馈意见内容
	
	Dialog dlg;

	/**
	 * @description 覆写父类Activity方法进行初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback);
		
		initview();
	}
	
	
	
	/**
	 * @description 初始化页面
	 */
	private void initview()
	{
		context = this;
		
		//全局初始化
		PreferenceUtils.getInstance(context);
		
		headtext = (TextView) findViewById(R.id.headtext);
    	headtext.setText("意见反馈");
    	
    	content   =  (EditText) findViewById(R.id.content);
    	
    	findViewById(R.id.headimg).setOnClickListener(this);
    	findViewById(R.id.save_btn).setOnClickListener(this);
	}
	
	
	/**
	 * @description 点击事件处理方法
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.headimg: 			//返回
				// The header back button reports result 1 to the caller; the hardware back key in
				// onKeyDown finishes without setting a result.
				setResult(1);
				this.finish();
				break;
				
			case R.id.save_btn: 			//提交
				feedback();
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// After finish() the key still goes to super, which handles back as well.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();

		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	private void feedback()
	{
		//读取用户名
		String usernamet = PreferenceUtils.getPrefString("username","");
		//读取token
		String ttoken    = PreferenceUtils.getPrefString("token","");
		//读取反馈意见内容
		String contentstr    = content.getText().toString();
		
		// Input is trimmed before the empty check, so text made only of spaces is rejected with a
		// toast.
		contentstr =  contentstr.trim();
		
		if(contentstr.equals(""))
		{
			UIHelper.ToastMessage(context,"请输入您的反馈意见！");
			content.requestFocus();
		}
		else
		{
			usernamet = StringUtils.str_trim_utf8(usernamet);
			contentstr = StringUtils.str_trim_utf8(contentstr);
			
			// Both username and content pass through StringUtils.str_trim_utf8 before this
			// request.
			dlg = Api.createLoadingDialog(context,"正在提交,请稍后");
			dlg.show();
			
			//建立网络请求
			Api.getInstance().feedback(usernamet,ttoken,contentstr,new HttpClientUtil.NetClientCallback()
			{
				@Override
				public void execute(int status,String response,List<Cookie> cookies)
				{
					if(status == HttpClientUtil.NET_SUCCESS)
					{
						JSONObject obj = JSON.parseObject(response);
						final int return_code = Integer. parseInt(obj.getString("return_code"));
						final String return_info = obj.getString("return_info");
						
						// Negative codes show return_info through a posted runnable; 0 and 2
						// become handler messages; any other code falls through to
						// sendEmptyMessage(status) below.
						if(return_code<0)
						{
							m_handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									dlg.dismiss();
									System.out.println(return_info);
									UIHelper.ToastMessage(context,return_info);
								}
							});
							return;
						}
						else
						{
							Message msg = new Message();
							// The loading dialog is closed here and again when m_handler handles
							// the message.
							dlg.dismiss();
							
							if(return_code==0)
							{
								msg.what=0;
								m_handler.sendMessage(msg);
								return;
							}
							if(return_code==2)
							{
								msg.what = 2;
								m_handler.sendMessage(msg);
								return;
							}
							
						}

					}
					
					m_handler.sendEmptyMessage(status);
				}
			});
        }
	}

	private Handler m_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
    	{
			// Every message closes the loading dialog first; code 0 then closes the screen, 2
			// opens LoginActivity and closes this one, -1 closes silently, and -3 and -2 only show
			// network errors.
			dlg.dismiss();
			
    		switch(msg.what)
        	{
    			case 0:
    				UIHelper.ToastMessage(context,"提交成功，谢谢您的反馈");
    				finish();
    				break;
    				
    			case 2:
    				UIHelper.ToastMessage(context,"请重新登录!");
    				UIHelper.showActivity(context,LoginActivity.class);
    				finish();
    				break;
    				
    			case -3:
    				UIHelper.ToastMessage(context,R.string.net_timeout);
    				break;
    				
    			case -2:
    				UIHelper.ToastMessage(context,R.string.net_failed);
    				break;
    				
    			case -1:
    				finish();
    				break;
    				
    			default:
    		}
        }
    };
}
