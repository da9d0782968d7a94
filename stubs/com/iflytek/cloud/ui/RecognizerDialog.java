/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), not served by any registry. Plain
 * stand-in: the speech cloud cannot be reached here, so the dialog opens, shows that the speech
 * service cannot be reached, and reports that to its listener's onError, as the SDK's dialog does
 * when it has no network.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

import java.util.Locale;

public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener listener;
	private Locale uiLanguage = Locale.US;
	private final TextView message;

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		message = new TextView(context);
		message.setPadding(48, 48, 48, 48);
		setContentView(message);
		setCanceledOnTouchOutside(true);
		if (initListener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.ERROR_NO_NETWORK);
				}
			});
		}
	}

	public void setUILanguage(Locale locale) {
		uiLanguage = locale;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		boolean chinese = Locale.SIMPLIFIED_CHINESE.equals(uiLanguage);
		final SpeechError error = new SpeechError(ErrorCode.ERROR_NO_NETWORK,
				chinese ? "\u8bed\u97f3\u670d\u52a1\u65e0\u6cd5\u8fde\u63a5" : "The speech service cannot be reached");
		message.setText(error.getPlainDescription(true));
		super.show();
		if (listener != null) {
			final RecognizerDialogListener current = listener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					current.onError(error);
				}
			});
		}
	}
}
