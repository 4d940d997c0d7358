/*
 * Checks the backend for the newest app version and reports the result as a toast. onStartCommand
 * works out whether the check is manual and fires Api.version. Its callback hops to the main
 * thread, where tell turns the reply into at most one toast, and the service then stops for that
 * start id. tell compares the reply's version with the installed versionName through isNewer.
 * Manual checks also report network errors, backend errors and being up to date.
 */
package com.dorritia.www.yuntongzhi.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.VersionUpdateBean;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.List;

import okhttp3.Cookie;

/**
 * Asks the backend for the newest version and tells the user when it is newer than the app's.
 * Extra "tag": "1" is the check at start, silent unless a newer version exists; "0" is the user's
 * own check, which also says when the app is up to date.
 */
public class VersionManagerService extends Service {
	/**
	 * Bound to the main looper, so tell and stopSelf run on the main thread whatever thread the
	 * network callback arrives on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A missing intent, or any tag other than "0", counts as the silent start-up check.
		final boolean manual = intent != null && "0".equals(intent.getStringExtra("tag"));
		Api.getInstance().version(new HttpClientUtil.NetClientCallback() {
			@Override
			public void execute(final int status, final String response, List<Cookie> cookies) {
				handler.post(new Runnable() {
					public void run() {
						tell(manual, status, response);
						// stopSelf(startId) stops the service only if no later start has come in,
						// so overlapping checks each still get their reply.
						stopSelf(startId);
					}
				});
			}
		});
		return START_NOT_STICKY;
	}

	private void tell(boolean manual, int status, String response) {
		if (status != HttpClientUtil.NET_SUCCESS) {
			if (manual)
				UIHelper.ToastMessage(this, status == HttpClientUtil.NET_TIMEOUT ? R.string.net_timeout : R.string.net_failed);
			return;
		}
		JSONObject obj = JSON.parseObject(response);
		// A return_code other than 0 means an error, and return_info holds its message. On success
		// return_info holds the version JSON, which is parsed again below.
		if (Integer.parseInt(obj.getString("return_code")) != 0) {
			if (manual)
				UIHelper.ToastMessage(this, obj.getString("return_info"));
			return;
		}
		VersionUpdateBean bean = JSON.parseObject(obj.getString("return_info"), VersionUpdateBean.class);
		if (isNewer(bean.getVersions(), currentVersion()))
			UIHelper.ToastMessage(this, "发现新版本 " + bean.getVersions() + "：" + bean.getContent());
		else if (manual)
			UIHelper.ToastMessage(this, "当前已是最新版本");
	}

	private String currentVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "0", which any remote version with a non-zero part beats.
			return "0";
		}
	}

	/** Compares dotted version numbers part by part. */
	static boolean isNewer(String remote, String local) {
		// Missing parts count as 0, so "1.2" against "1.2.0" is equal and not newer. Parts compare
		// as numbers, not text, so "1.10" against "1.9" is newer because 10 > 9.
		String[] r = remote.split("\\."), l = local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			int a = i < r.length ? Integer.parseInt(r[i]) : 0, b = i < l.length ? Integer.parseInt(l[i]) : 0;
			if (a != b)
				return a > b;
		}
		return false;
	}
}
