// Stand-in for the Alibaba feedback SDK (no registry serves it): there is no feedback service
// here, so no feedback screen opens and there are never unread replies.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

	public static void openFeedbackActivity() {
		Log.i("FeedbackAPI", "反馈服务不可用");
	}

	public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
		callback.onSuccess(0);
	}
}
