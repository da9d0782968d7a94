package com.galritra.receiver;

import android.app.NotificationManager;

import com.galritra.entity.SNSMessage;
import com.galritra.service.SnsService;

/**
 * Shows a message that arrived over XMPP to the user (status bar notification, sound,
 * broadcast to the screens).
 */
public interface Notifiy {

	void notifiy(SNSMessage message);

	NotificationManager getNotificationManager();

	SnsService getService();
}
