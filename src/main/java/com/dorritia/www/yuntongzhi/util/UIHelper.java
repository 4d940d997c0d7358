/*
 * UI shortcuts: short toasts from text or a string resource, starting an activity by class, and a
 * dialog that passes a list of numbers to the SMS or voice resend screen.
 */
package com.dorritia.www.yuntongzhi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.ResendSmsActivity;
import com.dorritia.www.yuntongzhi.ResendVoiceActivity;

import java.io.Serializable;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is a string resource id, which Toast.makeText resolves.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/** The resend choice: the numbers in list are resent by SMS or by voice. */
	public static void diag(final Context context, final Serializable list) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.diag, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Both buttons share this listener: sms_btn picks the SMS resend screen and any
				// other id picks the voice one. The dialog is dismissed before the next screen
				// starts.
				Intent intent = new Intent(context, v.getId() == R.id.sms_btn ? ResendSmsActivity.class : ResendVoiceActivity.class);
				// The list travels as a Serializable extra under "resendlist", so everything in it
				// must be serializable.
				intent.putExtra("resendlist", list);
				context.startActivity(intent);
			}
		};
		view.findViewById(R.id.sms_btn).setOnClickListener(listener);
		view.findViewById(R.id.voice_btn).setOnClickListener(listener);
		dialog.setContentView(view);
		dialog.show();
	}
}
