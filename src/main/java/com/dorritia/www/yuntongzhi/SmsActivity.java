/*
 * Collects phone numbers into a local SQLite-backed list, entered by typing, by a broadcast-driven
 * voice recognition service, by pasting or by contact import, and submits them with a chosen SMS
 * template as an immediate send, a scheduled send or a draft. Typed or recognised digits land in
 * addmobile, and onTextChanged stores each completed 11-character number through insertdata.
 * findall rebuilds list and mAdapter from the database after every bulk change. The send, clock
 * and draft buttons run checkresult and then diag, whose confirm button calls sendsms or draft.
 * Their network callbacks report back to mhandler by message code, and a success clears the stored
 * numbers. Several views, the adapter and the state, selected and count10118 flags are static so
 * the static helpers sumtext and result can reach them, and each initview overwrites them with the
 * newest instance's views.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.MobileAdapter;
import com.dorritia.www.yuntongzhi.bean.Mobile;
import com.dorritia.www.yuntongzhi.custom.ActionItem;
import com.dorritia.www.yuntongzhi.custom.FloatableTextView;
import com.dorritia.www.yuntongzhi.custom.TitlePopup;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.service.IflysmsService;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;
import com.dorritia.www.yuntongzhi.util.MediasUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class SmsActivity extends Activity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemLongClickListener, TitlePopup.OnItemOnClickListener {
	private ImageButton headbutton, vbt;
	/**
	 * Broadcast action registered in registerReceiver; IflyServiceReceiver ignores intents
	 * carrying any other action.
	 */
	public static final String ify_RESULT = "com.dorritia.www.yuntongzhi.service.IflyService.RESULT";
	private Context context = null;
	/**
	 * Static so the static methods sumtext and result can use them; they point at the views of
	 * whichever instance last ran initview.
	 */
	private static TextView headtext, sumtext, resulttext, tpl_id, lentext;
	private TitlePopup titlePopup;
	private LinearLayout groupbt;
	private CheckBox repeat_cb;
	private List<Mobile> list;
	private EditText tpl_content;
	private ListView listview;
	private static AutoCompleteTextView addmobile;
	private static EditText addmobilebig;
	private static MobileAdapter mAdapter;
	private FloatableTextView floattx;
	/**
	 * 1 while the bulk-edit bar (groupbt) is shown after a long press, and set back to 0 by
	 * delete, cancel and initview.
	 */
	public static int state = 0;
	/**
	 * 0 means the next all_btn press selects every row; 1 means it clears them. A long press
	 * resets it to 0.
	 */
	public static int selected = 0;
	private Button all_btn;
	/**
	 * Reset to 0 when a recognised result of more than ten characters arrives, or when recognition
	 * reports code 2.
	 */
	public static int count10118 = 0;
	/**
	 * 1 marks recognition as running; the receiver clears it on codes below 0, 2 and 3, and a vbt
	 * press while it is 1 only resets the icon and the flag.
	 */
	public static int yuyinisdoing = 0;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private final static int DATE_DIALOG = 0;
	private final static int TIME_DIALOG = 1;
	/**
	 * Reassigned each time diag inflates its layout. The picker listeners read these static fields
	 * when they fire, so they write into the current dialog's buttons even though showDialog
	 * reuses the picker dialog it created first.
	 */
	protected static Button smsdate = null;
	protected static Button smstime = null;
	/**
	 * Loading dialog created by sendsms or draft; the mhandler cases dismiss it, so one of those
	 * must have run before such a message arrives.
	 */
	Dialog dlg;

	/*
	 * 语音听取回调信息
	 */
	private BroadcastReceiver IflyServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ify_RESULT.equals(intent.getAction())) {
				// Integer.parseInt throws if the extra is missing or not numeric, so the service
				// must always send it.
				int code = Integer.parseInt(intent.getStringExtra("code"));
				String info = intent.getStringExtra("info");

				if (code < 0) {
					vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_6));
					addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + " </font>"));
					yuyinisdoing = 0;
					return;
				}

				if (code == 0) {// 收听完毕
					// A long result is cut to 11 characters: "138001380001" (12 characters)
					// becomes "13800138000". Only a leading 1 is accepted; setting addmobile fires
					// onTextChanged, which stores the number. Any other digit vibrates and shows
					// an error.
					if (info.length() > 10) {
						count10118 = 0;
						info = info.substring(0, 11);
						// Integer.parseInt throws on a non-digit first character.
						if (Integer.parseInt(info.substring(0, 1)) == 1) {
							addmobile.setText(info);
						} else {
							MediasUtils.vibrator();
							addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + " 错误，请重说</font>"));
						}
					} else if (info.length() > 0) {
						// Short fragments are appended to the current field. For example, "138" +
						// "0013" gives "1380013"; at 7 characters it is kept with the cursor at
						// the end. Once the joined text reaches 11, it is cut to 11 and set, which
						// triggers insertion.
						String old_mobile_str = addmobile.getText().toString();
						String new_mobile_str = old_mobile_str + info;

						int temp_len = new_mobile_str.length();

						if (temp_len < 11) {
							MediasUtils.vibrator();
							addmobile.setText(new_mobile_str);
							addmobile.setSelection(temp_len);
							// Runs after setText has already fired onTextChanged, so this red
							// prompt replaces the formatted preview that the watcher just wrote.
							addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + new_mobile_str
									+ " 错误，请继续</font>"));
						} else {
							new_mobile_str = new_mobile_str.substring(0, 11);
							addmobile.setText(new_mobile_str);
						}
					}
				} else if (code == 1) {
					int tempinfo = Integer.parseInt(info);
					// Level thresholds: below 8 gives voice_1, 8–11 voice_2, 12–14 voice_3, 15–18
					// voice_4, and 19 or more voice_5. For example, a level of 13 shows voice_3.
					if (tempinfo < 8) {
						vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_1));
					} else if (tempinfo < 12) {
						vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_2));
					} else if (tempinfo < 15) {
						vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_3));
					} else if (tempinfo < 19) {
						vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_4));
					} else {
						vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_5));
					}
				} else if (code == 2) {
					vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_6));
					yuyinisdoing = 0;
					count10118 = 0;
				} else if (code == 3) {
					vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_6));
					addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + " </font>"));
					yuyinisdoing = 0;
				} else if (code == 99) {
					vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_0));
				}
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * network callbacks route UI work through it. Message codes: 0 sent (info "99" marks a
	 * repeat), 1 server text, 2 login again, 10 draft saved, -1 close, -2 and -3 network failure
	 * and timeout.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.getData().getString("info").equals("99")) {// 重复提交
					UIHelper.ToastMessage(context, "短信提交成功,请勿重复提交");
					resulttext.setText("短信提交成功,请勿重复提交");
				} else {
					UIHelper.ToastMessage(context, "短信提交成功");
					resulttext.setText("短信提交成功");
				}
				// After a successful send the stored numbers are wiped and the now-empty list is
				// reloaded, so the next batch starts fresh.
				deleteall();
				findall();
				dlg.dismiss();
				break;
			case 1:
				String showinfo = msg.getData().getString("info");
				resulttext.setText(showinfo);
				UIHelper.ToastMessage(context, showinfo);
				dlg.dismiss();
				break;
			case 2:
				UIHelper.ToastMessage(context, "请重新登录!");
				// The login screen replaces this one; finish closes the form without dismissing
				// dlg.
				UIHelper.showActivity(context, LoginActivity.class);
				finish();
				break;
			case 10:
				UIHelper.ToastMessage(context, "保存草稿成功");
				resulttext.setText("保存草稿成功");
				deleteall();
				findall();
				dlg.dismiss();
				break;
			case -1:
				finish();
				dlg.dismiss();
				break;
			// The callbacks pass the HttpClientUtil status straight through sendEmptyMessage, so
			// only statuses equal to these case values reach a branch that dismisses dlg.
			case -2:// 网络断开或出现问题
				UIHelper.ToastMessage(context, R.string.net_failed);
				dlg.dismiss();
				break;
			case -3:// 网络超时
				UIHelper.ToastMessage(context, R.string.net_timeout);
				dlg.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data != null) {
				String tpl_id_str = data.getStringExtra("tpl_id");
				String tpl_content_str = data.getStringExtra("tpl_content");

				// Persisted so initview can restore the chosen template the next time the screen
				// opens.
				PreferenceUtils.setPrefString("sms_tpl_id", tpl_id_str);
				PreferenceUtils.setPrefString("sms_tpl_content", tpl_content_str);

				tpl_content.setText(tpl_content_str);
				tpl_id.setText(tpl_id_str);
			}
		} else if (requestCode == 11) {
			if (data != null) {
				String mobilesstr = data.getStringExtra("mobiles");
				// The whole string goes to insertbatchsms; the list is reloaded only when that
				// call reports success.
				if (!mobilesstr.equals("")) {
					Sqlitedata db = new Sqlitedata(context);
					db.open();
					boolean result = db.insertbatchsms(mobilesstr);
					if (result) {
						db.close();
						findall();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		// initview must come first because findall uses list, listview and the views it looks up.
		initview();
		initData();
		findall();
	}

	private void initview() {
		// Assigned before the utilities below receive it, and kept for the toasts and dialogs
		// built later.
		this.context = this;
		// 配置引用
		PreferenceUtils.getInstance(context);

		// Reset because these statics keep their values from any earlier instance of this screen.
		state = 0;
		selected = 0;

		// 加载媒体工具
		MediasUtils.getInstance(context);
		// Unregistered either by the headimg button or in onDestroy.
		registerReceiver();

		list = new ArrayList<Mobile>();
		headtext = (TextView) findViewById(R.id.headtext);
		headbutton = (ImageButton) findViewById(R.id.headbutton);
		headtext.setText("群发短信");
		headbutton.setVisibility(View.VISIBLE);

		floattx = (FloatableTextView) findViewById(R.id.floattx);
		floattx.init("本软件只能发送会员通知短信,若发送费会员通知类型的短信,会导致封号！", 1.5f, 100.0f);
		floattx.startFloating();

		listview = (ListView) findViewById(R.id.listview);
		addmobile = (AutoCompleteTextView) findViewById(R.id.addmobile);
		addmobilebig = (EditText) findViewById(R.id.addmobilebig);
		tpl_content = (EditText) findViewById(R.id.tpl_content);
		sumtext = (TextView) findViewById(R.id.sumtext);
		resulttext = (TextView) findViewById(R.id.resulttext);
		tpl_id = (TextView) findViewById(R.id.tpl_id);
		lentext = (TextView) findViewById(R.id.lentext);
		groupbt = (LinearLayout) findViewById(R.id.groupbt);
		repeat_cb = (CheckBox) findViewById(R.id.repeat_cb);
		vbt = (ImageButton) findViewById(R.id.vbt);
		all_btn = (Button) findViewById(R.id.all_btn);

		// An empty default leaves tpl_id blank, which makes checkresult and sendsms refuse to
		// continue until a template is picked.
		tpl_id.setText(PreferenceUtils.getPrefString("sms_tpl_id", ""));
		tpl_content.setText(PreferenceUtils.getPrefString("sms_tpl_content", ""));

		titlePopup = new TitlePopup(this, 500, ViewGroup.LayoutParams.WRAP_CONTENT);

		findViewById(R.id.headimg).setOnClickListener(this);
		vbt.setOnClickListener(this);
		tpl_content.setOnClickListener(this);
		all_btn.setOnClickListener(this);
		findViewById(R.id.headbutton).setOnClickListener(this);
		findViewById(R.id.tpl_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		findViewById(R.id.clock_btn).setOnClickListener(this);
		findViewById(R.id.draft_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		// One watcher serves both fields, so editing either one re-runs the number check and the
		// fee count.
		addmobile.addTextChangedListener(this);
		tpl_content.addTextChangedListener(this);
		listview.setOnItemLongClickListener(this);
		titlePopup.setItemOnClickListener(this);
	}

	private void initData() {
		titlePopup.addAction(new ActionItem(this, "粘贴号码导入", R.drawable.icon_sms));
		titlePopup.addAction(new ActionItem(this, "从通讯录导入", R.drawable.icon_phone));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.vbt:
			// A press while listening only restores the icon and clears the flag. Otherwise
			// addmobile is emptied first, so the fragments that the receiver appends start from
			// nothing.
			if (yuyinisdoing == 1) {
				vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yuyin));
				yuyinisdoing = 0;
			} else {
				addmobile.setText("");
				IflysmsService.startIfy(this);
			}
			break;
		case R.id.all_btn:
			if (selected == 0) {
				mAdapter.selectALL();
				all_btn.setText("全不选");
				selected = 1;
			} else {
				mAdapter.cancelALL();
				all_btn.setText("全选");
				selected = 0;
			}
			break;
		case R.id.delete_btn:
			// Joins the ids of checked rows with commas; for example, checked ids 4 and 9 give
			// "4,9". With nothing checked, the bulk bar stays open and no rows are removed.
			String t_id = "";
			List<Mobile> ls = mAdapter.getList();
			for (int i = 0; i < ls.size(); i++) {
				if (ls.get(i).getState()) {
					if (t_id == "") {
						t_id = String.valueOf(ls.get(i).getId());
					} else {
						t_id = t_id + "," + String.valueOf(ls.get(i).getId());
					}
				}
			}
			if (t_id != "") {
				deleteid(t_id);
				groupbt.setVisibility(View.GONE);
				addmobilebig.setVisibility(View.VISIBLE);
				SmsActivity.state = 0;
				findall();
			}
			break;
		case R.id.cancel_btn:
			groupbt.setVisibility(View.GONE);
			addmobilebig.setVisibility(View.VISIBLE);
			SmsActivity.state = 0;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tpl_content:
		case R.id.tpl_btn:
			// Request code 1 is what onActivityResult matches to read tpl_id and tpl_content back.
			Intent intent = new Intent();
			intent.putExtra("select_sms_tpl", true);
			intent.setClass(context, SmstplActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.draft_btn:
			// An empty result means validation failed and a toast was already shown. The diag
			// flags choose the mode: clock is (true, false), draft (false, true) and send (false,
			// false).
			String resd = checkresult();
			if (resd != "") {
				diag(resd, false, true);
			}
			break;
		case R.id.clock_btn:
			String resc = checkresult();
			if (resc != "") {
				diag(resc, true, false);
			}
			break;
		case R.id.send_btn:
			String ress = checkresult();
			if (ress != "") {
				diag(ress, false, false);
			}
			break;
		case R.id.headimg:
			// Unregistering here means onDestroy unregisters a second time; its try/catch absorbs
			// the IllegalArgumentException that Android throws for a receiver that is no longer
			// registered.
			unregisterReceiver(IflyServiceReceiver);
			this.finish();
			break;
		case R.id.headbutton:
			titlePopup.show(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database each time the screen returns to the foreground, so rows
		// written while another screen was on top appear.
		findall();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(IflyServiceReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are read whatever fired. Under 11 characters only a formatted preview is
		// shown. At 11 or more the first 11 are taken: "23912345678" starts above 1 and is
		// rejected in red, while a leading 0 or 1 goes to insertdata.
		String tmobile = addmobile.getText().toString();
		String tpl_contentstr = tpl_content.getText().toString();
		int tlen = tmobile.length();
		int smslen = tpl_contentstr.length();
		if (tlen < 11) {
			addmobilebig.setText(StringUtils.formatmobile(tmobile));
		} else {
			String newmobile = tmobile.substring(0, 11);
			addmobilebig.setText(StringUtils.formatmobile(newmobile));
			// The red text color set here is not reset in this method.
			if (Integer.parseInt(tmobile.substring(0, 1)) > 1) {
				addmobilebig.setText("号码格式不正确请修改");
				addmobilebig.setTextColor(getResources().getColor(R.color.red));
				return;
			} else {
				insertdata(newmobile);
			}
		}
		// The fee line is left unchanged when the content is empty, or after an early return for a
		// bad number.
		if (smslen > 0) {
			lentext.setText("此短信内容按 " + StringUtils.smslen(smslen) + " 条计费");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	// 广播接收
	private void registerReceiver() {
		// Called from initview; it uses the Context.registerReceiver overload with this filter.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ify_RESULT);
		registerReceiver(IflyServiceReceiver, filter);
	}

	public Boolean insertdata(String mobile) {
		// A returned row id above 0 means the insert succeeded; otherwise nothing in the UI
		// changes. The method returns true in every case.
		String s = mobile.trim();
		Sqlitedata db = new Sqlitedata(this);
		db.open();
		long id = db.insertsms(s);
		db.close();
		if (id > 0) {
			// 播放录入提示音
			MediasUtils.suc_mp3();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(id));
			map.put("mobile", s);

			Mobile sl;
			try {
				sl = mobileparse(map);
				// Prepended without a database reload, so the newest number appears at the top
				// until findall reorders rows by its query.
				list.add(0, sl);
				mAdapter.notifyDataSetChanged();
				// Clearing addmobile re-enters onTextChanged with empty text and resets the
				// preview, so the formatted number has to be set after this line to stay visible.
				addmobile.setText("");
				addmobilebig.setText(StringUtils.formatmobile(s));
				sumtext();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Takes the comma-separated id string built by the delete button.
	 */
	public void deleteid(String id) {
		Sqlitedata dbUtil = new Sqlitedata(this);
		dbUtil.open();
		dbUtil.del_sms_ids(id);
		dbUtil.close();
	}

	public void deleteall() {
		Sqlitedata dbUtil = new Sqlitedata(this);
		dbUtil.open();
		dbUtil.del_sms_all();
		dbUtil.close();
	}

	public void findall() {
		// Column 0 holds the id and column 1 the number. Every row is rebuilt through mobileparse
		// with its check cleared, so a reload drops any selection.
		List<Mobile> data = new ArrayList<Mobile>();
		Sqlitedata db = new Sqlitedata(this);
		db.open();
		Cursor cursor = db.find_sms();
		int totalrs = cursor.getCount();
		if (totalrs > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < (totalrs); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("mobile", cursor.getString(1));
				Mobile sl;
				try {
					sl = mobileparse(map);
					data.add(sl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
		}
		// list is refilled in place, because insertdata and the send code keep using this same
		// list object.
		list.clear();
		list.addAll(data);
		// A new adapter is created on every reload, which is why mAdapter is replaced rather than
		// notified.
		mAdapter = new MobileAdapter(this, list);
		listview.setAdapter(mAdapter);
		sumtext();
		cursor.close();
		db.close();
	}

	private Mobile mobileparse(HashMap<String, String> map) throws JSONException {
		// Integer.parseInt throws NumberFormatException, not the declared JSONException, on a
		// non-numeric id. The number is kept in the form returned by StringUtils.format_mobile,
		// and the send paths strip "-" from it.
		Mobile sl = new Mobile();

		sl.setId(Integer.parseInt(map.get("id")));
		sl.setMobile(StringUtils.format_mobile(map.get("mobile")));
		sl.setState(false);

		return sl;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		groupbt.setVisibility(View.VISIBLE);
		addmobilebig.setVisibility(View.GONE);
		state = 1;
		selected = 0;
		mAdapter.cancelALL();
		return false;
	}

	/**
	 * Counts the adapter's rows, so it reflects list only after the adapter was told of changes.
	 */
	public static void sumtext() {
		sumtext.setText("共有" + mAdapter.getCount() + "个号码");
	}

	/**
	 * Returns the text for the confirmation dialog, or "" after a failed check. With dedupe on,
	 * rows with equal formatted numbers count once: three rows, two of them equal, report 2.
	 */
	private String checkresult() {
		String str = "";
		String tpl_idstr = tpl_id.getText().toString();
		if (tpl_content.getText().toString().equals("")) {
			UIHelper.ToastMessage(context, "发送短信内容不能为空！");
			tpl_content.requestFocus();
		} else if (tpl_idstr.equals("")) {
			UIHelper.ToastMessage(context, "请选择短信模板!");
			tpl_content.requestFocus();
		} else if (repeat_cb.isChecked()) {
			int listcount = list.size();
			ArrayList<String> arrayList = new ArrayList<String>();
			for (int i = 0; i < listcount; i++) {
				String tmobile = list.get(i).getMobile().toString();
				if (!arrayList.contains(tmobile)) {
					arrayList.add(tmobile);
				}
			}
			str = "去重后共有 " + arrayList.size() + " 个号码需要发送";
		} else {
			int listcount = mAdapter.getCount();
			str = "共有 " + listcount + " 个号码需要发送";
		}
		return str;
	}

	/**
	 * isclock shows the date and time row; is_draft chooses draft over an immediate send when
	 * isclock is false.
	 */
	public void diag(String tempreturn, final Boolean isclock, final Boolean is_draft) {
		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.diagnotice, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setIcon(null);
		dialog.setTitle(null);
		dialog.setView(view, 0, 0, 0, 0);

		TextView diagnotice = (TextView) view.findViewById(R.id.diagnotice);
		Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		LinearLayout layout_clock = (LinearLayout) view.findViewById(R.id.layout_clock);

		if (isclock) {
			layout_clock.setVisibility(View.VISIBLE);
		} else {
			layout_clock.setVisibility(View.GONE);
		}

		smsdate = (Button) view.findViewById(R.id.smsdate);
		smstime = (Button) view.findViewById(R.id.smstime);

		smsdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);// 显示日期对话框
			}
		});

		smstime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG);// 显示时间对话框
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isclock) {
					// Each label must have been replaced by its picker callback. For example, hour
					// 9 and minute 5 give "9:5:00", with no zero padding.
					if (smsdate.getText().toString().contains("选择")) {
						UIHelper.ToastMessage(context, "请选择日期");
						return;
					} else if (smstime.getText().toString().contains("选择")) {
						UIHelper.ToastMessage(context, "请选择时间");
						return;
					} else {
						String clock_time = smsdate.getText().toString() + " " + smstime.getText().toString();
						sendsms(clock_time);
					}
				} else if (is_draft) {
					draft();
				} else {
					sendsms("");
				}
				// Reached after any submit path, but not after the early returns for a missing
				// date or time, which leave the dialog open.
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		diagnotice.setText(tempreturn);
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// DatePicker months are zero-based, hence month + 1.
					smsdate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("请选择发送日期,最多3天");
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			// The false flag only selects 12-hour display; the listener still receives hourOfDay
			// from 0 to 23.
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					smstime.setText(hourOfDay + ":" + minute + ":00");
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			dialog.setTitle("请选择发送时间");
			break;
		default:
			break;
		}
		return dialog;
	}

	private void sendsms(final String clock_time) {
		// Repeats the content and template checks because this runs later, from the dialog, after
		// the fields could have changed.
		String tpl_idstr = tpl_id.getText().toString();
		if (tpl_content.getText().toString().equals("")) {
			UIHelper.ToastMessage(context, "发送短信内容不能为空！");
			tpl_content.requestFocus();
		} else if (tpl_idstr.equals("")) {
			UIHelper.ToastMessage(context, "请选择短信模板!");
			tpl_content.requestFocus();
		} else {
			String mobilesstr = "";
			int listcount = list.size();
			if (listcount == 0) {
				UIHelper.ToastMessage(context, "没有需要发送的手机号码");
			} else {
				if (repeat_cb.isChecked()) {
					ArrayList<String> arrayList = new ArrayList<String>();
					for (int i = 0; i < listcount; i++) {
						String tmobile = list.get(i).getMobile().toString();
						if (!arrayList.contains(tmobile)) {
							arrayList.add(tmobile);
						}
					}
					// ArrayList.toString yields "[a, b]". After stripping brackets and dashes and
					// turning commas into ';', the result is "a; b", keeping the space after each
					// separator.
					mobilesstr = arrayList.toString().replace("[", "").replace("]", "").replace("-", "")
							.replace(",", ";");
				} else {
					for (int i = 0; i < listcount; i++) {
						String tmobile = list.get(i).getMobile().toString();
						if (mobilesstr == "") {
							mobilesstr = tmobile.replace("-", "");
						} else {
							mobilesstr = mobilesstr + ";" + tmobile.replace("-", "");
						}
					}
				}
				String usernamet = PreferenceUtils.getPrefString("username", "");
				String ttoken = PreferenceUtils.getPrefString("token", "");
				usernamet = StringUtils.str_trim_utf8(usernamet);

				// Shown before the request and dismissed only through mhandler or the
				// negative-code runnable.
				dlg = Api.createLoadingDialog(context, "正在提交，请稍后");
				dlg.show();

				Api.getInstance().sms(usernamet, ttoken, mobilesstr, tpl_idstr, clock_time, "",
						new HttpClientUtil.NetClientCallback() {
							public void execute(int status, String response, List<Cookie> cookies) {
								if (status == HttpClientUtil.NET_SUCCESS) {
									JSONObject obj = JSON.parseObject(response);
									final int return_code = Integer.parseInt(obj.getString("return_code"));
									final String return_info = obj.getString("return_info");
									if (return_code < 0) {
										mhandler.post(new Runnable() {
											@Override
											public void run() {
												dlg.dismiss();
												System.out.println(return_info);
												// True only for codes below -9998 (for example
												// -9999), which are reported as success with the
												// "99" repeat marker. Other negative codes just
												// toast return_info.
												if (return_code + 9998 < 0) {
													Message msg = new Message();
													msg.what = 0;
													Bundle bundle = new Bundle();
													msg.setData(bundle);
													bundle.putString("info", "99");
													mhandler.sendMessage(msg);
												} else {
													UIHelper.ToastMessage(context, return_info);
												}
											}
										});
									} else {
										Message msg = new Message();
										if (return_code == 0) {
											msg.what = 0;
											Bundle bundle = new Bundle();
											msg.setData(bundle);
											bundle.putString("info", "");
											mhandler.sendMessage(msg);
										} else if (return_code == 1) {
											msg.what = 1;
											Bundle bundle = new Bundle();
											bundle.putString("info", return_info);
											msg.setData(bundle);
											mhandler.sendMessage(msg);
										} else if (return_code == 2) {
											msg.what = 2;
											mhandler.sendMessage(msg);
										} else {
											// Codes other than 0, 1 and 2 post the HTTP status
											// itself, which here is NET_SUCCESS.
											mhandler.sendEmptyMessage(status);
										}
									}
								} else {
									mhandler.sendEmptyMessage(status);
								}
							}
						});
			}
		}
	}

	private void draft() {
		// Does not re-check content or template; it relies on checkresult having passed before the
		// dialog opened. Unlike sendsms, it also sends the template text.
		String tpl_idstr = tpl_id.getText().toString();
		String tpl_contentstr = tpl_content.getText().toString();

		String mobilesstr = "";
		int listcount = list.size();
		if (listcount == 0) {
			UIHelper.ToastMessage(context, "没有需要发送的手机号码");
		} else {
			if (repeat_cb.isChecked()) {
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < listcount; i++) {
					String tmobile = list.get(i).getMobile().toString();
					if (!arrayList.contains(tmobile)) {
						arrayList.add(tmobile);
					}
				}
				mobilesstr = arrayList.toString().replace("[", "").replace("]", "").replace("-", "").replace(",", ";");
			} else {
				for (int i = 0; i < listcount; i++) {
					String tmobile = list.get(i).getMobile().toString();
					if (mobilesstr == "") {
						mobilesstr = tmobile.replace("-", "");
					} else {
						mobilesstr = mobilesstr + ";" + tmobile.replace("-", "");
					}
				}
			}
			String usernamet = PreferenceUtils.getPrefString("username", "");
			String ttoken = PreferenceUtils.getPrefString("token", "");
			usernamet = StringUtils.str_trim_utf8(usernamet);

			dlg = Api.createLoadingDialog(context, "正在提交，请稍后");
			dlg.show();

			Api.getInstance().draft(usernamet, ttoken, mobilesstr, tpl_idstr, tpl_contentstr,
					new HttpClientUtil.NetClientCallback() {
						public void execute(int status, String response, List<Cookie> cookies) {
							if (status == HttpClientUtil.NET_SUCCESS) {
								JSONObject obj = JSON.parseObject(response);
								final int return_code = Integer.parseInt(obj.getString("return_code"));
								final String return_info = obj.getString("return_info");
								if (return_code < 0) {
									mhandler.post(new Runnable() {
										@Override
										public void run() {
											dlg.dismiss();
											UIHelper.ToastMessage(context, return_info);
										}
									});
								} else {
									Message msg = new Message();
									// Draft success uses message 10, so mhandler shows the
									// draft-saved text but clears the list just as for a send.
									if (return_code == 0) {
										msg.what = 10;
										mhandler.sendMessage(msg);
									} else if (return_code == 2) {
										msg.what = 2;
										mhandler.sendMessage(msg);
									} else {
										mhandler.sendEmptyMessage(status);
									}
								}
							} else {
								mhandler.sendEmptyMessage(status);
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		// Positions follow the order of addAction calls in initData. Position 0 expects no result
		// and relies on onResume reloading; position 1 returns through request code 11.
		switch (position) {
		case 0:
			UIHelper.showActivity(context, AddMobileActivity.class);
			break;
		case 1:
			Intent intent = new Intent();
			intent.setClass(context, AddPhoneActivity.class);
			startActivityForResult(intent, 11);
			break;
		default:
			break;
		}
	}

	/**
	 * Static counterpart of the receiver's code 0 branch. Here a short result, such as "1380", is
	 * reported as an error instead of being appended to the field.
	 */
	public static void result(String info) {
		if (info.length() > 10) {
			count10118 = 0;
			String s = info.substring(0, 11);
			if (Integer.parseInt(s.substring(0, 1)) == 1) {
				addmobile.setText(s);
			} else {
				MediasUtils.vibrator();
				addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + s + "号码错误，请重说</font>"));
			}
		} else if (info.length() > 0) {
			MediasUtils.vibrator();
			addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + "号码错误，请重说</font>"));
		}
	}
}
