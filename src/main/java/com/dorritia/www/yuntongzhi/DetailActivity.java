/*
 * Queries the send result of each number for a date range and status, lists the results, and
 * passes the listed numbers on to a resend dialog. initview connects the header, the date buttons,
 * the status spinner and the search button to onClick. A search calls detail, which sends the
 * query through Api and turns the reply into a message for m_handler. m_handler closes the loading
 * dialog and parses the returned JSON array into the Resend items held in list, and the header
 * button later hands that same list to UIHelper.diag. The spinner choice is kept as a label in
 * spinnergridstr and is turned into a numeric code only when a search is sent.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.ReslistAdapter;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.DateUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class DetailActivity extends Activity implements View.OnClickListener {

	private Button headimg = null;
	private TextView headtext = null;
	private Button headbutton = null;
	private ListView listview = null;
	private ClearEditText mobile = null;
	private TextView notetv = null;
	/**
	 * Ids passed to showDatePickerDialog to choose which button receives the picked date.
	 */
	private final static int FROM_DATE_DIALOG = 0;
	private final static int TO_DATE_DIALOG = 1;
	/**
	 * Spinner labels, in display order; getstatus maps each one to a code by matching a substring,
	 * so edits here must keep those substrings.
	 */
	private static String status[]={"全部状态","发送成功","发送失败","未返回状态"};
	private Spinner spinner =null;
	private ArrayAdapter<String> adapter =null;
	/**
	 * Holds the label of the current spinner choice and starts as the first entry; detail reads it
	 * at search time.
	 */
	private String spinnergridstr="全部状态";
	private Button fromdate = null;
	private Button todate = null;
 	private View diag=null;
 	private List<Resend> list;
	private ReslistAdapter mAdapter;
    Dialog dlg;
	
	private Context context=null;
	
    /**
     * Handles message codes from detail: -3 and -2 show network toasts, -1 closes the screen, 0
     * carries the result array and 2 forces a new login.
     */
    private Handler m_handler=new Handler(){
        public void handleMessage(Message msg) {
        	dlg.dismiss();
            switch (msg.what){
                case -3:
                	UIHelper.ToastMessage(context, R.string.net_timeout);
                	break;
                case -2:
                	UIHelper.ToastMessage(context, R.string.net_failed);
                	break;
                case -1:
                	finish();
                	break;
                case 0:
                    String result = msg.getData().getString("result");
                    // An empty return_info means no rows, so the old results are dropped and the
                    // list is emptied.
                    if(result.equals("")){
                    	UIHelper.ToastMessage(context, "没有任何数据");
                    	list.clear();
                    	listview.setAdapter(null);
                    }else{
	                    List<Resend> data = new ArrayList<>();
	                    JSONArray js = JSON.parseArray(result);
	                    for (int i = 0; i < js.size(); i++) {
	                        Resend sl = null;
							try {
								// A row whose status is not an integer makes Integer.parseInt
								// throw NumberFormatException, which this catch does not handle.
								sl = Resendparse(js.getJSONObject(i));
		                        data.add(sl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                    }
	    				
	    				list.clear();
	    				list.addAll(data);
	                    // A new adapter is built each time over the same list instance, which the
	                    // header button also passes on for resending.
	                    mAdapter = new ReslistAdapter(context,list);
	                    mAdapter.notifyDataSetChanged();
	                    listview.setAdapter(mAdapter);
	                    // Shows the status label, three spaces and the row count; three parsed
	                    // rows give a count of 3.
	                    notetv.setText(spinnergridstr+"   "+"总共 " + mAdapter.getCount() + " 条数据");
                    }
                    dlg.dismiss();
                	break;
	            case 2:
	                UIHelper.ToastMessage(context, "请重新登录!");
	                UIHelper.showActivity(context, LoginActivity.class);
	                finish();
	                break;
            }
        }
    };	
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        initview();
        
        // context is assigned in initview, so this inflate must come after that call.
        diag = LayoutInflater.from(context).inflate(R.layout.diag, null);
        initdiagView();
    }
    
    private void initview(){
    	context=this;
    	// Called before any getPrefString read in this class.
    	PreferenceUtils.getInstance(context);
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);
		headbutton = (Button) findViewById(R.id.headbutton);
		headtext.setText("详情查询");
		headbutton.setText("重发  ");
		headbutton.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);
		mobile = (ClearEditText) findViewById(R.id.mobile);
		notetv = (TextView) findViewById(R.id.notetextview);
		notetv.setText(spinnergridstr+"号码");
		fromdate = (Button) findViewById(R.id.fromdate);
		todate = (Button) findViewById(R.id.todate);
		// Both range ends start at the current date, so a search with no picks covers today only.
		fromdate.setText(DateUtils.getCurrentDate());
		todate.setText(DateUtils.getCurrentDate());
		list = new ArrayList<>();
		spinner=(Spinner)findViewById(R.id.spinnergrid);  
        adapter=new ArrayAdapter<String>(this,R.layout.spinner_item,status);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner.setAdapter(adapter);  
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());  
		
		headimg.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		fromdate.setOnClickListener(this);
		todate.setOnClickListener(this);
		headbutton.setOnClickListener(this);
    }
    private void initdiagView(){
		(diag.findViewById(R.id.sms_btn)).setOnClickListener(this);
		(diag.findViewById(R.id.voice_btn)).setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromdate:
			showDatePickerDialog(FROM_DATE_DIALOG);
			break;
		case R.id.todate:
			showDatePickerDialog(TO_DATE_DIALOG);
			break;
		case R.id.btn_search:
			detail();
			break;
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			// An empty list, whether before any search or after an empty result, gets a toast
			// instead of the dialog.
			if (list.size() == 0)
				UIHelper.ToastMessage(context, "没有需要发送的电话号码");
			else {
				UIHelper.diag(context, (Serializable) list);
			}
			break;
		default:
			break;
		}
	}

    /**
     * Shows a loading dialog, collects the stored username and token, the typed number, the dates
     * and the status code, and sends the query; each reply branch either closes the dialog or
     * passes the work to m_handler.
     */
    private  void detail(){ 
    	dlg = Api.createLoadingDialog(this,"连接网络,请稍后");
    	dlg.show();
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        String mobilestr = mobile.getText().toString();
        final String statusstr = getstatus(spinnergridstr);
        String fromdatestr = fromdate.getText().toString();
        String todatestr = todate.getText().toString();
        // A date button's text is never empty after initview, but an empty value would fall back
        // to today.
        if(fromdatestr.equals(""))
        		fromdatestr=DateUtils.getCurrentDate();
        if(todatestr.equals(""))
        		todatestr=DateUtils.getCurrentDate();
        // Resets the note to the bare label; the row count is added only when results arrive.
        notetv.setText(spinnergridstr);
        
    	Api.getInstance().fromtoquerystatus(usernamet, ttoken, fromdatestr, todatestr, statusstr, mobilestr,new HttpClientUtil.NetClientCallback(){
			@Override
			public void execute(int status, final String response,List<Cookie> cookies) {
				if ( status == HttpClientUtil.NET_SUCCESS ){
					System.out.println(response);
					JSONObject obj = JSON.parseObject(response);
					int return_code = Integer.parseInt(obj.getString("return_code"));
					final String return_info = obj.getString("return_info");
					// A negative return_code shows return_info as a toast, and the list keeps its
					// previous rows.
					if ( return_code < 0 ){
		    			m_handler.post(new Runnable(){
		                   	public void run(){
		                   		dlg.dismiss();
		                    	System.out.println(return_info);
		                    	UIHelper.ToastMessage(context,return_info);
		                   	}
		    			});
					}else{
                        Message msg = new Message();
                        dlg.dismiss();
                        // Positive codes other than 0 and 2 close the dialog and send no message,
                        // so the screen stays as it was.
                        if(return_code==0){
                            msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("result", return_info);
	    				    msg.setData(bundle);
	    				    m_handler.sendMessage(msg);
                        }else if ( return_code == 2 ){
							msg.what = 2;
							m_handler.sendMessage(msg);
						}
					}
				}else{
					// A failed request forwards its status as the message code, so only -3, -2 and
					// -1 have a matching case.
					m_handler.sendEmptyMessage(status);
				}
			}
    	});
   	}
    
    /**
     * Maps a label to the code the server query takes, by substring: the label for successful
     * sends contains the word for success, giving "1", and the four labels give "0" to "3". A
     * label that matches none gives an empty string.
     */
    private String getstatus(String str){
    	String tres="";
    	if(str.contains("全部")){
    		tres="0";
    	}else if(str.contains("成功")){
    		tres="1";
    	}else if(str.contains("失败")){
    		tres="2";
    	}else if(str.contains("未返回")){
    		tres="3";
    	}
    	return tres;
    }
	/**
	 * 触发日期选择器
	 * 
	 * @param id
	 */
	public void showDatePickerDialog(int id) {
		// Each picker opens at today's date, not at the date already shown on the button.
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR); // 获取当前年份
		final int month = c.get(Calendar.MONTH);// 获取当前月份
		final int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		switch (id) {
		// 起始日期
		case FROM_DATE_DIALOG:
			DatePickerDialog datePickerDialog = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months start at 0, so a picked month index of 2 is
							// written as 3, with no zero padding.
							fromdate.setText(year + "-" + (month + 1) + "-"
									+ dayOfMonth);
						}
					}, year, month, day);
			datePickerDialog.show();
			break;
		// 截止日期
		case TO_DATE_DIALOG:
			datePickerDialog = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							todate.setText(year + "-" + (month + 1) + "-"
									+ dayOfMonth);
						}
					}, year, month, day);
			datePickerDialog.show();
			break;
		}
	}
	
	/**
	 * Every parsed row is marked with state true, and its status is parsed from a string, so a
	 * non-numeric status throws.
	 */
	private Resend Resendparse(JSONObject obj) throws JSONException {
		Resend sl = new Resend();
		sl.setMobile(obj.getString("mobile"));
		sl.setStatus(Integer.parseInt(obj.getString("status")));
		sl.setState(true);
		return sl;
	}
    /**
     * Only records the chosen label; nothing is queried until the search button is pressed, and
     * onNothingSelected keeps the previous label.
     */
    class  SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
    	public void onItemSelected(AdapterView<?> arg0, View arg1,  
                int arg2, long arg3) {  
    		spinnergridstr = status[arg2]; 
        }  
        public void onNothingSelected(AdapterView<?> arg0) {  
        }  
    }
}
