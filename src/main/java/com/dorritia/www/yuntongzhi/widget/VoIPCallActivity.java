/*
 * Screen for a single voice call, incoming or outgoing, built on ECVoIPBaseActivity, which holds
 * the shared call fields such as mCallId and mIncomingCall. initCall reads the call details from
 * the launching intent and builds the views. For outgoing calls it then either places the call
 * through VoIPCallHelper or, in callback mode, asks the server through Api.voipcallback. The
 * overridden call event methods update the header only when needNotify accepts the call id, and
 * release or failure finishes the screen. A Handler carries the server reply's outcome back to the
 * thread that created the activity.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.yuntongxun.ecsdk.ECError;

import java.util.List;

import okhttp3.Cookie;

public class VoIPCallActivity extends ECVoIPBaseActivity implements
		ECCallHeadUILayout.OnSendDTMFDelegate {

	private static final String TAG = "ECSDK_Demo.VoIPCallActivity";

	/**
     * 是否回拨
     */
    private boolean isCallBack;
	/**
	 * 主叫回拨的手机号
	 */
	private String trans_mobile;

	@Override
	protected int getLayoutId() {
		return R.layout.ec_call_interface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_call_interface);
		initCall();
		// isCreated is set only after initCall, which may already have called finish.
		isCreated = true;

	}

	/**
	 * Incoming calls take their id and caller from the intent. Outgoing calls take the name, the
	 * number, the callback flag and trans_mobile.
	 */
	private void initCall() {
		if (mIncomingCall) {
			mCallId = getIntent().getStringExtra("com.ccp.phone.callId");
			mCallNumber = getIntent().getStringExtra("com.ccp.phone.caller");
		} else {
			mCallName = getIntent().getStringExtra(
					"con.yuntongxun.ecdemo.VoIP_CALL_NAME");
			mCallNumber = getIntent().getStringExtra(
					"con.yuntongxun.ecdemo.VoIP_CALL_NUMBER");
			isCallBack = getIntent().getBooleanExtra(
					"con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK", false);
			trans_mobile= getIntent().getStringExtra("trans_mobile");
		}
		// 初始化界面
		initView();
		if (!mIncomingCall) {
			// An outgoing call with no number closes the screen at once.
			if (TextUtils.isEmpty(mCallNumber)) {
				finish();
			} else {
				if (isCallBack) {
					voipcallback(mCallNumber);
				} else {
					mCallId = VoIPCallHelper.makeCall(mCallType, mCallNumber);
					// An empty id finishes the screen, and the return skips setting the connecting
					// text on a finishing activity.
					if (TextUtils.isEmpty(mCallId)) {
						finish();
						return;
					}
				}
				// Reached for both callback and direct outgoing calls.
				mCallHeaderView
						.setCallTextMsg(R.string.ec_voip_call_connecting_server);
			}
		} else {
			mCallHeaderView.setCallTextMsg(" ");
		}
	}

	/**
	 * 调用voipcallback接口方法
	 * 
	 * @param contactId
	 */
	private void voipcallback(String contactId) {
		// The credentials come from PreferenceUtils, so its getInstance must already have run with
		// a context.
		String usernamet = PreferenceUtils.getPrefString("username", "");
		String ttoken = PreferenceUtils.getPrefString("token", "");
		usernamet = StringUtils.str_trim_utf8(usernamet);
		
		mCallHeaderView.setCallTextMsg("连接网络,请稍后...");
		
		Api.getInstance().voipcallback(usernamet, ttoken, trans_mobile, contactId,
				new HttpClientUtil.NetClientCallback() {

					@Override
					public void execute(int status, String response,
							List<Cookie> cookies) {
						if (status == HttpClientUtil.NET_SUCCESS) {
							System.out.println(response);
			               // The reply is JSON carrying return_code and return_info; parseInt
			               // throws if return_code is missing or not numeric.
			               JSONObject obj=JSON.parseObject(response);
			               final int return_code=Integer.parseInt(obj.getString("return_code"));
			               final String return_info=obj.getString("return_info");
			               // For a negative code, the toast showing return_info and the finish
			               // call are posted to the handler so they run on its thread.
			               if (return_code<0) {  //出现异常，结果问题
			            	   handler.post(new Runnable() {
								public void run() {
					 					System.out.println(return_info);
					 					UIHelper.ToastMessage(VoIPCallActivity.this,return_info);
					 					finish();
					 				
								}
							});
						} else {
							Message msg=new Message();
							// Code 0 sends what=300 together with return_info; codes 1 and 2 send
							// what 1 and 2; any other non-negative code sends nothing.
							if (return_code==0) {
								msg.what=300;
								Bundle bundle=new Bundle();
								bundle.putString("result", return_info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}else if (return_code==1) {
								msg.what=1;
								handler.sendMessage(msg);
							} else if (return_code==2) {
								msg.what=2;
								handler.sendMessage(msg);
							} 
							
						  }
						}else {
							// A failed request passes its status through as the message code.
							handler.sendEmptyMessage(status);
						}

					}
				});
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what=300 has a case: it shows the callback-success text and closes the screen,
			// and every other code falls to default.
			switch (msg.what) {
			case 300:
				mCallHeaderView
				.setCallTextMsg(R.string.ec_voip_call_back_success);
				finish();  
				break;

			default:
				break;
			}
			
			
		}
	};

	/**
	 * onNewIntent does nothing, not even call super, while this is true, which covers the time
	 * from the end of onCreate until onDestroy.
	 */
	private boolean isCreated=false;
	@Override
	protected void onNewIntent(Intent intent) {
		 if (!isCreated) {
		super.onNewIntent(intent);
		initCall();
		 }
	}

	private void initView() {
		mCallHeaderView = (ECCallHeadUILayout) findViewById(R.id.call_header_ll);
		mCallControlUIView = (ECCallControlUILayout) findViewById(R.id.call_control_ll);
		/** 设置通话事件回调监听 */
		mCallControlUIView.setOnCallControlDelegate(this);
		// 设置对方用户名/手机号
		mCallHeaderView.setCallName(mCallName);
		// Shows mPhoneNumber when the base class has one, and otherwise the number taken from the
		// intent.
		mCallHeaderView.setCallNumber(TextUtils.isEmpty(mPhoneNumber) ? mCallNumber
				: mPhoneNumber);
		mCallHeaderView.setCalling(false);

		// 根据呼入呼出设置界面状态
		ECCallControlUILayout.CallLayout lt = mIncomingCall ? ECCallControlUILayout.CallLayout.INCOMING
				: ECCallControlUILayout.CallLayout.OUTGOING;
		mCallControlUIView.setCallDirect(lt);
		// UI上数字键盘按键事件回调监听
		mCallHeaderView.setSendDTMFDelegate(this);
	}
   @Override
protected void onDestroy() {
	   super.onDestroy();
	isCreated=false;
}
	@Override
	public void onCallProceeding(String callid) {
		if (mCallHeaderView != null) {
			if (needNotify(callid)) {
				mCallHeaderView.setCallTextMsg(R.string.ec_voip_call_connect);
			}
		}
	}

	@Override
	public void onCallAlerting(String callid) {
		if (needNotify(callid) && mCallHeaderView != null) {
			mCallHeaderView.setCallTextMsg(R.string.ec_voip_calling_wait);
			mCallControlUIView.setCallDirect(ECCallControlUILayout.CallLayout.ALERTING);
		}
	}

	@Override
	public void onCallAnswered(String callid) {
		if (needNotify(callid) && mCallHeaderView != null) {
			mCallHeaderView.setCalling(true);
			// 接通
			isConnect = true;
		}
	}

	/**
	 * Probes microphone access by starting a 22050 Hz mono 16-bit recording. If the recorder stays
	 * stopped, or any exception is thrown (for example when the recorder failed to initialize),
	 * the result is false.
	 */
	public boolean isVoicePermission() {
		boolean bIsVoicePermissionRight = false;
		try {
			int rate = 22050;
			int bufferSize = AudioRecord.getMinBufferSize(rate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				audioRecord.release();
				bIsVoicePermissionRight = false;
			} else {
				audioRecord.release();
				bIsVoicePermissionRight = true;
			}
		} catch (Exception e) {
		}
		return bIsVoicePermissionRight;
	}

	@Override
	public void onMakeCallFailed(String callid, int reason) {
		if (mCallHeaderView != null) {
			if (needNotify(callid)) {
				mCallHeaderView.setCalling(false);
				isConnect = false;
				mCallHeaderView
						.setCallTextMsg(CallFailReason.getCallFailReason(reason));
				// 对方忙或拒接时不释放通话
				if (reason != 175486 && reason != 175603) {
					// Any other code, for example 175408 for a timeout, releases the call by
					// mCallId and closes the screen.
					VoIPCallHelper.releaseCall(mCallId);
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCallReleased(String callid) {
		if (mCallHeaderView != null) {
			if (needNotify(callid)) {
				mCallHeaderView.setCalling(false);
				isConnect = false;
				mCallHeaderView.setCallTextMsg(R.string.ec_voip_calling_finish);
				// The controls are disabled and the finished text is shown just before the screen
				// closes.
				mCallControlUIView.setControlEnable(false);
				finish();
			}
		}
	}

	@Override
	public void onMakeCallback(ECError error, String caller, String called) {
		// Acts only when mCallId is empty, as in callback mode, where this class never assigns it.
		// An errorCode of 200 counts as success, and any other code is shown in brackets, so 500
		// appears as 回拨呼叫失败[500].
		if (TextUtils.isEmpty(mCallId)) {
			if (error.errorCode != 200) {
				mCallHeaderView.setCallTextMsg("回拨呼叫失败[" + error.errorCode + "]");
			} else {
				mCallHeaderView
						.setCallTextMsg(R.string.ec_voip_call_back_success);
			}
			mCallHeaderView.setCalling(false);
			isConnect = false;
			mCallControlUIView.setControlEnable(false);
			finish();
		}
	}

	@Override
	public void setDialerpadUI() {
		mCallHeaderView.controllerDiaNumUI();

	}

	@Override
	public void sendDTMF(char key) {
	}
}
