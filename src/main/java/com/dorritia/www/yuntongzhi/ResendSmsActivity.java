/*
 * Shows a list of Resend entries passed in through the intent, lets the user filter it by status,
 * check numbers and pick an SMS template, then submits the checked numbers right away or at a
 * chosen time through Api.sms. The full list is kept in sourcelist, and the spinner filter copies
 * matching entries into list, which ResendAdapter displays. Sending runs checkresult, then the
 * diag confirmation dialog, then sendsms, and the network callback reports back only through
 * mhandler messages or runnables posted to it. initview must run before onCreate fills list,
 * because it creates that list, and sendsms must create dlg before any handler message arrives.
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
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil.NetClientCallback;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

public class ResendSmsActivity extends Activity implements OnClickListener,TextWatcher,OnItemSelectedListener{
	private Context context=null;
	/**
	 * Spinner labels; the selected position indexes this array in onItemSelected, and the label is
	 * turned into a number by StringUtils.getstatus.
	 */
	private static String[] status={"全部状态","发送成功","发送失败","未返回状态"};
	private TextView sumtext,headtext,resulttext,lentext,tpl_id;
	private EditText tpl_content;
	private ListView listview;
	private CheckBox all_cb;
	/**
	 * sourcelist keeps every entry from the intent, while list is the filtered subset the adapter
	 * shows; list is always cleared and refilled in place so the adapter keeps the same reference.
	 */
	private List<Resend> sourcelist,list;
	private ResendAdapter mAdapter;
	protected Button smsdate = null;//定时发送日期
	protected Button smstime = null;//定时发送时间
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	private ArrayAdapter<String> adapter;
	/**
	 * Loading dialog created in sendsms; mhandler dismisses it on every message, so it must exist
	 * before any message is sent.
	 */
	Dialog dlg;
	private String spinnergridstr="全部状态";
	private Spinner spinner= null;
	/**
	 * Negative codes come straight from the network client status, and 0, 1 and 2 come from the
	 * server's return_code; any code without a case only dismisses the loading dialog.
	 */
	private Handler mhandler=new Handler(){
		public void handleMessage(Message mmsg){
			dlg.dismiss();
			switch(mmsg.what){
			case -1: finish(); break;	
			case -2: UIHelper.ToastMessage(context, R.string.net_failed); break;
			case -3: UIHelper.ToastMessage(context, R.string.net_timeout); break;
			case -4:UIHelper.ToastMessage(context, R.string.data_error); break;
			case 0: String info=mmsg.getData().getString("info");
				// Info "99" is only set by the callback for return codes below -9998.
				if(info!=null&&info.equals("99")){
					UIHelper.ToastMessage(context, "短信提交成功,请勿重复提交");
					resulttext.setText("短信提交成功,请勿重复提交");
				}else{
					UIHelper.ToastMessage(context, "短信提交成功");
					resulttext.setText("短信提交成功");
				}
				// After a successful submit the shown list is emptied, so the counter drops to 0.
				list.clear();
				mAdapter.notifyDataSetChanged();
				sumtext();
				break;
			case 1: String showinfo=mmsg.getData().getString("info");
				resulttext.setText(showinfo);
				UIHelper.ToastMessage(context,showinfo);
				break;
			case 2: UIHelper.ToastMessage(context, "请重新登录!");
					UIHelper.showActivity(context, LoginActivity.class);
					finish(); break;
			}
		}
	};
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Request code 1 matches the template picker started in onClick; saving to preferences lets
	// initview restore the template next time.
	if(requestCode==1&&data!=null){
		String tpl_id_str=data.getStringExtra("tpl_id");
		String tpl_content_str=data.getStringExtra("tpl_content");
		PreferenceUtils.setPrefString("sms_tpl_id", tpl_id_str);
		PreferenceUtils.setPrefString("sms_tpl_content", tpl_content_str);
		tpl_content.setText(tpl_content_str);
		tpl_id.setText(tpl_id_str);
	}
}	
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.resend);
	initview();
	// The intent must carry a serializable list under "resendlist", because addAll below needs it
	// non-null.
	sourcelist=(List<Resend>) getIntent().getSerializableExtra("resendlist");
	// Copied into list so filtering can clear list without losing sourcelist.
	list.addAll(sourcelist);
	mAdapter=new ResendAdapter(context, list);
	listview.setAdapter(mAdapter);
	sumtext();
}
private void initview(){
	context=this;
	// Called before any PreferenceUtils read in this class.
	PreferenceUtils.getInstance(context);
	// Created here, before onCreate adds entries and builds the adapter on it.
	list=new ArrayList<Resend>();
	headtext=(TextView) findViewById(R.id.headtext);
	headtext.setText("群发短信");
	listview=(ListView) findViewById(R.id.listview);
	tpl_content=(EditText) findViewById(R.id.tpl_content);
	sumtext=(TextView) findViewById(R.id.sumtext);
	resulttext=(TextView) findViewById(R.id.resulttext);
	tpl_id=(TextView) findViewById(R.id.tpl_id);
	lentext=(TextView) findViewById(R.id.lentext);
	all_cb=(CheckBox) findViewById(R.id.all_cb);
	spinner = (Spinner) findViewById(R.id.spinnergrid);  
	adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, status);  
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	spinner.setAdapter(adapter);
	spinner.setVisibility(View.VISIBLE);
	// The spinner reports its initial selection once laid out; by then onCreate has set sourcelist
	// and mAdapter, which onItemSelected needs.
	spinner.setOnItemSelectedListener(this);
	tpl_id.setText(PreferenceUtils.getPrefString("sms_tpl_id", ""));
	tpl_content.setText(PreferenceUtils.getPrefString("sms_tpl_content", ""));
	findViewById(R.id.headimg).setOnClickListener(this);
	tpl_content.setOnClickListener(this);
	all_cb.setOnClickListener(this);
	findViewById(R.id.tpl_btn).setOnClickListener(this);
	findViewById(R.id.send_btn).setOnClickListener(this);
	findViewById(R.id.clock_btn).setOnClickListener(this);
	tpl_content.addTextChangedListener(this);
}

@Override
public void onClick(View v) {
	int id=v.getId();
	switch(id){
	case R.id.headimg:
		finish();
		break;
	case R.id.all_cb:
		// The checkbox label flips to offer the opposite action next time.
		if(all_cb.isChecked()){
			mAdapter.selectALL();
			all_cb.setText("全不选");
		}else{
			mAdapter.cancelALL();
			all_cb.setText("全选");
		}
		break;
	// Tapping the content field and the template button both open the template picker with request
	// code 1.
	case R.id.tpl_content:
	case R.id.tpl_btn:
		Intent intent=new Intent();
		intent.putExtra("select_sms_tpl", true);
		intent.setClass(context, SmstplActivity.class);
		startActivityForResult(intent, 1);
		break;
	case R.id.send_btn:
		// An empty result means validation failed and a toast was already shown; otherwise the
		// count text becomes the dialog message, and the second argument chooses the scheduled
		// form.
		String ress=checkresult();
		if(ress!=""){
			diag(ress,false);
		}
		break;
	case R.id.clock_btn:
		String resc=checkresult();
		if(resc!=""){
			diag(resc,true);
		}
		break;
	}
}

@Override
protected void onDestroy() {
	super.onDestroy();
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
	// Reads the field rather than s; when the text is emptied, the previous billing text stays.
	String tpl_contentstr=tpl_content.getText().toString();
	int smslen=tpl_contentstr.length();
	if(smslen>0){
		lentext.setText("此短信内容按 "+StringUtils.smslen(smslen)+" 条计费");
	}
}

@Override
public void afterTextChanged(Editable s) {
}
/**
 * Counts every shown entry, checked or not, so the count follows the status filter.
 */
public void sumtext(){
	sumtext.setText("共有"+mAdapter.getCount()+"个号码");
}
/**
 * Repeats the validation in sendsms and counts checked entries among those shown; for example 5
 * shown with 2 checked gives "共选择 2 个号码需要发送".
 */
private String checkresult(){
	String resc="";
	String tpl_idstr = tpl_id.getText().toString();
	if (tpl_content.getText().toString().equals("")) {
		UIHelper.ToastMessage(context, "发送短信内容不能为空！");
		tpl_content.requestFocus();
	}else if (tpl_idstr.equals("")){
		UIHelper.ToastMessage(context, "请选择短信模板!");
		tpl_content.requestFocus();
	}else{
		int totalnum=0;
		for(int i=0;i<list.size();i++){
			if(list.get(i).getState()){
				totalnum++;
			}
		}
		resc="共选择 "+totalnum+" 个号码需要发送";
	}
	return resc;
}

/**
 * Builds the confirmation dialog; isclock shows the date and time row used for a scheduled send.
 */
public void diag(String tempreturn,Boolean isclock) {
	View view = getLayoutInflater().inflate(R.layout.diagnotice, null);
	final AlertDialog builder = new AlertDialog.Builder(context).create();
	builder.setIcon(null);
	builder.setTitle(null);
	builder.setView(view, 0, 0, 0, 0);
	TextView diagnotice = (TextView) view.findViewById(R.id.diagnotice);
	Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
	Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
	LinearLayout layout_clock = (LinearLayout) view
			.findViewById(R.id.layout_clock);
	if (isclock) {
		layout_clock.setVisibility(View.VISIBLE);
	} else {
		layout_clock.setVisibility(View.GONE);
	}
	//发送定时短信
	smsdate = (Button) view.findViewById(R.id.smsdate);
	// These are reassigned for each dialog. The picker listeners read the fields when they fire,
	// so they update the buttons of the latest dialog.
	smstime = (Button) view.findViewById(R.id.smstime);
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
			// A button whose text still contains "选择" is treated as not yet picked; otherwise the
			// texts join as date, space, time.
			if (isclock) {
				if (smsdate.getText().toString().contains("选择")) {
					UIHelper.ToastMessage(context, "请选择日期");
					return;
				} else if (smstime.getText().toString().contains("选择")) {
					UIHelper.ToastMessage(context, "请选择时间");
					return;
				} else {
					String clock_time = smsdate.getText().toString() + " "
							+ smstime.getText().toString();
					sendsms(clock_time);
				}
			} else {
				sendsms("");
			}
			// Only reached after sendsms is called, so a missing date or time leaves the dialog
			// open.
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

/**
 * Managed dialogs: showDialog builds each id once through this method and reuses it, so picker
 * defaults come from the first time it was opened.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog=null;
	Calendar c;
	switch (id) {
	case DATE_DIALOG:
		c = Calendar.getInstance();
		dialog=new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1; parts are not zero-padded.
						smsdate.setText(year + "-" + (month + 1)
								+ "-" + dayOfMonth);
					}
				}, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("请选择发送日期,最多3天");
		break;
	case TIME_DIALOG:
		c = Calendar.getInstance();
		dialog=new TimePickerDialog(
				this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Not zero-padded, so hour 9 minute 5 gives "9:5:00".
						smstime.setText(hourOfDay+":"+minute+":00");
					}
				}, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), false);
		dialog.setTitle("请选择发送时间");
		break;
	}
	return dialog;
}
/**
 * Sends the checked numbers in list with the template id; clock_time is empty for an immediate
 * send.
 */
private void sendsms(String clock_time) {
	String tpl_idstr = tpl_id.getText().toString();
	if (tpl_content.getText().toString().equals("")) {
		UIHelper.ToastMessage(context, "发送短信内容不能为空！");
		tpl_content.requestFocus();
	}else if (tpl_idstr.equals("")){
		UIHelper.ToastMessage(context, "请选择短信模板!");
		tpl_content.requestFocus();
	}else{
		// Checked numbers have their hyphens stripped and are joined with ';', for example "138-1"
		// and "139-2" become "1381;1392". If none are checked, nothing is sent.
		String mobilesstr = "";//发送的手机号码
		int listcount=list.size();
		// An empty shown list and a list with nothing checked give the same toast.
		if(listcount==0){
			UIHelper.ToastMessage(context, "没有需要发送的手机号码");
		}else{
			for(int i=0;i<listcount;i++){
				String tmobile=list.get(i).getMobile().toString();
				if(list.get(i).getState()){
					if(mobilesstr==""){
						mobilesstr=tmobile.replace("-", "");
					}else{
						mobilesstr=mobilesstr+";"+tmobile.replace("-", "");
					}
				}		
			}
			if(mobilesstr.equals("")){
				UIHelper.ToastMessage(context, "没有需要发送的手机号码");
				return;
			}
			// Credentials come from preferences, and the username is passed through
			// StringUtils.str_trim_utf8 before it is sent.
			String usernamet=PreferenceUtils.getPrefString("username", "");
			String ttoken=PreferenceUtils.getPrefString("token", "");
			usernamet=StringUtils.str_trim_utf8(usernamet);
			// Created before the request so every handler path has a dialog to dismiss.
			dlg=Api.createLoadingDialog(context, "正在提交，请稍后");
			dlg.show();
			Api.getInstance().sms(usernamet, ttoken,mobilesstr,tpl_idstr,clock_time,"", new NetClientCallback() {
				@Override
				public void execute(int status, String response,
						List<Cookie> cookies) {
					if (status == HttpClientUtil.NET_SUCCESS) {
						JSONObject obj;
						final int return_code;
						// A response that is not JSON, or whose return_code is missing or not
						// numeric, becomes message -4, the data error toast.
						try {
							obj = JSON.parseObject(response);
							return_code = Integer.parseInt(obj
									.getString("return_code"));
						} catch (Exception e) {
							//数据解析错误
							Message msg=new Message();
							msg.what=-4;
							mhandler.sendMessage(msg);
							return;
						}
						final String return_info = obj.getString("return_info");
						// Negative codes are handled in a posted runnable: below -9998, e.g.
						// -9999, counts as a success with info "99", while for example -5 just
						// toasts return_info.
						if (return_code < 0) {
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									dlg.dismiss();
									System.out.println(return_info);
									if(return_code+9998<0){
										Message msg=new Message();
										msg.what=0;
										Bundle bundle=new Bundle();
										msg.setData(bundle);
										bundle.putString("info", "99");
										mhandler.sendMessage(msg);
									}else{
										UIHelper.ToastMessage(context, return_info);
									}
								}
							});
							return;
						}
						Message msg=new Message();
						// Return codes 0, 1 and 2 map to the handler cases of the same number, and
						// code 1 carries return_info for display.
						if(return_code==0){
							msg.what=0;
							mhandler.sendMessage(msg);
						}else if(return_code==1){
							msg.what=1;
							Bundle bundle=new Bundle();
							bundle.putString("info", return_info);
							msg.setData(bundle);
							mhandler.sendMessage(msg);
						}else if(return_code==2){
							msg.what=2;
							mhandler.sendMessage(msg);
						}else{
							// Any other return code forwards the network success status value
							// itself as the message code.
							mhandler.sendEmptyMessage(status);
						}
					}else{
						// Failed requests forward their status, which the handler maps to the
						// failure and timeout toasts.
						mhandler.sendEmptyMessage(status);
					}
				}
			});
		}
	}
	
}
/**
 * The status number 0 restores the full list; any other value keeps the entries whose getStatus()
 * equals it, e.g. 2 keeps entries with status 2.
 */
@Override
public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
	spinnergridstr=status[position];	
	int statusnum=Integer.parseInt(StringUtils.getstatus(spinnergridstr));
	switch(statusnum){
	case 0:
		list.clear();
		list.addAll(sourcelist);
		mAdapter.notifyDataSetChanged();
		sumtext();
		break;
	default:
		list.clear();
		for(int i=0;i<sourcelist.size();i++){
			if(statusnum==sourcelist.get(i).getStatus()){
				list.add(sourcelist.get(i));
			}
		}
		mAdapter.notifyDataSetChanged();
		sumtext();
		break;
	}
}
/**
 * Nothing changes when the selection is cleared; the last filter stays.
 */
@Override
public void onNothingSelected(AdapterView<?> parent) {
	
}
}
