/*
 * Shows a list of earlier call targets passed in by intent, lets the user filter them by status
 * and tick rows, and resubmits a call with a chosen voice or text template, either now or at a
 * picked time. onCreate builds the views, restores the last template, then copies the intent's
 * list into list, which backs ResendAdapter; the spinner refills list from sourcelist. The chosen
 * template lives in tpl_id's text and in the voice_tpl_id and voice_tpl_type preferences, which
 * checkresult and sendvoice both read. Submitting goes from the buttons through checkresult and
 * diag to sendvoice, whose network callback reports back through mhandler.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.ResendAdapter;
import com.dorritia.www.yuntongzhi.adapter.SoundTempletAdapter;
import com.dorritia.www.yuntongzhi.bean.ListItemSound;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.bean.Sound;
import com.dorritia.www.yuntongzhi.bean.Txt;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

public class ResendVoiceActivity extends Activity implements OnClickListener,
		TextWatcher, OnItemSelectedListener {

	/**
	 * Spinner labels; onItemSelected turns the selected label into a status number through
	 * StringUtils.getvoicestatus.
	 */
	private static String[] status = { "全部状态", "成功", "失败", "未返回" };
	private String spinnergridstr = "全部状态";
	private Spinner spinner = null;
	private ArrayAdapter<String> adapter;

	private static TextView headtext;

	private static TextView sumtext;
	private static TextView resulttext;
	private static TextView tpl_id;
	private static TextView lentext;  // 群呼内容
	private CheckBox all_cb;  //复选框
	private static TextView soundEmpty;
	private View soundTemplet;
	private SoundTempletAdapter.SoundHolder soundHolder;
	private ListItemSound sound;
	/**
	 * Set only when a voice template is picked in onActivityResult; a value above 0 means the
	 * holder may be playing and must be stopped before the picker opens.
	 */
	private int soundId = 0;

	/**
	 * Request code that onActivityResult matches for the template picker.
	 */
	private final int CHOICE_TEMPLET = 12;

	// 群呼列表
	private ListView listview;
	private List<Resend> list;
	/**
	 * Full list from the intent; list holds the filtered rows, so filtering never loses entries.
	 */
	private List<Resend> sourcelist;
	/**
	 * Static so the static sumtext() can read it; it is assigned in onCreate, so sumtext must not
	 * run before that.
	 */
	private static ResendAdapter mAdapter;
	private Context context = null;

	Dialog dlg;

	// 日期对话框
	private static final int DATE_DIALOG = 0;
	// 时间对话框
	private static final int TIME_DIALOG = 1;

	/**
	 * Static and reassigned on each diag call, so the date and time pickers write into the buttons
	 * of the most recently opened dialog.
	 */
	protected static Button smsdate = null;
	protected static Button smstime = null;
    private EditText tpl_content;

	/**
	 * The message codes are 0 for a submitted call, 1 for a server message in "info", and 2 for an
	 * invalid login. -1, -2 and -3 are callback statuses forwarded unchanged. Every branch
	 * dismisses dlg, so dlg must be created before any of these messages arrive.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 群呼提交成功
				String showinfo = msg.getData().getString("info");
				// Only the branch for codes below -9998 in sendvoice puts "99" here; a plain
				// success message has no bundle, so getString returns null and the normal text is
				// shown.
				if ("99".equals(showinfo)) {
					UIHelper.ToastMessage(context,"群呼提交成功,请勿重复提交");
					resulttext.setText("群呼提交成功,请勿重复提交");
				} else {
					UIHelper.ToastMessage(context,"群呼提交成功");
					resulttext.setText("群呼提交成功");
				}
				mAdapter.notifyDataSetChanged();
				dlg.dismiss();
				break;

			case 1: // 返回验证错误等
				String showinfo1 = msg.getData().getString("info");
				resulttext.setText(showinfo1);
				UIHelper.ToastMessage(context,showinfo1);
				dlg.dismiss();
				break;

			case 2: // 用户验证有问题
				dlg.dismiss();
				UIHelper.ToastMessage(context,"请重新登录!");
				// User validation failed, so the user is sent to LoginActivity and this screen
				// closes.
				UIHelper.showActivity(context, LoginActivity.class);
				finish();
				break;

			case -1:
				finish();
				dlg.dismiss();
				break;

			case -2:
				UIHelper.ToastMessage(context,R.string.net_failed);
				dlg.dismiss();
				break;

			case -3:
				UIHelper.ToastMessage(context,R.string.net_timeout);
				dlg.dismiss();
				break;
			}
		}
	};

	// 监听意图数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed pick that carries an id counts; a missing id (-1) leaves the current
		// template untouched.
		if (requestCode == CHOICE_TEMPLET && resultCode == Activity.RESULT_OK) {
			int id = data.getIntExtra("data", -1);
			if (id == -1) {
				return;
			}

			// 获取选择模板的类型名称 文字或语音
			int stype = data.getIntExtra("stype", -1);
			// A voice pick records the template as last used, then looks it up in the local media
			// list to fill the player; voice_tpl_type 2 marks the send as voice.
			if (stype == Sound.STYPE_SOUND) { // 选择语音模板类型
				MediaUtils.saveUsedTemplet(this, id, Sound.STYPE_SOUND);
				List<Sound> soundListTmp = MediaUtils.readLocalMedias(this);
				if (soundListTmp.size() > 0) {
					for (Sound sound2 : soundListTmp) {
						if (sound2.getId() == id) {
							sound = Sound.convertToListItem(sound2);
							soundId = sound2.getId();
							tpl_id.setText(String.valueOf(sound2.getId())); // 设置模板id号
							PreferenceUtils.setPrefString("voice_tpl_id", String.valueOf(sound2.getId()));
							PreferenceUtils.setPrefString("voice_tpl_type", "2");
							break;
						}
					}
				}

				// The player shows whatever sound holds after the search; the no-template text
				// appears only while sound is still null.
				if (sound != null) {
					soundHolder.setSound(sound);
					soundHolder.hideEditPannel();
					soundEmpty.setVisibility(View.GONE);
					soundTemplet.setVisibility(View.VISIBLE);
				} else {
					soundEmpty.setText(R.string._no_templet);
					soundEmpty.setVisibility(View.VISIBLE);
					soundTemplet.setVisibility(View.GONE);
				}

			} else if (stype == Sound.STYPE_TXT) { //  选择文字模板类型
				// A text pick records type 1 and shows the text itself in soundEmpty instead of
				// the player.
				MediaUtils.saveUsedTemplet(this, id, Sound.STYPE_TXT);
				List<Txt> txtListTmp = MediaUtils.readLocalTxts(this);

				Txt txtData = null;
				if (txtListTmp.size() > 0) {
					for (Txt txt : txtListTmp) {
						if (txt.getId() == id) {
							txtData = txt;
							soundEmpty.setText(txt.getContent()); // 设置语音模板内容
							soundEmpty.setTextColor(this.getResources().getColor(R.color.textcolor3));
							tpl_id.setText(String.valueOf(txt.getId())); // 设置模板id号
							PreferenceUtils.setPrefString("voice_tpl_id",String.valueOf(txt.getId()));
							PreferenceUtils.setPrefString("voice_tpl_type","1");
							soundTemplet.setVisibility(View.GONE);
							break;
						}
					}
				}

				soundTemplet.setVisibility(View.GONE);
				soundEmpty.setVisibility(View.VISIBLE);

				// No local text matched the id, so the panel falls back to the no-template
				// message.
				if (txtData == null) {
					soundEmpty.setText(R.string._no_templet);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resendvoice);
		initview();
		initData();
		// The caller must put a serializable List<Resend> under resendlist; it is kept as
		// sourcelist and copied into list so the spinner filter can rebuild from it.
		sourcelist = (List<Resend>) this.getIntent().getSerializableExtra("resendlist");
		list.addAll(this.sourcelist);
		// The adapter wraps list itself, so later clear/addAll calls on list followed by
		// notifyDataSetChanged refresh the rows.
		mAdapter = new ResendAdapter(context, list);
		listview.setAdapter(mAdapter);
		// Needs mAdapter, so it stays after the adapter is created.
		ResendVoiceActivity.sumtext();
	}

	private void initview() {
		context = this;
		// Runs before the getPrefString call at the end of this method.
		PreferenceUtils.getInstance(context);
		list = new ArrayList<Resend>();

		headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("群呼通知");
		listview = (ListView) findViewById(R.id.listview);
		sumtext = (TextView) findViewById(R.id.sumtext);
		resulttext = (TextView) findViewById(R.id.resulttext);
		tpl_id = (TextView) findViewById(R.id.tpl_id);
		lentext = (TextView) findViewById(R.id.lentext);
		all_cb = (CheckBox) findViewById(R.id.all_cb);
		
		spinner = (Spinner) findViewById(R.id.spinnergrid);

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, status);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
		spinner.setOnItemSelectedListener(this);
		// Restores the last chosen template id so a resend can go out without picking again.
		tpl_id.setText(PreferenceUtils.getPrefString("voice_tpl_id",""));
		
		// 绑定事件
		findViewById(R.id.headimg).setOnClickListener(this);
		all_cb.setOnClickListener(this);
		findViewById(R.id.tpl_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		findViewById(R.id.clock_btn).setOnClickListener(this);
	}
	
	private void initData() {
		soundEmpty = (TextView) findViewById(R.id.soundEmpty);
		soundTemplet = findViewById(R.id.listitem_sound);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// soundId is set only by a voice pick in onActivityResult, so playback is stopped
				// only in that case.
				if(soundHolder!=null&&soundId>0){
					soundHolder.stopPlaying();
				}
				startActivityForResult(new Intent(context,VoicetplActivity.class), CHOICE_TEMPLET);
			}
		};

		soundEmpty.setOnClickListener(listener);
		soundTemplet.setOnClickListener(listener);
		soundHolder = new SoundTempletAdapter.SoundHolder(soundTemplet);

		// Restores the last used template: a Sound fills the player, a Txt shows its content as
		// text, and anything else shows the no-template message.
		Object obj = MediaUtils.getUsedTemplet(this);

		if (obj != null && obj instanceof Sound) {
			final Sound tmp = (Sound) obj;
			sound = Sound.convertToListItem(tmp);
			soundHolder.setSound(sound);
			soundHolder.hideEditPannel();
			soundEmpty.setVisibility(View.GONE);
			soundTemplet.setVisibility(View.VISIBLE);
		} else {
			soundEmpty.setVisibility(View.VISIBLE);
			soundTemplet.setVisibility(View.GONE);
			if (obj != null && obj instanceof Txt) {
				final Txt tmp = (Txt) obj;
				soundEmpty.setText(tmp.getContent());
				soundEmpty.setTextColor(this.getResources().getColor(R.color.textcolor3));
			} else {
				soundEmpty.setText(R.string._no_templet);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.headimg: // header
			finish();
			break;

		case R.id.tpl_btn: // 模板选择
		case R.id.soundEmpty:
			Intent intent = new Intent();
			intent.putExtra("select_voice_tpl", true);
            intent.setClass(context, VoicetplActivity.class);
			if(soundHolder!=null&&soundId>0){
				soundHolder.stopPlaying();
			}
			startActivityForResult(intent, CHOICE_TEMPLET);
			break;

		case R.id.clock_btn: // 定时发送
			String resc = checkresult();
			// checkresult returns an empty string after showing its own toast when validation
			// fails, so the dialog opens only with a count message.
			if(resc!="")
				diag(resc,true);
			break;

		case R.id.send_btn: // 立即发送
			String ress=checkresult();
			if(ress!="")
				diag(ress,false);
			break;
			
		case R.id.all_cb: //  勾选列表
			// The label shows the next action: after selecting all it offers 全不选.
			if(all_cb.isChecked()){
				mAdapter.selectALL();
				all_cb.setText("全不选");
			}else{
				mAdapter.cancelALL();
				all_cb.setText("全选");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 文本改变 监听
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 更新计费条数提示
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the characters of tpl_content and shows the billed count from StringUtils.smslen;
        // with empty content the previous hint stays as it is.
        String tpl_contentstr = tpl_content.getText().toString();
        int smslen = tpl_contentstr.length();
        if (smslen > 0) {
            ResendVoiceActivity.lentext.setText("此群呼内容按 "+StringUtils.smslen(smslen)+" 条计费");
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	public static void sumtext() {
		// Reports the adapter count, that is, the rows left after the current status filter.
		ResendVoiceActivity.sumtext.setText("共有" + mAdapter.getCount() + "个号码");
	}

	private String checkresult() {
		// Stays empty when the template id is missing or the stored type is neither 1 nor 2; each
		// of those cases shows a toast instead.
		String returninfo = "";
		String tpl_idstr = tpl_id.getText().toString();
		if (tpl_idstr.equals("")) {
			UIHelper.ToastMessage(context, "请选择语音模板!");
			soundEmpty.requestFocus();
		} else {
			String voice_typestr = PreferenceUtils.getPrefString("voice_tpl_type", "");
			if (!voice_typestr.equals("1") && !voice_typestr.equals("2")) {
				UIHelper.ToastMessage(context, "请重新选择模板");
			} else {
				// Counts rows whose getState is true; for example, 3 ticked out of 5 gives "共选择 3
				// 个号码需要发送".
				int totalnum = 0;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getState()) {
						totalnum = totalnum + 1;
					}
				}
				returninfo = "共选择 " + totalnum + " 个号码需要发送";
			}
		}
		return returninfo;
	}
	
	public void diag(String tempreturn,Boolean isclock) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.diagnotice, null);
		// 创建对话框,并且设置title
		final AlertDialog builder = new AlertDialog.Builder(context).create(); 
		builder.setIcon(null);
		builder.setTitle(null);
		// 设置对话框要显示的view
		builder.setView(view, 0, 0, 0, 0);
		TextView  diagnotice = (TextView) view.findViewById(R.id.diagnotice);
		Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		LinearLayout  layout_clock= (LinearLayout) view.findViewById(R.id.layout_clock);
		// The date and time buttons appear only for a scheduled send.
		if(isclock){
			layout_clock.setVisibility(View.VISIBLE);
		}else{			
			layout_clock.setVisibility(View.GONE);
		}
		
		smsdate=(Button) view.findViewById(R.id.smsdate);
		smstime=(Button) view.findViewById(R.id.smstime);
		smsdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});
		smstime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG);
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isclock){
					// Any label still containing 选择 counts as not picked, because the pickers
					// replace it with digits; the dialog stays open on these early returns.
					if(smsdate.getText().toString().contains("选择")){
						UIHelper.ToastMessage(context,"请选择日期"); 
						return;
					}
					if(smstime.getText().toString().contains("选择")){
						UIHelper.ToastMessage(context,"请选择时间"); 
						return;
					}
                    // Joins the date and time texts with one space, for example "Y-M-D" and
                    // "9:5:00" give "Y-M-D 9:5:00"; an immediate send passes an empty string
                    // instead.
                    String clock_time = smsdate.getText().toString()+" "+smstime.getText().toString();
					sendvoice(clock_time);
				}else{
					sendvoice("");
				}
				// Dismissed after sendvoice returns, even when sendvoice only showed a validation
				// toast.
				builder.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
		diagnotice.setText(tempreturn);
		builder.show();
	}
	
	// 日期时间编辑框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time an id is shown and reuses that dialog
		// afterwards, so the picker's starting value is the time of that first call.
		Dialog dialog = null;
		Calendar c = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year,
						int month, int dayOfMonth) {
					// DatePicker months start at 0, so January becomes 1; nothing is zero-padded,
					// so month 2 and day 5 give "-3-5".
					smsdate.setText(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("请选择发送日期,最多3天");
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view,
								int hourOfDay, int minute) {
							// Hour and minute are not padded, so 9 and 5 give "9:5:00"; the final
							// false selects a 12-hour picker.
							smstime.setText(hourOfDay + ":" + minute+ ":00");
						}
					}, c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE), false);
			dialog.setTitle("请选择发送时间");
			break;
		}
		return dialog;
	}
	
	// 发送语音模板
	private void sendvoice(String clock_time){
		// 获取模板的id
		String tpl_idstr = tpl_id.getText().toString();
		String mobilesstr = "";
		if (tpl_idstr.equals("")) {
			UIHelper.ToastMessage(context, "请选择语音模板!");
			soundEmpty.requestFocus();
		} else {
			int listcount = list.size();
			if (listcount == 0) {
				UIHelper.ToastMessage(context, "没有需要发送的手机号码");
			} else {
				// 获取语音模板的类型 1为文字模板，2为语音模板
				String voice_typestr = PreferenceUtils.getPrefString("voice_tpl_type", "");
				if (!voice_typestr.equals("1") && !voice_typestr.equals("2")) {
					UIHelper.ToastMessage(context, "请重新选择模板");
				} else {

					// Builds a semicolon-separated list of the ticked numbers with dashes removed;
					// for example, ticked "12-34" and "56" give "1234;56".
					for (int i = 0; i < listcount; i++) {
						String tmobile = list.get(i).getMobile().toString();
						if (list.get(i).getState()) {
							if (mobilesstr == "") {
								mobilesstr = tmobile.replace("-", "");
							} else {
								mobilesstr = mobilesstr + ";" + tmobile.replace("-", "");
							}
						}
					}
					// Rows exist but none is ticked, so nothing is sent.
					if (mobilesstr.equals("")) {
						UIHelper.ToastMessage(context, "没有需要发送的手机号码");
						return;
					}

					// 获取用户user和token
					String usernamet = PreferenceUtils.getPrefString("username", "");
					String ttoken = PreferenceUtils.getPrefString("token", "");
					
					usernamet=StringUtils.str_trim_utf8(usernamet);
					
					// Created right before the request, because every mhandler branch dismisses
					// it.
					dlg = Api.createLoadingDialog(context, "正在提交，请稍后");
					dlg.show();

					// The callback reports only through mhandler, so its UI work runs on the
					// handler's thread rather than on the callback's thread.
					Api.getInstance().voice(usernamet, ttoken,mobilesstr,
							tpl_idstr,voice_typestr,clock_time,"","", new HttpClientUtil.NetClientCallback() {
								@Override
								public void execute(int status, String response,List<Cookie> cookies) {
	
									if (status == HttpClientUtil.NET_SUCCESS) {
										int return_code;
										String return_info;
										// A body that cannot be parsed, or a return_code that is
										// not numeric, is reported as message -2, the same as a
										// network failure.
										try {
											JSONObject obj = JSON.parseObject(response);
											return_code = Integer.parseInt(obj.getString("return_code"));
											return_info = obj.getString("return_info");
										} catch (Exception e) {
											Message msg = new Message();
											msg.what = -2; // 网络失败
											mhandler.sendMessage(msg); 
											return;
										}
	
										// Codes below -9998 count as an already submitted call:
										// -9999 gives -1 and takes the "99" path, while -5 gives
										// 9993 and only toasts return_info.
										if (return_code < 0) {
											mhandler.post(new Runnable() {
												@Override
												public void run() {
													dlg.dismiss();
													System.out.println(return_info);
													if (return_code + 9998 < 0) {
														Message msg = new Message();
														msg.what = 0;
														Bundle bundle = new Bundle();
														msg.setData(bundle);
														bundle.putString("info","99");
														mhandler.sendMessage(msg); //群呼提交成功
													} else {
														UIHelper.ToastMessage(context, return_info);
													}
												}
											});
											return;
										}

										Message msg = new Message(); // 成功
										// Codes 0, 1 and 2 map to the handler codes of the same
										// value; a larger code falls through to the line at the
										// end.
										if (return_code == 0) {
											msg.what = 0;
											mhandler.sendMessage(msg); // 群呼提交成功
											return;
										} else if (return_code == 1) {
											msg.what = 1;
											Bundle bundle = new Bundle();
											bundle.putString("info", return_info);
											msg.setData(bundle);
											mhandler.sendMessage(msg); // 返回验证错误等情况
											return;
										} else if (return_code == 2) { // 用户验证有问题
											msg.what = 2;
											mhandler.sendMessage(msg);
											return;
										}

									}
									// Reached on a transport failure or on a parsed code above 2;
									// in both cases the status value becomes the message code.
									mhandler.sendEmptyMessage(status);
								}
							});
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The label is mapped by StringUtils.getvoicestatus; 0 restores every row, and any other
		// number keeps only the rows whose getStatus equals it.
		spinnergridstr = status[position];
		
        int statusnum=Integer.parseInt(StringUtils.getvoicestatus(spinnergridstr));
        // Toasts the mapped status number on every selection.
        UIHelper.ToastMessage(context,""+statusnum);
		switch (statusnum) {
		case 0:
			// list is the adapter's backing list, so it is rebuilt in place rather than replaced.
			list.clear();
			list.addAll(this.sourcelist);
			mAdapter.notifyDataSetChanged();
			sumtext();
			break;
			
		default:
			list.clear();
			for (int i = 0; i < sourcelist.size(); i++) {
				if(statusnum==sourcelist.get(i).getStatus()){
					list.add(sourcelist.get(i));
				}
			}
			mAdapter.notifyDataSetChanged();
			sumtext();
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
