/*
 * Keeps the messaging service running on a timer. RegisterAlarmReceiver schedules a repeating
 * wakeup alarm every 300000 ms (five minutes) that broadcasts to this receiver.
 * UnRegisterAlarmReceiver cancels that alarm. On each tick onReceive starts an upload task, starts
 * SnsService if it is not running, and rebuilds the XMPP client when a ping fails. Errors in the
 * service steps are logged and swallowed.
 */
package com.galritra.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.action.UploadLastTimeTask;
import com.galritra.service.SnsService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Keepalive extends BroadcastReceiver {
    /**
     * Static handle shared by both methods. Null means no alarm has been set through this class in
     * this process.
     */
    private static AlarmManager alarmmanager;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static void RegisterAlarmReceiver(Context context) {
        Intent intent = new Intent(context, Keepalive.class);
        // The same explicit intent with request code 0 yields a PendingIntent equal to the
        // scheduled one, which is what lets cancel match it.
        android.app.PendingIntent pendingintent = android.app.PendingIntent.getBroadcast(context, 0, intent, 0);
        if (alarmmanager != null) {
            alarmmanager.cancel(pendingintent);
        }
        alarmmanager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Start time 0 on the elapsed-realtime clock is already past, so the first tick fires at
        // once and later ones every five minutes, waking the device if it sleeps.
        alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 300000, pendingintent);
    }

    public static void UnRegisterAlarmReceiver(Context context) {
        Intent intent = new Intent(context, Keepalive.class);
        android.app.PendingIntent pendingintent = android.app.PendingIntent.getBroadcast(context, 0, intent, 0);
        if (alarmmanager != null) {
            alarmmanager.cancel(pendingintent);
            alarmmanager = null;
        }
    }

    private static final String LOGTAG = "Keepalive";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(LOGTAG, new Date(System.currentTimeMillis()).toString());
        new UploadLastTimeTask().execute();
        try{
            if (!StringsApp.isServiceExisted(context, SnsService.class.getName())) {
                Log.e("", "service need start");
                Intent service = new Intent(context, SnsService.class);// 启动一个后台服务
                context.startService(service);
            }
             Log.e("", "service started");
             // The ping runs on every tick, whether or not the service was just started, and only
             // a failed ping leads to ensureXMPPClient.
             if(!StringsApp.getInstance().pingXMPPService()){
                 StringsApp.getInstance().ensureXMPPClient();
             }
        } catch (Exception e) {
            Log.e(LOGTAG, "keepalive tick failed", e);
        }
    }

}
