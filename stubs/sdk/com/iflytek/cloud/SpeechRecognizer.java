// Stand-in for the iFlytek speech SDK (no registry serves it): there is no speech service here. A
// recognizer hears only the texts handed to hear(), one per listening session, and delivers each
// as the service's result JSON with isLast true; when nothing was handed over, the session reports
// no speech through onError. Callbacks arrive on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedList;

public class SpeechRecognizer {

	private static final LinkedList<String> heard = new LinkedList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable session;

	/** What the user says next: the next listening session (or recognizer dialog) hears it. */
	public static void hear(String text) {
		heard.add(text);
	}

	/** Tells the init listener, on the main looper, that the recognizer is ready (code 0). */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return recognizer;
	}

	/** The engine and its settings change nothing here. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public void startListening(final RecognizerListener listener) {
		stopListening();
		session = new Runnable() {
			@Override
			public void run() {
				session = null;
				String text = heard.poll();
				if (text == null) {
					listener.onError(new SpeechError(SpeechError.NO_SPEECH, "没有听到说话"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}"), true);
			}
		};
		handler.post(session);
	}

	/** Ends the session; one that has not reported yet reports nothing. */
	public void stopListening() {
		// In the iFlytek SDK, stopListening stops recording but still delivers the result, and
		// cancel discards it; here a session that has not reported yet is dropped.
		if (session != null) {
			handler.removeCallbacks(session);
			session = null;
		}
	}
}
