/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), not served by any registry. Plain
 * stand-in: the speech cloud cannot be reached here, so onError is what callers receive.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
