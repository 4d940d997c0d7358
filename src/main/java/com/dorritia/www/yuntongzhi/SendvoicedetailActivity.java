/*
 * Shows the per-number results of one voice send and lets the user filter them by phone number and
 * call status. onCreate takes the send id from the launching intent and runs detail once if it is
 * non-empty; after that, a query runs only when the search button is pressed. detail opens a
 * loading dialog, collects the stored username and token, the mobile text and the status code from
 * getstatus, and calls Api.queryDetailList. The callback forwards the outcome to m_handler, which
 * closes the shared dlg and fills the list, shows an error, or sends the user to login.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.ResendAdapter;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class SendvoicedetailActivity extends Activity implements View.OnClickListener {
	private Button headimg = null;
	private TextView headtext = null;

	private ClearEditText mobile = null;
	private TextView notetv = null;
	/**
	 * Spinner labels; position i in the spinner is status[i], and getstatus turns each label into
	 * a code from "0" to "3".
	 */
	private static String[] status = { "全部状态", "已接通", "未接通", "拨打中" };
	/**
	 * Label currently chosen; it starts at the first entry, so a query run before any selection
	 * asks for code "0".
	 */
	private String spinnergridstr = status[0];
	private ArrayAdapter<String> adapter;
	private Spinner spinner = null;
	private List<Resend> list;
	/**
	 * Send id from the intent, reused by every search on this screen.
	 */
	private String sendid = "";
	private ListView listview;
	private Context context = null;
	private ResendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senddetail);
		// The id comes from the extra "sendid"; an empty value skips the first query.
		sendid = this.getIntent().getStringExtra("sendid");
		this.initview();
		if (!sendid.equals("")) {
			detail(sendid);
		}
	}

	private void initview() {
		context = this;
		// Set up before detail reads username and token through PreferenceUtils' static getters.
		PreferenceUtils.getInstance(context);
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("号码详情");
		listview = (ListView) findViewById(R.id.listview);

		mobile = (ClearEditText) findViewById(R.id.mobile);
		notetv = (TextView) findViewById(R.id.notetextview);
		notetv.setText(spinnergridstr + "号码");
		spinner = (Spinner) findViewById(R.id.spinnergrid);
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, status);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
		// Selecting a label only stores it; the list is not reloaded until the search button is
		// pressed.
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		headimg.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.headimg:
			this.finish();
			break;
		case R.id.btn_search:
			// Re-queries the same send with the current mobile text and spinner label.
			this.detail(sendid);
			break;
		default:
			break;
		}
	}

	/**
	 * Loading dialog from the latest detail call, closed by m_handler or by the posted failure
	 * runnable.
	 */
	Dialog dlg;
	/**
	 * Handles msg.what 0 (rows in "result"), 2 (login again) and the negative transport statuses
	 * forwarded by detail; it dismisses dlg first in every case.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			dlg.dismiss();
			switch (msg.what) {
			case -1: {
				SendvoicedetailActivity.this.finish();
				break;
			}
			case -2: {
				UIHelper.ToastMessage(context, R.string.net_failed);
				break;
			}
			case -3: {
				UIHelper.ToastMessage(context, R.string.net_timeout);
				break;
			}
			case 0: {
				String result = msg.getData().getString("result");
				// An empty return_info means no matching numbers, so the old rows are removed.
				if (result.equals("")) {
					UIHelper.ToastMessage(context, "没有任何数据");
					listview.setAdapter(null);
				} else {
					List<Resend> data = new ArrayList<Resend>();
					// return_info holds a JSON array; elements whose Resendparse call throws
					// JSONException are left out of data.
					JSONArray js = JSON.parseArray(result);
					for (int i = 0; i < js.size(); i++) {
						try {
							Resend sl = Resendparse(js.getJSONObject(i));
							data.add(sl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A new adapter replaces the previous result rather than adding to it.
					mAdapter = new ResendAdapter(context, data, "voice");
					mAdapter.notifyDataSetChanged();
					listview.setAdapter(mAdapter);
					// With three rows and the first label this shows "全部状态   总共 3 条数据".
					notetv.setText(spinnergridstr + "   总共 " + mAdapter.getCount() + " 条数据");
				}
				dlg.dismiss();
				break;
			}
			case 2: {
				UIHelper.ToastMessage(context, "请重新登录!");
				UIHelper.showActivity(context, LoginActivity.class);
				SendvoicedetailActivity.this.finish();
				break;
			}
			default: {
				break;
			}

			}
		}
	};

	private void detail(final String sendidstr) {
		dlg = Api.createLoadingDialog(this, "连接网络,请稍后");
		dlg.show();
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		usernamet = StringUtils.str_trim_utf8(usernamet);
		String mobilestr = mobile.getText().toString();
		// For example "未接通" becomes "2"; detail sends this code, not the label.
		String statusstr = getstatus(spinnergridstr);
		notetv.setText(spinnergridstr);
		Api.getInstance().queryDetailList(usernamet, ttoken, sendidstr, statusstr, mobilestr, new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, String response, List<Cookie> cookies) {
				if (status == HttpClientUtil.NET_SUCCESS) {
					System.out.println(response);
					JSONObject obj = JSON.parseObject(response);
					// Code below 0 means failure and return_info is the message; 0 means
					// return_info is the row array; 2 means login again; any other non-negative
					// code only closes the dialog.
					int return_code = Integer.parseInt(obj.getString("return_code"));
					final String return_info = obj.getString("return_info");
					if (return_code < 0) { // 失败
						// The toast is posted to m_handler so it runs on the handler's thread and
						// not in the callback.
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context, return_info);
							}
						});
					} else {
						Message msg = new Message();
						dlg.dismiss();
						if (return_code == 0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("result", return_info);
							msg.setData(bundle);
							m_handler.sendMessage(msg);
						} else if (return_code == 2) {
							msg.what = 2;
							m_handler.sendMessage(msg);
						}
					}
				} else {
					// The transport status becomes msg.what; values other than the handled cases
					// reach default, which only closes the dialog.
					m_handler.sendEmptyMessage(status);
				}
			}
		});
	}

	// 获取状态
	private String getstatus(String label) {
		// A label matching none of the four gives an empty string; "全部" is checked first.
		String tres = "";
		if (label.contains("全部")) {
			tres = "0";
		} else if (label.contains("已接通")) {
			tres = "1";
		} else if (label.contains("未接通")) {
			tres = "2";
		} else if (label.contains("拨打中")) {
			tres = "3";
		}
		return tres;
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Indexes status directly because the spinner adapter was built from the same array.
			spinnergridstr = status[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * The status field is read as a string and turned into an int; every row is marked with
	 * setState(true).
	 */
	private Resend Resendparse(JSONObject obj) throws JSONException {
		Resend sl = new Resend();
		sl.setMobile(obj.getString("mobile"));
		sl.setStatus(Integer.parseInt(obj.getString("status")));
		sl.setState(true);
		return sl;
	}
}
