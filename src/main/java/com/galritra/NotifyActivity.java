/*
 * Lists the notifications stored in NotifyTable and lets the user act on them. On create it
 * broadcasts NOTIFY_DESTORY_ACTION so that any NotifyActivity already open finishes. It then
 * registers a receiver for that action and for a system-message action, loads the table into
 * mNotifyList for the adapter, and subscribes to NotifyTable's observable so that later table
 * changes reload the list. A tap marks the item in the table and opens a product page or the
 * detail screen; an unanswered friend request instead asks the user to agree or refuse. That
 * answer runs on a worker thread and reports back through mHandler, which drives the progress
 * dialog, toasts and list refresh.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galritra.adapter.NotifyAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.LogHelper;
import com.galritra.webview.ShoppingWebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NotifyActivity extends OChatBaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TAG = NotifyActivity.class.getName();
	/**
	 * Sent and received by this class alike, so every live instance that gets it calls finish().
	 */
	public static final String NOTIFY_DESTORY_ACTION = "com.galritra.o2o.com_galritra_notify_destory_action";
	private ListView mListView;
	private NotifyAdapter mAdapter;
	private Context mContext;
	/**
	 * Shared by the adapter, the receiver, the table observer and the click handlers. It is
	 * replaced whole on reload, and click positions index into it, so it must stay the same list
	 * the adapter was given.
	 */
	private List<NotifiyVo> mNotifyList;
	private ProgressDialog mProgressDialog;
	/**
	 * Set right after registerReceiver so onDestroy unregisters only when registration actually
	 * ran.
	 */
	private boolean mIsRegisterReceiver=false;
	/**
	 * Kept in a field so onDestroy can remove this same instance from the class-level
	 * tableObservable, which would otherwise keep referencing the finished activity.
	 */
	private Observer mNotifyTableObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_page);
		mContext = this;
		
		/*
		 * 销毁已经存在的 NotifyActivity
		 */
		sendBroadcast(new Intent(NOTIFY_DESTORY_ACTION));
		
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
		intent.addAction(NOTIFY_DESTORY_ACTION);
		registerReceiver(mReceiver, intent);
		mIsRegisterReceiver=true;
		
		initComponent();
		
		setNavigationTitle(R.string.notification_nav_title);
		initNotifyTableObserver();
	}

	@Override
	protected void onNavRightBtnClick() {
		/*
		 * 将所有的消息设为已读
		 */
		Log.i(TAG, "onNavRightBtnClick");
		// For a non-empty list, updateNotifyAllToViewed sets every item's processed to 3 and
		// writes them all in one updateAll call.
		if(mNotifyList.size()>0){
			updateNotifyAllToViewed(mNotifyList);
		} else {
			LogHelper.i(TAG, "mNotifyList is null!");
		}
	}

	/**
	 * Reloads the list on the system-message action and closes this screen on the destroy action;
	 * any other action is ignored.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE")) {
					// notification system message
					SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
					NotifyTable table = new NotifyTable(db);
					mNotifyList = table.query();
					// Unlike the table observer, a null query here replaces the list with an empty
					// one rather than keeping the old rows.
					if (mNotifyList == null) {
						mNotifyList = new ArrayList<NotifiyVo>();
					}
					mAdapter.setData(mNotifyList);
					mAdapter.notifyDataSetChanged();
				}else if(action.equals(NOTIFY_DESTORY_ACTION)){
					finish();
				}
			}
		}
	};

	/**
	 * Created on the main thread with the activity, so worker threads send codes here to touch the
	 * UI. 11112 shows progress with the text in obj, 11113 hides it and refreshes the list, 11306
	 * and 11307 toast errors, and 11818 toasts a failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11306:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 11307:
				hideProgressDialog();
				String exceptionMsg = (String) msg.obj;
				// sendEmptyMessage leaves obj null. For example, the catch block in agreeFriend
				// sends an empty 11307, so the toast shows the timeout string.
				if (exceptionMsg == null || exceptionMsg.equals("")) {
					exceptionMsg = getString(R.string.timeout);
				}
				Toast.makeText(mContext, exceptionMsg, Toast.LENGTH_LONG).show();
				break;
			case 11113:
				hideProgressDialog();
				mAdapter.notifyDataSetChanged();
				break;
			case 11818:
				hideProgressDialog();
				int excuteType = msg.arg1;
				String errorMsg = (String)msg.obj;
				// A non-empty server message wins; otherwise arg1 picks the fallback text: 1, 2 or
				// 3. Any other arg1 shows no toast at all.
				if(errorMsg != null && !errorMsg.equals("")){
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
				} else {
					if(excuteType == 1)
						Toast.makeText(mContext, getString(R.string.add_block_failed), Toast.LENGTH_LONG).show();
					else if(excuteType == 2)
						Toast.makeText(mContext, getString(R.string.delete_friend_failed), Toast.LENGTH_LONG).show();
					else if(excuteType == 3)
						Toast.makeText(mContext, getString(R.string.no_search_user), Toast.LENGTH_LONG).show();
				}
				break;
			case 11112:
				String strMsg =  (String) msg.obj;
				showProgressDialog(strMsg);
				break;
			default:
				break;
			}
		}

	};
	
	/*
	 * 监听
	 */
	private void initNotifyTableObserver(){
		mNotifyTableObserver = new Observer(){

			@Override
			public void update(Observable observable, Object data) {
				// update may be called on whichever thread changed the table, so the reload is
				// posted to mHandler to run on the main thread before the adapter is touched.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
							NotifyTable t = new NotifyTable(DBHelper.getInstance(mContext).getReadableDatabase());
							List<NotifiyVo> list = t.query();
							// A null query keeps the current list and its positions unchanged.
							if(list!=null){
								mNotifyList = list;
								mAdapter.setData(mNotifyList);
								mAdapter.notifyDataSetChanged();
							}
					}
				});
			}};
		// Registered after initComponent, so mAdapter already exists when the first update
		// arrives.
		NotifyTable.tableObservable.addObserver(mNotifyTableObserver);
	}
	
	private void updateNotifyToViewed(NotifiyVo n){
		// Mutates the same object the adapter holds, so the list reflects the change even before
		// any reload.
		n.setProcessed(3);
		NotifyTable t = new NotifyTable(DBHelper.getInstance(this).getWritableDatabase());
		t.update(n);
	}
	
	private void updateNotifyAllToViewed(List<NotifiyVo> mNotifyVoList){
		for(NotifiyVo vo:mNotifyVoList){
			vo.setProcessed(3);
		}
		NotifyTable t = new NotifyTable(DBHelper.getInstance(this).getWritableDatabase());
		t.updateAll(mNotifyVoList);
	}
	
	private void initComponent() {
			mListView = (ListView) findViewById(R.id.notify_list);
			mListView.setOnItemClickListener(this);
			
			// Opening the list removes this app's status-bar notifications with these fixed ids.
			clearNotification();
	
			SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
			NotifyTable table = new NotifyTable(db);
			mNotifyList = table.query();
			// Falling back to an empty list keeps the adapter and the size() and get() calls from
			// ever seeing null.
			if (mNotifyList == null) {
				mNotifyList = new ArrayList<NotifiyVo>();
			}
			mAdapter = new NotifyAdapter(mContext, mNotifyList);
			mListView.setAdapter(mAdapter);
	}
	
	private void clearNotification(){
		
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Cancelling an id that is not currently shown has no effect.
			notificationManager.cancel(10023);
			notificationManager.cancel(1024);
			notificationManager.cancel(1026);
			notificationManager.cancel(1025);
			notificationManager.cancel(1027);
		}
		LogHelper.d("ChatMainActivity", "clearNotification");
	}
	
	@Override
	protected void onDestroy() {
		if(mIsRegisterReceiver)
			unregisterReceiver(mReceiver);
		// Removed before super.onDestroy so that no posted reload is queued for this screen after
		// teardown begins.
		NotifyTable.tableObservable.deleteObserver(mNotifyTableObserver);
		super.onDestroy();
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id){
		// Types 1025 to 1027 are tested first, so they always open the product page whatever their
		// processed state or content. Every branch but an unanswered friend request marks the item
		// viewed.
		NotifiyVo notify = mNotifyList.get(position);
		if(notify.getType() == 1025){
			updateNotifyToViewed(notify);
			// The three shopping branches are identical: each opens the shopping web view on the
			// shopping tab with the item's user id appended to the product detail path.
			Intent intent = new Intent(this, ShoppingWebViewActivity.class);
			intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
			intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, "http://www.store.example/Product/Detail/" + notify.getUserId());
			startActivity(intent);
		} else if(notify.getType() == 1026){
			updateNotifyToViewed(notify);
			Intent intent = new Intent(this, ShoppingWebViewActivity.class);
			intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
			intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, "http://www.store.example/Product/Detail/" + notify.getUserId());
			startActivity(intent);
		} else if(notify.getType() == 1027){
			updateNotifyToViewed(notify);
			Intent intent = new Intent(this, ShoppingWebViewActivity.class);
			intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
			intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, "http://www.store.example/Product/Detail/" + notify.getUserId());
			startActivity(intent);
		}
		else if(mNotifyList.get(position).getType()==2 &&mNotifyList.get(position).getProcessed()==0){
			// processed stays 0 until a successful agree or refuse stores 1 or 2, so a cancelled
			// or failed answer prompts again on the next tap.
			
			// 对通知是否处理有提示
			showPromptDialog(mContext, position);		
		} else if(mNotifyList.get(position).getContent()!=null && !mNotifyList.get(position).getContent().equals("")){
			updateNotifyToViewed(notify);	
			//跳转到通知详情界面
			Intent intent = new Intent(mContext, NotifyDetailActivity.class);
			// Passes the whole NotifiyVo as a Serializable extra; NotifyDetailActivity reads it
			// back under the same "notify" key.
			intent.putExtra("notify", mNotifyList.get(position));
			startActivity(intent);
		} else{
			updateNotifyToViewed(notify);
		}
	}
	
	/**
	 * pos is looked up in mNotifyList only when a button is pressed, so it indexes whatever list
	 * is current at that moment.
	 */
	private void showPromptDialog(Context context, final int pos){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog));
		builder
				.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Queued through mHandler with the loading text in obj, so the progress
						// dialog appears before the request is sent.
						Message message = new Message();
						message.obj = getString(R.string.add_more_loading);
						message.what = 11112;
						mHandler.sendMessage(message);

						/* 同意 */
						agreeFriend(pos);
					}
				})
				.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message message = new Message();
						message.obj = getString(R.string.add_more_loading);
						message.what = 11112;
						mHandler.sendMessage(message);
						refuseFriend(pos);
					}
				}).setMessage(R.string.agreed_add_friend).create().show();
	}
	
	/*
	 * 同意
	 */
	private void agreeFriend(final int pos){
		// With no network, no thread starts; 11306 hides the progress dialog shown by 11112 and
		// toasts the network error.
		if(GalriTraCommon.verifyNetwork(mContext)){
			// Read on the main thread before the worker starts, so the thread works on a fixed
			// object even if mNotifyList is replaced meanwhile.
			final NotifiyVo vo = mNotifyList.get(pos);
			new Thread() {
				@Override
				public void run() {
					try {
						GalriTraState result = GalriTraCommon.getGalriTraInfo().agreeFriend(
								vo.getUserId());
						// A result code of 0 is success. A sticky refresh broadcast goes out
						// before processed is set to 1 and saved, and then 11113 refreshes the
						// list.
						if (result != null && result.code == 0) {
							mContext.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));
							vo.setProcessed(1);
							SQLiteDatabase db = DBHelper.getInstance(mContext)
									.getWritableDatabase();
							NotifyTable table = new NotifyTable(db);
							table.update(vo);
							

							Message message = new Message();
							message.what = 11113;
							message.arg1 = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 11818;
							message.arg1 = 1;
							// errorMsg is attached only when non-empty, so that the handler's arg1
							// fallback text applies otherwise.
							if(result != null && result.errorMsg != null && !result.errorMsg.equals("")){
								message.obj  = result.errorMsg;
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

	/*
	 * 拒绝
	 */
	private void refuseFriend(final int pos) {
		if(GalriTraCommon.verifyNetwork(mContext)){
			final NotifiyVo vo = mNotifyList.get(pos);
			new Thread() {
				@Override
				public void run() {
					try {
						GalriTraState result = GalriTraCommon.getGalriTraInfo().refuseFriend(
								vo.getUserId());
						// On success the item gets processed 2 and is saved; unlike agreeFriend,
						// no refresh broadcast is sent.
						if (result != null && result.code == 0) {
							vo.setProcessed(2);
							SQLiteDatabase db = DBHelper.getInstance(mContext)
									.getWritableDatabase();
							NotifyTable table = new NotifyTable(db);
							table.update(vo);
							
							 Message message = new Message();
							 message.what = 11113;
							 message.arg1 = 1;
							 mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 11818;
							message.arg1 = 1;
							if(result != null && result.errorMsg != null && !result.errorMsg.equals("")){
								message.obj  = result.errorMsg;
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
	
}
