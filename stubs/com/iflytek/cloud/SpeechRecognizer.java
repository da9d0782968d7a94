/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), not served by any registry. Plain
 * stand-in: the speech cloud cannot be reached here, so the recognizer takes its parameters and
 * tells its InitListener that the engine is not available (ErrorCode.ERROR_NO_NETWORK).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


public class SpeechRecognizer {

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

	/** Takes a parameter; there is no engine here to use it. */
	public boolean setParameter(String key, String value) {
		return true;
	}
}
