/*
 * Shows the chat session list and keeps it in step with the local database and connection state.
 * initSession reads Session rows on a worker thread, hands the list to the main-thread handler,
 * and a REFRESHCHAT message then feeds mSessionList to a ReflashChatTabTask that refreshes the
 * ChatNewTabAdapter. Broadcast receivers for session and room events, a connectivity receiver and
 * an observer on SessionTable call initSession or delete so the in-memory list and the tables
 * change together. A notice bar, the navigation title and netState track network and XMPP state,
 * checked again by the pingSnS and checkSingIn runnables. onCreate must build views and register
 * listeners before the first onResume loads sessions, and onDestroy undoes the registrations.
 */
package com.galritra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.action.GetRoomProductTask;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.GetUserlistTask;
import com.galritra.action.ReflashChatTabTask;
import com.galritra.activity.MatchInfoActivity;
import com.galritra.activity.web.InvitationFriendWebActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.ChatNewTabAdapter;
import com.galritra.adapter.RecommendAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.db.MessageTable;
import com.galritra.db.NotifyTable;
import com.galritra.db.RoomTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Group;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ChatHelper;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatsTab extends OChatBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * Static, so it is shared by every instance: onCreate sets it to the path of an ACTION_VIEW
	 * intent's data URI, or to an empty string for any other launch.
	 */
	public static String FilePath = "";
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View mContactsRow, mNewChatRow;
	private TextView mTitleTextView;
	private Button mEditBtn;
	private ListView mListView;
	private ProgressDialog mProgressDialog;

	private boolean isLoginSuccessFirst;
	/**
	 * Null until the first initSession load posts its result. ListView positions are one higher
	 * than indexes here because of the header row added in initComponent.
	 */
	private List<Session> mSessionList;
	/**
	 * Broadcast actions that mReceiver dispatches on; the same strings are sent from this class as
	 * well, for example CLEAR_REFRESH_ADAPTER after a long-press delete.
	 */
	public static final String DELETE_SESSION_ACTION = "com.galritra.o2o.galritra_delete_session_action";
	public static final String CREATE_MUC_SUCCESS = "com.galritra.o2o.galritra_create_muc_success_action";
	public static final String JOIN_MUC_SUCCESS = "com.galritra.o2o.galritra_join_muc_success";
	public static final String CLEAR_REFRESH_ADAPTER = "com.galritra.o2o.galritra_clear_refresh_adapter";
	public static final String DELETE_ROOM_SUCCESS = "com.galritra.o2o.galritra_delete_room_success";
	public static final String DELETE_ROOM_FAILED = "com.galritra.o2o.galritra_delete_room_failed";
	private boolean mIsRegisterReceiver=false;
	private RelativeLayout mNewChatBtn;
	/**
	 * Handler message that cancels any running refresh task and starts a new one over the current
	 * mSessionList.
	 */
	private final int REFRESHCHAT=21;
	/**
	 * Request code for NotificationActivity; its result makes onActivityResult recount unread
	 * items and reload the sessions.
	 */
	private final int REQUEST_FOR_NOTFYCATIONACTIVITY=9527;
	/**
	 * Set when a room session is about to be deleted on the server; DELETE_ROOM_SUCCESS later
	 * deletes whatever sits at this index, and delete ignores an index that is out of range.
	 */
	private int mDeletePos = -1;
	private ChatNewTabAdapter mAdapter;
	private Observer mSessionTableObserver;
	/**
	 * Holds the single current refresh task, so that both REFRESHCHAT and pull-to-refresh can
	 * cancel it before starting another.
	 */
	private ReflashChatTabTask flashTask;
	public static final int SHOW_PROGRESSDIALOG = 11101;
	public static final int HIDE_PROGRESSDIALOG = 11102;
	public static final int SHOW_REFRESHING_INDECATOR = 11103;
	public static final int HIDE_REFRESHING_INDECATOR = 11104;
	public static final int SHOW_LOADINGMORE_INDECATOR = 11105; 
	public static final int HIDE_LOADINGMORE_INDECATOR = 11106; 
	public static final int NETWORK_ERROR = 11107; 
	public static final int SHOW_MSG_NOTIFY= 11108; 
	public static final int SHOW_SCROLLREFRESH = 11117;
	public static final int HIDE_SCROLLREFRESH = 11118;
	
	private PullToRefreshScrollView scrollView;

	private View noticeView;
	private View noticeArrowView;
	private TextView noticeText;
	private boolean isCreate;
	private View right_root;
	private View tab_1;
	private View tab_2;
	private View tab_3;
	private View tab_4;
	private View tab_5;
	
	private final int CHATMAIN_RESOULT=3004;
	private RecommendAdapter recommendAdapter;
	private ListView recommend_listView;
	private int recommendPage=1;

	/**
	 * 0 when the notice bar is hidden, 1 while it shows the connecting text, 2 when it shows the
	 * no-network text. Only state 2 makes a tap on the bar open the system settings.
	 */
	private int netState=0;

	private View header_pregress;
	
	private List<Room> rooms;
	private View wholeView;
	private GalritraCenter center=GalritraCenter.getInstance();
	
	private boolean firstShow;
	private static final int SHOW_RECOMMEND_VIEW=7526;
	private static final int HIDE_RECOMMEND_VIEW=7566;
	private ProgressBar recommend_pro;
	private View recommend_root;
	private View loading_view;
	
	/**
	 * Posted 5 seconds after each onResume. If the notice bar is still visible by then, the
	 * connection is taken as not yet restored and a reconnect action is broadcast.
	 */
	Runnable checkSingIn = new Runnable() {

		@Override
		public void run() {
			// Falls back to a view lookup in case the field has not been set yet.
			if (null == noticeView)
				noticeView = findViewById(R.id.chat_tab_noitce);
			if (noticeView.getVisibility() == View.VISIBLE) {
				sendBroadcast(new Intent("BROADCasT_To_reconnecT_OPENFIRE"));
			}

		}
	};
	/**
	 * Order matters here: setContentView must come before any findViewById, and initComponent
	 * creates mAdapter before the table observer is registered, because that observer's callback
	 * ends in a REFRESHCHAT that uses the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.chat_tab);
		wholeView=findViewById(R.id.chat_tab);
		wholeView.setOnTouchListener(this);
		isChatsTab=true;
		isExit=true;
		firstShow=true;
		isLoginSuccessFirst=false;
		setNavigationTitle(R.string.chats_nav_title);
		setNavRightBtnImageRes(R.drawable.icon_cplus);
		setNavBackBtnImageRes(R.drawable.icon_per_list);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavBackBtnVisibility(View.VISIBLE);
		Intent intent = getIntent();
        String action = intent.getAction();
        initRightTabs();
        // Reading getData only on ACTION_VIEW avoids a null URI on an ordinary launch. Clearing
        // FilePath otherwise stops a path left by an earlier instance from being reused, because
        // the field is static.
        if(Intent.ACTION_VIEW.equals(action)){
  
        	Uri uri = intent.getData();
        	FilePath = uri.getPath();
        }else{
        	FilePath ="";
        }
        
		boolean isFirstLogin;
		// Per-user first-login flag, keyed by user name and defaulting to true. Any exception
		// while reading it, such as a null login info, also counts as a first login.
		SharedPreferences preference = StringsApp.getInstance().getSharedPreferences(
				"fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
		try {
			isFirstLogin = preference.getBoolean(
					getLoginInfo().userName, true);
		} catch (Exception e) {
			isFirstLogin=true;
			e.printStackTrace();
		}
		
		recommend_root=findViewById(R.id.recommend_root_chat_tab);
		recommend_listView=(ListView) findViewById(R.id.recommend_listview_chat_tab);
		// Starts the pingSnS check 5 seconds from now.
		initTimer();
		// The handler's 2001 case is where this per-user flag is written as false, so the
		// first-login path keeps running on each create until that message has been handled once.
		if(isFirstLogin){
			showNoticeView();
			if(getLoginInfo()!=null){
				new GetUserlistTask(ChatsTab.this, handler, getLoginInfo().uid).execute();
			}
		}
		initTabViews();
		
		
		//注册广播
		IntentFilter filter = new IntentFilter();
		// mReceiver handles the app's own session and room actions. The system connectivity action
		// goes to a separate receiver, and mIsRegisterReceiver tells onDestroy that both must be
		// unregistered.
		filter.addAction(DELETE_SESSION_ACTION);
		filter.addAction(CREATE_MUC_SUCCESS);
		filter.addAction(JOIN_MUC_SUCCESS);
		filter.addAction(CLEAR_REFRESH_ADAPTER);
		filter.addAction(DELETE_ROOM_SUCCESS);
		filter.addAction(DELETE_ROOM_FAILED);
		filter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
		filter.addAction("com.galritra.o2o.galritra_be_kicked_action");
		filter.addAction("com.galritra.o2o.galritra_exit_action");
		filter.addAction("com.galritra.o2o.galritra_room_be_deleted_action");
		filter.addAction("com.galritra.o2o.galritra_invited_user_into_room_action");
		filter.addAction("com.galritra.o2o.galritra_room_be_deleted_from_room_action");
		filter.addAction("xmppp_loging_success");
		filter.addAction("com.galritra.o2o.com.galritra.sns.service.ACTION_CONNECT_CHANGE");

		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver=true;
	    IntentFilter  mFilter=new IntentFilter ();
		// Same string as ConnectivityManager.CONNECTIVITY_ACTION, which myNetReceiver checks for.
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(myNetReceiver, mFilter);
		initComponent();
		initSessionTableObserver();
		
		// Makes the next onResume do the one-time match-session insert and the first load. Later
		// resumes rely on the observer and broadcasts to keep the list current.
		isCreate=true;
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Runs only on the first resume after onCreate, so returning from a chat screen does not
		// reload from the database on its own.
		if(isCreate){
			isCreate=false;
			initMatch();
			initSession();
		}
		
		if(right_root.getVisibility()==View.VISIBLE){
			right_root.setVisibility(View.GONE);
		}
		// The recommendation panel is hidden once any friend exists. If noFriend() is still true
		// the panel stays as it is.
		if(recommend_root.getVisibility()==View.VISIBLE){
			if(!noFriend()){
				handler.sendEmptyMessage(HIDE_RECOMMEND_VIEW);
			}
		}
		
		
		// Both checks can run. With no network and no XMPP ping, the second call overwrites the
		// no-network text with the connecting text.
		if (!isConnect(mContext))
			showNoticeView(getString(R.string.chat_tab_notice_no_net));
		if (!StringsApp.getInstance().pingXMPPService())
			showNoticeView();
		// A new check is posted on every resume; onDestroy removes any that are still pending.
		handler.postDelayed(checkSingIn, 5000);

	}

	private void initSessionTableObserver() {
		// Observable calls update on whatever thread changed the table. Posting to the handler
		// moves the reload and the unread recount onto the main thread.
		mSessionTableObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						initSession(true);
						StringsApp.getInstance().checkUnreadMessageCount();
					}
				});
			}
		};
		SessionTable.tableObservable.addObserver(mSessionTableObserver);
	}
	
	@Override
	protected boolean isLoginRequired(){
		return true;
	}
	
	BroadcastReceiver mReceiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch below compares with action.equals, so a null intent or action must not
			// reach it.
			if(intent==null){
				return;
			}
			String action=intent.getAction();
			Log.i("zhouwenbing", action);
			if (action.equals("com.galritra.o2o.galritra_switch_language_action")) { 
				initSession();
			} else if (action.equals(DELETE_SESSION_ACTION)) {
				// The position comes from the sender and is checked against the current list, so a
				// stale or missing extra (default -1) does nothing.
				int pos = intent.getIntExtra("pos", -1);
				if (mSessionList == null || pos < 0 || pos >= mSessionList.size()) {
					return;
				}
				mDeletePos = pos;
				
				// A room is first deleted remotely: the room name and owner flag go out by
				// broadcast, and the local rows are removed only when DELETE_ROOM_SUCCESS arrives.
				// A one-to-one session is deleted locally at once.
				if(mSessionList.get(mDeletePos).getIsRoom() == 1){ //删除群组
					showProgressDialog(getString(R.string.delete_friend) + "...");
					Intent deleteIntent = new Intent("com.galritra.o2o.delete_galritra_muc_action");
					deleteIntent.putExtra("groupname", mSessionList.get(mDeletePos).getFromId());
			    	deleteIntent.putExtra("isOwner", mSessionList.get(mDeletePos).isOwner);
			    	sendBroadcast(deleteIntent);
				}else{
					delete(mDeletePos);
				}
			}else if(action.equals(CREATE_MUC_SUCCESS)){  
				// The new room and its ownership are written to RoomTable and SessionTable before
				// the in-memory list is changed, so a later reload from the database shows the
				// same entry.
				Session session = (Session)intent.getSerializableExtra("session");
				
				SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
				RoomTable roomTable = new RoomTable(db);
	            roomTable.insert(session.getFromId(),session.isOwner);
				SessionTable table  = new SessionTable(db);
				table.insert(session);
				// Inserting at index 1 keeps whatever entry is first on top. For example, [A, B]
				// becomes [A, S, B], and an empty list becomes [S].
				if(mSessionList.size()>0){
					mSessionList.add(1, session);
				}else{
					mSessionList.add(0, session);
				}
				// The message is sent from a worker thread, but the handler was created on the
				// main thread, so REFRESHCHAT is still handled there.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.i("zhouwenbing", "CREATE_MUC_SUCCESS");
						handler.sendEmptyMessage(REFRESHCHAT);			
					}
				}).start();
				toggleEditBtnVisibility();
				if(mSessionList.size()>=0){
					mListView.setSelection(0);
				}		
				
				// Loads the new room's products in the background, with the application as
				// context.
				GetRoomProductTask getRoomProductTask=new GetRoomProductTask(StringsApp.getInstance(), session.getFromId());
				getRoomProductTask.execute();
			}else if(action.equals(JOIN_MUC_SUCCESS)){
				// Opens the joined room directly in the chat screen, with isRoom set to 1.
				String roomName = intent.getStringExtra("group");
				
				Intent chatintent = new Intent (mContext, ChatMainActivity.class);
				chatintent.putExtra("room", roomName);
				chatintent.putExtra("isRoom", 1);
				startActivityForResult(chatintent, -1);

			}else if(action.equals(CLEAR_REFRESH_ADAPTER)){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.i("zhouwenbing", "CLEAR_REFRESH_ADAPTER");
						handler.sendEmptyMessage(REFRESHCHAT);			
					}
				}).start();
				toggleEditBtnVisibility();
			}else if(action.equals(DELETE_ROOM_SUCCESS)){	
				delete(mDeletePos);
				hideProgressDialog();
				showToast(getString(R.string.delete_chat_room_successfully));
			}else if(action.equals(DELETE_ROOM_FAILED)){
				hideProgressDialog();
				showToast(getString(R.string.operate_failed));
			}else if(action.equals("com.galritra.o2o.galritra_refresh_alias_action")){
				initSession();
				sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
			}else if(action.equals("com.galritra.o2o.galritra_be_kicked_action")){
				//被踢
		
				initSession();		
				sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
			}else if(action.equals("com.galritra.o2o.galritra_exit_action")){
				//退出
				initSession();
			}else if(action.equals("com.galritra.o2o.galritra_room_be_deleted_action")){
				initSession();		
				sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
			}else if(action.equals("com.galritra.o2o.galritra_invited_user_into_room_action")){
				initSession();
			}else if(action.equals("com.galritra.o2o.galritra_room_be_deleted_from_room_action")){
				initSession();
			}else if(action.equals("xmppp_loging_success")){
				// Success always hides the notice. Failure shows it only when it is currently
				// gone, so a no-network text already on screen is not replaced.
				Boolean isLoginSuccess = intent.getBooleanExtra("xmppp_loging_success", false);
				if(isLoginSuccess){
					hideNoticeView();
				}else if (noticeView != null && noticeView.getVisibility() == View.GONE) {
					showNoticeView();
				}
				// Removing the broadcast as a sticky one keeps a later registration from receiving
				// this same login result again.
				removeStickyBroadcast(intent);
			}else if(action.equals("com.galritra.o2o.com.galritra.sns.service.ACTION_CONNECT_CHANGE")){
			}
		}
	};
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cancelling first means two refresh tasks never write into the adapter at the same
			// time. The task gets the list as it stands when the message is handled.
			case REFRESHCHAT:
				if (flashTask != null) {
					flashTask.cancel(true);
					flashTask = null;
				}
				flashTask = new ReflashChatTabTask(mAdapter,mContext);
				flashTask.execute(new List[]{mSessionList});
				break;
			// Only notifies the adapter; the header row mNewChatRow itself stays as initComponent
			// left it.
			case SHOW_RECOMMEND_VIEW:
				if (mNewChatRow != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case HIDE_RECOMMEND_VIEW:
				if(!noFriend()){
					recommend_root.setVisibility(View.GONE);
					if (mNewChatRow != null) {
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			// Marks the first-login work as done for this user, so onCreate and initSession stop
			// treating the account as new.
			case 2001:
				SharedPreferences preference = StringsApp.getInstance().getSharedPreferences(
						"fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed_ = preference.edit();
				ed_.putBoolean(getLoginInfo().userName, false);
				ed_.commit();
				
				// Posted to run after this message: if the fixed user id is stored in UserTable, a
				// session with that user is created and the list refreshed. If it is not stored,
				// nothing is created.
				handler.post(new Runnable() {
					@Override
					public void run() {
						SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
						UserTable userTable = new UserTable( db);
						Login login = userTable.query("314152");
						if(login!=null){
							// create the session with user 314152
							ChatHelper.CreatSession("314152", 0);
							handler.sendEmptyMessage(REFRESHCHAT);
						}
					}
				});
				
				hideProgressDialog();
				hideNoticeView();
				break;
			case 2002:
				hideNoticeView();
				hideProgressDialog();
				break;
			// msg.obj must be a GroupList. The room list fetch starts first, then users are
			// collected from every group whose id is not -1. For example, groups with id -1 (3
			// users) and id 5 (1 user) give 1 login, so the panel is not hidden.
			case 2101:				
				GetRoomlistTask getRoomlistTask=new GetRoomlistTask( ChatsTab.this, handler, getLoginInfo().uid);
				getRoomlistTask.execute();
				GroupList mGroup = (GroupList) msg.obj;
				List<Login> logins=new ArrayList<Login>();
				if (null != mGroup.mGroupList) {
					for (int i = 0; i < mGroup.mGroupList.size(); i++) {
						if (mGroup.mGroupList.get(i).id != -1) {
							if (null != mGroup.mGroupList.get(i).mUserList)
								logins.addAll(mGroup.mGroupList.get(i).mUserList);
								}
					}
				}
				if(logins.size()>1){
					handler.sendEmptyMessage(HIDE_RECOMMEND_VIEW);
				}
				break;
			
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Unregistering both receivers, detaching from the static SessionTable observable and removing
	 * the pending runnables stop callbacks from reaching this activity after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
			unregisterReceiver(myNetReceiver);
		}
		SessionTable.tableObservable.deleteObserver(mSessionTableObserver);
		handler.removeCallbacks(pingSnS);
		handler.removeCallbacks(checkSingIn);
		super.onDestroy();
	}

	private void initComponent(){
		scrollView = (PullToRefreshScrollView) findViewById(R.id.chat_tab_scroll_view);
		noticeView = findViewById(R.id.chat_tab_noitce);
		noticeArrowView = findViewById(R.id.chat_tab_notice_arrow);
		noticeView.setOnClickListener(this);
		noticeText = (TextView) findViewById(R.id.chat_tab_noitce_text);
		
		mTitleTextView = (TextView)findViewById(R.id.title);
		
		mListView = (ListView)findViewById(R.id.chats_list);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		
		// The list position is one higher than the session index because of the header row.
		// Sessions with sessionType 1 get no delete dialog.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				right_root.setVisibility(View.GONE);
				final int curIndex = position - 1;
				final Session session = mSessionList.get(curIndex);
				// reminder sessions cannot be deleted
				if (session.sessionType != 1) {
					final AlertDialog deldialog = new AlertDialog.Builder(
							mContext).create();
					deldialog.show();
					AlertDialogUtil.setTowButAndNotitle(
							deldialog,
							getString(R.string.chatstab_delete_sesion),
							mContext.getString(R.string.gallery_button_text),
							mContext.getString(R.string.cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deldialog.dismiss();
									// Only the session row is deleted here, not its messages. The
									// two broadcasts that follow make adapters refresh, and the
									// CLEAR_REFRESH_ADAPTER one comes back to mReceiver as a
									// REFRESHCHAT.
									SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getWritableDatabase();
									SessionTable sessionTable = new SessionTable(dbDatabase);
									sessionTable.delete(session.getFromId());
									
								    sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
									sendBroadcast(new Intent(CLEAR_REFRESH_ADAPTER));
									StringsApp.getInstance().checkUnreadMessageCount();
									
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									deldialog.dismiss();
								}
							});
				}
				return true;
			}
		});
		
		// The header starts hidden and is added as not selectable. It is the reason every click
		// position is reduced by one.
		View listHeaderView = mLayoutInflater.inflate(R.layout.chats_list_header_new_friend, null);
		mNewChatRow = listHeaderView.findViewById(R.id.new_chat_row);
		mNewChatRow.setVisibility(View.GONE);
		mNewChatRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ChatsTab.this, InvitationFriendWebActivity.class));
			}
		});
		mListView.addHeaderView(listHeaderView, null, false);
		mAdapter = new ChatNewTabAdapter(mContext);
		mListView.setAdapter(mAdapter);
		
		// An anonymous subclass is used so the pull spinner stops both when the refresh completes
		// and when the task is cancelled by a newer refresh.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (flashTask != null) {
					flashTask.cancel(true);
					flashTask = null;
				}
				flashTask = new ReflashChatTabTask(mAdapter,mContext){
					
					@Override
					protected void onPostExecute(Boolean aBoolean) 
					{
						super.onPostExecute(aBoolean);
						scrollView.onRefreshComplete();
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						scrollView.onRefreshComplete();
					}
				};
				flashTask.execute(new List[]{mSessionList});
			}
		});
	}
	
	private void initSession() {
		initSession(true);
	}
	
	/**
	 * The query and the room-owner copy run on a worker thread. The new list is posted to the
	 * handler before REFRESHCHAT is sent, and both go into the same FIFO queue, so the refresh
	 * always sees the list just loaded.
	 */
	private void initSession(final boolean refreshListView) {
		checkUnReadFriendCount();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DBHelper.getInstance(mContext)
				.getReadableDatabase();
				SessionTable table = new SessionTable(db);
				List<Session> sessionList = table.query();
				// A null query result becomes an empty list, so later size checks and loops are
				// safe.
				if (sessionList == null) {
					sessionList = new ArrayList<Session>();
				}
				toggleEditBtnVisibility();
				SharedPreferences preference = StringsApp.getInstance().getSharedPreferences(
						"fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);

				boolean isFirstLogin = preference.getBoolean(
						getLoginInfo().userName, true);
				// The recommendation panel is shown while there are no friends or the first-login
				// flag is still set. Otherwise it is hidden, which the HIDE case checks again with
				// noFriend.
				if(noFriend()||isFirstLogin){
					if(recommend_root.getVisibility() != View.VISIBLE)
					handler.sendEmptyMessage(SHOW_RECOMMEND_VIEW);
				}else{
					handler.sendEmptyMessage(HIDE_RECOMMEND_VIEW);
				}
				// Room sessions get isOwner from RoomTable. It is left unchanged when no room row
				// exists.
				for(int i=0;i<sessionList.size();i++){
					if(sessionList.get(i).getIsRoom()==1){
						RoomTable roomTable = new RoomTable(db);
						Room room = roomTable.query(sessionList.get(i).getFromId());
						if(room!=null){
							sessionList.get(i).isOwner = room.isOwner;
						}
					}
				}
				final List<Session> loadedList = sessionList;
				handler.post(new Runnable() {
					@Override
					public void run() {
						mSessionList = loadedList;
					}
				});
				if(refreshListView)
					handler.sendEmptyMessage(REFRESHCHAT);	
			}
		}).start();
	}
	
	private void toggleEditBtnVisibility() {
	}
	
	@Override
	protected void onNavRightBtnClick() {
		if(right_root.getVisibility()==View.VISIBLE){
			right_root.setVisibility(View.GONE);
		}else{
			right_root.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onNavBackBtnClick() {
		Intent intent = new Intent(mContext, ContactsNewTab.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		right_root.setVisibility(View.GONE);
		final int curPos = arg2 - 1;
		if(mSessionList.get(curPos).sessionType==0){
			if(mSessionList.get(curPos).getIsRoom()==0){
				//普通聊天
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
				UserTable userTable = new UserTable(dbDatabase);
				if (userTable.query(mSessionList.get(curPos).getFromId()) != null){
					Login user = userTable.query(mSessionList.get(curPos).getFromId());
					if(user.groupId >= 0) user.isFriend = 1;
  
					Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
					intent_count.putExtra("fromid", user.uid);
					sendBroadcast(intent_count);
					Intent intent2 = new Intent(mContext, ChatMainActivity.class);
					intent2.putExtra("data", user);
					startActivityForResult(intent2, CHATMAIN_RESOULT);         
				}else{
					// 获取用户信息
					new AsyncTask<Object, Object, LoginResult>() {
						@Override
						protected LoginResult doInBackground(Object... params) {
							LoginResult loginResult = null;
							try {
								loginResult = GalriTraCommon.getGalriTraInfo().searchUserById(
										mSessionList.get(curPos).getFromId());
							} catch (GalriTraException e) {
								e.printStackTrace();
							}
							return loginResult;
						}

						@Override
						protected void onPostExecute(LoginResult loginResult) {
							if (loginResult != null && loginResult.mLogin != null) {
								Login user = loginResult.mLogin;
								Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
								intent_count.putExtra("fromid", user.uid);
								sendBroadcast(intent_count);
								Intent intent = new Intent(mContext, ChatMainActivity.class);
								intent.putExtra("data", user);
								startActivityForResult(intent, CHATMAIN_RESOULT);
							} else {
								showToast(getString(R.string.operate_failed));
							}
						}
					}.execute();
				}
			}else{
				// 跳转聊天
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
				RoomTable roomTable = new RoomTable(dbDatabase);
				roomTable.query(mSessionList.get(curPos).getFromId());
				
				Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
				intent_count.putExtra("fromid", mSessionList.get(curPos).getFromId());
				sendBroadcast(intent_count);
				Intent chatintent = new Intent (mContext, ChatMainActivity.class);
				chatintent.putExtra("room", mSessionList.get(curPos).getFromId());
				chatintent.putExtra("isRoom", 1);
				chatintent.putExtra("isOwner", mSessionList.get(curPos).isOwner);
				startActivityForResult(chatintent, CHATMAIN_RESOULT);
			} 
		}else if (mSessionList.get(curPos).sessionType == 1) {
			// The reminder entries are told apart by fixed session ids. Before opening, each one
			// records an operation code through putOperationToSp.
			if (mSessionList.get(curPos).getFromId()
					.equals("sesion_id")) {
				// 通知
			    center.helper.putOperationToSp("500101");
				startActivityForResult(new Intent(mContext, NotificationActivity.class),REQUEST_FOR_NOTFYCATIONACTIVITY);
			} else if (mSessionList.get(curPos).getFromId()
					.equals("sesion_id_match")) {
				// 配对联系人
			    center.helper.putOperationToSp("200101");
				Intent intent = new Intent(this,MatchInfoActivity.class);
				startActivity(intent);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == -1) {
			if (resultCode == RESULT_OK) {
				showProgressDialog(getString(R.string.remove_contact_prompt));
			}
		}else if (requestCode==REQUEST_FOR_NOTFYCATIONACTIVITY){
			
			StringsApp.getInstance().checkUnreadNotificationCount();
			StringsApp.getInstance().checkUnreadMessageCount();
			initSession(true);
		}
	}
	/**
	 * Removes the session's messages (by id and room flag) and its session row before taking it
	 * out of the list. An index that is out of range changes nothing.
	 */
	private void delete(int pos) {
		if (mSessionList == null || pos < 0 || pos >= mSessionList.size()) {
			return;
		}
		SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		MessageTable messageTable = new MessageTable(db);
		messageTable.delete(mSessionList.get(pos).getFromId(),mSessionList.get(pos).getIsRoom());
		SessionTable sessionTable  = new SessionTable(db);
		sessionTable.delete(mSessionList.get(pos).getFromId());
		
		mSessionList.remove(pos);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(REFRESHCHAT);	
			}
		}).start();
		
		toggleEditBtnVisibility();
	}
	
	/**
	 * 网路广播
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) ChatsTab.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = mConnectivityManager
						.getActiveNetworkInfo();
				
				// 网络已经连接上
				if (netInfo != null && netInfo.isAvailable()) {
					if (null == noticeText)
						noticeText = (TextView) ChatsTab.this.findViewById(R.id.chat_tab_noitce_text);
					if (!noticeText.getText().equals(getString(R.string.chat_tab_notice))) {
						showNoticeView(getString(R.string.chat_tab_notice));
						setNavigationTitle(getString(R.string.chat_tab_notice_loading));
						header_pregress.setVisibility(View.VISIBLE);

					}
						// Cleared on the first broadcast that has a usable network.
						firstShow=false;
					netInfo.getTypeName();
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
					}										
					else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}							
				} else {
					// 网络错误
					showNoticeView(getString(R.string.chat_tab_notice_no_net));
					setNavigationTitle(getString(R.string.no_connection));
				}
			}
			}
	};
	
	private void showNoticeView() {
		showNoticeView(getString(R.string.chat_tab_notice));
	}

	/**
	 * An empty text is ignored. Views missing so far are looked up first, then the connecting
	 * style is set, and the last two branches adjust it by comparing the text with the two known
	 * strings. For example, the no-network string hides the progress bar, shows the arrow and sets
	 * netState to 2; any other text leaves netState unchanged.
	 */
	private void showNoticeView(String text) {
		if(StringHelper.isNullOrEmpty(text)) return;
		if (null == noticeView)
		noticeView = findViewById(R.id.chat_tab_noitce);
		if (null == noticeArrowView) 
		noticeArrowView = findViewById(R.id.chat_tab_notice_arrow);
		if (null == noticeText) 
		noticeText = (TextView) findViewById(R.id.chat_tab_noitce_text);
		if (null==header_pregress) 
			header_pregress=findViewById(R.id.header_progress);
		
		setNavigationTitle(getString(R.string.chat_tab_notice_loading));
		header_pregress.setVisibility(View.VISIBLE);
		noticeArrowView.setVisibility(View.INVISIBLE);
		noticeView.setVisibility(View.VISIBLE);
		noticeText.setText(text);
		if(noticeText.getText().equals(getString(R.string.chat_tab_notice_no_net))){
			setNavigationTitle(getString(R.string.no_connection));
			header_pregress.setVisibility(View.GONE);
			noticeArrowView.setVisibility(View.VISIBLE);
			netState=2;
		}else if(noticeText.getText().equals(getString(R.string.chat_tab_notice))){
			setNavigationTitle(getString(R.string.chat_tab_notice_loading));
			header_pregress.setVisibility(View.VISIBLE);
			noticeArrowView.setVisibility(View.INVISIBLE);
			netState=1;
		}
	}
	/**
	 * Restores the normal title, hides the progress bar and the notice, and resets netState to 0.
	 */
	private void hideNoticeView() {
		if (null == noticeView)
			noticeView = findViewById(R.id.chat_tab_noitce);
		if (null == noticeText) 
			noticeText = (TextView) findViewById(R.id.chat_tab_noitce_text);
		if (null==header_pregress) 
			header_pregress=findViewById(R.id.header_progress);
		
		setNavigationTitle(R.string.chats_nav_title);
		header_pregress.setVisibility(View.GONE);
		noticeView.setVisibility(View.GONE);
		netState=0;
		
	}

	/**
	 * 联网返回状态
	 */
	public static boolean isConnect(Context context) {

		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();

				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {

						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	  /**
	   * A touch-down anywhere on the popup's root closes it. Returning false lets the touch carry
	   * on to the views below.
	   */
	  private void initRightTabs() {
			right_root=findViewById(R.id.chat_tab_right_root);
			right_root.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						right_root.setVisibility(View.GONE);
					}
					return false;
				}
			});
			
			tab_1=findViewById(R.id.tab_1);
			tab_2=findViewById(R.id.tab_2);
			tab_3=findViewById(R.id.tab_3);
			tab_4=findViewById(R.id.tab_4);
			// Tabs 4 and 5 are set up like the others but hidden, and onClick has no case for
			// tab_4.
			tab_4.setVisibility(View.GONE);
			tab_5=findViewById(R.id.tab_5);
			tab_5.setVisibility(View.GONE);
			initTabItemView(tab_1,R.drawable.chat_tab_new_1,getString(R.string.chat_tab_right_3));
			initTabItemView(tab_2,R.drawable.chat_tab_new_2,getString(R.string.chat_tab_right_1));
			initTabItemView(tab_3,R.drawable.chat_tab_new_3,getString(R.string.selectcontact));
			initTabItemView(tab_4,R.drawable.chat_tab_4,getString(R.string.chat_tab_right_4));
			initTabItemView(tab_5,R.drawable.chat_tab_5,getString(R.string.chat_tab_right_5));
			
	  }
	  
	  private void initTabItemView(View view,int imgId,String label) {
			ImageView img=(ImageView) view.findViewById(R.id.chat_tab_right_item_img);
			TextView text=(TextView) view.findViewById(R.id.chat_tab_right_item_text);
			img.setImageResource(imgId);
			text.setText(label);
			view.setOnClickListener(this);
	  }
	  
	  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.chat_tab_noitce:
			if(netState==2){
				Intent mIntent = new Intent(  
			               android.provider.Settings.ACTION_SETTINGS);  
			       startActivity(mIntent);  
			}
			  break;
		case R.id.tab_1:
			startActivity(new Intent(mContext, CaptureActivity.class));
			break;
		case R.id.tab_2:
			startActivity(new Intent(mContext, NewFriendActivity.class));
			break;
		case R.id.tab_3:
			// create a group chat
			Intent intent_tab_3 = new Intent(mContext, NewAddPersonActivity.class);
			intent_tab_3.putExtra("chatgroupTAG", true);
			startActivity(intent_tab_3);	
			break;
		case R.id.tab_5:
			startActivity(new Intent(mContext, ManageGroupActivity.class));
			break;
		default:
			break;
		}
		right_root.setVisibility(View.GONE);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		right_root.setVisibility(View.GONE);
		return false;
	}

	/**
	 * Counts the users of every stored group. It is true when there are no groups, no users, or
	 * exactly one user who is a system user. For example, a single system user gives true, and
	 * that user plus one other gives false.
	 */
	private boolean noFriend(){
		SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		GroupTable table = new GroupTable(db);
		List<Group> mGroupList = table.query();
		List<Login> logins=new ArrayList<Login>();
		if(null!=mGroupList&&mGroupList.size()!=0){
			for(int i=0;i<mGroupList.size();i++){
				if(null!=mGroupList.get(i).mUserList){
					logins.addAll(mGroupList.get(i).mUserList);
				}
			}
		}else{
			return true;
		}
		if(logins.size()<=0||(logins.size()==1&&GalritraCenter.getInstance().helper.isSystemUser(logins.get(0).userID))){
		   return true;
		}else{
			return false ;
		}
	
	}
	private void initTimer(){
		handler.postDelayed(pingSnS, 5000);
	}
	/**
	 * Reschedules itself every 5 seconds only while the XMPP ping fails or throws, showing the
	 * connecting notice each time. The first successful ping ends the loop.
	 */
	Runnable pingSnS = new Runnable() {
          @Override
		public void run() {
			try {
				if (!StringsApp.getInstance().pingXMPPService()){
					showNoticeView();
					initTimer();
				}
			} catch (Exception e) {
				e.printStackTrace();
				initTimer();
			}
		}
	};
	/**
	 * Inserts the match reminder session once, when no session with that fixed id exists yet.
	 * sessionType 1 keeps it out of the long-press delete dialog.
	 */
	public void initMatch() {
		SessionTable sessionTable = new SessionTable(DBHelper.getInstance(getApplicationContext()).getWritableDatabase());
		Session session = sessionTable.query("sesion_id_match");
		if(session==null){
			session = new Session();
			session.setFromId("sesion_id_match");
			session.setSendTime(System.currentTimeMillis());
			session.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
			session.setIsRoom(0);
			session.setUnreadNum(0);
			session.sessionType = 1;
			sessionTable.insert(session);
		}
	}
	
	/**
	 * Runs on a background thread and only counts notifications whose user is in UserTable. Such a
	 * notification is marked processed = 1 when the user is already a friend and processed is
	 * neither 1 nor 2; otherwise it is counted if processed is 0. For example, a friend with
	 * processed 0 is marked 1 and not counted, while a non-friend with processed 0 is counted.
	 */
	private void checkUnReadFriendCount(){
		new AsyncTask<Object, Object, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				int count = 0;
				SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
				NotifyTable table = new NotifyTable(db);
				UserTable userTable = new UserTable(db);
				List<NotifiyVo> notifiyVoList  = table.queryFriendNotify();
				if(notifiyVoList != null && notifiyVoList.size() !=0){
					for(NotifiyVo notify :notifiyVoList){
						int processed = notify.getProcessed();
						Login user = userTable.query(notify.getUserId());
						if(user!=null){
							if(user.isFriend==1 && processed!=2 && processed!=1){
								notify.setProcessed(1);
								NotifyTable notifyTable = new NotifyTable(db);
								notifyTable.update(notify);
							}else{
								if(processed==0){
									count++;
								}
							}
						}
					}
				}
				return count;
			}
			@Override
			protected void onPostExecute(Integer integer) {
				// Any positive count switches the back button to the alternative icon. Zero
				// restores the contacts icon.
				if(integer.intValue()>0){
					setNavBackBtnImageRes(R.drawable.icon_chattab_right);
				}else{
					setNavBackBtnImageRes(R.drawable.icon_per_list);
				}
			}
		}.execute();
	}
}
