/*
 * Checks in the background for a newer app build and, when the server reports a higher version
 * code than the installed package, posts a system notification that opens the download address.
 * onHandleIntent calls AppUpgradeCheckAPI synchronously. processLastesVersionInfo compares the
 * version codes, and sendAppUpgradeNotification builds and posts the notification. A non-success
 * result, missing data or a failed package lookup ends the work without a notification, and
 * failures only leave a log line.
 */
package com.galritra.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.galritra.R;
import com.galritra.entity.AppUpgradeInfo;
import com.galritra.webapi.AppUpgradeCheckAPI;
import com.galritra.webapi.WebAPIException;
import com.galritra.webapi.WebAPIResult;

public class AppUpgradeService extends IntentService {

    private static final String TAG = AppUpgradeService.class.getSimpleName();

    public AppUpgradeService() {
        // The name passed to super becomes the name of the IntentService worker thread, which runs
        // onHandleIntent.
        super("AppUpgradeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The request runs synchronously on the worker thread, and any code other than
            // CODE_SUCCESS ends the check with no notification.
            WebAPIResult res = new AppUpgradeCheckAPI().InvokeWebAPIDirectly();
            if (res.code != WebAPIResult.CODE_SUCCESS) {
                return;
            }

            processLastesVersionInfo(res);
        } catch (WebAPIException e) {
            Log.w(TAG, "check for update failed.", e);
        }
    }

    private void processLastesVersionInfo(WebAPIResult res) {
        AppUpgradeInfo lv = (AppUpgradeInfo) res.data;

        // A missing payload, or a version code of zero or less, counts as no published version, so
        // nothing is compared.
        if (lv == null || lv.versionCode <= 0) {
            return;
        }

        PackageInfo pi = null;
        try {
            // Flags 0 asks only for the basic PackageInfo, which is enough to read the installed
            // versionCode.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get local app version failed.", e);
        }

        if (pi == null) {
            return;
        }

        // compare local version with latest version if it exists.
        if (lv.versionCode > pi.versionCode) {
            // Only a strictly higher server code posts the notice: server 13 against installed 12
            // posts one, while 12 against 12 posts nothing.
            sendAppUpgradeNotification(lv);
        }
    }

    private void sendAppUpgradeNotification(AppUpgradeInfo lv) {
        StringBuilder sb = new StringBuilder();
        // Each change is followed by a <br /> tag and the text is parsed as HTML, so two changes
        // show as two lines in the expanded text. lv.changes must be non-null for this loop.
        for (String change : lv.changes) {
            sb.append(change);
            sb.append("<br />");
        }
        CharSequence msg = Html.fromHtml(sb.toString());

        Intent it = new Intent("android.intent.action.VIEW",
                Uri.parse(lv.packageUrl));

        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The current time, cast to int, serves as the request code, so each notice gets its own
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System
                .currentTimeMillis(), it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.noti_logo))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(getString(R.string.app_upgrade_dialog_title, lv.versionName))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Sound, vibration and light defaults are OR-ed in after build(), so they add to what the
        // builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // With the fixed id 1028, a later upgrade notice replaces one that is still shown instead
        // of adding a second.
        notificationMgr.notify(1028, notification);
    }

}
