/*
 * Screen that takes pasted phone numbers, keeps the entries that pass StringUtils.isMobileNum and
 * writes them as one comma-joined string to the local database on a background thread. The "voice"
 * intent extra picks the voice or SMS batch insert. The worker reports through mhandler: what 0
 * carries a summary and closes the screen, what 2 shows a failure toast. dlg is shown before the
 * thread starts and dismissed by the handler, so it exists before any message arrives.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

public class AddMobileActivity extends Activity implements OnClickListener {
	private Context context;
	Dialog dlg;
	private EditText addmobile = null;
	private String mobilestr = "";
	private int totalnum = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_submit:
			addmobile();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.addmobile);
		initView();
	}

	private void initView() {
		context = this;
		PreferenceUtils.getInstance(context);
		addmobile = (EditText) this.findViewById(R.id.addmobile);

		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
		this.findViewById(R.id.btn_submit).setOnClickListener(this);
	}


	public void addmobile() {
		String mobile = addmobile.getText().toString();
		// Full-width comma and semicolon, ASCII semicolon and newlines all become commas, so
		// "a；b\nc" splits into three entries.
		mobile = mobile.trim().replace("，", ",").replace("；", ",");
		mobile = mobile.replace(";", ",").replace("\n", ",");
		if (mobile.equals("")) {
			UIHelper.ToastMessage(context, "请粘贴有效的手机号码");
			return;
		} else {
			final String[] arr = mobile.split(",");
			// Both fields outlive one submit, so they are reset before each parse.
			mobilestr = "";
			totalnum = 0;
			for (int y = 0; y < arr.length; y++) {
				if (StringUtils.isMobileNum(arr[y])) {
					if (mobilestr.equals("")) {
						// The first valid entry starts the list without a leading comma; later
						// ones are appended as ",number".
						mobilestr = arr[y].trim();
						totalnum = 1;
					} else {
						mobilestr += "," + arr[y].trim();
						totalnum++;
					}
				}
			}
			if (totalnum==0){
				UIHelper.ToastMessage(context, "无有效号码，请输入");
				return;
			}
			dlg = Api.createLoadingDialog(context, "正在导入,请稍后");
			dlg.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						Sqlitedata db = new Sqlitedata(context);
						db.open();
						// The insert runs off the UI thread because the database work may be slow.
						boolean flag = getIntent().getBooleanExtra("voice", false) ? db.insertbatchvoice(mobilestr) : db.insertbatchsms(mobilestr);
						if(flag){}
						db.close();
						msg.what = 0;
						Bundle bundle = new Bundle();
						// arr.length counts every split piece, valid or not, so "13800000000,abc"
						// reports 2 numbers with 1 imported; totalnum comes from parsing, not from
						// the insert result.
						bundle.putString("result", "共 " + arr.length + " 个号码,成功导入 "+totalnum+" 个号码");
						msg.setData(bundle);
						mhandler.sendMessage(msg);
					} catch (Exception e) {
						msg.what = 2;
						mhandler.sendMessage(msg);
					}
				}
			};
			thread.start();
		}
	}

	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so it closes on either outcome.
			dlg.dismiss();
			switch (msg.what) {
				case 0:
					String result = msg.getData().getString("result");
					UIHelper.ToastMessage(context, result);
					finish();
					break;
				case 2:
					UIHelper.ToastMessage(context, "导入超时失败，请重试！" + msg.what);
					break;
			}
		}
	};
}
