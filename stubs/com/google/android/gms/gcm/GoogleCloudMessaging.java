/*
 * Stand-in for Google Play services' GCM (com.google.android.gms.gcm), not served by any registry. Plain
 * stand-in: register() gives the app its registration id for the sender when Google Play services are installed
 * (see GooglePlayServicesUtil), else fails with the IOException that GCM throws then ("SERVICE_NOT_AVAILABLE");
 * a received GCM intent is read as GCM reads it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
				!= com.google.android.gms.common.ConnectionResult.SUCCESS) {
			throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
		}
		// one id per app and sender, as GCM gives an installed app
		return "gcm:" + Integer.toHexString((context.getPackageName() + "/" + senderIds[0]).hashCode());
	}

	/** The "message_type" extra of a GCM intent; a plain message when it has none; null for other intents. */
	public String getMessageType(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
