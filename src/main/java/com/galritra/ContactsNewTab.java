/*
 * Shows the signed-in user's contacts as a pull-to-refresh list sorted by pinyin, with a letter
 * side bar. The contacts are read from local database tables. The same screen serves several jobs,
 * chosen by the intent extra "type": 0 friend list, 1 pick a card to forward into a chat, 2 hand
 * over group ownership, 3 and 4 group members, 5 pick a friend for an invitation. All setup waits
 * for the first onResume, which opens the database, builds the views and registers the receiver.
 * Server fetches (GetUserlistTask, GetRoomlistTask) report to mHandler by message code, and most
 * paths end in updateListView, which refills mUserList from the local tables.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.GetUserlistTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.adapter.ContactsTabAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.NotifiyVo;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;
import com.galritra.view.sidebarbychinese.PinyinComparator;
import com.galritra.view.sidebarbychinese.SideBar;
import com.galritra.widget.SearchDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 注意联系人是从本地读的，并不是从联系人中间读的
 */
public class ContactsNewTab extends SwipeBackActivity implements OnClickListener{
	
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private PullToRefreshListView mListView;
	private ContactsTabAdapter mAdapter;
	private SearchDialog searchDialog;
	/**通过这个广播来更新好友列表**/
	public static final String REFRESH_FRIEND_ACTION = "com.galritra.o2o.galritra_refresh_action";
	/**
	 * Set once initFilter registers the receiver. onDestroy unregisters only when this is true,
	 * because an activity destroyed before its first onResume never registered it.
	 */
	private boolean mIsRegisterReceiver = false;
	/**本类使用的Context对象**/
	private Context mContext;
	/**显示联系人头部分的View对象*/
	private View mHeaderView;
	/**列表数据源*/
	private List<Login> mUserList = new ArrayList<Login>();
	private SideBar sideBar;
	private TextView dialog;
	
	/**是否是从语言切换中登录，如果是的话，需要从服务器获取新的群信息**/
	private boolean isNeedGetRoom = false;
	/**
	 * Opened on the first onResume. updateListView reads users through it, so the list cannot be
	 * built before that point.
	 */
	private SQLiteDatabase db;
	/**
	 * Counts onResume calls. The first call does all setup; later calls only recount the unread
	 * friend-request badge.
	 */
	private int onResumeTimes = 0;
	private View unReadFriendView;
	private TextView unReadTextView;
	private static final String mEngineType = "cloud";
	/** 录音动画 */
	private RecognizerDialog mIatDialog;
	/** 语音听写对象 */
	private SpeechRecognizer mIat;
	
	private HashMap<String, String> mIatResults = new LinkedHashMap<>();
	/** 语音转文字 */
	private View iconSpeech;
	/**
	 * 0	所有好友列表的界面
	 * 1	单聊转发用的界面
	 * 2	转让群主
	 * 3	群组用户列表
	 * 4	查看群成员用户
	 * 5邀请加入活动
	 * */
	private int type = 0;
	
	/**聊天时的当前者uid**/
	private String chatWithUid = "";
	
	/**聊天室的时候需要用到**/
	private int isRoom = 0;

	/**
	 * Reads the mode from "type" (default 0) and adjusts the navigation bar. Modes 1 to 4 also
	 * read the chat or group id from "chatWithUid", and mode 1 also reads "isRoom" for the
	 * forwarded card. Views and data are built later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.contacts_new);
		setNavigationTitle(R.string.contacts_nav_title);
		setNavRightBtnImageRes(R.drawable.icon_plus3);
		
		type = getIntent().getIntExtra("type", 0);
		switch(type){
		case 0:
			setNavRightBtnVisibility(View.VISIBLE);
			break;
		case 1:
			setNavRightBtnVisibility(View.GONE);
			chatWithUid = getIntent().getStringExtra("chatWithUid");
			isRoom = getIntent().getIntExtra("isRoom", 0);
			break;
		case 2:
			chatWithUid = getIntent().getStringExtra("chatWithUid");
			break;
		case 3:
			chatWithUid = getIntent().getStringExtra("chatWithUid");
			setNavRightBtnText(getString(R.string.add));
			setNavigationTitle(getString(R.string.all_members));
			setNavRightBtnVisibility(View.GONE);
			break;
		case 4:
			chatWithUid = getIntent().getStringExtra("chatWithUid");
			break;
		case 5:
			setNavRightBtnVisibility(View.GONE);
			setNavigationTitle(R.string.intergral_friend_choose_notice);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The database is opened before initComponent runs, because initComponent may call
		// updateListView at once, and that reads from db.
		if(onResumeTimes == 0){
			db = DBHelper.getInstance(StringsApp.getInstance()).getReadableDatabase();
			initComponent();
			initFilter();
		}else{
			checkUnReadFriendCount();
		}
		onResumeTimes++;
	}
	
	/**
	 * One receiver listens for six actions; mReceiver decides what each one does. This runs only
	 * from the first onResume, so the receiver is registered once.
	 */
	protected void initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galritra.o2o.galritra_switch_language_action");
        filter.addAction(REFRESH_FRIEND_ACTION);
        filter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
        filter.addAction("ContactsTab_refresh_and_update");
        filter.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
        filter.addAction("com.galritra.o2o.com_galritra_invited_success_action");
        registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;       
    }

	@Override
	protected void onDestroy() {
		if(mIsRegisterReceiver){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the list header (search, groups, new friends, unread badge), attaches the adapter to
	 * mUserList and picks the first data source. When the per-user first-login flag is true, it
	 * fetches from the server behind a progress dialog; otherwise it reads the local table.
	 */
	private void initComponent(){
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.contact_user_header,null);
		View search_view = mHeaderView.findViewById(R.id.searchlayout);
		View chatgroupView = mHeaderView.findViewById(R.id.chat_group);
		View addFriend = mHeaderView.findViewById(R.id.new_friend);
		View onlyOne = mHeaderView.findViewById(R.id.checkperson_only_one);
		unReadFriendView = mHeaderView.findViewById(R.id.unread_msg_count_badge);
		unReadTextView = (TextView) mHeaderView.findViewById(R.id.message_count);
		checkUnReadFriendCount();
		addFriend.setOnClickListener(this);
		chatgroupView.setOnClickListener(this);
		search_view.setOnClickListener(this);
		if(mUserList == null){
			mUserList = new ArrayList<Login>();
		}
		mAdapter = new ContactsTabAdapter(mContext, mUserList);
		mListView = (PullToRefreshListView) findViewById(R.id.contraact_new_listview);
		// The header goes into the inner ListView, so together with the pull-to-refresh header,
		// contact rows sit two positions down. The click handler and the side bar both use this
		// offset of 2.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		switch(type){
			case 0:
				onlyOne.setVisibility(View.GONE);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				chatgroupView.setVisibility(View.GONE);
				addFriend.setVisibility(View.GONE);
				onlyOne.setVisibility(View.GONE);
				break;
			case 5:
				chatgroupView.setVisibility(View.GONE);
				addFriend.setVisibility(View.GONE);
				onlyOne.setVisibility(View.VISIBLE);
				break;
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull starts the same server fetch as a first login but shows no progress
				// dialog; the handler or updateListView stops the spinner.
				new GetUserlistTask(ContactsNewTab.this, mHandler, getLoginInfo().uid).execute();
			}
		});
		// The flag is stored under the user name and defaults to true. Message 2001 in mHandler
		// writes false, after which launches read only the local table.
		boolean isFirstLogin = true;
		SharedPreferences preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences",Context.MODE_MULTI_PROCESS);
		if(preference != null){
			isFirstLogin = preference.getBoolean(getLoginInfo().userName,true);
		}
		if(isFirstLogin){
			showProgressDialog(getString(R.string.refreshloading));
			new GetUserlistTask(ContactsNewTab.this, mHandler, getLoginInfo().uid).execute();
		}else{
			updateListView();
		}
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 减去下拉刷新的头部和联系人头部
				position = position -2;
				if(position < 0 || position >= mUserList.size()){
					return;
				}
				// Mode 0 opens the contact's info page. Mode 1 looks the user up on the server by
				// name and sends the result as a card into chatWithUid. Mode 2 asks to confirm an
				// ownership handover. Mode 3 opens either the user's own profile or the member's
				// info page. Mode 5 returns the tapped user to the caller.
				switch(type){
				case 0:
					if(mUserList.get(position) != null){
						if(StringHelper.isNullOrEmpty(mUserList.get(position).userID))
							return;
					}else{
						return;
					}
					Intent intent = new Intent(mContext, CompInfoActivity.class);
					intent.putExtra("userid", mUserList.get(position).userID);
					intent.putExtra("Login", mUserList.get(position));
					mContext.startActivity(intent);
					
					break;
				case 1:
					if(mUserList.get(position) != null){
						if(StringHelper.isNullOrEmpty(mUserList.get(position).userName))
							return;
					}else{
						return;
					}
					
					final String userName = mUserList.get(position).userName;
					// The lookup runs off the UI thread. If it fails, the exception is caught and
					// the result stays null, so onPostExecute shows a load error and keeps the
					// picker open instead of sending.
					new AsyncTask<Object, Object, LoginResult>(){
						@Override
						protected LoginResult doInBackground(Object... params) {
							LoginResult mLogin = null;
							try {
								mLogin = GalriTraCommon.getGalriTraInfo().searchName(userName);
							} catch (GalriTraException e) {
								e.printStackTrace();
							}
							return mLogin;
						}

						@Override
						protected void onPostExecute(LoginResult result) {
							if(result != null && result.mLogin != null){
								SendMsgHelper helper = new SendMsgHelper(mContext);
								helper.sendCard(chatWithUid, isRoom, result.mLogin);
								// The refresh action is broadcast after the card is sent, and only
								// then does the picker finish.
								sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
								finish();
							}else{
								showToast(R.string.load_error);
							}
						}
						
					}.execute();
					break;
				case 2:
					if (mUserList.get(position) != null){
						final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
						
						dialog.show();
						// Copied to a final local so the confirm listener can use it after
						// onItemClick returns. The uid is read from mUserList only when confirm is
						// tapped.
						final int finalPosition = position;
						AlertDialogUtil.setTowButAndNotitle(dialog, String.format(getResources().getString(R.string.give_admin_submit), mUserList.get(position).getShowName()), getString(R.string.confirm_exit), getString(R.string.login_out_cancel), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								new giveAdminTask().execute(mUserList.get(finalPosition).uid);
							}
						}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
					}
					break;
				case 3:
					// Compares the stored user id with the string form of the row's userID. A
					// match opens the user's own profile instead of an info page.
					if (GalriTraCommon.getUserId(mContext) != null && GalriTraCommon.getUserId(mContext).equals(String.valueOf(mUserList.get(position).userID))) {
						Intent intent1 = new Intent(mContext,O2OProfileActivity.class);
						mContext.startActivity(intent1);
					}else{
						Intent intent1 = new Intent(mContext,CompInfoActivity.class);
						intent1.putExtra("userid", String.valueOf(mUserList.get(position).userID));
						mContext.startActivity(intent1);
					}
					break;
				case 5:
					Intent i = new Intent();
					// Mode 5 hands the whole Login object back in the "user" extra with RESULT_OK,
					// then closes.
					i.putExtra("user", mUserList.get(position));
					setResult(RESULT_OK, i);
					finish();
					break;
				}
			}
		});
		sideBar = (SideBar) findViewById(R.id.contract_sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener2(new SideBar.OnTouchingLetterChangedListener2()
		{

			@Override
			public void onTouchingLetterChanged(int i, String s) {
				//该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					// Adds 2 to skip the pull-to-refresh header and the contact header, the same
					// offset the click handler removes.
					mListView.getRefreshableView().setSelection(position + 2);
				}else{
					// When the touched letter has no contacts, this scans SideBar.letters forward from
					// index i and jumps to the first letter that has entries. If none of the
					// remaining letters match, the selection is left as it was.
					while(position == -1 && i < SideBar.letters.length){
						position = mAdapter.getPositionForSection(SideBar.letters[i].charAt(0));
						i++;
					}
					if(position != -1){
						mListView.getRefreshableView().setSelection(position + 2);
					}
				}
			}
		});
		iconSpeech = findViewById(R.id.icon_voice);
		iconSpeech.setVisibility(View.GONE);
		iconSpeech.setOnClickListener(this);
		// Created last and given the same mUserList object that updateListView later clears and
		// refills.
		searchDialog = new SearchDialog(mContext, mUserList);
	}
	
	/**
	 * In mode 3, opens the member picker with the current members and waits for request code 5123
	 * in onActivityResult. Every other mode opens the new friend screen.
	 */
	@Override
	protected void onNavRightBtnClick() {
		switch(type){
			case 3:
				Intent intent = new Intent(mContext, NewAddPersonActivity.class);
				intent.putExtra("chatgroupTAG", false);
				intent.putExtra("users", (Serializable)mUserList);
				startActivityForResult(intent, 5123);
				break;
			default:
				startActivity(new Intent(mContext, NewFriendActivity.class));
				break;
		}
	}
	
	/**
	 * Returns true, so the base activity treats this screen as needing a signed-in user;
	 * getLoginInfo is used throughout this screen.
	 */
	@Override
	protected boolean isLoginRequired() {
        return true;
    }
	
	/*********************更新当前的ListView******************/
	private void updateListView(){
		// Modes 0 and 5 load all friends. Mode 1 loads all friends and then appends the signed-in
		// user. Mode 2 loads the members of chatWithUid and drops the signed-in user. Modes 3 and
		// 4 load the members and add the signed-in user if missing. The result is then sorted by
		// pinyin and copied into mUserList.
		UserTable userTable = new UserTable(db);
		List<Login> queryLogings = new ArrayList<Login>();
		List<Login> list = new ArrayList<Login>();
		switch(type){
			case 0:
				queryLogings = userTable.queryListAllFriend();
				if(queryLogings != null && !queryLogings.isEmpty()){
					list.addAll(queryLogings);
				}
				break;
			case 1:
				queryLogings = userTable.queryListAllFriend();
				if(queryLogings != null && !queryLogings.isEmpty()){
					list.addAll(queryLogings);
				}
				// The signed-in user's own entry is added at the end, so it can be picked as a
				// card too; the sort below moves it to its letter.
				list.add(GalriTraCommon.getLoginResult(mContext));
				break;
			case 2:
				queryLogings = userTable.queryList(chatWithUid);
				if(queryLogings != null && !queryLogings.isEmpty()){
					list.addAll(queryLogings);
				}
				//如果user表里面有自己，则把自己删除掉
				Login mLogin = null;
				// Scans the whole list and keeps the last entry whose uid matches, so only that
				// one entry is removed.
				for(Login login : list){
					if(login.uid.equals(getLoginInfo().uid)){
						mLogin = login;
					}
				}
				if(mLogin != null){
					list.remove(mLogin);
				}
				break;
			case 3:
			case 4:
				queryLogings = userTable.queryList(chatWithUid);
				if(queryLogings != null && !queryLogings.isEmpty()){
					list.addAll(queryLogings);
				}
				Login mLogin2 = null;
				for(Login login : list){
					if(login.uid.equals(getLoginInfo().uid)){
						mLogin2 = login;
					}
				}
				// If the signed-in user is not in the stored member list, their login entry is
				// appended and counted in the title. Example: 4 stored members without the user
				// give a title ending "(5)".
				if(mLogin2 == null){
					list.add(getLoginInfo());
				}
				setNavigationTitle(getString(R.string.members)+"("+list.size()+")");
				break;
			case 5:
				queryLogings = userTable.queryListAllFriend();
				if(queryLogings != null && !queryLogings.isEmpty()){
					list.addAll(queryLogings);
				}
				break;
				
		}
		
		// pinyinComparator only exists after initSort, so initSort must run before the sort.
			initSort();
			// 根据a-z进行排序
    		Collections.sort(list, pinyinComparator);
    		// mUserList is cleared and refilled rather than replaced, because the adapter was
    		// given this same list object and is only notified here.
    		if(mUserList.size() != 0){
    			mUserList.clear();
    		}
    		mUserList.addAll(list);
    		mAdapter.notifyDataSetChanged();
		// Stops the pull-to-refresh animation, whichever path led to this rebuild.
		mListView.onRefreshComplete();
	}

	/**
	 * Runs on every rebuild. updateListView sorts with pinyinComparator right after this, so it
	 * must be set first.
	 */
	private void initSort() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * Handles header taps: search opens the search dialog, groups opens the group list and new
	 * friend opens the friend request screen.
	 */
	@Override
	public void onClick(View v) {
		int id =  v.getId();
		switch(id){
		case R.id.cancelbtn:
			Intent manageIntent = new Intent(mContext, ManageGroupActivity.class);
			startActivity(manageIntent);
			break;
		case R.id.searchlayout:
			if(mUserList != null){
				searchDialog.show();
				break;
			}
		case R.id.chat_group:
			startActivity(new Intent(this,ChatGroupsActivity.class));	
			break;
		case R.id.new_friend:
			startActivity(new Intent(mContext,NewFriendActivity.class));
			break;
		}
		
	}
	
	/**
	 * 检查是否有未读的好友了
	 */
	private void checkUnReadFriendCount(){
		// Counts pending friend requests on a background thread with a writable database. A
		// request whose sender is already stored as a friend, and whose processed value is neither
		// 1 nor 2, is saved as 1 and not counted; otherwise only processed 0 counts. Example:
		// notices with processed 0, 0 and 2, where only the first sender is a friend, give a count
		// of 1.
		new com.galritra.global.AsyncTask<Object,Object,Integer>(){
			@Override
			protected Integer doInBackground(Object... params)
					throws UnsupportedEncodingException {
				/**在这做点手脚，如果遇到已经处理了，但是在本地还是没处理的数据，则在这过滤一次**/
				SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
				NotifyTable table = new NotifyTable(db);
				UserTable userTable = new UserTable(db);
				List<NotifiyVo> notifiyVoList = table.queryFriendNotify();
				int count = 0;
				if(notifiyVoList != null && notifiyVoList.size() != 0){
					for(NotifiyVo notify:notifiyVoList){
						int processed = notify.getProcessed();
						Login user = userTable.query(notify.getUserId());
						//如果已经成为好友了，则需要判断
						if(user != null && user.isFriend == 1 && (processed != 2 && processed != 1)){
							notify.setProcessed(1);
							NotifyTable notifyTable = new NotifyTable(db);
							notifyTable.update(notify);
						}else{
							if(processed == 0){
								count++;
							}
						}
					}
				}
				return count;
			}

			@Override
			protected void onPostExecute(Integer integer) {
				// Looks the badge views up again in mHeaderView when either field is null.
				if(unReadFriendView == null || unReadTextView == null){
					unReadFriendView = mHeaderView.findViewById(R.id.unread_msg_count_badge);
					unReadTextView = (TextView)mHeaderView.findViewById(R.id.message_count);
				}
				// A count of 0 hides the badge; any other count shows the number itself.
				if(integer == 0){
					unReadFriendView.setVisibility(View.GONE);
				}else{
					unReadFriendView.setVisibility(View.VISIBLE);
					unReadTextView.setText(String.valueOf(integer));
				}
			}
			
		}.execute();
	}

	/**
	 * Request 5123 comes from the mode 3 member picker. On RESULT_OK the picked users and the
	 * group id chatWithUid are passed on in a broadcast rather than handled here. The list is
	 * rebuilt only when the invite success action arrives.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode){
		case 5123:
			if(resultCode == RESULT_OK){
				List<Login> userlist = (List<Login>) data.getSerializableExtra("userlist");
				Intent intent = new Intent("com.galritra.o2o.invite_galritra_muc_action");
				intent.putExtra("userlist", (Serializable)userlist);
				intent.putExtra("groupname", chatWithUid);
				sendBroadcast(intent);
			}
			break;
			
		}
	}
	
	/**
	 * Language switch and refresh-and-update set isNeedGetRoom and start a server user fetch, so
	 * message 2101 then also fetches rooms. The friend refresh, alias refresh and invite success
	 * actions only rebuild the list from local tables. A system message recounts the unread badge.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if (intent.getAction().equals("com.galritra.o2o.galritra_switch_language_action")) {
					isNeedGetRoom = true;
					new GetUserlistTask(ContactsNewTab.this, mHandler, getLoginInfo().uid).execute();
				}else if(intent.getAction().equals(REFRESH_FRIEND_ACTION)){
					updateListView();
					// Removing the sticky broadcast after handling it stops it from being
					// delivered again when a receiver next registers for it.
					removeStickyBroadcast(intent);
				}else if(intent.getAction().equals("com.galritra.o2o.galritra_refresh_alias_action")){
					updateListView();
				}else if(intent.getAction().equals("ContactsTab_refresh_and_update")){
					isNeedGetRoom = true;
					new GetUserlistTask(ContactsNewTab.this, mHandler, getLoginInfo().uid).execute();
					// Starts the spinner only if one is not already running; updateListView or
					// message 2002 stops it.
					if(!mListView.isRefreshing()){
						mListView.setRefreshing();
					}
					removeStickyBroadcast(intent);
				}
				else if(intent.getAction().equals("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE")){
					checkUnReadFriendCount();
				}else if(intent.getAction().equals("com.galritra.o2o.com_galritra_invited_success_action")){
					updateListView();
					hideProgressDialog();
				}
			}
		}
	};
	
	/**
	 * Runs fetch results on the UI thread. 2001 clears the first-login flag and rebuilds the list;
	 * 2002 stops the spinners; 2101 fetches rooms if the flag is still true or isNeedGetRoom is
	 * set, and otherwise rebuilds; 11112 shows a progress dialog with the text in msg.obj; 11113
	 * hides it and rebuilds; 11818 shows the error text in msg.obj, or a generic load error when
	 * that is null or empty.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 2001:
					hideProgressDialog();
					SharedPreferences preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences",Context.MODE_MULTI_PROCESS);
					Editor ed_ = preference.edit();
					ed_.putBoolean(getLoginInfo().userName, false);
					ed_.commit();
					updateListView();
					break;
				case 2002:
					hideProgressDialog();
					mListView.onRefreshComplete();
					break;
				case 2101:
					hideProgressDialog();
					SharedPreferences preference2 = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences",Context.MODE_MULTI_PROCESS);
					boolean isFirstLogin = preference2.getBoolean(getLoginInfo().userName,true);
					if(isFirstLogin || isNeedGetRoom){
						// Cleared before the room fetch starts, so a later 2101 fetches rooms
						// again only if a new broadcast sets the flag.
						isNeedGetRoom = false;
						new GetRoomlistTask(ContactsNewTab.this, mHandler, getLoginInfo().uid).execute();
					}else{
						updateListView();
					}
					break;
				case 11112:
					String contentString = (String) msg.obj;
					showProgressDialog(contentString);
					break;
				case 11113:
					hideProgressDialog();
					updateListView();
					break;
				case 11818:
					String errorDetail = (String) msg.obj;
					hideProgressDialog();
					if(errorDetail != null && !errorDetail.equals("")){
						showToast(errorDetail);
					}else{
						showToast(R.string.load_error);
					}
					break;
			}
		}
		
	};
	
	/**
	 * Sends the ownership change for group chatWithUid, from the signed-in uid to the uid passed
	 * to execute, on a background thread. mFailed records a thrown exception, and onPostExecute
	 * decides by mFailed alone.
	 */
	private class giveAdminTask extends AsyncTask<String, String, String> {

		private boolean mFailed = false;

		@Override
		protected String doInBackground(String... params) {
			String toId = params[0];
			String resultString = null;
			try {
				resultString = GalriTraCommon.getGalriTraInfo().ChangeGroupHolder(GalriTraCommon.getUid(mContext), toId, chatWithUid);
			} catch (GalriTraException e) {
				e.printStackTrace();
				mFailed = true;
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the server call threw, an error is shown and the screen stays open. Otherwise
			// RESULT_OK is returned and the screen closes.
			if(mFailed){
				showToast(R.string.load_error);
				return;
			}
			setResult(RESULT_OK);
			finish();
		}
		
	}

}
