package com.galritra.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the download manager alive while downloads run (the app upgrade). Screens start the
 * service and then reach its manager with getDownLoadManager().
 */
public class DownLoadService extends Service {

	private static DownLoadManager downLoadManager;

	public static DownLoadManager getDownLoadManager() {
		return downLoadManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downLoadManager = new DownLoadManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (downLoadManager != null) {
			downLoadManager.stopAllTask();
			downLoadManager = null;
		}
		super.onDestroy();
	}
}
