/*
 * Signs a user in with a username and password. The form starts with the last saved username. The
 * header button opens registration and a link opens password reset. A successful login stores the
 * username and the server's token, opens the main screen and finishes; failures come back as
 * toasts or through m_handler. A back key-down is consumed, so this screen cannot be left with it.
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

import java.util.List;

import okhttp3.Cookie;

public class LoginActivity extends Activity implements View.OnClickListener{
	private Button headimg = null;
	private TextView headtext = null;
	private Button headbutton = null;
	private String usernamet;
	private String passwordt;
	private EditText login_username = null;
	private EditText login_password = null;
	Dialog dlg;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initview();
	}

	private void initview() {
		context = this;
		// Runs before the getPrefString call below, which fills the username field with the value
		// saved by an earlier login or reset.
		PreferenceUtils.getInstance(context);

		headimg = (Button) findViewById(R.id.headimg);
		headimg.setVisibility(View.INVISIBLE);
		headtext = (TextView) findViewById(R.id.headtext);
		headbutton = (Button) findViewById(R.id.headbutton);

		headtext.setText("登录");
		headbutton.setVisibility(View.VISIBLE);
		headbutton.setText("免费注册");
		headbutton.setOnClickListener(this);
		login_username = (EditText) findViewById(R.id.login_username);
		login_username.setText(PreferenceUtils.getPrefString("username", ""));
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.forgetpwd_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.headbutton:
			UIHelper.showActivity(context, RegActivity.class);
			break;
		case R.id.forgetpwd_button:
			UIHelper.showActivity(context, ForgetpwdActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Only empty fields are rejected here. Only the username is trimmed; the password is sent as
	 * typed.
	 */
	public void LoginBtn_Click(View v) {

		usernamet = login_username.getText().toString();
		passwordt = login_password.getText().toString();
		if (usernamet.length() == 0) {
			UIHelper.ToastMessage(this, "用户名不能为空！");
			login_username.requestFocus();
			return;
		} else if (passwordt.length() == 0) {
			UIHelper.ToastMessage(this, "密码不能为空！");
			login_password.requestFocus();
			return;
		} else {
			usernamet = StringUtils.str_trim_utf8(usernamet);
			dlg = Api.createLoadingDialog(this, "登录中,请稍后");
			dlg.show();

			Api.getInstance().login(usernamet, passwordt,
					new HttpClientUtil.NetClientCallback() {

						public void execute(int status, String response,
								List<Cookie> cookies) {
							if (status == HttpClientUtil.NET_SUCCESS) {
								JSONObject obj = JSON.parseObject(response);
								int return_code = Integer.parseInt(obj
										.getString("return_code"));
								final String return_info = obj
										.getString("return_info");
								dlg.dismiss();
								// A return_code below 0 shows the server's message. A code of 0
								// means return_info is the token, which is saved with the username
								// before MainActivity opens. A positive code falls through to
								// sendEmptyMessage with the success status, which goes through the
								// handler's dismiss and status switch.
								if (return_code < 0) {
									LoginActivity.this.m_handler.post(new Runnable() {
										@Override
										public void run() {
											UIHelper.ToastMessage(LoginActivity.this, return_info);
										}
									});
									return;
								} else if (return_code == 0) {
									PreferenceUtils.setPrefString("username",
											usernamet);
									PreferenceUtils.setPrefString("token",
											return_info);
									PreferenceUtils.setPrefString("first", "no");
									UIHelper.showActivity(
											LoginActivity.this,
											MainActivity.class);	
									LoginActivity.this.finish();
									return;

								}
							}
							LoginActivity.this.m_handler.sendEmptyMessage(status);
						}
					});
		}
	}

	/**
	 * Every message first dismisses the loading dialog. -3 and -2 show timeout and failure toasts,
	 * and -1 sets result code 1 and closes the screen.
	 */
	private Handler m_handler = new Handler() {

		public void handleMessage(Message msg) {
			dlg.dismiss();
			switch (msg.what) {
			case -3:
				UIHelper.ToastMessage(LoginActivity.this, R.string.net_timeout);
				break;
			case -2:
				UIHelper.ToastMessage(LoginActivity.this, R.string.net_failed);
				break;
			case -1:
				LoginActivity.this.setResult(1);
				LoginActivity.this.finish();
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down returns true without calling super, so the key is swallowed. The break
		// sits inside the if, so a back event that is not a key-down falls into default and gets
		// the standard handling, as do all other keys.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				flag = true;
				break;
			}
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
