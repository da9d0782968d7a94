/*
 * Builds one status-bar notification for each SHOW broadcast, keyed by the extra id. Tapping it
 * opens the uri in a viewer, or else launches the app. Clearing it sends a CLEARED broadcast back
 * to this receiver. CLICKED and CLEARED both cancel the notification with that id.
 */
package com.galritra.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.galritra.R;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

/**
 * Shows the plain notifications that the chat service is asked to show
 * ("com.galritra.SHOW_NOTIFICATION" with the extras id, title, message and an optional uri),
 * and removes them again when they are clicked or cleared.
 */
public class NotificationReceiver extends BroadcastReceiver {
	private static final String LOGTAG = "NotificationReceiver";

	public static final String ACTION_SHOW_NOTIFICATION = "com.galritra.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.galritra.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "com.galritra.NOTIFICATION_CLEARED";

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_URI = "uri";

	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.d(LOGTAG, "onReceive() " + action);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing id becomes 0, so notifications sent without one replace each other.
		int id = intent.getIntExtra(EXTRA_ID, 0);
		if (ACTION_SHOW_NOTIFICATION.equals(action)) {
			String title = intent.getStringExtra(EXTRA_TITLE);
			String message = intent.getStringExtra(EXTRA_MESSAGE);
			String uri = intent.getStringExtra(EXTRA_URI);
			Intent open;
			// Any non-empty uri becomes a VIEW intent, and the system chooses the activity that
			// handles it.
			if (!StringHelper.isNullOrEmpty(uri)) {
				open = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			} else {
				open = context.getPackageManager().getLaunchIntentForPackage(
						context.getPackageName());
				// When the package has no launcher activity the launch intent is null; the empty
				// Intent keeps addFlags below from failing.
				if (open == null)
					open = new Intent();
			}
			// NEW_TASK is required because the activity is started from a receiver's context, not
			// from an activity.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Using id as the request code keeps the PendingIntents of different notifications
			// apart; UPDATE_CURRENT replaces the extras of an earlier one with the same id.
			PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// setPackage limits the broadcast to this app, and the id extra tells onReceive which
			// notification to cancel.
			Intent cleared = new Intent(ACTION_NOTIFICATION_CLEARED).setPackage(
					context.getPackageName()).putExtra(EXTRA_ID, id);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(context, id, cleared,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.small_logo)
					.setContentTitle(title)
					.setContentText(message)
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.setDeleteIntent(deleteIntent);
			manager.notify(id, builder.build());
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)
				|| ACTION_NOTIFICATION_CLEARED.equals(action)) {
			manager.cancel(id);
		}
	}
}
