// Stand-in for the iFlytek speech SDK (no registry serves it): the listening dialog. Once shown it
// listens through a SpeechRecognizer, which hears only the texts handed to SpeechRecognizer.hear(),
// then closes and passes on the result, or the no-speech error. Callbacks arrive on the main looper.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {

	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		TextView text = new TextView(context);
		text.setPadding(40, 40, 40, 40);
		text.setText("请说话…");
		setContentView(text);
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		recognizer.startListening(new RecognizerListener() {
			public void onBeginOfSpeech() {
			}

			public void onVolumeChanged(int volume, byte[] data) {
			}

			public void onEndOfSpeech() {
			}

			public void onResult(RecognizerResult results, boolean isLast) {
				dismiss();
				listener.onResult(results, isLast);
			}

			public void onError(SpeechError error) {
				dismiss();
				listener.onError(error);
			}

			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		});
	}

	/** Closing the dialog ends its listening session. */
	@Override
	public void dismiss() {
		recognizer.stopListening();
		super.dismiss();
	}
}
