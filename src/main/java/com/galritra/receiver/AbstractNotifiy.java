/*
 * Base for notifiers built on an SnsService: the constructor stores the service and fetches the
 * system NotificationManager from it once, and subclasses read both through the getters.
 */
package com.galritra.receiver;

import android.app.NotificationManager;
import android.content.Context;

import com.galritra.service.SnsService;

public abstract class AbstractNotifiy implements Notifiy{

	private NotificationManager notificationManager;
	private SnsService service;
	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public SnsService getService() {
		return service;
	}

	public AbstractNotifiy(SnsService context){
		this.service = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
