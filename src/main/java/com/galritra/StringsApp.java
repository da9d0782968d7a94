package com.galritra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galritra.app.GalritraCenter;
import com.galritra.constant.StringConstants;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.SessionTable;
import com.galritra.entity.Login;
import com.galritra.entity.Session;
import com.galritra.gcm.GcmHelper;
import com.galritra.global.GalriTraCommon;
import com.galritra.receiver.Keepalive;
import com.galritra.receiver.OtherLoginReceiver;
import com.galritra.service.AppUpgradeService;
import com.galritra.service.ISnsService;
import com.galritra.service.SnsService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * The application: the app-wide context (getInstance()), the stack of open screens, toasts, the
 * chat service after sign-in, the UI language and the unread counts shown on the main tabs.
 */
public class StringsApp extends Application {

	private static final String TAG = "StringsApp";

	/** Sticky broadcast sent when the server says the user signed in on another device. */
	public static final String ACTION_OTHER_LOGIN = "com.galritra.o2o.galritra_action_other_login";
	/** Broadcast to the screens after the UI language changed. */
	public static final String ACTION_SWITCH_LANGUAGE = "com.galritra.o2o.galritra_switch_language_action";
	/** Broadcast that stops the chat service (SnsService listens to it). */
	public static final String ACTION_KILL_SNS_SERVICE = "StringApp_kill_snsservices";

	private static StringsApp instance;

	public enum TrackerName {
		/** Tracker used only in this app. */
		APP_TRACKER
	}

	private final LinkedList<Activity> activityList = new LinkedList<Activity>();
	private Activity currentActivity;
	private int startedActivities;

	private final Handler mHandlerGps = new Handler(Looper.getMainLooper());
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private final UnreadMessageObservable mUnreadMessageObservable = new UnreadMessageObservable();
	private final UnreadSettingTabObservable mUnreadSettingTabObservable = new UnreadSettingTabObservable();
	private boolean mFoundTabNew;
	private int flag2DCodeAgentCustomer;
	private AppPackageConfig mAppPackageConfig;
	private boolean mUpgradeChecked;

	private OtherLoginReceiver mOtherLoginReceiver;
	private SnsServiceBridge mSnsServiceBridge;
	private ServiceConnection mSnsConnection;

	public static StringsApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
				if (currentActivity == activity) {
					currentActivity = activityList.isEmpty() ? null : activityList.getLast();
				}
			}
		});
		initImageLoader(this);
		languageChange(getLanguageFromPreferencesInt(), false);
		startGps();
	}

	/**
	 * Keeps the device's position in the "location" preferences (longitude, latitude) that the home,
	 * trends and store screens send with their requests: the newest last-known fix at start, then each
	 * new fix, delivered on mHandlerGps. Until a fix is known both are 0, which the server takes as
	 * "no position" (it then gives no distances).
	 */
	private void startGps() {
		if (TextUtils.isEmpty(GalritraCenter.getInstance().sharedHelper.getString(StringConstants.MYLOCATION, "longitude"))) {
			saveLocation(0, 0);
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		if (newest != null) {
			saveLocation(newest.getLongitude(), newest.getLatitude());
		}
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, 60 * 1000, 100, mGpsListener, mHandlerGps.getLooper());
		}
	}

	private void saveLocation(double longitude, double latitude) {
		GalritraCenter.getInstance().sharedHelper.putString(StringConstants.MYLOCATION, "longitude", String.valueOf(longitude));
		GalritraCenter.getInstance().sharedHelper.putString(StringConstants.MYLOCATION, "latitude", String.valueOf(latitude));
	}

	private final LocationListener mGpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			saveLocation(location.getLongitude(), location.getLatitude());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** The image loader the screens display pictures with (memory and disk cache). */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	// ---- screens ----

	public void addActivity(Activity activity) {
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** Finishes and removes the open screens of the given class (full class name). */
	public void delActivity(String className) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().getName().equals(className)) {
				it.remove();
				activity.finish();
			}
		}
	}

	/**
	 * Finishes the open screens; the one in front too when includeCurrent is true.
	 */
	public void finishAll(boolean includeCurrent) {
		Activity current = getCurrentActivity();
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!includeCurrent && activity == current) {
				continue;
			}
			activityList.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** The screen in front (the last one resumed), or null. */
	public Activity getCurrentActivity() {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			return currentActivity;
		}
		return activityList.isEmpty() ? null : activityList.getLast();
	}

	/** The full class name of the screen in front, or "". */
	public String getCurrentActivityName() {
		Activity activity = getCurrentActivity();
		return activity == null ? "" : activity.getClass().getName();
	}

	/** Whether a screen of the app is on screen. */
	public boolean isRunningForeground() {
		return startedActivities > 0;
	}

	// ---- toasts ----

	public void showToast(final int resId) {
		showToast(getString(resId));
	}

	public void showToast(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		} else {
			mHandlerGps.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(StringsApp.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// ---- chat service ----

	/**
	 * After sign-in (or when the chat service was lost): starts the chat service, binds to it to
	 * ping it, sets the keep-alive alarm that restarts it, and registers the device for push (GCM).
	 */
	public void initAfterLogin(String userName, boolean isFirstLogin) {
		Log.d(TAG, "initAfterLogin " + userName);
		Intent service = new Intent(this, SnsService.class);
		startService(service);
		bindSnsService();
		Keepalive.RegisterAlarmReceiver(this);
		GcmHelper.registerGcm(this, userName);
	}

	private void bindSnsService() {
		if (mSnsConnection != null) {
			return;
		}
		mSnsConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mSnsServiceBridge = new SnsServiceBridge(ISnsService.Stub.asInterface(binder));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mSnsServiceBridge = null;
				mSnsConnection = null;
			}
		};
		if (!bindService(new Intent(this, SnsService.class), mSnsConnection, Context.BIND_AUTO_CREATE)) {
			mSnsConnection = null;
		}
	}

	/** Whether the chat service answers. */
	public boolean pingXMPPService() {
		SnsServiceBridge bridge = mSnsServiceBridge;
		return bridge != null && bridge.pingService();
	}

	/** Starts the chat client again for the signed-in user when it does not answer. */
	public void ensureXMPPClient() {
		Login login = GalriTraCommon.getLoginResult(this);
		if (login != null && !pingXMPPService()) {
			initAfterLogin(login.userName, false);
		}
	}

	public static boolean isServiceExisted(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** After sign-out: stops the keep-alive alarm, unbinds the push registration and stops the chat service. */
	public void clearAfterLogout() {
		Keepalive.UnRegisterAlarmReceiver(this);
		GcmHelper.unregisterGcm(this);
		if (mSnsConnection != null) {
			try {
				unbindService(mSnsConnection);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "chat service was not bound", e);
			}
			mSnsConnection = null;
		}
		mSnsServiceBridge = null;
		sendBroadcast(new Intent(ACTION_KILL_SNS_SERVICE));
		mUnreadMessageObservable.setCounts(0, 0);
	}

	// ---- signed in elsewhere ----

	public void registerOtherLogin() {
		if (mOtherLoginReceiver == null) {
			mOtherLoginReceiver = new OtherLoginReceiver();
			registerReceiver(mOtherLoginReceiver, new IntentFilter(ACTION_OTHER_LOGIN));
		}
	}

	public void unRegisterOtherLogin() {
		if (mOtherLoginReceiver != null) {
			try {
				unregisterReceiver(mOtherLoginReceiver);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "other-login receiver was not registered", e);
			}
			mOtherLoginReceiver = null;
		}
	}

	// ---- language ----

	private static final Locale[] LANGUAGE_LOCALES = { Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH,
			new Locale("ru"), new Locale("ar"), new Locale("vi"), new Locale("de"), new Locale("pl"),
			new Locale("pt"), new Locale("fa") };
	private static final String[] LANGUAGE_NAMES = { "chinese", "english", "russian", "arabic", "vietnam",
			"germany", "poland", "brazil", "iran" };

	/**
	 * Switches the UI to the language at the given position of the language list (0 Chinese,
	 * 1 English, 2 Russian, 3 Arabic, 4 Vietnamese, 5 German, 6 Polish, 7 Portuguese, 8 Persian)
	 * and saves it; with notify, the open screens are told by broadcast.
	 */
	@SuppressWarnings("deprecation")
	public void languageChange(int position, boolean notify) {
		if (position < 0 || position >= LANGUAGE_LOCALES.length) {
			position = 1;
		}
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.locale = LANGUAGE_LOCALES[position];
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		GalritraCenter.getInstance().sharedHelper.saveLanguageToPreferences(position);
		if (notify) {
			Intent intent = new Intent(ACTION_SWITCH_LANGUAGE);
			intent.putExtra("Language", position);
			sendBroadcast(intent);
		}
	}

	/**
	 * The position of the saved UI language; without a saved one, that of the system language
	 * (English when it is not in the list).
	 */
	public int getLanguageFromPreferencesInt() {
		String saved = GalritraCenter.getInstance().sharedHelper.getString("galritra", "language");
		for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
			if (LANGUAGE_NAMES[i].equals(saved)) {
				return i;
			}
		}
		String system = Locale.getDefault().getLanguage();
		for (int i = 0; i < LANGUAGE_LOCALES.length; i++) {
			if (LANGUAGE_LOCALES[i].getLanguage().equals(system)) {
				return i;
			}
		}
		return 1;
	}

	// ---- unread counts ----

	public UnreadMessageObservable getUnreadMessageObservable() {
		return mUnreadMessageObservable;
	}

	public UnreadSettingTabObservable getmUnreadSettingTabObservable() {
		return mUnreadSettingTabObservable;
	}

	/** Counts the unread messages of all chats of the signed-in user and tells the observers. */
	public void checkUnreadMessageCount() {
		checkUnreadMessageCount(null);
	}

	/** As checkUnreadMessageCount(), leaving out the chat that is open. */
	public void checkUnreadMessageCount(Session openSession) {
		int count = 0;
		try {
			SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
			List<Session> sessions = new SessionTable(db).query();
			if (sessions != null) {
				for (Session session : sessions) {
					if (openSession != null && openSession.getFromId() != null
							&& openSession.getFromId().equals(session.getFromId())) {
						continue;
					}
					count += session.getUnreadNum();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot count unread messages", e);
		}
		mUnreadMessageObservable.setCounts(count, mUnreadMessageObservable.getUnreadNotificationCount());
	}

	/** Counts the notifications of the signed-in user not yet handled and tells the observers. */
	public void checkUnreadNotificationCount() {
		int count = 0;
		try {
			SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
			count = new NotifyTable(db).queryUnProcessedCount(GalriTraCommon.getUid(this));
		} catch (Exception e) {
			Log.e(TAG, "cannot count notifications", e);
		}
		mUnreadMessageObservable.setCounts(mUnreadMessageObservable.getUnreadMessageCount(), count);
	}

	/**
	 * The "Me" tab is marked while the profile of the signed-in user lacks a detail (photo, sex,
	 * birthday, country, phone, e-mail or signature).
	 */
	public void updateSettingTab() {
		Login login = GalriTraCommon.getLoginResult(this);
		boolean show = login != null
				&& (TextUtils.isEmpty(login.userFace) || login.sex == 0 || TextUtils.isEmpty(login.BirthDay)
						|| TextUtils.isEmpty(login.userCountry) || TextUtils.isEmpty(login.Phone)
						|| TextUtils.isEmpty(login.userEmail) || TextUtils.isEmpty(login.userSign));
		mUnreadSettingTabObservable.setIsShow(show);
	}

	/** Whether the trends tab has news: a new sharing or a new trend saved by the last check. */
	public void updateFoundTab() {
		android.content.SharedPreferences found = getSharedPreferences("FOUNDTAB_ACTIVITY_SHAREPREFRENCE",
				Context.MODE_MULTI_PROCESS);
		mFoundTabNew = found.getBoolean("NewSharingCount", false) || found.getBoolean("IsNew", false);
	}

	/** The unread chat messages (and unhandled notifications) of the signed-in user. */
	public static class UnreadMessageObservable extends Observable {
		private int unreadMessageCount;
		private int unreadNotificationCount;

		void setCounts(final int messages, final int notifications) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						setCounts(messages, notifications);
					}
				});
				return;
			}
			unreadMessageCount = messages;
			unreadNotificationCount = notifications;
			setChanged();
			notifyObservers();
		}

		public int getUnreadMessageCount() {
			return unreadMessageCount;
		}

		public int getUnreadNotificationCount() {
			return unreadNotificationCount;
		}
	}

	/** Whether the "Me" tab shows its mark. */
	public static class UnreadSettingTabObservable extends Observable {
		private boolean isShow;

		void setIsShow(boolean show) {
			isShow = show;
			setChanged();
			notifyObservers();
		}

		public boolean getIsShow() {
			return isShow;
		}
	}

	// ---- upgrade ----

	/** Starts the background check for a newer version (AppUpgradeService), once per program start. */
	public void startUpgradeCheck() {
		if (!mUpgradeChecked) {
			mUpgradeChecked = true;
			startService(new Intent(this, AppUpgradeService.class));
		}
	}

	// ---- configuration of this app package ----

	/**
	 * The user type this app signs in with and the address it checks for upgrades; from the
	 * application's meta-data "userType" / "appUpgradeURL" when given.
	 */
	public AppPackageConfig getAppPackageConfig() {
		if (mAppPackageConfig == null) {
			String userType = null;
			String upgradeUrl = null;
			try {
				ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					Object type = info.metaData.get("userType");
					userType = type == null ? null : String.valueOf(type);
					upgradeUrl = info.metaData.getString("appUpgradeURL");
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "no package info", e);
			}
			mAppPackageConfig = new AppPackageConfig(userType == null ? BuildConfig.FLAVOR : userType, upgradeUrl);
		}
		return mAppPackageConfig;
	}

	public static class AppPackageConfig {
		private final String userType;
		private final String appUpgradeURL;

		AppPackageConfig(String userType, String appUpgradeURL) {
			this.userType = userType;
			this.appUpgradeURL = appUpgradeURL;
		}

		public String getUserType() {
			return userType;
		}

		/**
		 * The address AppUpgradeCheckAPI reads the latest version from ({code, message, data: {versionName,
		 * versionCode, changes, isForce, packageUrl}}); without a configured one, its path on the app's server.
		 */
		public String getAppUpgradeURL() {
			if (!TextUtils.isEmpty(appUpgradeURL)) {
				return appUpgradeURL;
			}
			return GalriTraCommon.getGalriTraInfo().getHost_ip() + "Service/AppUpgradeCheck";
		}
	}

	// ---- others ----

	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = mTrackers.get(trackerId);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.APPLICATION_ID);
			mTrackers.put(trackerId, tracker);
		}
		return tracker;
	}

	/** Handler of the main thread, for delayed work such as send time-outs. */
	public Handler getmHandlerGps() {
		return mHandlerGps;
	}

	/** Who the QR scanner scans for (2 = a customer of an agent). */
	public void setFlag2DCodeAgentCustomer(int flag) {
		this.flag2DCodeAgentCustomer = flag;
	}
}
