/*
 * Shows the logged-in user's call records in a list. onCreate builds the views over an empty
 * sendlist, and getrecord then shows a loading dialog and requests the records. The callback
 * routes each result through mHandler. There, what 100 refills sendlist from the returned JSON
 * array and sets a new adapter, while what 2 sends the user to login. Tapping a row returns that
 * record's mobile and name with result code 30, and onDestroy stops any MediaManager playback.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.RecordListAdapter;
import com.dorritia.www.yuntongzhi.bean.RecordBean;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.MediaManager;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class CallRecordActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView lv_record;
	private RecordListAdapter sendadapter;
	private TextView tv_call_back;
	private TextView tv_record;
	private CallRecordActivity context;
	private TextView tv_record_empty;
	private TextView headtext;
	private Dialog dlg = null;
	/**
	 * The adapter and onItemClick share this list, so a row position indexes the same record in
	 * both.
	 */
	List<RecordBean> sendlist=new ArrayList<RecordBean>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_record_activity);
		this.context = this;
		initView();
		getrecord();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.getInstance().stopPlaying();
	}
	//获取用户的通话记录
	private void getrecord(){
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		usernamet = StringUtils.str_trim_utf8(usernamet);
		dlg = Api.createLoadingDialog(CallRecordActivity.this, "连接网络,请稍后");
		// The dialog is shown before the request, and every handler path dismisses it.
		dlg.show();
		Api.getInstance().getcalllist(usernamet,ttoken,new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, String response,
					List<Cookie> cookies) {
				if(status==HttpClientUtil.NET_SUCCESS){
					System.out.println(response);
					JSONObject obj = JSON.parseObject(response);
					int return_code = Integer.parseInt(obj.getString("return_code"));
					final String return_info = obj.getString("return_info");
					//失败
					if (return_code < 0) {
						mHandler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context,return_info);
							}
						});
					} else {
						// Positive codes other than 0 are forwarded unchanged, so code 2 reaches
						// the login case.
						Message msg = new Message();
						// Code 0 carries the record array as a JSON string. Other positive codes
						// are forwarded as their what.
						if (return_code == 0) {
							msg.what = 100;
							Bundle bundle = new Bundle();
							bundle.putString("result", return_info);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else {
							msg.what = return_code;
							mHandler.sendMessage(msg);
						}
					}
				} else {
					// Network failure statuses go to the handler unchanged and reach its default
					// case.
					mHandler.sendEmptyMessage(status);
				}
			}//end of execute method
		});
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = null;
			String history = null;
			switch (msg.what) {
			// What 100 shows the records and what 2 asks for a new login. Other codes and the
			// network statuses reach default, which closes the loading dialog.
			case 2:
				dlg.dismiss();
				UIHelper.ToastMessage(context, "请重新登录!");
				UIHelper.showActivity(context, LoginActivity.class);
				finish();
				break;
			case 100:
				dlg.dismiss();
				bundle = msg.getData();
				history = bundle.getString("result");
				// An empty result string means there are no records, so the empty label replaces
				// the list.
				if(history.equals("")){
					UIHelper.ToastMessage(context, "没有任何数据");
					tv_record_empty.setVisibility(View.VISIBLE);
					lv_record.setVisibility(View.GONE);
					return;
				}
				tv_record_empty.setVisibility(View.GONE);
				lv_record.setVisibility(View.VISIBLE);
				// The list is cleared before refilling, so repeated loads don't stack old records.
				sendlist.clear();
				// The array order is kept: an array of three objects yields three beans at
				// positions 0, 1 and 2.
				JSONArray ja = JSON.parseArray(history);
				int i=0;
				while(i<ja.size()){
					RecordBean sl = null;
					try {
						sl = parse(ja.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendlist.add(sl);
					i++;
				}
				// A new adapter is built over the refilled list, so the view shows the new
				// records.
				sendadapter=new RecordListAdapter(context, sendlist);
				lv_record.setAdapter(sendadapter);
			default:
				dlg.dismiss();
				break;
			}
		}
	};
	private void initView() {
		lv_record = (ListView) findViewById(R.id.lv_record);
		tv_call_back = (TextView) findViewById(R.id.tv_call_back);
		tv_record = (TextView) findViewById(R.id.tv_record);
		headtext = (TextView) findViewById(R.id.headtext);
		findViewById(R.id.headimg).setOnClickListener(this);
		tv_call_back.setOnClickListener(this);
		headtext.setText("通话记录");
		tv_record_empty = (TextView) findViewById(R.id.tv_record_empty);
		lv_record.setOnItemClickListener(CallRecordActivity.this);
		sendadapter=new RecordListAdapter(context, sendlist);
		lv_record.setAdapter(sendadapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_call_back:
			case R.id.headimg:
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Copies the five server fields into a RecordBean and starts it in the not-playing state.
	 */
	private RecordBean parse(JSONObject obj) throws JSONException{
		RecordBean sl = new RecordBean();
			sl.setMobile(obj.getString("mobile"));
			sl.setCallduration(obj.getString("callduration"));
			sl.setStype(obj.getString("stype"));
			sl.setUrl(obj.getString("url"));
			sl.setAdd_time(obj.getString("add_time"));
			sl.setIsplay(false);// 正在播放
		return sl;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		i.putExtra("mobile",sendlist.get(position).getMobile());
		i.putExtra("name",sendlist.get(position).getName());
		// Result code 30 with the extras "mobile" and "name" is what the caller receives for a
		// picked record.
		setResult(30, i);
		finish();
	}
}
