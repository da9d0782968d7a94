/*
 * Shows the friend-request screen: a list of friend notifications read from the local notification
 * table, plus buttons for searching, scanning, inviting and sharing. GetNotifyTask reads the
 * table, marks every entry that is neither agreed (1) nor refused (2) as 4, writes them back, then
 * replaces the contents of mNotifyList and refreshes the adapter. The list is reloaded when it is
 * first set up, on every resume after the first, when the system-message broadcast arrives, and
 * after a long-press delete. Agree and refuse come from the adapter's row callbacks. They call the
 * server, update the local tables, and post result codes to mHandler, which updates dialogs,
 * toasts and the adapter on the main thread.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galritra.activity.web.InvitationFriendWebActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.UpdateUserNameActivity;
import com.galritra.activity.sharesdk.onekeyshare.CancelBtnCallBack;
import com.galritra.adapter.NotificationAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Session;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewFriendActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Shared with the adapter as its data source. Reloads only clear and refill it, so the adapter
	 * keeps seeing the same list object.
	 */
	private List<NotifiyVo> mNotifyList;
	private Context mContext;
	private ListView notify_listView;
	/**
	 * Handler codes in use: WRONG_HEAD only hides the progress dialog, and AGREEG_HIND_DAILOG is
	 * posted after a successful agree.
	 */
	private final int WRONG_HEAD = 1003;
	private final int AGREEG_HIND_DAILOG = 1002;
	public NotificationAdapter notificationAdapter;
	/**
	 * The first onResume comes right after onCreate, which has already loaded the list, so
	 * reloading starts at the second resume. Example: create, resume (1, no reload), back from
	 * FindActivity, resume (2, reload).
	 */
	private int onResumeTimes = 0;
	
	private boolean isInitFilter = false;   //用于判断是否已经注册广播
	int type = 0;
	/**
	 * Registered in initFilter and unregistered in onDestroy. Each matching broadcast starts a
	 * fresh reload of the notification list.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {   //收取系统通知的广播
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction()
						.equals("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE")) {
					new GetNotifyTask().execute();
				}
			}

		}

	};
	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread.
	 * The worker threads and the Rx callbacks send codes here rather than touching views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String strMsg = (String) msg.obj;
				showProgressDialog(strMsg);
				break;
			case 123456:
				hideProgressDialog();
				Intent intent = new Intent(NewFriendActivity.this,
						UpdateUserNameActivity.class);
				startActivity(intent);
				break;
			case 123457:
				hideProgressDialog();
				showToast(R.string.check_user_name_false);
				break;
			// A non-empty server message in obj wins. Otherwise arg1 picks the fallback text: 1
			// for block failed, 2 for delete failed, 3 for no user found. Both agree and refuse
			// send arg1 = 1.
			case 11818: // 操作失败
				hideProgressDialog();
				int type = msg.arg1;
				String string = (String) msg.obj;
				if (string != null && !string.equals("")) {
					showToast(string);
				} else {
					if (type == 1) {
						showToast(getString(R.string.add_block_failed));
					} else if (type == 2) {
						showToast(getString(R.string.delete_friend_failed));
					} else if (type == 3) {
						showToast(getString(R.string.no_search_user));
					}
				}
				break;

			// Sent with sendEmptyMessage, so obj is null and the generic timeout text is shown.
			case 11307: // 连接超时
				hideProgressDialog();
				String requestState = (String) msg.obj;
				if (requestState == null || requestState.equals("")) {
					requestState = getString(R.string.timeout);
				}
				showToast(requestState);
				break;
			case 11306: // 网络错误
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			// Posted after a successful refuse, once the item has been marked 2 and saved.
			case 11113:
				hideProgressDialog();
				notificationAdapter.notifyDataSetChanged();
				break;
			case AGREEG_HIND_DAILOG:
				hideProgressDialog();
				notificationAdapter.notifyDataSetChanged();
				break;
			case WRONG_HEAD:
				hideProgressDialog();
				break;
			}
		}
	};
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the init calls, because the long-press dialog and the database helpers use
		// mContext.
		mContext = this;
		setContentView(R.layout.new_friend_activity);
		setNavigationTitle(R.string.add_to_friend);
		initViews();
		initListViews();
		// Registers the receiver and sets isInitFilter, which onDestroy checks before
		// unregistering.
		initFilter();
		cleanSessionCount();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		onResumeTimes = onResumeTimes + 1;
		if (onResumeTimes > 1) {
			new GetNotifyTask().execute();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the flag guards the call and is cleared afterwards.
		if(isInitFilter){
			unregisterReceiver(mReceiver);
			isInitFilter = false;
		}
	}

	private void initListViews() {
		notify_listView = (ListView) findViewById(R.id.recommend_listview_chat_tab);
		mNotifyList = new ArrayList<NotifiyVo>();
		// The anonymous adapter subclass sends row actions back to this activity: agree goes to
		// agreeFriendRx and refuse to refuseFriend. setNotify marks the item 1 only in memory and
		// does not write to the table.
		notificationAdapter = new NotificationAdapter(this, mNotifyList, false) {
			public void setNotify(NotifiyVo notify) {
				notify.setProcessed(1);
				notificationAdapter.notifyDataSetChanged();
			}

			public void agreeFriend(int pos, Login user) {
				NewFriendActivity.this.agreeFriendRx(pos, user);
			}

			public void refuseFriend(int pos) {
				NewFriendActivity.this.refuseFriend(pos);
			}
		};
		notificationAdapter.setType(1);
		notificationAdapter.setShowTime(false);
		notify_listView.setAdapter(notificationAdapter);

		notify_listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// The NotifiyVo object is captured at the long press, so the confirm
						// button removes and deletes that same object rather than whatever sits at
						// the position later.
						final NotifiyVo notifiy = mNotifyList.get(position);
						final AlertDialog dialog = new AlertDialog.Builder(
								mContext).create();
						dialog.show();
						AlertDialogUtil
								.setTowButAndNotitle(
										dialog,
										NewFriendActivity.this
												.getResources()
												.getString(
														R.string.delete_message_prompt),
										getString(R.string.confirm_exit),
										getString(R.string.login_out_cancel),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												// The item was taken from the list at the long
												// press. The row
												// is removed from memory and the database, then the
												// list is reloaded from the table.
												SQLiteDatabase db = DBHelper
														.getInstance(mContext)
														.getWritableDatabase();
												NotifyTable table = new NotifyTable(
														db);
												mNotifyList.remove(notifiy);
												notificationAdapter
														.notifyDataSetChanged();
												table.delete(notifiy);
												new GetNotifyTask().execute();
											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
						return false;
					}
				});

		// First load, which runs once the adapter is attached to the list.
		new GetNotifyTask().execute();
	}

	private void initFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerReceiver(mReceiver, filter);
		isInitFilter = true;
	}
	/**
	 * 初始化控件
	 */
	protected void initViews() {
		// An int extra "type" of 1 hides the header view. Any other value, or no extra (default
		// 0), keeps it visible.
		if(this.getIntent().getIntExtra("type", 0) == 1){
			findViewById(R.id.recommend_root_chat_header_tab).setVisibility(View.GONE);
		}
		findViewById(R.id.new_friend_search).setOnClickListener(this);
		findViewById(R.id.new_friend_scan).setOnClickListener(this);
		findViewById(R.id.new_friend_sns).setOnClickListener(this);
		findViewById(R.id.new_friend_sns_).setOnClickListener(this);
		findViewById(R.id.new_friend_phone).setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		// Search and scan each open their own activity. Both the sns and the phone buttons open
		// the same invitation web page, and sns_ builds and shares an invitation text.
		switch (v.getId()) {
		case R.id.new_friend_search:
			Intent intent = new Intent(mContext, FindActivity.class);
			startActivity(intent);
			break;
		case R.id.new_friend_or:
			GalritraCenter.getInstance().helper.Qrcode(this, "", "");
			break;
		case R.id.new_friend_scan:
			Intent intent1 = new Intent(mContext, CaptureActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.new_friend_sns:
			Intent mintent = new Intent(mContext, InvitationFriendWebActivity.class);
			startActivity(mintent);
			break;
		case R.id.new_friend_sns_:
			shareFriend();
			break;
		case R.id.new_friend_phone:
			
			Intent intent2 = new Intent(mContext, InvitationFriendWebActivity.class);
			startActivity(intent2);
			break;
		}
	}

	public void setNotify(NotifiyVo notify) {

	}

	/**
	 * Thread-based variant. It looks up the item with mNotifyList.get(pos) inside the worker
	 * thread. On success it saves the notification, marks the user as a friend in group 0, sends
	 * the sticky refresh broadcast, and then sets processed to 1 in memory.
	 */
	public void agreeFriend(final int pos, final Login user) {
		// 已改用新的接口AgreeFriendRx()
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				public void run() {
					try {
						GalriTraState oState = GalriTraCommon.getGalriTraInfo()
								.agreeFriend(mNotifyList.get(pos).getUserId());
						if (oState != null && oState.code == 0) {
							SQLiteDatabase db = DBHelper.getInstance(mContext)
									.getWritableDatabase();
							NotifyTable table = new NotifyTable(db);
							table.update(mNotifyList.get(pos));
							user.groupId = 0;
							user.isFriend = 1;
							UserTable userTable = new UserTable(db);
							userTable.update(user);
							mContext.sendStickyBroadcast(new Intent(
									"com.galritra.o2o.galritra_refresh_action"));
							mNotifyList.get(pos).setProcessed(1);
							Message message = new Message();
							message.what = AGREEG_HIND_DAILOG;
							message.arg1 = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 11818;
							message.arg1 = 1;
							if (oState != null && oState.errorMsg != null
									&& !oState.errorMsg.equals("")) {
								message.obj = oState.errorMsg;
							}
							mHandler.sendMessage(message);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	public void agreeFriendRx(final int pos, final Login user) {
		// The item is read at call time, before the request starts, so the callbacks work on this
		// object even if the list is reloaded meanwhile.
		final NotifiyVo notifiy = mNotifyList.get(pos);
		// The request runs on the io scheduler and both callbacks run on the main thread. The
		// table writes in the success branch therefore happen on the main thread.
		RestAPI.getInstance()
				.galriTraService()
				.agreeFriend(notifiy.getUserId(), GalriTraCommon.getUid(mContext), "be_friend")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<Object>>() {
							   @Override
							   public void call(ResponseData<Object> objectResponseData) {
								   // A null state counts as a failure. Code 0 means success.
								   if (objectResponseData.state != null && objectResponseData.state.code == 0) {
									   SQLiteDatabase db = DBHelper.getInstance(mContext)
											   .getWritableDatabase();
									   NotifyTable table = new NotifyTable(db);
									   // Set before table.update so that the stored row records
									   // the agreed state.
									   notifiy.setProcessed(1);
									   table.update(notifiy);
									   user.groupId = 0;
									   user.isFriend = 1;
									   UserTable userTable = new UserTable(db);
									   userTable.update(user);
									   // A sticky broadcast stays available after delivery, so a
									   // receiver registered later still gets the latest refresh
									   // intent.
									   mContext.sendStickyBroadcast(new Intent(
											   "com.galritra.o2o.galritra_refresh_action"));
									   Message message = new Message();
									   message.what = AGREEG_HIND_DAILOG;
									   message.arg1 = 1;
									   mHandler.sendMessage(message);
								   } else {
									   Message message = new Message();
									   message.what = 11818;
									   message.arg1 = 1;
									   // The failure text comes from state.message. When it is
									   // null or empty, obj stays null and the handler falls back
									   // to the arg1 = 1 text.
									   if (objectResponseData.state != null && objectResponseData.state.message != null
											   && !objectResponseData.state.message.equals("")) {
										   message.obj = objectResponseData.state.message;
									   }
									   mHandler.sendMessage(message);
								   }
							   }
						   },
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								throwable.printStackTrace();
								mHandler.sendEmptyMessage(11307);
							}
						});
	}

	/**
	 * The network is checked first, and code 11306 is sent without starting a thread. On success
	 * the item becomes processed 2, is saved, and the adapter refreshes through 11113.
	 * GalriTraException is reported as 11307.
	 */
	public void refuseFriend(final int pos) {
		if (GalriTraCommon.verifyNetwork(mContext)) {
			// Captured on the calling thread before the worker starts, so the request and the
			// update use the same object.
			final NotifiyVo notifiy = mNotifyList.get(pos);
			new Thread() {
				public void run() {
					try {
						GalriTraState oState = GalriTraCommon.getGalriTraInfo()
								.refuseFriend(notifiy.getUserId());
						if (oState != null && oState.code == 0) {
							// 2 marks a refused request. GetNotifyTask leaves 1 and 2 as they are
							// on later reloads.
							notifiy.setProcessed(2);
							SQLiteDatabase db = DBHelper.getInstance(mContext)
									.getWritableDatabase();
							NotifyTable table = new NotifyTable(db);
							table.update(notifiy);
							Message message = new Message();
							message.what = 11113;
							message.arg1 = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 11818;
							message.arg1 = 1;
							if (oState != null && oState.errorMsg != null
									&& !oState.errorMsg.equals("")) {
								message.obj = oState.errorMsg;
							}
							mHandler.sendMessage(message);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	/**
	 * doInBackground reads and normalizes the rows and returns the list. onPostExecute swaps it
	 * into mNotifyList.
	 */
	private class GetNotifyTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params)
				throws UnsupportedEncodingException {
			NotifyTable table = new NotifyTable(DBHelper.getInstance(
					NewFriendActivity.this).getWritableDatabase());
			List<NotifiyVo> lists = table.queryFriendNotify();
			if (lists != null) {
				for (NotifiyVo notifiyVo : lists) {
					// Example: processed values 0, 1, 2, 3 become 4, 1, 2, 4. The whole list is
					// then written back with updateAll on every load.
					if (notifiyVo.getProcessed() != 1
							&& notifiyVo.getProcessed() != 2) {
						notifiyVo.setProcessed(4);
					}
				}
				table.updateAll(lists);
			}
			return lists;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result from queryFriendNotify leaves the current list and adapter unchanged.
			if (result != null) {
				mNotifyList.clear();
				mNotifyList.addAll((List<NotifiyVo>) result);
				notificationAdapter.notifyDataSetChanged();
			}
		}
	}

	private void shareFriend() {
		String mgs;
		// Uses userName only when both firstName and lastName are null or empty. Otherwise it
		// joins firstName and lastName with no separator. With language "zh" no space is added
		// before the invitation text; in any other language one space is. Example: userName "amy"
		// in English gives "amy " + invitation text + link.
		if (StringHelper.isNullOrEmpty(getLoginInfo().firstName)
				&& StringHelper.isNullOrEmpty(getLoginInfo().lastName)) {
			
			if (GalriTraCommon.getLanguage().equals("zh")) {
				mgs = getLoginInfo().userName
						+ getString(R.string.yaoqing_chat) + getshareUrl();
			} else {
				mgs = getLoginInfo().userName + " "
						+ getString(R.string.yaoqing_chat) + getshareUrl();
			}

		} else {
				if (GalriTraCommon.getLanguage().equals("zh")) {
					mgs = getLoginInfo().firstName + getLoginInfo().lastName
							+ getString(R.string.yaoqing_chat) + getshareUrl();
				} else {
					mgs = getLoginInfo().firstName + getLoginInfo().lastName
							+ " " + getString(R.string.yaoqing_chat) + getshareUrl();
				}
			}
		// The same link is passed both as the share target and inside the message text.
		GalritraCenter.getInstance().helper.shareinfo(getshareUrl(), mgs,
				new CancelBtnCallBack() {
					public void cancelCallBack() {
					}
				});
	}
	
	public String getshareUrl() {
		// When the "posts" extra is false or absent, the link carries the user's id and the
		// current language. When it is true, a fixed download link is returned instead.
		if (!getIntent().getBooleanExtra("posts", false)) {
			return "http://share.example/ShareApp/ShareApp" + "?id=" + getLoginInfo().userID
					+ "&flan=" + GalriTraCommon.getLanguage();
			
		} else {
			return "http://share.example/app/download";
		}
	}
	
	/**
	 * 清除好友会话对应的未读数量
	 */
	public void cleanSessionCount() {

		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params)
					throws UnsupportedEncodingException {
				// Uses the application instance rather than the activity, so the work does not
				// depend on this activity's context.
				SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance())
						.getWritableDatabase();
				 SessionTable sessionTable = new SessionTable(db);
				 // The friend session is stored under a fixed key. When it is absent, nothing is
				 // changed and no recount runs.
				 Session session = sessionTable.query("sesion_id_friend");
				if (session != null) {
					session.setUnreadNum(0);
					sessionTable.update(session);
					// Called after the zeroed count is saved, so the app-wide unread total is
					// recomputed from the updated session.
					StringsApp.getInstance().checkUnreadMessageCount();
				}
				return null;
			}
		}.execute();
	}
}
