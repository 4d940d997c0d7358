/*
 * Lets the user top up another account's balance. onClick reads the target account and amount,
 * checks them, and sends a request through the WeChat or Alipay path, depending on which of the
 * two paired checkboxes is on. Each network callback parses return_code and return_info from the
 * reply. Negative codes are toasted through m_handler.post, and code 0 becomes a Message that
 * m_handler turns into either a WeChat PayReq or a PayDemoActivity launch. The fields feecount,
 * otherusername and note are set before the request and read later by the handler. The single dlg
 * field is shared by every request and dismissed from the handler.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class BuyotherActivity extends Activity implements View.OnClickListener {
	/**
	 * Used both when the WeChat API object is created and when it is registered, in the handler
	 * and in isWXAppInstalled.
	 */
	public static String WX_APP_ID = Api.WX_APP_ID;
	private CheckBox cb_alipay,cb_wxpay;
	Dialog dlg;
	private EditText other_username,edittext_feecount;
	/**
	 * feecount and otherusername hold the text from the latest OK press, and note is rebuilt in
	 * alipay and wxpay. The handler later forwards these to the payment screen, so they must be
	 * set before a request is sent.
	 */
	private String username = "",otherusername="",feecount,note="";
	private Button headimg = null,headbutton = null;
	private TextView headtext = null;
	private LinearLayout acount = null;
	private ImageView buyimg = null;
	private Context context = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		initview();
	}
	private void initview(){
		context = this;
		// Runs before any of the static getPrefString and setPrefString calls made elsewhere in
		// this class.
		PreferenceUtils.getInstance(context);
		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);
		headbutton = (Button) findViewById(R.id.headbutton);
		headtext.setText("充值");
		headbutton.setVisibility(View.VISIBLE);
		headbutton.setText("替他人充值");
		acount = (LinearLayout) findViewById(R.id.acount);
		// The account block is hidden on this screen, so only the target account field and the
		// amount are used.
		acount.setVisibility(View.GONE);
		buyimg = (ImageView) findViewById(R.id.buyimg);
		other_username = (EditText) findViewById(R.id.other_username);
		edittext_feecount = (EditText) findViewById(R.id.edittext_feecount);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_wxpay =  (CheckBox) findViewById(R.id.cb_wxpay);
		// Alipay is the default choice, so a press of OK without touching the boxes goes to
		// alipay().
		cb_alipay.setChecked(true);
		cb_alipay.setOnClickListener(this);
		cb_wxpay.setOnClickListener(this);
		headimg.setOnClickListener(this);
		headbutton.setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			this.finish();
			break;
		case R.id.headbutton:
			// Opens a fresh instance of this same activity on top of the current one.
			UIHelper.showActivity(context, BuyotherActivity.class);
			break;
		case R.id.cb_wxpay:
			// The two checkboxes act as a radio pair. Clicking either one forces it on and the
			// other off, even if the click itself had just unchecked it.
			cb_alipay.setChecked(false);
			cb_wxpay.setChecked(true);
			break;
		case R.id.cb_alipay:
			cb_alipay.setChecked(true);
			cb_wxpay.setChecked(false);
			break;
		case R.id.ok_button:
			feecount = edittext_feecount.getText().toString();
			otherusername = other_username.getText().toString();
			// The checks run in order: target account, then amount, then minimum. For example, "3"
			// triggers the 5-yuan minimum toast, while "5" passes.
			if (otherusername.equals("")) {
				UIHelper.ToastMessage(context, "充值账户不能为空");
			} else if (feecount.equals("")) {
				UIHelper.ToastMessage(context, "转入金额不能为空");
			} else if (Integer.parseInt(feecount) < 5) {
				UIHelper.ToastMessage(context, "最少充值金额为5元");
			} else {
				// WeChat pay needs an installed client that supports the API, so without one only
				// a toast is shown.
				if (cb_wxpay.isChecked()) {
					if(isWXAppInstalled()==false){
						UIHelper.ToastMessage(context, "未安装微信客户端，不能使用微信支付！");
					} else {
						wxpay();
					}
				} else {
					alipay();
				}
			}
			break;
		default:
			break;
		}
	}
	public void alipay() {
		//请先读取sharedPreference中的数据
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		// The stored login name and token are trimmed before being sent with the order request.
		usernamet = StringUtils.str_trim_utf8(usernamet);
		ttoken = StringUtils.str_trim_utf8(ttoken);
		// Builds a text such as "给abc充值10元" for otherusername "abc" and feecount "10", which is
		// later handed to the payment screen.
		note = "给"+otherusername+"充值"+feecount+"元";
		dlg = Api.createLoadingDialog(BuyotherActivity.this, "正在访问网络,请稍等...");
		Api.getInstance().alibuy(usernamet,ttoken,feecount,otherusername,new HttpClientUtil.NetClientCallback() {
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
						// The failure toast is posted to m_handler so that it runs on the
						// handler's thread rather than in the callback.
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context,return_info);
							}
						});
						return;
					}
					Message msg = new Message();
					//返回成功
					dlg.dismiss();
					// Code 0 carries the bill number in return_info. With no "stype" key in the
					// bundle, the handler takes its Alipay branch.
					if (return_code == 0){
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("billno", return_info);
						msg.setData(bundle);
						m_handler.sendMessage(msg);
					}
				}
				// The network status is passed as the message's what. In the handler, -2 and -3
				// show failure and timeout toasts, and -1 closes the screen.
				m_handler.sendEmptyMessage(status);
			}//end of execute method
		});
	}
	public void wxpay() {
		//请先读取sharedPreference中的数据
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		usernamet = StringUtils.str_trim_utf8(usernamet);
		ttoken = StringUtils.str_trim_utf8(ttoken);
		note = "给"+otherusername+"充值"+feecount+"元";
		dlg = Api.createLoadingDialog(BuyotherActivity.this, "正在访问网络,请稍等...");
		Api.getInstance().wxbuy(usernamet,ttoken,feecount,otherusername,new HttpClientUtil.NetClientCallback() {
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
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context,return_info);
							}
						});
						return;
					}
					Message msg = new Message();
					//返回成功
					dlg.dismiss();
					// The "stype" of "1" marks this as a WeChat order, and "res" holds the JSON
					// text of the pay parameters. The return keeps the status message from also
					// being sent.
					if (return_code == 0){
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("stype", "1");
						bundle.putString("res", return_info);
						msg.setData(bundle);
						m_handler.sendMessage(msg);
						return;
					}
				}
				m_handler.sendEmptyMessage(status);
			}//end of execute method
		});
	}
	/**
	 * Requests activity data with the stored credentials. On code 0 it sends what 10, which makes
	 * the handler set the recharge drawable on buyimg.
	 */
	public void getactivity() {
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		usernamet = StringUtils.str_trim_utf8(usernamet);
		ttoken = StringUtils.str_trim_utf8(ttoken);
		dlg = Api.createLoadingDialog(BuyotherActivity.this, "正在获取,请稍后...");
		Api.getInstance().getactivity(usernamet,ttoken,new HttpClientUtil.NetClientCallback() {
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
						m_handler.post(new Runnable() {
							public void run() {
								dlg.dismiss();
								System.out.println(return_info);
								UIHelper.ToastMessage(context,return_info);
							}
						});
						return;
					}
					Message msg = new Message();
					//返回成功
					dlg.dismiss();
					if (return_code == 0){
						msg.what = 10;
						Bundle bundle = new Bundle();
						bundle.putString("res", return_info);
						msg.setData(bundle);
						m_handler.sendMessage(msg);
						return;
					}
				}
				m_handler.sendEmptyMessage(status);
			}//end of execute method
		});
	}
	/**
	 * Runs the UI side of every request and dismisses the shared dialog first, whatever the
	 * message.
	 */
	private Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dlg.dismiss();
			Bundle bundle = null;
			switch(msg.what){
			case 10:
				bundle = msg.getData();
				String res = bundle.getString("res");
				Drawable image = getResources().getDrawable(R.drawable.recharge);
				buyimg.setImageDrawable(image);
				break;
			// Code 2 asks for a new login: it opens LoginActivity and closes this screen.
			case 2:
				UIHelper.ToastMessage(BuyotherActivity.this, "请重新登录!");
				UIHelper.showActivity(BuyotherActivity.this, LoginActivity.class);
				finish();
				break;
			case 0:
				//获取订单成功
				if(msg.getData().getString("stype")=="1"){
					IWXAPI api;
					// Builds a WeChat API object for WX_APP_ID and registers it before the install
					// check and the send.
					api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
					api.registerApp(WX_APP_ID);
					if(api !=null && isWXAppInstalled()){
						String paramsstr = msg.getData().getString("res");
						System.out.println(paramsstr);
						JSONObject params = JSON.parseObject(paramsstr);
						// Each PayReq field is copied from the key of the same meaning in the
						// server's JSON: appid, partnerid, prepayid, package, noncestr, timestamp
						// and sign.
						PayReq req = new PayReq();
						req.appId =  params.getString("appid");
						req.partnerId = params.getString("partnerid");
						req.prepayId = params.getString("prepayid");
						req.packageValue = params.getString("package");
						req.nonceStr = params.getString("noncestr");
						req.timeStamp = params.getString("timestamp");
						req.sign = params.getString("sign");
						Boolean sendres = api.sendReq(req);
						// When sendReq reports success, it stores "ok" under "wxpaydiag" and
						// closes this screen. Otherwise the screen stays open.
						if(sendres==true){
							PreferenceUtils.setPrefString("wxpaydiag", "ok");
							finish();
						}
					}
				} else {
					// Hands the login name, bill number, amount and note to PayDemoActivity, which
					// carries out the Alipay payment, then closes this screen.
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
				}
				dlg.dismiss();
				break;
			case -2:
				UIHelper.ToastMessage(context, R.string.net_failed);
				break;
			case -3:
				UIHelper.ToastMessage(context, R.string.net_timeout);
				break;
			case -1:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True only when the WeChat client is installed and also supports the API. The object is
	 * created without an app id and registered with WX_APP_ID afterwards.
	 */
	private Boolean isWXAppInstalled(){
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(WX_APP_ID);
		boolean b = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
		return b;
	}
}
