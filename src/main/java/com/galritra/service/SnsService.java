/*
 * A sticky Android background service that logs in to an XMPP server with the stored login and
 * exposes a small binder interface to UI clients. onCreate registers the app broadcast receiver,
 * builds the binder and broadcasts and saves the "xsstart" state. When a stored uid and password
 * exist, it builds the XmppManager and queues start() on a single-thread executor, which connects
 * and then registers the notification, phone data and connectivity listeners. Background work goes
 * through TaskSubmitter. onDestroy reverses this through stop(), which unregisters receivers,
 * disconnects, clears credentials and shuts the executor down before the process exits.
 */
package com.galritra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;
import com.galritra.receiver.ConnectivityReceiver;
import com.galritra.receiver.NotificationReceiver;
import com.galritra.receiver.PhoneStateChangeListener;
import com.galritra.service.type.XmppTypeManager;
import com.galritra.util.LogHelper;
import com.xmpp.push.sns.packet.DeliveryReceipt;
import com.xmpp.push.sns.packet.Message;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SnsService extends Service {

	public static final String TAG = SnsService.class.getSimpleName();
	// this is the log tag
	private static final String LOGTAG = "SnsService";

	/**
	 * Stays null when no stored uid and password exist or the constructor throws; binder calls
	 * check for null, but start(), stop() and the receipt path use it directly.
	 */
	private XmppManager xmppManager; // XMPP 管理类
	/**
	 * submit() reads the executor through getExecutorService() at call time, so it works even
	 * though executorService is initialized further down the class.
	 */
	private TaskSubmitter taskSubmitter = new TaskSubmitter(this); // 任务提交类
	private TaskTracker taskTracker = new TaskTracker(this); // 任务监听类

	private TelephonyManager telephonyManager; // 电话状态相关类

	/**
	 * Built once in onCreate by createServiceInterface and returned from every onBind.
	 */
	private ISnsService.Stub mServiceInterface;

	/**
	 * True from onCreate until the start of onDestroy; read through isServiceRunState.
	 */
	private boolean serviceRunState = false;// 运行状态

	/**
	 * Partial wake lock acquired at the end of onCreate and held until onDestroy, keeping the CPU
	 * running while the screen is off.
	 */
	private PowerManager.WakeLock wakeLock; // 电源管理WakeLock

	private Login userInfoVo;// 用户信息

	/**
	 * Set true only in start(), just before connecting; nothing in this class resets it.
	 */
	public boolean isStartLogin = false;

	private XmppTypeManager xmppTypeManager;// Xmpp连接信息管理

	/**
	 * 和UI传递数据 or broadcast intent
	 */
	public static final String ACTION_REQUEST = "com.galritra.o2o.com.galritra.sns.service.ACTION_REQUEST";
	public static final String EXTRAS_REQUEST = "com.galritra.o2o.EXTRAS_REQUEST";

	public static final String ACTION_RESULT = "com.galritra.o2o.com.galritra.sns.service.ACTION_RESULT";
	public static final String EXTRAS_RESULT = "com.galritra.o2o.EXTRAS_RESULT";

	public static final String ACTION_SERVICE_STOP = "com.galritra.o2o.com.galritra.sns.service.ACTION_SERVICE_STOP";
	public static final String EXTRAS_SERVICE_STOP = "com.galritra.o2o.EXTRAS_SERVICE_STOP";

	// 发送 xmpp连接状态
	public static final String ACTION_CONNECT_CHANGE = "com.galritra.o2o.com.galritra.sns.service.ACTION_CONNECT_CHANGE";
	/**
	 * Carries the state string passed to saveXmppType, such as "xsstart" or "xsstop".
	 */
	public static final String EXTRAS_CHANGE = "com.galritra.o2o.extra_change";

	public static final int EXTRA_DES3 = 11;
	public static final int EXTRA_SHARED = 12;
	// content : xmpp连接信息
	public static final int EXTRA_CONNECT_STATE = 13;
	// content : 发送 xmpp连接信息
	public static final int EXTRA_SUBMIT_CONNECT_STATE = 14;

	public class TaskSubmitter {

		final SnsService service;

		public TaskSubmitter(SnsService service) {
			this.service = service;
		}

		/**
		 * Returns null and runs nothing when the task is null or the executor is shut down or
		 * terminated. Otherwise it returns the Future, and the single-thread executor runs tasks
		 * one at a time in submission order.
		 */
		public Future<?> submit(Runnable task) {
			Future<?> result = null;
			if (!service.getExecutorService().isTerminated()
					&& !service.getExecutorService().isShutdown()
					&& task != null)
				result = service.getExecutorService().submit(task);
			return result;
		}

	}

	/**
	 * increase and decrease lock and change the tracker returned by the service, so all callers
	 * share that object's lock; count has no lower bound and can go below zero.
	 */
	public class TaskTracker {

		final SnsService service;
		public int count;

		public TaskTracker(SnsService service) {
			this.service = service;
			this.count = 0;
		}

		public void increase() {
			synchronized (service.getTaskTracker()) {
				service.getTaskTracker().count++;
				LogHelper.d(LOGTAG, "Incremented task count to " + count);
			}
		}

		public void decrease() {
			synchronized (service.getTaskTracker()) {
				service.getTaskTracker().count--;
				LogHelper.d(LOGTAG, "Decremented task count to " + count);
			}
		}

	}

	/**
	 * Queues the XmppManager connect on the executor so the network work runs off the calling
	 * thread.
	 */
	public void connect() {
		LogHelper.d(LOGTAG, "connect()...");
		taskSubmitter.submit(new Runnable() {
			public void run() {
				SnsService.this.getXmppManager().connect();
			}
		});
	}

	@Override
	public void onCreate() {
		LogHelper.d(LOGTAG, "onCreate()...");
		super.onCreate();
		// Registered before any login check, so kill, language and reconnect broadcasts arrive
		// even when no stored login exists.
		registerMyReceiver();
		createServiceInterface();
		serviceRunState = true;
		xmppTypeManager = new XmppTypeManager(getBaseContext());
		// Needs xmppTypeManager, which is why it is created on the line before.
		saveXmppType("xsstart");
		userInfoVo = GalriTraCommon.getLoginResult(StringsApp.getInstance());
		// Without a stored uid and password nothing connects, but the service keeps running and
		// still holds the wake lock.
		if (userInfoVo != null) {
			if (userInfoVo.uid != null && userInfoVo.password != null) {
				try {
					xmppManager = new XmppManager(SnsService.this,
							String.valueOf(userInfoVo.uid),
							userInfoVo.password);
				} catch (Exception e) {
					// After a constructor failure, xmppManager stays null, so start() is not
					// queued and onCreate goes on to take the wake lock.
					Log.e(LOGTAG, "应用出现错误!", e);
					SnsService.this.stopService(new Intent(getBaseContext(),
							SnsService.class));
				}
				// Must be set before start() runs, because registerConnectivityReceiver calls
				// listen on it.
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (xmppManager != null) {
					taskSubmitter.submit(new Runnable() {
						public void run() {
							SnsService.this.start();
						}
					});
				}
			}
		}
		// 電源マネージャーWakeLock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Galritra");
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY makes the system recreate the service after killing it. The intent is
		// ignored, so all setup depends on onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogHelper.d(LOGTAG, "onDestroy()...");
		serviceRunState = false;
		// The literal equals ACTION_SERVICE_STOP.
		this.sendBroadcast(new Intent(
				"com.galritra.o2o.com.galritra.sns.service.ACTION_SERVICE_STOP"));
		// 設置された場合は、リリース
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Catching here lets super.onDestroy, the "xsstop" save and the exit still run when stop()
		// throws, for example when start() never ran and its listeners were never registered.
		try {
			stop();
		} catch (Exception e) {
			Log.e(TAG, "onDestroy, stop xmpp client exception: " + e.getMessage(), e);
		}
		super.onDestroy();
		saveXmppType("xsstop");
		// Ends the whole process once the stop state is saved, so all static state in the app goes
		// with it.
		System.gc();
		System.exit(0);
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}
	
	public void setTaskSubmitter(TaskSubmitter taskSubmitter) {
		this.taskSubmitter = taskSubmitter;
	}
	
	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	/**
	 * XMPP连接操作线程
	 */
	private void start() {
		LogHelper.d(LOGTAG, "start()...");
		if (userInfoVo != null) {
			if (userInfoVo.uid != null && userInfoVo.password != null) {
				// 标识启动登录
				isStartLogin = true;
				// 连接XMPP服务器
				xmppManager.connect();
				// 清除本地保存的登录信息
				userInfoVo = new Login();
				userInfoVo.uid = "";
				userInfoVo.password = "";
			}
		}
		// 通知受信機の登録
		registerNotificationReceiver();
		// 接続モニター受信機の登録
		registerConnectivityReceiver();
	}

	/**
	 * XMPP断开操作线程
	 */
	private void stop() {
		LogHelper.d(LOGTAG, "stop()...");
		// 接続を解除通知リスナー」
		unregisterNotificationReceiver();
		// 接続モニター受信機の登録解除
		unregisterConnectivityReceiver();
		// mReceiver was registered in onCreate through registerMyReceiver.
		unregisterReceiver(mReceiver);
		xmppManager.disconnect();
		xmppManager.setUsername("");
		xmppManager.setPassword("");
		// With the connection set to null, a later sendChatReceipt throws inside its try and only
		// logs the failure.
		xmppManager.setConnection(null);
		// After shutdown, TaskSubmitter.submit returns null for every task.
		executorService.shutdown();
	}

	/**
	 * 实例化接收信息的 BroadcastReceiver
	 */
	private BroadcastReceiver notificationReceiver = new NotificationReceiver();

	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);

	private PhoneStateListener phoneStateListener = new PhoneStateChangeListener(
			this);

	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * 通知受信機の登録
	 */
	private void registerNotificationReceiver() {
		// Intent filter for incoming notifications from XMPP client
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.SHOW_NOTIFICATION");
		filter.addAction("com.galritra.NOTIFICATION_CLICKED");
		filter.addAction("com.galritra.NOTIFICATION_CLEARED");
		registerAppReceiver(notificationReceiver, filter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, dynamic receivers are registered as not exported; older versions take no flag,
		// so there senders must hold the app's signature permission. Either way only this app's
		// broadcasts reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter,
					GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 接続を解除通知リスナー」
	 */
	private void unregisterNotificationReceiver() {
		// 外してnotificationReceiver
		try {
			// An IllegalArgumentException is raised when the receiver was never registered, for
			// example when start() never ran; it is ignored so stop() can go on.
			unregisterReceiver(notificationReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * 接続モニター受信機の登録
	 */
	private void registerConnectivityReceiver() {
		LogHelper.d(LOGTAG, "registerConnectivityReceiver()...");
		// 监听数据连接状态
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Uses the plain registerReceiver rather than registerAppReceiver, because
		// CONNECTIVITY_ACTION comes from the system.
		registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * 取消数据连接状态和网络变化的监听
	 */
	private void unregisterConnectivityReceiver() {
		LogHelper.d(LOGTAG, "unregisterConnectivityReceiver()...");
		// 取消监听数据连接状态
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// Unlike the notification receiver, this call has no catch, so it throws if start() never
		// registered the receiver.
		unregisterReceiver(connectivityReceiver);
	}
	
	/**
	 * Broadcasts first, then persists. For example, saveXmppType("xsstop") sends
	 * ACTION_CONNECT_CHANGE with EXTRAS_CHANGE set to "xsstop" and then stores "xsstop".
	 */
	public void saveXmppType(String type) {
		Intent intent = new Intent(ACTION_CONNECT_CHANGE);
		intent.putExtra(EXTRAS_CHANGE, type);
		this.sendBroadcast(intent);
		xmppTypeManager.saveXmppType(type);
	}

	public boolean isServiceRunState() {
		return serviceRunState;
	}

	public XmppTypeManager getXmppTypeManager() {
		return xmppTypeManager;
	}

	/**
	 * The stub's methods run on binder threads, not the main thread.
	 */
	private void createServiceInterface() {
		mServiceInterface = new ISnsService.Stub() {
			@Override
			public boolean pingService() throws RemoteException {

				// SnsService 没有关闭
				return true;
			}

			@Override
			public void sendReceipt(String packetId, String receiptFromJID,
					String receiptToJID) throws RemoteException {

				// 送信元(from)、送信先(to)に配信確認を送る
				sendChatReceipt(packetId, receiptFromJID, receiptToJID);
			}

			@Override
			public void setCurrentChatWithJIDNode(final String node)
					throws RemoteException {
				LogHelper.d(TAG, "setCurrentChatWithJIDNode, " + node);
				// The null check covers a service that started without a stored login.
				if (xmppManager != null) {
					xmppManager.setCurrentChatWithJIDNode(node);
				}
			}
		};
	}

	/* 送信元(from)、送信先(to)に配信確認を送る */
	public void sendChatReceipt(String packetId, String receiptFromJID,
			String receiptToJID) {
		// The same packetId is used as the acknowledged id inside the receipt and as the receipt
		// message's own packet id.
		final String acknowledgedPacketId = packetId;
		DeliveryReceipt receipt = new DeliveryReceipt(acknowledgedPacketId);
		// Delivery Receipt
		Message receiptMsg = new Message();
		receiptMsg.setPacketID(acknowledgedPacketId);
		receiptMsg.addExtension(receipt);

		/* 送信先(to)、送信元(from)を設定する */
		receiptMsg.setTo(receiptToJID);
		receiptMsg.setFrom(receiptFromJID);
		try {
			// This log reads the connection before the isConnected check, so a null connection
			// throws here and ends in the catch below.
			LogHelper.d(
					TAG,
					" isConnected ==="
							+ getXmppManager().getConnection().isConnected()
							+ ",ConnectedID=="
							+ getXmppManager().getConnection()
									.getConnectionID());
			// When the connection is down the receipt is not sent, yet the "sent" line below is
			// still logged.
			if (getXmppManager().getConnection().isConnected()) {
				getXmppManager().getConnection().sendPacket(receiptMsg);
			}
			LogHelper.d(TAG, "sendChatReceipt, sent, packetId = "
					+ acknowledgedPacketId);
		} catch (Exception e) {
			Log.e(TAG, "sendChatReceipt, failed, packetId = "
					+ acknowledgedPacketId + ", " + e.getMessage(), e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogHelper.d(LOGTAG, "onBind()...");
		return mServiceInterface;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// stopSelf ends the started state, and with no clients bound the system destroys the
		// service and runs onDestroy. Returning false means onRebind is never called.
		Log.i(LOGTAG, "onUnbind, all client unbind, stop self");
		stopSelf();

		return false;
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Exits the process at once, without running onDestroy's stop() or the stop broadcast,
			// but the saved state still becomes "xsstop".
			if (action.equals("StringApp_kill_snsservices")) { // 关闭sns消息
				saveXmppType("xsstop");
				System.gc();
				System.exit(0);

			} else if (action.equals("LANGUAGEACTIVITY_CHANG_LANGUAGE_FORSERVICES")) {
				Resources resources = getResources();// 获得res资源对象
				Configuration config = resources.getConfiguration();// 获得设置对象
				DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
				// A missing extra gives 0, which selects Simplified Chinese. For example, position
				// 3 sets "ar". A value outside 0 to 8 keeps the current locale, but the
				// configuration is still reapplied and the position is still saved.
				int position = intent.getIntExtra("Language", 0);
				if (position == 0) {
					config.locale = Locale.SIMPLIFIED_CHINESE;
				} else if (position == 1) {
					config.locale = Locale.ENGLISH;
				} else if (position == 2) {
					config.locale = new Locale("ru");
				} else if (position == 3) {
					config.locale = new Locale("ar");
				} else if (position == 4) {
					config.locale = new Locale("vi");
				} else if (position == 5) {
					config.locale = new Locale("de");
				} else if (position == 6) {
					config.locale = new Locale("pl");
				} else if (position == 7) {
					config.locale = new Locale("pt");
				} else if (position == 8) {
					config.locale = new Locale("fa");
				}
				// Applies the locale only to this service's resources, using the current display
				// metrics.
				resources.updateConfiguration(config, dm);

				Log.d("senservices changlangue", "position " + position);

				GalritraCenter.getInstance().sharedHelper
						.saveLanguageToPreferences(position);
			}else if (action
					.equals("BROADCasT_To_reconnecT_OPENFIRE")) {
				try {
					// A null xmppManager, as when no login was stored, throws here and is caught
					// and printed.
					xmppManager.startReconnectionThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Reads the stored login on each call instead of the userInfoVo field, which start() blanks
	 * after connecting.
	 */
	public Login getUserInfoVo() {
		Login loginInfo = GalriTraCommon.getLoginResult(StringsApp.getInstance());
		return loginInfo;
	}
	
	private void registerMyReceiver() {
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction("StringApp_kill_snsservices");
		
		// mReceiver has no branch for this action, so receiving it does nothing here.
		myfilter.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_VIDEO_REQUEST_MESSAGE");// 请求视频通知
		myfilter.addAction("LANGUAGEACTIVITY_CHANG_LANGUAGE_FORSERVICES");// 言語変更の登録を行う。
		myfilter.addAction("BROADCasT_To_reconnecT_OPENFIRE");// 再接続の登録を行う。
		
		registerAppReceiver(mReceiver, myfilter);
	}
}
