/*
 * Shows the history of voice sends as a pull-to-refresh list filled five rows per page. onResume
 * loads page 1 when the list is empty, pulling down reloads page 1, and load-more works out the
 * next page number from how many rows are held. getSendList calls Api.voicesendlist with that page
 * number and passes the result to m_handler. The handler either replaces the shared list (page 1)
 * or appends to it, and it ends the refresh or load-more indicator. When the request ADD_NEW
 * returns RESULT_OK, the list is refreshed.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.SendvoicelistAdapter;
import com.dorritia.www.yuntongzhi.bean.SendList;
import com.dorritia.www.yuntongzhi.custom.PullListView;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

// 群呼历史
public class SendvoicelistActivity extends Activity implements View.OnClickListener, PullListView.IListViewListener {
	private Context context;
	private Button headimg = null;
	private TextView headtext = null;

	private PullListView listview;
	/**
	 * Rows shared with the adapter; page 1 replaces them, later pages are appended, and its size
	 * sets the next page number.
	 */
	private List<SendList> list;
	private SendvoicelistAdapter adapter;
	private String TAG = "SendvoicelistActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendvoicelist);
		this.initview();

	}

	private void initview() {
		context = this;
		PreferenceUtils.getInstance(context);
		listview = (PullListView) findViewById(R.id.listview);
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);

		headtext.setText("群呼历史");
		list = new ArrayList<SendList>();
		listview = (PullListView) findViewById(R.id.listview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		// Makes this activity receive onRefresh and onLoadMore from the list.
		listview.setListViewListener(this);

		headimg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.headimg:
			this.finish();
			break;
		case R.id.headbutton:
			UIHelper.showActivity(context, BuyotherActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume fetches page 1; when rows exist but no adapter is attached, one is
		// attached; otherwise resuming does not fetch again.
		if (list.isEmpty()) {
			getSendList(1, 5);
		} else if (adapter == null) {
			adapter = new SendvoicelistAdapter(list, TAG);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void onRefresh() {
		getSendList(1, 5);
	}

	@Override
	public void onLoadMore() {
		int size = list.size();
		// Size 10 asks for page 3, and an empty list asks for page 1; size 7 cannot be a full set
		// of pages, so loading stops with no request.
		if (size % 5 != 0) {
			listview.stopLoadMore(true);
		} else {
			getSendList(size / 5 + 1, 5);
		}
	}

	/**
	 * Request code checked in onActivityResult.
	 */
	final int ADD_NEW = 12;

	private void getSendList(final int pageNum, int pageSize) {
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		usernamet = StringUtils.str_trim_utf8(usernamet);
		// pageNum is captured so the handler receives it back and can choose between replacing and
		// appending.
		Api.getInstance().voicesendlist(usernamet, ttoken, pageNum, new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, String response, List<Cookie> cookies) {
				if (status == HttpClientUtil.NET_SUCCESS) {
					System.out.println(response);
					JSONObject obj = JSON.parseObject(response);
					// Same codes as the detail screen: below 0 toasts return_info, 0 carries rows,
					// 2 forces login, other non-negative codes send nothing.
					int return_code = Integer.parseInt(obj.getString("return_code"));
					final String return_info = obj.getString("return_info");
					if (return_code < 0) { // 失败
						m_handler.post(new Runnable() {
							public void run() {
								System.out.println(return_info);
								UIHelper.ToastMessage(SendvoicelistActivity.this, return_info);
							}
						});
					} else {
						Message msg = new Message();
						if (return_code == 0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", return_info);
							bundle.putInt("pagenum", pageNum);
							msg.setData(bundle);
							m_handler.sendMessage(msg);
						} else if (return_code == 2) {
							msg.what = 2;
							m_handler.sendMessage(msg);
						}
					}
				} else { // 发送异常
					m_handler.sendEmptyMessage(status);
				}
			}
		});
	}

	/**
	 * Transport statuses -1, -2 and -3 only end both indicators, with no message.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1: {
				listview.stopRefresh();
				listview.stopLoadMore(true);
				break;
			}
			case -2: {
				listview.stopRefresh();
				listview.stopLoadMore(true);
				break;
			}
			case -3: {
				listview.stopRefresh();
				listview.stopLoadMore(true);
				break;
			}
			case 0: {
				String res = msg.getData().getString("res");
				int pagenum = msg.getData().getInt("pagenum");
				System.out.println(res);
				System.out.println(pagenum);
				// An empty return_info leaves the list as it is and ends both indicators.
				if (!res.equals("")) {
					List<SendList> data = new ArrayList<SendList>();
					// Each element of the returned JSON array becomes a SendList through parse.
					JSONArray js = JSON.parseArray(res);
					for (int i = 0; i < js.size(); i++) {
						SendList sl = null;
						try {
							sl = parse(js.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						data.add(sl);
					}
					System.out.println(data);
					// Page 1 clears and refills list and attaches a new adapter; later pages
					// append and notify the existing adapter.
					if (pagenum == 1) {
						list.clear();
						list.addAll(data);
						adapter = new SendvoicelistAdapter(list, TAG);
						listview.setAdapter(adapter);
						listview.stopRefresh();
					} else {
						list.addAll(data);
						adapter.notifyDataSetChanged();
						// A full page of 5 passes false, and a short page such as 3 rows passes
						// true, the same value the empty and failure branches pass.
						listview.stopLoadMore(data.size() == 5 ? false : true);

					}
				} else {
					listview.stopRefresh();
					listview.stopLoadMore(true);
				}
				break;
			}
			case 2: {
				UIHelper.ToastMessage(SendvoicelistActivity.this, "请重新登录!");
				UIHelper.showActivity(SendvoicelistActivity.this, LoginActivity.class);
				SendvoicelistActivity.this.finish();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	// 解析json
	private SendList parse(JSONObject obj) throws JSONException {
		SendList sl = new SendList();
		sl.setstype(obj.getString("stype"));
		sl.setsend_count(obj.getString("send_count"));
		sl.setfee_count(obj.getString("fee_count"));
		sl.setAdd_time(obj.getString("add_time"));
		sl.setcontent(obj.getString("content"));
		sl.setTitle(obj.getString("title"));
		sl.setIs_clock(obj.getString("is_clock"));
		sl.setClock_time(obj.getString("clock_time"));
		sl.setStatus(obj.getString("status"));
		sl.setId(obj.getString("id"));
		return sl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished ADD_NEW request with RESULT_OK reloads page 1.
		if (requestCode == ADD_NEW && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
