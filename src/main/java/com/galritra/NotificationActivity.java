/*
 * Shows the locally stored notifications in a list, marks them as viewed, and sends each tap to a
 * screen, a dialog or a server call chosen by the entry's integer type. Rows come from
 * NotifyTable. They are reloaded on a broadcast or when NotifyTable.tableObservable fires, and
 * each reload is pushed into a NotificationAdapter subclass. Server calls run on plain threads:
 * the headline lookup, agreeing to or refusing a friend, and the user-name check. Each thread
 * reports back by message code to mHandler, which does the dialog, toast and screen work on the
 * thread that built the activity. The `notify` field holds the entry being handled and is shared
 * by the click handler, those threads and mHandler. A long press turns on a selection mode, and
 * its delete button removes the checked entries from both the list and the table.
 */
package com.galritra;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galritra.activity.CommentsInfoActivity;
import com.galritra.activity.HeadlineActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.UpdateUserNameActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.activity.web.NewsWebActivity;
import com.galritra.activity.web.ServiceReviewActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.NotificationAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NewsType;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ChatHelper;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.webview.ShoppingWebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own list item-click listener; its adapter calls back into setNotify,
 * agreeFriend and refuseFriend.
 */
public class NotificationActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = NotificationActivity.class.getName();
	private Context mContext;
	private ListView mListView;
	public NotificationAdapter mAdapter;
	private List<NotifiyVo> mNotifyList;
	private NotifiyVo notify;
	/**
	 * Set only after registerReceiver succeeds in onCreate, so onDestroy unregisters only a
	 * receiver that was registered.
	 */
	private boolean mIsRegisterReceiver = false;
	/**
	 * Any open instance of this screen that receives this action finishes itself; onCreate sends
	 * it on every launch.
	 */
	public static final String NOTIFY_DESTORY_ACTION = "com.galritra.o2o.com_galritra_notify_destory_action";
	/**
	 * Initial selection-mode flag passed to the adapter; nothing here changes it, and later mode
	 * changes go through mAdapter.isShow.
	 */
	private boolean Show = false;
	/**
	 * Written by the headline worker thread in onItemClick and read by the HIND_DAILOG case of
	 * mHandler after that thread posts its message.
	 */
	private NewsType type = new NewsType();// 弹出系统新闻类
	private final int HIND_DAILOG = 1;
	private final int WRONG_HEAD = 3;
	/**
	 * The value 2 is shared with HANDLER_ROUTE_SUCC, so a successful agreeFriend is handled by
	 * this case in mHandler.
	 */
	private final int AGREEG_HIND_DAILOG = 2;
	private Button deletBtn;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept so that onDestroy can remove this exact observer from the static tableObservable.
	 */
	private Observer mNotifyObserver;

	private ImageView rightImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_notify_page);
		mContext = this;
		// Sent before this instance registers its receiver, so only instances that were already
		// registered receive it and finish.
		this.sendBroadcast(new Intent(NOTIFY_DESTORY_ACTION));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
		filter.addAction(NOTIFY_DESTORY_ACTION);
		// One receiver handles both actions: a system-message refresh reloads the list, and the
		// destroy action finishes the screen.
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
		initComponent();
		setNavigationTitle(R.string.system_info);

		setNavRightBtnVisibility(View.GONE);
		
		initNotifyTableObserver();
		// Relies on initComponent having loaded mNotifyList, which it replaces with an empty list
		// when the query returns null.
		updateNotifyAllToViewed(mNotifyList);
	};
	
	@Override
	protected void onNavRightBtnClick() {
		Log.i(TAG, "onNavRightBtnClick");
		// Toggles select-all on each nav-button press and redraws the rows so their check state
		// follows.
		if(mAdapter.getIsAllCheck())
		{
			mAdapter.setAllCheck(false);
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			mAdapter.setAllCheck(true);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The observable may notify from any thread, so the update is posted to mHandler and the query
	 * and adapter refresh run there. A null query result leaves the current list on screen.
	 */
	private void initNotifyTableObserver() {
		Observer n = new Observer() {
			public void update(Observable observable, Object data) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						NotifyTable notifyTable = new NotifyTable(
								DBHelper.getInstance(mContext)
										.getReadableDatabase());
						List<NotifiyVo> list = notifyTable.query();

						if (list != null) {
							mNotifyList = list;
							mAdapter.setData(mNotifyList);
							mAdapter.notifyDataSetChanged();
							// Scrolls to the last row, so the newest entries at the end of the
							// query result are visible.
							mListView.setSelection(mAdapter.getCount() - 1);
						}
					}
				});
			}
		};

		NotifyTable.tableObservable.addObserver(n);
		mNotifyObserver = n;
	}

	/**
	 * Processed value 3 is what this screen writes for an entry the user has opened; the change is
	 * stored at once.
	 */
	private void updateNotifyToViewed(NotifiyVo n) {
		n.setProcessed(3);
		NotifyTable t = new NotifyTable(DBHelper.getInstance(NotificationActivity.this).getWritableDatabase());
		t.update(n);
	}
	
	/**
	 * Marks every loaded entry as viewed, except types 2 and 110, and converts stored times to
	 * seconds. It then writes the whole list back.
	 */
	private void updateNotifyAllToViewed(List<NotifiyVo> mNotifyVoList) {
		NotifyTable t = new NotifyTable(DBHelper.getInstance(NotificationActivity.this).getWritableDatabase());
		for(NotifiyVo mNotifyVo:mNotifyVoList){
			// Types 2 and 110 keep their processed value; for type 2 that value decides in
			// onItemClick whether a tap shows the friend prompt.
			if(mNotifyVo.getType()!=2&&mNotifyVo.getType()!=110){
				mNotifyVo.setProcessed(3);
			}
			// times stored in milliseconds are converted to seconds
			if(mNotifyVo.getTime()>1000000000000l)
			{
				Long oldTime = mNotifyVo.getTime();
				mNotifyVo.setTime(oldTime/1000);
				t.updateTime(mNotifyVo, oldTime);
			}
		}
		// A single updateAll stores all entries, including the processed and time changes made in
		// the loop.
		t.updateAll(mNotifyVoList);
	}

	/**
	 * Cancels pending system notifications, loads the table into mNotifyList (with an empty list
	 * in place of null), and wires the adapter, long press and delete button.
	 */
	private void initComponent() {
		mListView = (ListView) findViewById(R.id.notify_list);
		mListView.setOnItemClickListener(this);
		clearNotification();
		SQLiteDatabase db = DBHelper.getInstance(mContext)
				.getReadableDatabase();
		NotifyTable notifyTable = new NotifyTable(db);
		mNotifyList = notifyTable.query();
		if (mNotifyList == null) {
			mNotifyList = new ArrayList<NotifiyVo>();
		}
		// Each anonymous override forwards the adapter's row actions to the activity method of the
		// same name.
		mAdapter = new NotificationAdapter(mContext, mNotifyList, Show) {

			@Override
			public void setNotify(NotifiyVo vo) {
				NotificationActivity.this.setNotify(vo);
			}

			@Override
			public void agreeFriend(int position, Login login) {
				NotificationActivity.this.agreeFriend(position, login);
			}

			@Override
			public void refuseFriend(int position) {
				NotificationActivity.this.refuseFriend(position);
			}

		};
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mAdapter.getCount() - 1);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Turns on selection mode and shows the delete and select-all buttons;
						// returning false leaves the long press unconsumed.
						mAdapter.isShow(true);
						deletBtn.setVisibility(View.VISIBLE);
						setNavRightBtnVisibility(View.VISIBLE);
						setNavRightBtnText(R.string.choose_all);
						return false;
					}
				});

		// Assigned after the long-click listener is attached; that listener reads deletBtn only
		// when a press happens, by which time this line has run.
		deletBtn = (Button) findViewById(R.id.delet_btn);
		deletBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves selection mode first, then removes each entry the adapter marked from
				// both the in-memory list and the table.
				mAdapter.isShow(false);
				deletBtn.setVisibility(View.GONE);
				setNavRightBtnVisibility(View.GONE);
				
				NotifyTable t = new NotifyTable(DBHelper.getInstance(NotificationActivity.this).getWritableDatabase());
				for (int i = 0; i < mAdapter.getIsDelet().size(); i++) {

					mNotifyList.remove(mAdapter.getIsDelet().get(i));
					t.delete(mAdapter.getIsDelet().get(i));

				}
				// Clears select-all so that the next selection mode starts with nothing checked.
				mAdapter.setAllCheck(false);
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Cancels five fixed notification ids, so opening this screen clears them from the status bar;
	 * the null check covers a missing service.
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager
					.cancel(10023);
			notificationManager
					.cancel(1024);
			notificationManager
					.cancel(1026);
			notificationManager
					.cancel(1025);
			notificationManager
					.cancel(1027);
		}
		LogHelper.d("ChatMainActivity", "clearNotification");
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		// Removing the observer stops tableObservable from calling back into a destroyed activity.
		if (mNotifyObserver != null) {
			NotifyTable.tableObservable.deleteObserver(mNotifyObserver);
		}
		super.onDestroy();
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch the adapter
	 * and list directly.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action
						.equals("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE")) {
					SQLiteDatabase db = DBHelper.getInstance(mContext)
							.getReadableDatabase();
					NotifyTable notifyTable = new NotifyTable(db);
					// Same reload as in initComponent: a null result becomes an empty list before
					// it reaches the adapter.
					mNotifyList = notifyTable.query();
					if (mNotifyList == null)
						mNotifyList = new ArrayList<NotifiyVo>();
					mAdapter.setData(mNotifyList);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
				} else if (action.equals(NOTIFY_DESTORY_ACTION)) {
					finish();
				}

			}

		}
	};

	@Override
	protected boolean isLoginRequired() {
		// Reports to the base activity that this screen needs a logged-in user.
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		}
	}

	/**
	 * Stores the tapped entry in `notify` and checks its type against a fixed chain of branches,
	 * where the first match wins. Type 2 is also split by its processed value, and any other type
	 * falls through to the content check at the end.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		notify = mNotifyList.get(arg2);
		// Type 110 content is JSON; the order screen opens only when orderID is present. The entry
		// is marked viewed either way, unless the parse throws.
		if (notify.getType() == 110) {
			Intent intent = new Intent(mContext, OrderDetailActivity.class);
			try {
				JSONObject object = new JSONObject(notify.getContent());
				if (!object.isNull("orderID")) {
					String num = object.getString("orderID");
					intent.putExtra("order_id", num);
					startActivity(intent);
					
				}
				updateNotifyToViewed(notify);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (notify.getType() == 72) {
			// 弹出现场网址信息
			try {
				// Type 72 needs a "data" object with LinkUrl; if either is missing, the throw
				// skips starting the activity and nothing opens.
				JSONObject object = new JSONObject(notify.getContent());
				JSONObject jsonObject = object.getJSONObject("data");

				Intent intent = new Intent(mContext,
						ShowByGetUrlAndNameActivity.class);
				intent.putExtra("url", jsonObject.getString("LinkUrl"));
				startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else  if (notify.getType() == 73
				|| notify.getType() == 55
				|| notify.getType() == 112
				|| notify.getType() == 1) {
			// nothing happens for these types
		}else if (notify.getType() == 76) {
			// Types 76, 101, 102, 56 and 41 are only marked viewed.
			updateNotifyToViewed(notify);
		} else if (notify.getType() == 71) {
			// Type 71 content takes two forms: a raw headline key that is looked up on the server,
			// or the cached form starting with "|" that mHandler writes after a lookup.
			if (notify.getContent() == null || !notify.getContent().startsWith("|")) {
				if (!StringHelper.isNullOrEmpty(notify.getContent())) {
					updateNotifyToViewed(notify);
					showProgressDialog(getString(R.string.footer_loading_text));
					// The result goes into `type`; code 0 posts HIND_DAILOG to show it, and any
					// other code or exception posts WRONG_HEAD, which only hides the progress
					// dialog.
					new Thread() {

						@Override
						public void run() {
							super.run();
							try {
								type = GalriTraCommon.getGalriTraInfo().getHeadInfo(
										notify.getContent());
								if (type.code == 0)
									mHandler.sendEmptyMessage(HIND_DAILOG);
								else {
									mHandler.sendEmptyMessage(WRONG_HEAD);
								}

							} catch (GalriTraException e) {
								mHandler.sendEmptyMessage(WRONG_HEAD);

								e.printStackTrace();
							} catch (JSONException e) {
								mHandler.sendEmptyMessage(WRONG_HEAD);

								e.printStackTrace();
							}
						}

					}.start();
				}
			}
			// 也可能点击老的头条，弹出头条的标题信息
			else {
				// For the cached content "|abc|2|text|url", the split gives ["", "abc", "2",
				// "text", "url"], so str[2] is the kind, str[3] the text and str[4] the link.
				String[] str = notify.getContent().split("\\|");
				// java转义字符必须加上转义符
				if (str.length > 2 && "2".equals(str[2])) {
					// Kind "2" shows the text in a non-cancelable headline dialog, kind "1" opens
					// the link, and any other kind opens the headline list.
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setCancelable(false);
					dialog.show();
					AlertDialogUtil.setHeadLineAlertDialog(dialog, getString(R.string.head_line), str[3]);
					updateNotifyToViewed(notify);
				} else if (str.length > 2 && "1".equals(str[2])) {
					// 如果网址为1，打开LonkPath指定的网址
					Intent intent = new Intent(this, NewsWebActivity.class);
					if (str.length > 4)
						intent.putExtra("LinkPath", str[4]);
					updateNotifyToViewed(notify);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, HeadlineActivity.class);
					updateNotifyToViewed(notify);
					startActivity(intent);

				}

			}
		} else if (notify.getType() == 7) {
			// Type 7 opens the profile screen by user name, read from the local user row for the
			// entry's user id.
			Intent intenUser = new Intent(mContext, CompInfoActivity.class);
			SQLiteDatabase db = DBHelper.getInstance(mContext)
					.getReadableDatabase();
			UserTable userTable = new UserTable(db);
			intenUser.putExtra("userName",
					userTable.query(notify.getUserId()).userName);
			startActivity(intenUser);
			updateNotifyToViewed(notify);
		} else if (notify.getType() == 43) {
			//现场服务评价
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
			// Type 43 asks whether to open the service review screen; the negative button only
			// dismisses the dialog.
			builder.setPositiveButton(getString(R.string.NotificationActivity_tiyan_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							Intent intent = new Intent(NotificationActivity.this,
									ServiceReviewActivity.class);
							NotificationActivity.this.startActivity(intent);

						}
					});
			builder.setNegativeButton(getString(R.string.NotificationActivity_tiyan_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}
					});
			builder.setMessage(getString(R.string.NotificationActivity_tiyan_enter_xianchang));
			AlertDialog commitServerDialog = builder.create();
			commitServerDialog.show();
			// Processed becomes 1 and is stored as soon as the dialog is shown, whichever button
			// is pressed later.
			mNotifyList.get(arg2).setProcessed(1);
			SQLiteDatabase db = DBHelper.getInstance(mContext)
					.getWritableDatabase();
			NotifyTable notifyTable = new NotifyTable(db);
			notifyTable.update(mNotifyList.get(arg2));
		} else if (notify.getType() == 44) {
			//现场服务
			Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
			// Type 44 content is appended to a fixed web path and shown in the URL screen; the
			// entry is not marked viewed.
			intent.putExtra("url",
					"http://app.portal.example/showroom/expreport/"
							+ notify.getContent());
			startActivity(intent);
		} else if (notify.getType() == 1025) {
			// Types 1025, 1026 and 1027 are handled the same way: marked viewed, then the shopping
			// web view opens on the shopping tab with the entry's user id as the product id.
			updateNotifyToViewed(notify);
			Intent intent = new Intent(this, ShoppingWebViewActivity.class);
			intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB,"shopping");
			intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL,
					"http://www.market.example/Product/Detail/"+notify.getUserId());
			startActivity(intent);
		}else if (notify.getType() == 1026) {
			updateNotifyToViewed(notify);
			Intent intent = new Intent(this, ShoppingWebViewActivity.class);
			intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB,"shopping");
			intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL,
					"http://www.market.example/Product/Detail/"+notify.getUserId());
			startActivity(intent);
		}
		else if (notify.getType() == 101) {
			updateNotifyToViewed(notify);
		} else if (notify.getType() == 102) {
			updateNotifyToViewed(notify);
		} else if (notify.getType() == 81) {
			Intent intent = new Intent(this, CommentsInfoActivity.class);
			try {
				// Type 81 content is a JSON array: index 0 goes out as "info" and index 2 as "id".
				// optString gives "" for a missing index. A parse failure still starts the screen,
				// but with no extras.
				JSONArray array = new JSONArray(notify.getContent());
				intent.putExtra("info", array.optString(0));
				intent.putExtra("id", array.optString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			updateNotifyToViewed(notify);
		} else if (notify.getType() == 82) {
			Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
			JSONArray array;
			String id = "";
			try {
				array = new JSONArray(notify.getContent());
				id = array.optString(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Type 82 opens the review page only when index 2 of the array is non-empty, but the
			// entry is marked viewed in every case.
			if (!StringHelper.isNullOrEmpty(id)) {
				intent.putExtra("url", "http://app.portal.example/Dynamic/Detail/"
						+ id + "?taget=reviews");
				startActivity(intent);
			}
			updateNotifyToViewed(notify);
		} else if (notify.getType() == 1027) {
			updateNotifyToViewed(notify);
			Intent intent = new Intent(this, ShoppingWebViewActivity.class);
			intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB,"shopping");
			intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL,
					"http://www.market.example/Product/Detail/"+notify.getUserId());
			startActivity(intent);
		}else if (notify.getType() == 56) {
			updateNotifyToViewed(notify);
		}else if (notify.getType() == 41) {
			updateNotifyToViewed(notify);
		}else  if (notify.getType() == 2001) {
			// Type 2001 opens a fixed page and is not marked viewed.
			Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
			intent.putExtra("url", "http://app.portal.example/User/Boot");
			startActivity(intent);
			
		}else  if (notify.getType() == 9999) {
			// Type 9999 shows the progress dialog through mHandler, then checkUserName posts a
			// result code that hides it.
			Message message = new Message();
			message.obj = getString(R.string.add_more_loading);
			message.what = 11112;
			mHandler.sendMessage(message);
			
			checkUserName();
		}else if (mNotifyList.get(arg2).getType() == 2
				&& mNotifyList.get(arg2).getProcessed() == 0) {
			// A friend request (type 2) that is still unprocessed shows the agree/refuse prompt
			// for this row.
			showPromptDialog(mContext, arg2);
		} else if (mNotifyList.get(arg2).getType() == 2
				&& mNotifyList.get(arg2).getProcessed() != 0) {
			// A friend request already handled opens the requester's profile instead.
			Intent intenUser = new Intent(mContext, CompInfoActivity.class);
			SQLiteDatabase db = DBHelper.getInstance(mContext)
					.getReadableDatabase();
			UserTable userTable = new UserTable(db);
			intenUser.putExtra("userName",
					userTable.query(notify.getUserId()).userName);
			startActivity(intenUser);
		} 
		else if (mNotifyList.get(arg2).getContent() != null
				&& !mNotifyList.get(arg2).getContent().equals("")) {
			// Any other type with non-empty content is marked viewed and opens the detail screen
			// with the whole entry.
			updateNotifyToViewed(notify);
			Intent intent = new Intent(mContext, NotifyDetailActivity.class);
			intent.putExtra("notify", mNotifyList.get(arg2));
			startActivity(intent);
		} else {
			// Anything left, meaning an unknown type with null or empty content, is only marked
			// viewed.
			updateNotifyToViewed(notify);
		}

	}

	/**
	 * Looks up the requester from the user table by the `notify` user id. Each button shows
	 * progress, then calls agreeFriend or refuseFriend with pos, an index into mNotifyList, and
	 * closes the dialog.
	 */
	private void showPromptDialog(final Context context, final int pos) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first, then filled by AlertDialogUtil.AddFriend and resized.
		dialog.show();

		SQLiteDatabase db = DBHelper.getInstance(mContext)
				.getReadableDatabase();
		UserTable userTable = new UserTable(db);
		final Login login = userTable.query(notify.getUserId());

		AlertDialogUtil.AddFriend(dialog, login, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message message = new Message();
				message.obj = getString(R.string.add_more_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				
				agreeFriend(pos, login);
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message message = new Message();
				message.obj = getString(R.string.add_more_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				
				refuseFriend(pos);
				dialog.dismiss();
			}
		});

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Display width minus 50 pixels; on a 1080-pixel display the dialog is 1030 pixels wide.
		lp.width = display.getWidth() - 50; // 宽度
		dialog.getWindow().setAttributes(lp);
	}

	public void setNotify(NotifiyVo notify) {
		// Called by the adapter so that later handler cases act on the entry the row refers to.
		this.notify = notify;
	}

	private final int HANDLER_ROUTE_SUCC = 2;
	private final int HANDLER_DIALOG_MSG = 11112;
	private final int HANDLER_REFRESH_LIST = 11113;
	private final int HANDLER_ROUTE_FAILED = 11818;
	private final int HANDLER_OTHER_EXCEPTION = 11307;
	private final int HANDLER_NETWORK_INVALID = 11306;
	private final int HANDLER_USERNAME_CAN_CHANGE = 123456;
	private final int HANDLER_USERNAME_CAN_CHANGE_FALSE = 123457;
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's looper; all worker threads report through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIND_DAILOG:
				hideProgressDialog();
				NotifyTable t = new NotifyTable(DBHelper
						.getInstance(NotificationActivity.this)
						.getWritableDatabase());
				// Caches the lookup in the content as "|old|Type|Content|url", stored by
				// updatecontent, so the next tap on this entry takes the split branch with no
				// server call.
				notify.setContent("|" + notify.getContent() + "|" + type.Type
						+ "|" + type.Content + "|" + type.url);
				t.updatecontent(notify);
				// Type "2" shows the text and type "1" opens the link; any other type is only
				// cached.
				if ("2".equals(type.Type)) {
					final AlertDialog dialog = new AlertDialog.Builder(
							NotificationActivity.this).create();
					dialog.setCancelable(false);
					dialog.show();
					AlertDialogUtil.setHeadLineAlertDialog(dialog,
							getString(R.string.head_line), type.Content);
					updateNotifyToViewed(notify);
				} else if ("1".equals(type.Type)) {
					Intent intent = new Intent(NotificationActivity.this,
							NewsWebActivity.class);
					intent.putExtra("LinkPath", type.url);
					updateNotifyToViewed(notify);
					startActivity(intent);
				}

				mAdapter.notifyDataSetChanged();

				break;
			// Reached with what 2 from a successful agreeFriend. It reads the user from the
			// `notify` field, creates a chat session for that user's uid, and opens the profile.
			case AGREEG_HIND_DAILOG:
				hideProgressDialog();
				mAdapter.notifyDataSetChanged();
				Intent intentUseinfo = new Intent(NotificationActivity.this,
						CompInfoActivity.class);
				SQLiteDatabase db = DBHelper.getInstance(mContext)
						.getReadableDatabase();
				UserTable userTable = new UserTable(db);
				Login login = userTable.query(notify.getUserId());
				intentUseinfo.putExtra("userName", login.userName);
				intentUseinfo.putExtra("userid", login.userID);
				intentUseinfo.putExtra("Login", login);
				ChatHelper.CreatSession(login.uid, 0);
				startActivity(intentUseinfo);

				break;
			case WRONG_HEAD:
				hideProgressDialog();
				break;
				
			case HANDLER_DIALOG_MSG:
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
				break;

			case HANDLER_REFRESH_LIST:
				hideProgressDialog();
				mAdapter.notifyDataSetChanged();
				break;

			// A non-empty error message in obj is shown before any arg1 fallback; agreeFriend and
			// refuseFriend both set arg1 to 1.
			case HANDLER_ROUTE_FAILED:
				hideProgressDialog();
				int excuteType = msg.arg1;
				String prompt = (String) msg.obj;
				if (prompt != null && !prompt.equals("")) {
					showToast(prompt);
				} else if (excuteType == 1) {
					showToast(getString(R.string.add_block_failed));
				} else if (excuteType == 2) {
					showToast(getString(R.string.delete_friend_failed));
				} else if (excuteType == 3) {
					showToast(getString(R.string.no_search_user));
				}
				break;
			case HANDLER_OTHER_EXCEPTION:
				hideProgressDialog();
				// sendEmptyMessage leaves obj null, so the exception paths always show the timeout
				// text.
				String message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = getString(R.string.timeout);
				}
				showToast(message);
				break;

			case HANDLER_NETWORK_INVALID:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			// The server allows a name change, so the rename screen opens.
			case HANDLER_USERNAME_CAN_CHANGE:
				hideProgressDialog();
				Intent intent = new Intent(NotificationActivity.this, UpdateUserNameActivity.class);
				startActivity(intent);
				break;
			case HANDLER_USERNAME_CAN_CHANGE_FALSE:
				hideProgressDialog();
				showToast(R.string.check_user_name_false);
				break;

			default:
				break;

			}
		}
	};

	/**
	 * With no network, this only posts HANDLER_NETWORK_INVALID. Otherwise a thread sends the
	 * request for the entry at pos. On code 0 it stores processed 1 and marks the user as a friend
	 * in group 0; on a failed code or a null state it posts HANDLER_ROUTE_FAILED.
	 */
	public void agreeFriend(final int pos, final Login user) {
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						GalriTraState state = GalriTraCommon.getGalriTraInfo()
								.agreeFriend(
										mNotifyList.get(pos).getUserId());
						if (state != null && state.code == 0) {
							
							mNotifyList.get(pos).setProcessed(1);
							SQLiteDatabase db = DBHelper.getInstance(mContext)
									.getWritableDatabase();
							NotifyTable notifyTable = new NotifyTable(db);
							notifyTable.update(mNotifyList.get(pos));
							// 通知好友列表更新
							user.groupId=0;
							user.isFriend = 1;
							UserTable userTable = new UserTable(db);
                            userTable.update(user);
							// Sticky, so receivers that register after this send still get the
							// friend-list refresh action.
							mContext.sendStickyBroadcast(new Intent(
									"com.galritra.o2o.galritra_refresh_action"));
							Message message = new Message();
							message.what = HANDLER_ROUTE_SUCC;
							message.arg1 = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = HANDLER_ROUTE_FAILED;
							message.arg1 = 1;
							if (state != null && state.errorMsg != null
									&& !state.errorMsg.equals("")) {
								message.obj = state.errorMsg;
							}
							mHandler.sendMessage(message);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(HANDLER_OTHER_EXCEPTION);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(HANDLER_NETWORK_INVALID);
		}
	}

	/**
	 * Same flow as agreeFriend. On success it stores processed 2 and posts HANDLER_REFRESH_LIST,
	 * which hides the progress dialog and redraws the list.
	 */
	public void refuseFriend(final int pos) {
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						GalriTraState state = GalriTraCommon.getGalriTraInfo()
								.refuseFriend(
										mNotifyList.get(pos).getUserId());
						if (state != null && state.code == 0) {
							mNotifyList.get(pos).setProcessed(2);
							SQLiteDatabase db = DBHelper
									.getInstance(mContext)
									.getWritableDatabase();
							NotifyTable notifyTable = new NotifyTable(db);
							notifyTable.update(mNotifyList.get(pos));
							Message message = new Message();
							message.what = HANDLER_REFRESH_LIST;
							message.arg1 = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = HANDLER_ROUTE_FAILED;
							message.arg1 = 1;
							if (state != null && state.errorMsg != null
									&& !state.errorMsg.equals("")) {
								message.obj = state.errorMsg;
							}
							mHandler.sendMessage(message);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(HANDLER_OTHER_EXCEPTION);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(HANDLER_NETWORK_INVALID);
		}
	}

	/**
	 * Asks the server whether the logged-in user, taken from getLoginInfo, may change their name,
	 * and posts one of two result codes; a network failure or an exception posts an error code
	 * instead.
	 */
	private void checkUserName() {
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {

				@Override
				public void run() {
					try {
						boolean isCanChange = GalriTraCommon.getGalriTraInfo().checkUserName(getLoginInfo().userID);
						if (isCanChange) {
							mHandler.sendEmptyMessage(HANDLER_USERNAME_CAN_CHANGE);
						} else {
							mHandler.sendEmptyMessage(HANDLER_USERNAME_CAN_CHANGE_FALSE);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(HANDLER_OTHER_EXCEPTION);
					} 
				}

			}.start();
		} else {
			mHandler.sendEmptyMessage(HANDLER_NETWORK_INVALID);
		}
	}
}
