/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), not served by any registry. Plain
 * stand-in: the speech cloud cannot be reached here, so the recognizer keeps its parameters and
 * tells its InitListener that the engine is not available (ErrorCode.ERROR_NO_NETWORK).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			// The SDK reports initialisation asynchronously, on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.ERROR_NO_NETWORK);
				}
			});
		}
		return recognizer;
	}

	/** Sets a parameter; key "params" with a null value clears them all. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			parameters.clear();
		} else if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
		return true;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}
}
