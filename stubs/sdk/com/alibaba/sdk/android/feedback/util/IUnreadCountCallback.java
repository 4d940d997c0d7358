// Stand-in for the Alibaba feedback SDK (no registry serves it): receives the number of unread
// replies to the user's feedback.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
	void onSuccess(int unreadCount);

	void onError(int code, String message);
}
