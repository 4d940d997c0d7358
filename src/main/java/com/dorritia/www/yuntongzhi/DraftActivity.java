/*
 * Loads the user's drafts from the server into a list and, on request, opens DraftResendActivity
 * with the numbers of one draft. draft_list reads the stored username and token, shows a loading
 * dialog and calls Api; its callback turns the reply into messages for m_handler. Message 0 fills
 * list with parsed Draft rows and gives DraftAdapter both the list and m_handler. Message 900
 * splits a mobiles string into Resend items and starts DraftResendActivity. isActive records that
 * launch so that onResume reloads the drafts once the user comes back.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.DraftAdapter;
import com.dorritia.www.yuntongzhi.bean.Draft;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class DraftActivity extends Activity implements View.OnClickListener {
	private Button headimg = null;
	private TextView headtext = null;
	private ListView listview = null;
	private List<Draft> list;
	private List<Resend> resendlist;
	private DraftAdapter adapter;
	private Context context=null;
	Dialog dlg;
	/**
	 * True while no resend screen has been started from here; onResume uses a false value to
	 * trigger one reload.
	 */
	private Boolean isActive=true;
    private Handler m_handler=new Handler(){
        public void handleMessage(Message msg) {
        	// Every message closes the loading dialog first, including 900, which does not come
        	// from draft_list.
        	dlg.dismiss();
            switch (msg.what){
	            case 0:
                    String res = msg.getData().getString("res");
                    // An empty result leaves the current list and adapter unchanged instead of
                    // clearing them.
                    if(!res.equals("")){
                        List<Draft> data = new ArrayList<>();
                        JSONArray js = JSON.parseArray(res);
                        for (int i = 0; i < js.size(); i++) {
                        	Draft sl = null;
							try {
								sl = parse(js.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
                            data.add(sl);
                        }
                        list.clear();
        				list.addAll(data);
                        // m_handler goes into the adapter, which gives the adapter a way to send
                        // messages such as 900 back to this screen.
                        adapter = new DraftAdapter(context,list,m_handler);
                        listview.setAdapter(adapter);
                    }
	            	break;
	            case 2:
	                UIHelper.ToastMessage(DraftActivity.this, "请重新登录!");
	                UIHelper.showActivity(DraftActivity.this, LoginActivity.class);
	                finish();
	                break;
	            // Expects a bundle with "id" and "mobiles"; mobiles is split on semicolons, so
	            // "111;222" yields two Resend items, and an empty string yields none and a toast.
	            case 900:     
                    String id = msg.getData().getString("id");
                    String mobiles = msg.getData().getString("mobiles");
                    List<Resend> data = new ArrayList<>();
                    String[] arr_mobile=mobiles.equals("")?new String[0]:mobiles.split(";");
                    for (int i = 0; i < arr_mobile.length; i++) {
                    	Resend sl = null;
						try {
							sl = Resendparse(arr_mobile[i]);
	                        data.add(sl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                    resendlist.clear();
                    resendlist.addAll(data);
                    if(resendlist.size()==0){
                    	UIHelper.ToastMessage(context, "没有需要发送的电话号码");
                    }else{
                    	Intent intent = new Intent();
                    	Bundle bundle = new Bundle();
                    	// The list is cast to Serializable for the bundle; it is the ArrayList
                    	// created in initview.
                    	bundle.putSerializable("resendlist", (Serializable)resendlist);
                    	bundle.putSerializable("id", id);
                    	intent.putExtras(bundle);
                    	intent.setClass(context, DraftResendActivity.class);
                    	context.startActivity(intent);
                       	// Cleared only after a successful launch, so onResume reloads the drafts
                       	// when this screen returns to the front.
                       	isActive=false;
                    }
	            	break;
            }
        }
    };	
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft);
        initview();
        draft_list();
    }
    
    private void initview(){
    	context=this;
    	PreferenceUtils.getInstance(context);
		listview = (ListView) findViewById(R.id.listview);
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("草稿箱");
        list = new ArrayList<>();

		resendlist = new ArrayList<>();
		listview = (ListView) findViewById(R.id.listview);
		headimg.setOnClickListener(this);
    }    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_btn:
			UIHelper.showActivity(context, BuyotherActivity.class);
			break;
		case R.id.voice_btn:
			UIHelper.showActivity(context, BuyotherActivity.class);
			break;
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			UIHelper.showActivity(context, BuyotherActivity.class);
			break;
		default:
			break;
		}
    }    
    
    protected void onResume() {
    	super.onResume();
    	// The first onResume after onCreate sees isActive true, so the load in onCreate is not
    	// repeated.
    	if(!isActive){
    		isActive=true;
    		draft_list();
    	}
    }
    
    /**
     * Shows the loading dialog and requests the user's drafts. A negative return_code closes the
     * dialog and shows return_info, 0 and 2 become messages, and a failed request forwards its
     * status as the message code.
     */
    private void draft_list(){
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        dlg = Api.createLoadingDialog(this,"正在访问网络,请稍等...");
        dlg.show();
    	Api.getInstance().draft_list(usernamet, ttoken,new HttpClientUtil.NetClientCallback(){
    		@Override
    		public void execute(int status, final String response,List<Cookie> cookies) {
	    		if ( status == HttpClientUtil.NET_SUCCESS ){
	    			System.out.println(response);
	    			JSONObject obj = JSON.parseObject(response);
		    		final int return_code=Integer.parseInt(obj.getString("return_code"));
		    		final String return_info=obj.getString("return_info");
	    			if ( return_code < 0 ){
	    				dlg.dismiss();
		    			m_handler.post(new Runnable(){
		                   	public void run(){
		                    	System.out.println(return_info);
		                    	UIHelper.ToastMessage(DraftActivity.this,return_info);
		                   	}
		    			});
		    		}else{
		                Message msg = new Message();
		                if(return_code==0){
		                	msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", return_info);
						    msg.setData(bundle);
						    m_handler.sendMessage(msg);
		                }else if (return_code == 2) {
							msg.what = 2;
							m_handler.sendMessage(msg);
						}
		    		}
	    		}else{
	    			// m_handler has no case for negative status codes, so for them only the dialog
	    			// is closed.
	    			m_handler.sendEmptyMessage(status);
	    		}
			}
    	});
    }
    
	private Draft parse(JSONObject obj) throws JSONException {
		Draft sl = new Draft();
		sl.setType(obj.getString("type"));
		sl.setMobiles(obj.getString("mobiles"));
		sl.setContent(obj.getString("content"));
		sl.setTpl_id(obj.getString("tpl_id"));
		sl.setId(obj.getString("id"));
		sl.setAdd_time(obj.getString("add_time"));
		// Drafts start with state false, while the Resend items built from them start with state
		// true.
		sl.setState(false);
		return sl;
	}
	
	/**
	 * Builds a resend entry from one number, with status -1 and state true.
	 */
	private Resend Resendparse(String mobile) throws JSONException {
		Resend sl = new Resend();
		sl.setMobile(mobile);
		sl.setStatus(-1);
		sl.setState(true);
		return sl;
	}    
    protected void onDestroy(){
    	super.onDestroy();
    }
}
