/*
 * Lets the user pick a new date and time for a scheduled batch and submits it. The two picker
 * dialogs write their choice into the date and time buttons. The OK button joins both texts into
 * one string, and clockdate sends that string with the stored username and token. The network
 * callback turns the result into a Message whose what code m_handler reads on the main thread to
 * dismiss the loading dialog and then toast, close the screen or send the user to log in.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

/**
 * Changes the send time of a scheduled batch: extras "sendid" and "olddate" (the current time).
 */
public class ClockdateActivity extends Activity implements View.OnClickListener {
	private Button smsdate, smstime;
	private String sendid;
	private Dialog dlg;

	/**
	 * Codes: -3 timeout, -2 network failure, -1 server error with its return_info text, 0 success
	 * (closes), 2 login needed (opens LoginActivity and closes); any other code only dismisses the
	 * dialog.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			dlg.dismiss();
			switch (msg.what) {
			case -3:
				UIHelper.ToastMessage(ClockdateActivity.this, R.string.net_timeout);
				break;
			case -2:
				UIHelper.ToastMessage(ClockdateActivity.this, R.string.net_failed);
				break;
			case -1:
				UIHelper.ToastMessage(ClockdateActivity.this, msg.getData().getString("res"));
				break;
			case 0:
				UIHelper.ToastMessage(ClockdateActivity.this, "定时时间修改成功");
				finish();
				break;
			case 2:
				UIHelper.ToastMessage(ClockdateActivity.this, "请重新登录!");
				UIHelper.showActivity(ClockdateActivity.this, LoginActivity.class);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clockdate);
		// Runs before the static getPrefString calls in clockdate read the username and token.
		PreferenceUtils.getInstance(this);
		sendid = getIntent().getStringExtra("sendid");
		((TextView) findViewById(R.id.headtext)).setText("修改定时");
		((TextView) findViewById(R.id.olddate)).setText("原定时间：" + getIntent().getStringExtra("olddate"));
		smsdate = (Button) findViewById(R.id.smsdate);
		smstime = (Button) findViewById(R.id.smstime);
		findViewById(R.id.headimg).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		smsdate.setOnClickListener(this);
		smstime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.smsdate:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months start at 0, hence month + 1; nothing is zero-padded, so
					// the tenth day of month index 2 is written as year-3-10.
					smsdate.setText(year + "-" + (month + 1) + "-" + day);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.smstime:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// No padding here either: 9 hours 5 minutes becomes 9:5:00, and the seconds
					// are always 00.
					smstime.setText(hour + ":" + minute + ":00");
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			break;
		case R.id.ok_btn:
			// The texts count as chosen only once they hold the separators the pickers write.
			if (!smsdate.getText().toString().contains("-") || !smstime.getText().toString().contains(":")) {
				UIHelper.ToastMessage(this, "请选择日期和时间");
				return;
			}
			clockdate(smsdate.getText() + " " + smstime.getText());
			break;
		default:
			finish();
			break;
		}
	}

	private void clockdate(String clock_time) {
		// dlg is assigned before the request starts, because every message the handler receives
		// dismisses it.
		dlg = Api.createLoadingDialog(this, "正在提交，请稍后...");
		dlg.show();
		String usernamet = StringUtils.str_trim_utf8(PreferenceUtils.getPrefString("username", ""));
		String ttoken = PreferenceUtils.getPrefString("token", "");
		Api.getInstance().clockdate(usernamet, ttoken, sendid, clock_time, new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, String response, List<Cookie> cookies) {
				Message msg = new Message();
				msg.what = status;
				if (status == HttpClientUtil.NET_SUCCESS) {
					JSONObject obj = JSON.parseObject(response);
					// On success the server's return_code replaces the transport status; it must
					// be an integer string for parseInt, e.g. "-4" becomes -4 and is then folded
					// to -1 below.
					msg.what = Integer.parseInt(obj.getString("return_code"));
					Bundle data = new Bundle();
					data.putString("res", obj.getString("return_info"));
					msg.setData(data);
					if (msg.what < 0)
						msg.what = -1;
				}
				m_handler.sendMessage(msg);
			}
		});
	}
}
