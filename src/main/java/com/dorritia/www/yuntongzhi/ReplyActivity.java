/*
 * Lists SMS replies received for the logged-in user, filtered by a date and an optional mobile
 * number. smsreply reads the stored username and token plus the date button's text and the mobile
 * field, shows a loading dialog and calls Api. The callback turns the reply into a toast or a
 * message for m_handler, which builds the list adapter or handles session and network errors. The
 * search runs once from onCreate with today's date and again on each search tap, and the date
 * button opens a picker that rewrites the date used by the next search.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dorritia.www.yuntongzhi.adapter.ReplyAdapter;
import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.DateUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class ReplyActivity extends Activity implements View.OnClickListener {
	private Button headimg=null;
	private TextView headtext=null;
	private Context context=null;
	private Button searchdate=null;
	private ListView listview;
	private ClearEditText mobile=null;
	/**
	 * Filled when the picker is first built and supplies its initial year, month and day.
	 */
	private Calendar c = null;
	private static final int DATE_DIALOG = 0;
    Dialog dlg;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);
        initview();
        smsreply();
	}
    private void initview(){
    	context=this;
    	// Called in initview, ahead of the preference reads in smsreply.
    	PreferenceUtils.getInstance(context);
    	headimg=(Button)findViewById(R.id.headimg);
    	headtext=(TextView)findViewById(R.id.headtext);
    	headtext.setText("短信回复");
    	headimg.setOnClickListener(this);
    	searchdate=(Button)findViewById(R.id.searchdate);
    	// The button's text doubles as the query date sent to the server.
    	searchdate.setText(DateUtils.getCurrentDate());
    	listview=(ListView)findViewById(R.id.listview);
    	mobile=(ClearEditText)findViewById(R.id.mobile);
    	searchdate.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.btn_search:
			smsreply();
			break;
		case R.id.searchdate:
			showDialog(DATE_DIALOG);
			break;
		default:
			break;
		}
	}
    
    /**
     * Rebuilt from scratch on each successful result and handed to ReplyAdapter.
     */
    private  ArrayList<HashMap<String, String>>  myArrayList ;
    /**
     * Dismisses the loading dialog first for every message. Message 0 carries return_info as
     * "result": an empty string clears the list; otherwise it is parsed as a JSON array whose
     * objects supply mobile, content and recv_time, the last reformatted by StringUtils.formattime
     * into stime. Message 2 sends the user back to login, -2 and -3 show network toasts, and -1
     * only closes the screen.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
        	dlg.dismiss();
        	switch (msg.what) { 
	        	case 0: 
	        		String resstr=msg.getData().getString("result");
	        		if(resstr.equals("")){
	        			UIHelper.ToastMessage(context,"没有任何数据");
	        			listview.setAdapter(null);   
	        		}else{
	        			System.out.println(resstr);
		                JSONArray js=JSON.parseArray(resstr);
		                myArrayList=new  ArrayList<HashMap<String, String>>(); 
		                // One map per array element, so three objects produce three rows.
		                for (int i=0;i<js.size();i++){  
		                	String str=js.get(i).toString();
		                    HashMap<String, String> map = new HashMap<String, String>();
		                    com.alibaba.fastjson.JSONObject obj=JSON.parseObject(str);
		                    map.put("mobile",obj.getString("mobile"));
		                    map.put("content",obj.getString("content"));
		                    map.put("stime",StringUtils.formattime(obj.getString("recv_time")));
		                    myArrayList.add(map);
		                }
                        ReplyAdapter mAdapter = new ReplyAdapter(context, myArrayList);
                        listview.setAdapter(mAdapter);     
	        		}
	        		dlg.dismiss();
	                break;
	        	case 2: 
	        		UIHelper.ToastMessage(context,"请重新登录!");
					UIHelper.showActivity(context, LoginActivity.class);
	        		finish();
	                break;
                case -1:
                	finish();
                    break;
                case -2:
                	UIHelper.ToastMessage(context, R.string.net_failed);
                    break;
                case -3:
                	UIHelper.ToastMessage(context, R.string.net_timeout);
                    break;
                default:
                    break;
        	}
        }
    };
    /**
     * Empty defaults mean a missing username or token is sent as an empty string; the date sent is
     * whatever text searchdate shows.
     */
    private void smsreply() {
        dlg=Api.createLoadingDialog(context, "连接网络,请稍后");
        dlg.show();
        String usernamet=PreferenceUtils.getPrefString("username", "");
        String ttoken=PreferenceUtils.getPrefString("token","");
        usernamet=StringUtils.str_trim_utf8(usernamet);
        String mobilestr=mobile.getText().toString();
        String searchdatestr=searchdate.getText().toString();
		   Api.getInstance().smsreply(usernamet, ttoken,searchdatestr,mobilestr, new HttpClientUtil.NetClientCallback() { 
   			@Override  
   			public void execute(int status, String response,List<Cookie> cookies) {
   				// A non-success status goes straight to m_handler, which dismisses the dialog. For
   				// a parsed reply, return_code below 0 shows return_info from a posted Runnable, 0
   				// forwards return_info as "result", 2 asks for a new login, and any other code
   				// only dismisses the dialog.
   				if(status == HttpClientUtil.NET_SUCCESS){
    			    	System.out.println(response);
    			 		com.alibaba.fastjson.JSONObject obj=JSON.parseObject(response);
    			 		int return_code= Integer.parseInt(obj.getString("return_code"));
    			 		final String return_info=obj.getString("return_info");
    			 		if(return_code<0){
    			 			m_handler.post(new Runnable() {
    		                    @Override
    		                    public void run() {
    		                    	dlg.dismiss();
    		                    	System.out.println(return_info);
    		                    	UIHelper.ToastMessage(context,return_info);
    		                    }
    		                });
    			 		}else{
    		    			Message msg = new Message();
    		    			dlg.dismiss();
    		    			if(return_code==0){
    		    				msg.what = 0;
    		    				Bundle bundle = new Bundle();
    		    				bundle.putString("result",return_info);
    		    				msg.setData(bundle);
    		    				m_handler.sendMessage(msg);    			 			
    		    			} else if(return_code==2){
		    		    			msg.what = 2;
		    		    			m_handler.sendMessage(msg);
		    		    			return;
    		    			}
    			 		}
   				}else{
   					m_handler.sendEmptyMessage(status);
   				}
                    
  
   	            }
           });
    }
    
    /**
     * showDialog(DATE_DIALOG) reaches this method. Activity keeps the dialog it returns for reuse,
     * so c and the picker's starting date are set only when it first opens.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG:
            c = Calendar.getInstance();
            dialog = new DatePickerDialog(this, 
                    new DatePickerDialog.OnDateSetListener() {
 
                        // DatePicker months start at 0, hence the +1, so month 11 is written as
                        // 12; parts are not zero-padded, so day 5 appears as 5.
                        public void onDateSet(DatePicker dp, int year,   int month, int dayOfMonth) {
	                        // 此处得到选择的日期
                        	searchdate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                        }
                    }, 
                    // 设置date dialog的日期为当前时间
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            break;
        }
        return dialog;
    }
}
