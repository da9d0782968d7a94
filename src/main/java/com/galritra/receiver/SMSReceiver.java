/*
 * Joins the bodies of all parts of a multipart SMS, finds the first standalone run of 4 to 6
 * digits and passes it to the listener given at construction. Other actions, and intents without
 * extras or pdus, are ignored.
 */
package com.galritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of an incoming SMS and hands it to the screen that waits for
 * it.
 */
public class SMSReceiver extends BroadcastReceiver {

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	/** The codes the server sends are 4 to 6 digits. */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private final VerifyCodeReadListener listener;

	public SMSReceiver(VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()))
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null)
			return;
		String format = extras.getString("format");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// The format extra tells createFromPdu whether the PDU is 3GPP or 3GPP2.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (sms != null && sms.getMessageBody() != null)
				body.append(sms.getMessageBody());
		}
		// The lookarounds reject digits inside a longer number: in "Order 1234567, code 4821" the
		// 7-digit run yields no match and 4821 is returned.
		Matcher matcher = CODE_PATTERN.matcher(body);
		if (matcher.find() && listener != null) {
			listener.onReadVerifyCode(matcher.group(1));
		}
	}
}
