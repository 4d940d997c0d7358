package com.dorritia.www.yuntongzhi.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
