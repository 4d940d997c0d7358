/*
 * Recharge screen where the user types an amount, picks Alipay or WeChat Pay through two
 * checkboxes that act as a radio pair, and confirms to send a purchase request through Api with
 * the stored username and token. Each network callback parses a JSON reply holding return_code and
 * return_info. A negative code is shown as a toast on the main thread. Code zero goes to m_handler
 * as message 0, carrying either a bill number or WeChat payment parameters. m_handler dismisses
 * the shared loading dialog dlg, then opens PayDemoActivity for Alipay or builds a PayReq for the
 * WeChat client.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.alipay.PayDemoActivity;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import okhttp3.Cookie;

public class BuyActivity extends Activity implements View.OnClickListener {
	private String username="";
	/**
	 * Raw text of the amount field, read when OK is pressed and later reused by m_handler as an
	 * intent extra, so it must be set before alipay or wxpay runs.
	 */
	private String feecount;
	private CheckBox cb_alipay;
	private CheckBox cb_wxpay;
	/**
	 * Built by alipay and wxpay from feecount, for example amount "50" gives "手机充值50元", and passed
	 * to PayDemoActivity.
	 */
	private String note="";
	private Button headimg = null;
	private TextView headtext = null;
	private Button headbutton = null;
	private EditText edittext_feecount;
    private LinearLayout acount = null;
	private ImageView buyimg=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		
		initview();
	}

	private void initview() {
		// context must be assigned before any click or handler message, since toasts and activity
		// launches use it.
		context = this;
		// Prepares PreferenceUtils before the static getPrefString calls made by the request
		// methods.
		PreferenceUtils.getInstance(context);
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);
		headbutton = (Button) findViewById(R.id.headbutton);
		headtext.setText("充值");
		headbutton.setVisibility(View.VISIBLE);
		headbutton.setText("替他人充值");
		
		acount = (LinearLayout) findViewById(R.id.acount);
		acount.setVisibility(View.GONE);	

		buyimg=(ImageView)findViewById(R.id.buyimg);
		edittext_feecount = (EditText) findViewById(R.id.edittext_feecount);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_wxpay = (CheckBox) findViewById(R.id.cb_wxpay);
		// Alipay is the default, so pressing OK without touching either box takes the alipay
		// branch.
		cb_alipay.setChecked(true);
		
		cb_alipay.setOnClickListener(this);
		cb_wxpay.setOnClickListener(this);
		headimg.setOnClickListener(this);
		headbutton.setOnClickListener(this);
		
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Clicking either box forces it checked and clears the other, so clicking an already
		// checked box cannot leave both unchecked.
		case R.id.cb_alipay:
			cb_alipay.setChecked(true);
			cb_wxpay.setChecked(false);
			break;
		case R.id.cb_wxpay:
			cb_alipay.setChecked(false);
			cb_wxpay.setChecked(true);
			break;
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			UIHelper.showActivity(context, BuyotherActivity.class);
			break;
		case R.id.ok_button:
			feecount = edittext_feecount.getText().toString();
			// Only an empty field is rejected here; any other text, such as "0" or "abc", is sent
			// to the server unchanged.
			if (feecount.equals("")) {
				UIHelper.ToastMessage(context, "转入金额不能为空");
			} else {
				// WeChat Pay needs the client to be installed and to support the API, as checked
				// by isWXAppInstalled.
				if(cb_wxpay.isChecked()){
					if(this.isWXAppInstalled()){
						wxpay();
					}else{
						UIHelper.ToastMessage(context, "未安装微信客户端，不能使用微信支付！");
					}					
				}else{
					alipay();
				}
			}
			break;
		default:
			break;
		}
	}

	public void alipay() {
		// Credentials come from preferences with an empty default and are trimmed before being
		// sent.
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");		
		usernamet = StringUtils.str_trim_utf8(usernamet);
		ttoken = StringUtils.str_trim_utf8(ttoken);
		note="手机充值"+feecount+"元";
		// dlg is shared by all three requests and is dismissed either in the callback or in
		// m_handler.
		dlg = Api.createLoadingDialog(this, "正在访问网络,请稍等...");
		Api.getInstance().alibuy(usernamet, ttoken, feecount,"", new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, final String response,
					List<Cookie> cookies) {
				if (status == HttpClientUtil.NET_SUCCESS) {
					System.out.println(response);
					com.alibaba.fastjson.JSONObject obj = JSON
							.parseObject(response);
					final int return_code = Integer.parseInt(obj
							.getString("return_code"));
					final String return_info = obj.getString("return_info");
					// Negative codes are shown on the main thread through post, and the return
					// stops any status message from also reaching m_handler.
					if (return_code < 0) {
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context, return_info);
							}
						});
						return;
					} else {
						Message msg = new Message();
						dlg.dismiss();
						if (return_code == 0) {
							msg.what = 0;	
							Bundle bundle = new Bundle(); 
							// For Alipay, return_info is the bill number, which case 0 of
							// m_handler reads under "billno".
							bundle.putString("billno",return_info);
							msg.setData(bundle);
							m_handler.sendMessage(msg);
						}
					}
				}
				// The status number itself selects the handler case, for example -3 shows the
				// timeout toast and -2 the network failure toast.
				m_handler.sendEmptyMessage(status);
			}
		});

	}
	public void wxpay() {
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");		
		usernamet = StringUtils.str_trim_utf8(usernamet);
		ttoken = StringUtils.str_trim_utf8(ttoken);
		note="手机充值"+feecount+"元";
		dlg = Api.createLoadingDialog(this, "正在访问网络,请稍等...");
		Api.getInstance().wxbuy(usernamet, ttoken, feecount,"", new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, final String response,
					List<Cookie> cookies) {
				if (status == HttpClientUtil.NET_SUCCESS) {
					System.out.println(response);
					com.alibaba.fastjson.JSONObject obj = JSON
							.parseObject(response);
					final int return_code = Integer.parseInt(obj
							.getString("return_code"));
					final String return_info = obj.getString("return_info");
					if (return_code < 0) {
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context, return_info);
							}
						});
						return;
					} else {
						Message msg = new Message();
						dlg.dismiss();
						if (return_code == 0) {
							msg.what = 0;	
							Bundle bundle = new Bundle(); 
							// stype "1" marks a WeChat result, and "res" carries the JSON text of
							// the payment parameters.
							bundle.putString("stype","1");
							bundle.putString("res",return_info);
							msg.setData(bundle);
							m_handler.sendMessage(msg);
							// Returning here keeps the status from also being sent as an empty
							// message.
							return;
						}
					}
				}
				m_handler.sendEmptyMessage(status);
			}
		});

	}
	
	
	/**
	 * Same request pattern as the payment methods; on code 0 it sends message 10, which switches
	 * buyimg to the recharge drawable.
	 */
	public void getactivity() {
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");		
		usernamet = StringUtils.str_trim_utf8(usernamet);
		ttoken = StringUtils.str_trim_utf8(ttoken);
		dlg = Api.createLoadingDialog(this, "正在获取,请稍后...");
		Api.getInstance().getactivity(usernamet, ttoken, new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, final String response,
					List<Cookie> cookies) {
				if (status == HttpClientUtil.NET_SUCCESS) {
					System.out.println(response);
					com.alibaba.fastjson.JSONObject obj = JSON
							.parseObject(response);
					final int return_code = Integer.parseInt(obj
							.getString("return_code"));
					final String return_info = obj.getString("return_info");
					if (return_code < 0) {
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context, return_info);
							}
						});
						return;
					} else {
						Message msg = new Message();
						dlg.dismiss();
						if (return_code == 0) {
							msg.what = 10;	
							Bundle bundle = new Bundle(); 
							bundle.putString("res",return_info);
							msg.setData(bundle);
							m_handler.sendMessage(msg);
							return;
						}
					}
				}
				m_handler.sendEmptyMessage(status);
			}
		});

	}

	Dialog dlg;
	private Context context = null;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. It handles what values 10, -3, -2, -1, 0 and 2.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			dlg.dismiss();
			switch (msg.what) {
			case 10:
				msg.getData().getString("res");
				buyimg.setImageDrawable(getResources().getDrawable(R.drawable.recharge));
				break;
			case -3:
				UIHelper.ToastMessage(context, R.string.net_timeout);
				break;
			case -2:
				UIHelper.ToastMessage(context, R.string.net_failed);
				break;
			// Code -1 simply closes the screen.
			case -1:
				finish();
				break;			
			case 0:
				// Only wxpay puts "stype" into the bundle; alipay's bundle holds "billno" instead.
				String stype=msg.getData().getString("stype");
				if(stype!="1"){
				
					// Alipay path: hands username, bill number, amount and note to PayDemoActivity
					// and closes this screen.
					UIHelper.ToastMessage(context, "订单提交成功,请用支付宝直接付款");
					username = PreferenceUtils.getPrefString("username", "");
					Intent intent = new Intent();
					intent.putExtra("username", username);
					intent.putExtra("billno", msg.getData().getString("billno"));
					intent.putExtra("feecount", feecount);
					intent.putExtra("note", note);
					intent.setClass(context, PayDemoActivity.class);
					context.startActivity(intent);
					finish();
				}else{
					// WeChat path: registers the app ID, then checks the client again before
					// sending.
					IWXAPI api=WXAPIFactory.createWXAPI(context, Api.WX_APP_ID,false);
					api.registerApp(Api.WX_APP_ID);
					
					if(null!=api&isWXAppInstalled()){
					 String paramsstr = msg.getData().getString("res");
					 System.out.println(paramsstr);
					 // Each PayReq field is copied from the server JSON under the keys appid,
					 // partnerid, prepayid, package, noncestr, timestamp and sign.
					 JSONObject params = JSON.parseObject(paramsstr);
				     PayReq req = new PayReq();
				     req.appId = params.getString("appid");
				     req.partnerId =params.getString("partnerid");
				     req.prepayId = params.getString("prepayid");
				     req.packageValue = params.getString("package");
				     req.nonceStr = params.getString("noncestr");
				     req.timeStamp = params.getString("timestamp");
				     req.sign = params.getString("sign");
				     // The screen closes and "wxpaydiag" is set to "ok" only when sendReq returns
				     // true; otherwise the user stays here.
				     Boolean res = api.sendReq(req);
				     if(res){
				    	 PreferenceUtils.setPrefString("wxpaydiag", "ok");
				    	 finish();
				     }
		    		}
				}
				dlg.dismiss();				
				break;				
			// Code 2 sends the user to LoginActivity and closes this screen.
			case 2:
				UIHelper.ToastMessage(context, "请重新登录!");
				UIHelper.showActivity(context, LoginActivity.class);
				finish();
				break;
			}
		}
	};
	/**
	 * Creates a WeChat API instance with no app ID, registers Api.WX_APP_ID, and returns true only
	 * when the client is both installed and supports the API.
	 */
	private Boolean isWXAppInstalled(){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(Api.WX_APP_ID);

        return msgApi.isWXAppInstalled()
        && msgApi.isWXAppSupportAPI();
	}

	
}
