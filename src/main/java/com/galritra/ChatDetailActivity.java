/*
 * Shows the settings screen for a one-to-one chat or a group room, chosen by the "isroom" intent
 * extra. On the first resume it registers a broadcast receiver and, on a background AsyncTask,
 * loads the members, the session row (inserting one if it is absent) and the room row from SQLite,
 * then builds the member grid adapter. Invites, group creation and kicks are requested by
 * broadcast, and their outcomes come back through mReceiver, which keeps mUserList and mList
 * index-aligned, sends a system message and sets the activity result. Translation and show-name
 * toggles are saved to the session after a 300 ms debounce on mHandler, while rename, exit and
 * mute go through an AsyncTask or the REST service.
 */
package com.galritra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.action.GetRoomProductTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.TranslationLanguageActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.web.WebTranslatorActivity;
import com.galritra.adapter.ChatPersonAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.ChatDetailEntity;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.entity.chat.ProductChat;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.RestAPI;
import com.galritra.util.StringHelper;
import com.galritra.widget.InputDialog;
import com.galritra.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 对话详情
 */
public class ChatDetailActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Members shown in the grid, kept index-aligned with the leading type 0 entries of mList, so
	 * grid position i of a member tile maps to mUserList.get(i); onItemClick and the kick handler
	 * rely on this.
	 */
	private List<Login> mUserList = new ArrayList<>();
	/**
	 * Grid items: one type 0 entry per member in mUserList order, optionally followed by a type 3
	 * mute entry that initAdapter appends.
	 */
	private List<ChatDetailEntity> mList = new ArrayList<>();
	/**
	 * 1 for a group room, 0 for a one-to-one chat; read from the "isroom" extra, with a default of
	 * 0, in initComponent.
	 */
	private int mIsRoom = 0;
	/**
	 * Room identifier used as the key for database queries, broadcasts and REST calls in room
	 * mode.
	 */
	private String mRoomName = "";
	private MyGridView mGridView;
	/** 是不是群主:0不是  1.是 */
	private int mIsOwner = 0;
	/** 是否注册了广播 */
	private boolean mIsRegisterReceiver = false;
	private LinearLayout mClearLayout;

	/**
	 * Peer of a one-to-one chat, read from the "user" extra; it stays null in room mode.
	 */
	private Login mUser;

	private CheckBox translation_switch;// 翻译开关
	private View transtor_layout;//添加翻译
	private View remove_Translator_layout;//删除译员
	private LinearLayout translation_layout;
	private CheckBox showName_switch;// 显示姓名开关
	private LinearLayout showName_layout;

	/**
	 * Session row for this chat, loaded or inserted on the background task; both toggle runnables
	 * write through it and skip the write while it is null.
	 */
	private Session session;

	private LinearLayout ChangeRoomName;
	/**
	 * Stored room row, null until the background load finishes or when no row exists; creatorUid
	 * decides the owner controls and translatorId decides the remove-translator row.
	 */
	private Room room;
	private View giveAdminLayout;
	/** ChatPersonAdapter对象 */
	private ChatPersonAdapter mAdapter;
	/** Mycontext对象 */
	private Context mContext;
	/** 定位到操作人下标的值 */
	private int mPosition = 0;
	/** 修改后的群聊名称 */
	private String updataName = "";
	public static final String CHANGE_FORBID_STRING = "DECHANGE_FORBID_STRINGRINGR";
	/**
	 * These three keys select which system message setActivityReslut sends.
	 */
	public static final String CHANG_ROOM_NAME_STRING = "CHANG_ROOM_NAME_STRING";
	public static final String ADD_ROOM_MEMBER_STRING = "ADD_ROOM_MEMBER";
	public static final String DELETE_ROOM_MEMBER_STRING = "DELETE_ROOM_MEMBER";
	/** 改变群聊名称 */
	private static final int CHANG_ROOM_NAME_CODE = 4824;

	/** 改变管理员 */
	private static final int GIVE_ADMIN_RESOULT = 1087;
	private static final int CHANG_ROOM_NICK_NAME_CODE = 4826;
	/** 修改改变状态成功 */
	private final int CHANG_SUCSS = 1;
	/** 修改改变状态失败 */
	private final int CHANG_FAILD = 2;
	/**
	 * One result intent reused on every setActivityReslut call, which puts the accumulated msgs
	 * list under "reslut" before calling setResult.
	 */
	private Intent reslut_intent = new Intent();
	/**
	 * Holds only the rename system messages returned by sendOutSystemMessage, and it grows across
	 * renames.
	 */
	List<MessageInfo> msgs = new ArrayList<MessageInfo>();
	SendMsgHelper sendMsgHelper = new SendMsgHelper(this);
    //判断删除的是不是译员  默认为false;
	private  Boolean isDeleteTrans = false;
	/** 退出群聊按钮 */
	private Button exit_btn;
	private String roomNickName = "";

	private ProgressDialog mProgressDialog;

	/**
	 * Overlay that startLoadingViewGone fades and hides; the give-admin result makes it visible
	 * again while the screen reloads.
	 */
	private View loading_alph_view;
	/**
	 * Its helper.putOperationToSp call records an operation code on each tracked click.
	 */
	private GalritraCenter center = GalritraCenter.getInstance();
	/** 群成员数量 */
	private long memberCount;
	private View trans_Lan_layout;
	private TextView choosenLanText;
	private TextView mClearTextView;
	private TextView allMemberText;
	private View allMemberLayout;
	/**
	 * Result code that setActivityReslut sets instead of RESULT_OK once mUserList is empty, just
	 * before finishing.
	 */
	public static final int FINISH_SESSION = 142;

	//这里用来记录onresume生命周期被调用的次数
	private int onResumeTimes=0;
	/**
	 * Outcome actions for invite and kick requests; mReceiver handles each one.
	 */
	public static final String INVITED_SUCCESS_ACTION = "com.galritra.o2o.com_galritra_invited_success_action";
	public static final String INVITED_FAILED_ACTION = "com.galritra.o2o.com_galritra_invited_failed_action";
	public static final String KICK_SUCCESS_ACTION = "com.galritra.o2o.com_galritra_kick_success_action";
	public static final String KICK_FAILED_ACTION = "com.galritra.o2o.com_galritra_kick_failed_action";

	/**
	 * Request codes for startActivityForResult; ADD_REQUEST is also used by the all-members
	 * screen, so its result flows into the same invite or create-group handling.
	 */
	public static final int ADD_REQUEST = 5123;
	public static final int DELETE_REQUEST = 5124;

	/**
	 * Members whose removal was last requested; it is replaced on each request, and the
	 * KICK_SUCCESS handler removes these members from both lists.
	 */
	private List<Login> deleteList = new ArrayList<>();
	/**
	 * Product chat taken from the intent in initAdapter; shutUpSup toggles its helperId in
	 * noCanSay.
	 */
	private ProductChat pc;

	/**
	 * Only sets the layout and title; view lookup and data loading wait for the first onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Log.d("jumpToChatInfoDetail"," 1   "+System.currentTimeMillis());
		setContentView(R.layout.chat_detail_page);
		setNavigationTitle(R.string.chat_detail_nav_title);
	}

	/**
	 * The first resume registers the receiver and builds the screen, while later resumes only
	 * redraw the grid; the language label is refreshed every time, so a language picked in
	 * TranslationLanguageActivity shows on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The counter is incremented only after this check, so the receiver is registered once and
		// the lists are not loaded twice.
		if(onResumeTimes==0){
			registerReceiver();
			mIsRegisterReceiver = true;
			initComponent();
			Log.d("jumpToChatInfoDetail","  2   "+System.currentTimeMillis());
			setNavigationTitle(R.string.chat_detail_nav_title);
		}else if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		Log.d("jumpToChatInfoDetail","  3   "+System.currentTimeMillis());
		onResumeTimes++;
		initTransLanguage();
		Log.d("jumpToChatInfoDetail","  4   "+System.currentTimeMillis());
	}

	/**
	 * Binds the views and starts the mode-specific load; the progress dialog opened here is
	 * dismissed by initAdapter once the data is in place.
	 */
	private void initComponent() {
		showProgressDialog(getString(R.string.chat_group_loading));

		loading_alph_view = findViewById(R.id.loading_alph_view);
		this.remove_Translator_layout = findViewById(R.id.remove_transtor_layout);
		this.showName_layout = (LinearLayout) findViewById(R.id.show_name_layout);
		this.showName_layout.setVisibility(View.GONE);
		mIsRoom = getIntent().getIntExtra("isroom", 0);
		translation_switch = (CheckBox) findViewById(R.id.traslatin_switch_btn);
		translation_layout = (LinearLayout) findViewById(R.id.trans_openlayout);
		mClearTextView = (TextView) findViewById(R.id.clear);
		mClearLayout = (LinearLayout) findViewById(R.id.clearlayout);
		mClearLayout.setOnClickListener(this);
		mGridView = (MyGridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		this.showName_switch = (CheckBox) findViewById(R.id.showname_switch_btn);
		this.transtor_layout = findViewById(R.id.add_translator_layout);
		this.ChangeRoomName = (LinearLayout) findViewById(R.id.changeroomname);
		exit_btn = (Button) findViewById(R.id.exit_group_btn);
		this.trans_Lan_layout  = findViewById(R.id.trans_lan_layout);
		this.choosenLanText = (TextView) findViewById(R.id.trans_lan_text);
		this.allMemberLayout = findViewById(R.id.all_member_layout);
		allMemberLayout.setOnClickListener(this);
		this.allMemberText = (TextView) findViewById(R.id.all_member_text);
		this.giveAdminLayout = findViewById(R.id.chat_detail_give_admin);
		// Hidden until onPostExecute confirms that the current uid is the room creator.
		giveAdminLayout.setVisibility(View.GONE);
		giveAdminLayout.setOnClickListener(this);
		if (this.mIsRoom == 1) {
			showName_layout.setVisibility(View.VISIBLE);
			mRoomName = getIntent().getStringExtra("roomname");
			mIsOwner = getIntent().getIntExtra("isOwner", 0);
			ChangeRoomName.setVisibility(View.VISIBLE);
			exit_btn.setVisibility(View.GONE);
			exit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					center.helper.putOperationToSp("401101");
					exitRoom(mRoomName);
				}
			});

			// 修改群聊名称
			ChangeRoomName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					center.helper.putOperationToSp("400901");
					showChangeRoomDialog();
				}
			});
			// Loads members, session and room off the main thread. These fields are read on the
			// main thread only in onPostExecute, which runs after doInBackground completes.
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
					UserTable userTable = new UserTable(dbDatabase);
					// Clearing first keeps a reload from duplicating members.
					mUserList.clear();
					List<Login> logins = userTable.queryListMax(mRoomName, 98);
					if (logins != null) {
						mUserList.addAll(logins);
					}

					// 翻译
					SessionTable sessionTable = new SessionTable(dbDatabase);
					session = sessionTable.queryRoom(mRoomName);
					// With no session row yet, one is inserted with sendTime 0 and isRoom 1, so
					// the toggle runnables have a row to update.
					if (session == null) {
						session = new Session();
						session.setFromId(mRoomName);
						session.setSendTime(0);
						session.setLoginId(GalriTraCommon.getUid(mContext));
						session.setIsRoom(1);
						sessionTable.insert(session);
					}
					RoomTable roomTable = new RoomTable(dbDatabase);
					room = roomTable.query(mRoomName);
					return null;
				}
				@Override
				protected void onPostExecute(Object o) {
					// Only the room creator sees the rename and give-admin rows; for others the
					// rename row is hidden.
					if (room != null && room.creatorUid.equals(GalriTraCommon.getUid(mContext))) {
						ChangeRoomName.setVisibility(View.VISIBLE);

						giveAdminLayout.setVisibility(View.VISIBLE);
					} else {
						ChangeRoomName.setVisibility(View.GONE);
					}
					// The remove-translator row shows only when translatorId is non-empty and that
					// uid is still in the member list; for example, translatorId "u7" with members
					// u1 and u7 shows it, but if u7 has left it stays hidden.
					if (room != null && !StringHelper.isNullOrEmpty(room.translatorId)) {
						Boolean hasTranlator = false;
						for (Login user : mUserList) {
							if (user.uid.equals(room.translatorId)) {
								hasTranlator = true;
							}
						}
						if (hasTranlator) {
							remove_Translator_layout.setVisibility(View.VISIBLE);
							remove_Translator_layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									remove_Translator();
								}
							});
						} else {
							remove_Translator_layout.setVisibility(View.GONE);
						}
					} else {
						remove_Translator_layout.setVisibility(View.GONE);
					}
					// Both switches take their initial state from the session flags and are bound
					// to their debounced runnables before the grid is built and the count
					// refreshed.
					initTranlationSwitch(translation_switch, translation_layout,translation_runnable, session.getIstranslation());
					initTranlationSwitch(showName_switch, showName_layout,showname_runnable, session.getIsShowName());
					initAdapter();
					setMenberCount();
				}

			}.execute();
		} else {
			// In one-to-one mode there is no all-members row, and the member list holds only the
			// peer.
			allMemberLayout.setVisibility(View.GONE);
			mUser = (Login) getIntent().getSerializableExtra("user");
			if (mUser != null) {
				mUserList.add(mUser);
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
						SessionTable sessionTable = new SessionTable(dbDatabase);
						// The one-to-one session is keyed by the peer uid and inserted with isRoom
						// 0 if missing.
						session = sessionTable.query(mUser.uid);
						if (session == null) {
							session = new Session();
							session.setFromId(mUser.uid);
							session.setLoginId(GalriTraCommon.getUid(mContext));
							session.setSendTime(0);
							session.setIsRoom(0);
							sessionTable.insert(session);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						initTranlationSwitch(showName_switch, showName_layout,showname_runnable, session.getIsShowName());
						initTranlationSwitch(translation_switch, translation_layout,translation_runnable, session.getIstranslation());
						initAdapter();
					}
				}.execute();
			}
		}
		// The add-translator row is hidden in both modes but keeps its click listener.
		transtor_layout.setVisibility(View.GONE);
		transtor_layout.setOnClickListener(this);
	}
	/**
	 * 初始化聊天详情页成员适配
	 */
	private void initAdapter(){
		// Rebuilds mList from scratch, so its first mUserList.size() entries line up by index with
		// mUserList.
		mList.clear();
		if (mUserList!=null) {
			for (int i = 0; i < mUserList.size(); i++) {
				mList.add(new ChatDetailEntity(mUserList.get(i), 0));
			}
		}
		// A type 3 mute tile is appended only in room mode when the current user is the product
		// chat's seller, so, for example, three members give three member tiles plus one mute
		// tile; the catch absorbs failures such as a null salerId.
		try{
			pc = (ProductChat) getIntent().getSerializableExtra("productChat");
			if(pc!=null&&pc.salerId.equals(getLoginInfo().uid)&&mIsRoom==1){
				mList.add(new ChatDetailEntity(null, 3));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// The adapter is created once and holds the same mList, so later calls only need to notify
		// it.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}else{
			if (mIsRoom == 1) {
				mAdapter = new ChatPersonAdapter(mContext, mList, mRoomName);
				if (room != null) {
					mAdapter.setRoom(room);
					mAdapter.notifyDataSetChanged();
				}
				mGridView.setAdapter(mAdapter);
			} else {
				mAdapter = new ChatPersonAdapter(mContext, mList);
				mGridView.setAdapter(mAdapter);
			}
		}

		// In room mode the overlay and dialog are dismissed after a 500 ms delay; one-to-one mode
		// dismisses them immediately.
		if (mIsRoom == 1) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startLoadingViewGone();
					hideProgressDialog();
				}
			},500);
		}else{
			startLoadingViewGone();
			hideProgressDialog();
		}
	}

	/**
	 * Called once from the first onResume; onDestroy unregisters the receiver only when
	 * mIsRegisterReceiver is set.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INVITED_SUCCESS_ACTION);
		filter.addAction("com.galritra.o2o.galritra_action_create_success");
		filter.addAction("com.galritra.o2o.galritra_action_create_failed");
		filter.addAction(INVITED_FAILED_ACTION);
		filter.addAction(KICK_SUCCESS_ACTION);
		filter.addAction(KICK_FAILED_ACTION);
		filter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
		// From API 33 a context-registered receiver must declare its export state, and
		// RECEIVER_NOT_EXPORTED limits it to the app's own broadcasts; older versions use the
		// overload that requires senders to hold the given permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter,
					GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}


	/**
	 * Runs on the main thread, so it can change the lists and the adapter directly.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// In room mode any received action triggers a member count refresh from the
				// database, before the action itself is handled.
				if(mIsRoom==1){
					setMenberCount();
				}
				// A group created from the one-to-one screen opens ChatMainActivity on the new
				// room as owner, after broadcasting the destroy action, and then closes this
				// screen.
				if (action.equals("com.galritra.o2o.galritra_action_create_success")) {
					hideProgressDialog();
					sendBroadcast(new Intent("com.galritra.o2o.com_galritra_destory_action"));
					showToast(getString(R.string.create_group_success));
					String groupName = intent.getStringExtra("group");
					Intent groupIntent = new Intent(context, ChatMainActivity.class);
					groupIntent.putExtra("isRoom", 1);
					groupIntent.putExtra("isOwner", 1);
					groupIntent.putExtra("room", groupName);
					mContext.startActivity(groupIntent);
					finish();
				} else if (action.equals("com.galritra.o2o.galritra_action_create_failed")) {
					hideProgressDialog();
					showToast(getString(R.string.create_group_failed));
				} else if (action.equals(INVITED_SUCCESS_ACTION)) {
					hideProgressDialog();
					List<Login> userList = (List<Login>) intent.getSerializableExtra("userlist");
					if (userList != null) {
						int i = mUserList.size();
						mUserList.addAll(userList);
						for (; i < mUserList.size(); i++) {
							mList.add(i, new ChatDetailEntity(mUserList.get(i), 0));
						}
						// Name precedence is markName, then "first last" when both are non-null
						// and not both empty, then userName, with the names joined by commas.
						String add_member="";
						for (Login user : userList) {
							if (user.markName != null && !user.markName.equals("")) {
								add_member += user.markName + ",";
							} else {
								if (user.firstName != null && user.lastName != null && !(user.firstName + user.lastName).equals("")) {
									add_member += user.firstName + " " + user.lastName + ",";
								} else {
									add_member += user.userName + ",";
								}
							}
						}
						// 去掉最后一个逗号
						if (!StringHelper.isNullOrEmpty(add_member)) {
							add_member=add_member.substring(0, add_member.length()-1);
						}
						// All invited members are named in a single "added" system message.
						setActivityReslut(ADD_ROOM_MEMBER_STRING,add_member);
						mAdapter.notifyDataSetChanged();
					}

				} else if (action.equals(INVITED_FAILED_ACTION)) {
					hideProgressDialog();
					showToast(getString(R.string.operate_failed));
				} else if (action.equals(KICK_SUCCESS_ACTION)) {
					hideProgressDialog();
					// The flag comes from remove_Translator. When it is false, the kick came from
					// the delete picker or a tapped member tile, and deleteList names the removed
					// members.
					if (!isDeleteTrans) {// 不是删除译员

						// The inner loop does not break, so the last matching index is used; the
						// same index is removed from mList to keep alignment, and users no longer
						// present are skipped.
						for (Login user : deleteList) {
							int index = -1;
							for (int i = 0; i < mUserList.size(); i++) {
								if (mUserList.get(i).uid.equals(user.uid)) {
									index = i;
								}
							}
							if (index < 0) {
								continue;
							}
							mUserList.remove(index);
							mList.remove(index);
							// Unlike invites, each removed member gets a separate system message.
							String delete_member="";
							if (user.markName != null && !user.markName.equals("")) {
								delete_member += user.markName + ",";
							} else {
								if (user.firstName != null && user.lastName != null && !(user.firstName + user.lastName).equals("")) {
									delete_member += user.firstName + " " + user.lastName + ",";
								} else {
									delete_member += user.userName + ",";
								}
							}
							if (!StringHelper.isNullOrEmpty(delete_member)) {
								delete_member=delete_member.substring(0, delete_member.length()-1);
							}
							setActivityReslut(DELETE_ROOM_MEMBER_STRING,delete_member);
							// The room-user row is also deleted in the background, and that task
							// then recounts the members.
							deleteFromRoomDB(user.uid);
						}
						mAdapter.notifyDataSetChanged();
					}else {
						// For a translator kick the flag is reset first, translatorId is cleared
						// in the stored room, a system message with subtype 4 and the user's own
						// name is sent, the chat is refreshed, and the screen closes.
						isDeleteTrans = false;
						SQLiteDatabase database = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
						RoomTable roomTable = new RoomTable(database);
						room.translatorId = "";
						roomTable.updata_TranstorId(room);//  更新room中的值
						JSONObject json = new JSONObject();
						try {
							json.put("subtype", 4);
							json.put("uname",GalriTraCommon.getLoginResult(StringsApp.getInstance()).userName);
							sendMsgHelper.sendOutSystemMessage(json.toString(), mRoomName, 1);
							sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
							finish();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


				} else if (action.equals(KICK_FAILED_ACTION)) {
					// Clearing the flag on failure means the next kick success is handled as a
					// member removal.
					hideProgressDialog();
					isDeleteTrans = false;
					showToast(getString(R.string.operate_failed));
				}else if(action.equals("com.galritra.o2o.galritra_refresh_alias_action")){
					SQLiteDatabase db=DBHelper.getInstance(mContext).getReadableDatabase();
					UserTable aliasTable=new UserTable(db);
					Login chatUser =aliasTable.query(mUserList.get(mPosition).uid);
					mUserList.get(mPosition).markName=chatUser.markName;
					mList.get(mPosition).mLogin.markName=chatUser.markName;
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Main-thread handler that also runs the posted debounce and delay runnables. Other what
	 * values show or hide the progress dialog or show a toast, and the 11307 and 11818 cases fall
	 * back to a stock string when obj is null or empty.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHANG_SUCSS:
					setActivityReslut(CHANG_ROOM_NAME_STRING, updataName);
					hideProgressDialog();
					finish();
					break;
				case CHANG_FAILD:
					showToast((String) msg.obj);
					break;
				case 11112: {
					String dialogMsg = (String) msg.obj;
					showProgressDialog(dialogMsg);
					break;
				}
				case 11113:
					hideProgressDialog();
					break;
				case 11306:
					showToast(R.string.network_error);
					break;
				case 11307: {
					String message = (String) msg.obj;
					if (message == null || message.equals("")) {
						message = getString(R.string.timeout);
					}
					showToast(message);
					break;
				}
				case 11818: {
					String error_Detail = (String) msg.obj;
					if (error_Detail != null && !error_Detail.equals("")) {
						showToast(error_Detail);
						break;
					}
					showToast(R.string.load_error);
					break;
				}
				default:
					break;
			}
		}
	};

	/**翻译开关监听*/
	Runnable translation_runnable=new Runnable() {
		@Override
		public void run() {
			// Runs after the debounce and reads the checkbox as it is then, so several taps within
			// 300 ms produce one write and one system message carrying the final state.
			if (session!=null) {
				SQLiteDatabase dbDatabase = DBHelper.getInstance(ChatDetailActivity.this).getWritableDatabase();
				SessionTable sessionTable=new SessionTable(dbDatabase);
				if (translation_switch.isChecked()) {
					session.setIstranslation(1);
					// The system message code sent differs between turning translation on and
					// turning it off.
					sendMsgHelper.sendSystemMsg(session.getFromId(), mIsRoom, 201);
				}else {
					session.setIstranslation(0);
					sendMsgHelper.sendSystemMsg(session.getFromId(), mIsRoom, 202);
				}
				// Persists the flag and then broadcasts so the main chat screen reloads the
				// session and redraws.
				sessionTable.update_istranslation(session);
				sendBroadcast(new Intent("CHATMAINACTIVITY_REFRESH_SESSION"));
				sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
			}

		}
	};



	/**显示姓名开关监听*/
	Runnable showname_runnable=new Runnable() {
		@Override
		public void run() {
			// Same debounce pattern as translation_runnable, but it only saves the flag and sends
			// no system message.
			if (session!=null) {
				SQLiteDatabase dbDatabase = DBHelper.getInstance(ChatDetailActivity.this).getWritableDatabase();
				SessionTable sessionTable=new SessionTable(dbDatabase);
				if (showName_switch.isChecked()) {
					session.setIsShowName(1);
				}else {
					session.setIsShowName(0);
				}
				sessionTable.update_isShowName(session);
				sendBroadcast(new Intent("CHATMAINACTIVITY_REFRESH_SESSION"));
			}

		}
	};

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, hence
	 * the flag check.
	 */
	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens ContactsNewTab in mode 3 for this room; its result returns under ADD_REQUEST.
			case R.id.all_member_layout:
				Intent intent = new Intent(this,ContactsNewTab.class);
				intent.putExtra("type",3);
				intent.putExtra("chatWithUid",room.roomName);
				startActivityForResult(intent,ADD_REQUEST);
				break;
			case R.id.trans_lan_layout:
				if(mIsRoom == 0){
					center.helper.putOperationToSp("301001");
				}else{
					center.helper.putOperationToSp("400701");
				}
				startActivity(new Intent(ChatDetailActivity.this, TranslationLanguageActivity.class));
				break;

			// Passes the peer to WebTranslatorActivity and closes this screen.
			case R.id.add_translator_layout:
				Intent intent1 = new Intent(mContext, WebTranslatorActivity.class);
				intent1.putExtra("isCreatRoom", true);
				intent1.putExtra("Login", mUser);
				startActivity(intent1);
				finish();
				break;
			case R.id.chat_detail_give_admin:// 设置管理员
				changeAdmin();
				break;
			// Records the click and asks for confirmation before clearing the history.
			case R.id.clearlayout: {
				if(mIsRoom == 0){
					center.helper.putOperationToSp("301101");
				}else{
					center.helper.putOperationToSp("401001");
				}
				showPromptDialog(mContext);
				break;
			}
			case R.id.backbtn:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Tile behaviour depends on the entry's type and on whether the adapter is in delete mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past mList's size have no entry, so a tap there only leaves delete mode.
		if (position < mList.size()) {
			// mPosition is saved so an alias refresh broadcast knows which member to update.
			if (mList.get(position).mType == 0) {// 判断为用户
				mPosition = position;
				if (mAdapter.getIsDelete()) {// 是不是删除  是否显示减的那个按钮
					Intent intent = new Intent("com.galritra.o2o.kick_galritra_muc_action");
					intent.putExtra("uid", mUserList.get(position).uid);
					intent.putExtra("groupname", mRoomName);
					// With one member left, the whole room is deleted instead after confirmation;
					// the delete broadcast is sent and the screen closes without waiting for an
					// outcome.
					if (mUserList.size() <= 1) { // 删除只剩一个人时
						new AlertDialog.Builder(this, R.style.white_Dialog).setTitle(getString(R.string.delete_room))
								.setPositiveButton(mContext.getString(R.string.submit), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										showProgressDialog(getString(R.string.remove_contact_prompt));
										Intent deleteIntent = new Intent("com.galritra.o2o.delete_galritra_muc_action");
										deleteIntent.putExtra("groupname", mRoomName);
										deleteIntent.putExtra("isOwner", 1);
										deleteIntent.putExtra("isSend", false);
										sendBroadcast(deleteIntent);
										finish();
									}
								}).setNeutralButton(mContext.getString(R.string.cancel), null).show();
					} else {
						// A single-element deleteList lets the KICK_SUCCESS handler remove exactly
						// this member.
						deleteList = new ArrayList<>();
						deleteList.add(mUserList.get(position));
						showProgressDialog(getString(R.string.remove_contact_prompt));
						sendBroadcast(intent);

					}
				} else {
					// Other users open CompInfoActivity, while the user's own tile opens the
					// profile screen.
					if (!mUserList.get(position).userID.equals(GalriTraCommon.getUserId(mContext))) {

						Intent intent = new Intent(mContext, CompInfoActivity.class);
						intent.putExtra("userid", mUserList.get(position).userID);
						intent.putExtra("Login", mUserList.get(position));
						startActivity(intent);
					} else {
						startActivity(new Intent(mContext, O2OProfileActivity.class));
					}
				}

			} else if (mList.get(position).mType == 1) {// 判断为加
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					if(mIsRoom == 0){
						center.helper.putOperationToSp("300801");
					}else{
						center.helper.putOperationToSp("400501");
					}

					Intent intent = new Intent(mContext, NewAddPersonActivity.class);
					intent.putExtra("chatgroupTAG", false);
					intent.putExtra("users", (Serializable) mUserList);
					startActivityForResult(intent, ADD_REQUEST);
				}
			} else if (mList.get(position).mType == 2) {// 判断为减
				if (mAdapter.getIsDelete()) {// 判断是不是要删除
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(mContext, NewDeletePersonActivity.class);
					intent.putExtra("users", (Serializable) mUserList);
					startActivityForResult(intent, DELETE_REQUEST);
				}
			} else if(mList.get(position).mType == 3){
				shutUpSup();
			}
		} else {
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Bottom-anchored confirmation sheet; OK deletes every stored message for this chat, keyed by
	 * room name or peer uid, and broadcasts two refreshes.
	 */
	private void showPromptDialog(Context context) {
		Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.add_block_prompt_dialog, null);
		// A minimum width larger than any screen makes the sheet span the full dialog width.
		layout.setMinimumWidth(10000);
		TextView textView = (TextView) layout.findViewById(R.id.prmopt);
		textView.setText("");
		Button okBtn = (Button) layout.findViewById(R.id.okbtn);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		okBtn.setText(getString(R.string.gallery_button_text));
		cancelBtn.setText(getString(R.string.cancel));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getWritableDatabase();
				MessageTable table = new MessageTable(dbDatabase);
				table.delete(mIsRoom == 1 ? mRoomName : mUser.uid, mIsRoom);
				sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
				sendBroadcast(new Intent("com.galritra.o2o.galritra_clear_refresh_adapter"));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * A long press on a member opens the delete picker unless delete mode is on, and returns true
	 * so the press is consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mList.size()) {
			if (mList.get(position).mType == 0) {
				if (!mAdapter.getIsDelete()) {
					Intent intent = new Intent(mContext, NewDeletePersonActivity.class);
					intent.putExtra("users", (Serializable) mUserList);
					startActivityForResult(intent, DELETE_REQUEST);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = null;
		switch (requestCode) {
			// A rename made elsewhere is announced and recorded in the result.
			case CHANG_ROOM_NAME_CODE:
				if (resultCode == RESULT_OK) {
					updataName = data.getStringExtra("updataName");
					setActivityReslut(CHANG_ROOM_NAME_STRING, updataName);
				}
				break;
			case ADD_REQUEST:// 添加
				// In a room the picked users are invited. In a one-to-one chat a group is created
				// from the peer, prepended, plus the picks, and named with the current time in
				// milliseconds.
				if (resultCode == RESULT_OK) {
					List<Login> userList = (List<Login>) data.getSerializableExtra("userlist");
					if (mIsRoom == 1) {// 群聊添加
						showProgressDialog(getString(R.string.add_person) + "...");
						intent = new Intent("com.galritra.o2o.invite_galritra_muc_action");
						intent.putExtra("userlist", (Serializable) userList);
						intent.putExtra("groupname", mRoomName);
						sendBroadcast(intent);
						// This count runs before any outcome arrives; the receiver refreshes it
						// again when the result comes back.
						setMenberCount();
					} else {// 建立群聊
						userList.add(0, mUser);
						showProgressDialog(getString(R.string.creating_group));
						intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
						intent.putExtra("groupname", String.valueOf(System.currentTimeMillis()));
						intent.putExtra("userlist", (Serializable) userList);
						sendBroadcast(intent);
					}
				}
				break;
			case DELETE_REQUEST:// 删除
				if (resultCode == RESULT_OK) {
					// deleteList is kept so the KICK_SUCCESS handler knows which members were
					// removed.
					deleteList = (List<Login>) data.getSerializableExtra("userlist");
					if (mIsRoom == 1) {
						Intent intent1 = new Intent("com.galritra.o2o.kick_galritra_muc_action");
						intent1.putExtra("logins", (Serializable) deleteList);
						intent1.putExtra("groupname", mRoomName);
						showProgressDialog(getString(R.string.remove_contact_prompt));
						sendBroadcast(intent1);
						setMenberCount();
					}
				}
				break;
			// resultCode is not checked; onPreExecute runs on the main thread before the
			// background work and replaces this screen with a fresh one opened with isOwner 0.
			case GIVE_ADMIN_RESOULT:
				loading_alph_view.setVisibility(View.VISIBLE);
				showProgressDialog(getString(R.string.chat_group_loading));
				new GetRoomProductTask(mContext,room.roomName) {
					@Override
					protected void onPreExecute() {
						Intent detailIntent = new Intent(ChatDetailActivity.this.mContext, ChatDetailActivity.class);
						detailIntent.putExtra("isroom", mIsRoom);
						detailIntent.putExtra("roomname", mRoomName);
						detailIntent.putExtra("isOwner", 0);
						startActivity(detailIntent);
						finish();
					}
				}.execute();


				break;

			default:
				break;
		}
	}

	/**
	 * Sends the system message for the action, and only renames add the returned message to msgs.
	 * If mUserList is now empty, for example after kicking the last member, the result is
	 * FINISH_SESSION and the screen closes; otherwise it is RESULT_OK with msgs.
	 */
	private void setActivityReslut(String action, String data) {
		if (action.equals(CHANG_ROOM_NAME_STRING)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("changeName", data);
			MessageInfo msg = sendMsgHelper.sendOutSystemMessage(mRoomName, 1, 7, map);
			sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
			Intent i=new Intent("CHATMAINACTIVITY_REFRESH_ROOM_CHANGNAME");
			i.putExtra("RoomId",room.roomName);
			i.putExtra("RoomChangeName",data);
			sendBroadcast(i);
			msgs.add(msg);
		}
		if (action.equals(ADD_ROOM_MEMBER_STRING)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("iname", data);
			sendMsgHelper.sendOutSystemMessage(mRoomName, 1, 8, map);
			sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
		}
		if (action.equals(DELETE_ROOM_MEMBER_STRING)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("rname", data);
			sendMsgHelper.sendOutSystemMessage(mRoomName, 1, 9, map);
			sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
		}
		reslut_intent.putExtra("reslut", (Serializable) msgs);
		if(mUserList.size()==0){
			setResult(FINISH_SESSION);
			finish();
		}else {
			setResult(RESULT_OK, reslut_intent);
		}
	}

	/**
	 * Binds both the checkbox and its row; a row tap flips the checkbox itself, and both paths
	 * share the same debounce.
	 */
	private void initTranlationSwitch(final CheckBox checkBox, final LinearLayout layout, final Runnable runnable, int action) {
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.getId() == R.id.show_name_layout) {
					center.helper.putOperationToSp("400801");
				} else {
					if(mIsRoom==0){
						center.helper.putOperationToSp("300901");
					}else{
						center.helper.putOperationToSp("400601");
					}
				}
				// Removing the pending callback before posting gives a 300 ms debounce: taps at 0
				// ms and 200 ms run the runnable once, at about 500 ms.
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, 300);
			}

		});
		// A flag of 1 means checked and any other value unchecked; setChecked does not fire
		// OnClickListener, so this does not trigger a write.
		if (session != null) {
			if (action == 1) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {
			checkBox.setChecked(false);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.getId() == R.id.show_name_layout) {
					center.helper.putOperationToSp("400801");
				} else {
					if(mIsRoom==0){
						center.helper.putOperationToSp("300901");
					}else{
						center.helper.putOperationToSp("400601");
					}
				}
				checkBox.setChecked(!checkBox.isChecked());
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, 300);
			}

		});

	}

	/**
	 * 修改群聊名称的Task
	 */
	private class ChangeRoomNameTask extends AsyncTask<Object, Object, LoginResult> {
		/**
		 * Sends the new name to the server, and only on code 0 stores it in the local room row.
		 */
		@Override
		protected LoginResult doInBackground(Object... arg0) {
			LoginResult result = null;
			try {
				result = GalriTraCommon.getGalriTraInfo().updateRoomInfo(mRoomName, updataName);
				if (result != null && result.mState.code == 0) {
					SQLiteDatabase database = DBHelper.getInstance(mContext).getReadableDatabase();
					RoomTable roomTable = new RoomTable(database);
					room.changeName = updataName;
					roomTable.updata_change_name(room);
				}
			} catch (GalriTraException e) {
				e.printStackTrace();
				// An exception gives a null result, so onPostExecute only hides the dialog.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.chat_group_loading));
		};

		@Override
		protected void onPostExecute(LoginResult result) {
			hideProgressDialog();
			if (result != null) {
				// Success announces the rename through setActivityReslut; any other code shows the
				// server's errorMsg.
				if (result.mState.code == 0) {
					setActivityReslut(CHANG_ROOM_NAME_STRING, updataName);
					showToast(getString(R.string.operation_successfully_completed));
				} else {
					showToast(result.mState.errorMsg);
				}
			}
		};
	};

	/**
	 * Asks the server to let the current uid leave the room, then updates local state on the main
	 * thread.
	 */
	private void exitRoom(final String roomName) {
		RestAPI.getInstance().galriTraService().exitRoom(roomName, GalriTraCommon.getUid(mContext), "exitRoom").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
			@Override
			public void call(ResponseData<Object> objectResponseData) {
				if (objectResponseData.state!=null) {
					// Code 0 removes the room-user, room and session rows, broadcasts that the
					// room was deleted, and closes the screen.
					if (objectResponseData.state.code==0) {
						SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
						RoomUserTable roomUserTable = new RoomUserTable(db);
						roomUserTable.delete(roomName);
						RoomTable roomTable = new RoomTable(db);
						roomTable.delete(roomName);
						SessionTable sessionTable = new SessionTable(db);
						sessionTable.delete(roomName);
						Intent intent = new Intent("com.galritra.o2o.galritra_room_be_deleted_action");
						intent.putExtra("roomID", roomName);
						mContext.sendBroadcast(intent);
						finish();
					}else {
						if (!StringHelper.isNullOrEmpty(objectResponseData.state.message)) {
							showToast(objectResponseData.state.message);
						}
					}
				}else {
					showToast(getString(R.string.operate_failed));
				}
				hideProgressDialog();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {

			}
		});
	}

	/**
	 * Setting isDeleteTrans before the broadcast routes the coming KICK_SUCCESS to the translator
	 * branch instead of member removal.
	 */
	private void remove_Translator() {
		if (room != null && !StringHelper.isNullOrEmpty(room.translatorId)) {
			Intent intent = new Intent("com.galritra.o2o.kick_galritra_muc_action");
			intent.putExtra("uid", room.translatorId);
			intent.putExtra("groupname", mRoomName);
			showProgressDialog(getString(R.string.remove_contact_prompt));
			isDeleteTrans = true;
			sendBroadcast(intent);
		}
	}

	/**
	 * Refreshes the chosen translation language label; onResume calls it on every resume.
	 */
	private void initTransLanguage() {
		trans_Lan_layout.setOnClickListener(this);
		String lan  = GalriTraCommon.getTranslationLanguage();
		choosenLanText.setText(GalriTraCommon.getLanguageName(lan));
	}
	/**
	 * 显示聊天名称设置的对话框
	 */
	private void showChangeRoomDialog() {
		// The dialog is prefilled with the room's current changeName, and confirming stores the
		// text in updataName, which ChangeRoomNameTask reads.
		InputDialog dialog = new InputDialog(mContext, getString(R.string.change_chat_name)) {
			@Override
			public void leftOnClickEvent(Dialog dialog, String text) {
				dialog.dismiss();
			}
			@Override
			public void rightOnClickEvent(Dialog dialog, String text) {
				dialog.dismiss();
				updataName = text;
				new ChangeRoomNameTask().execute();
			}
		};
		if (room != null) {
			dialog.setText(room.changeName);
		}
		dialog.show();
	}

	/**
	 * Fades the overlay from 1 to 0.1 over 1000 ms; an AlphaAnimation does not change visibility,
	 * so a runnable hides the view after the same delay.
	 */
	public void startLoadingViewGone(){
		AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
		animation.setDuration(1000);
		loading_alph_view.startAnimation(animation);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loading_alph_view.setVisibility(View.GONE);
			}
		},1000);
	}
	/**
	 * Opens ContactsNewTab in mode 2 for this room; the result reloads this screen under
	 * GIVE_ADMIN_RESOULT.
	 */
	private void changeAdmin(){
		Intent intent = new Intent(this,ContactsNewTab.class);
		intent.putExtra("type",2);
		intent.putExtra("chatWithUid",room.roomName);
		startActivityForResult(intent,GIVE_ADMIN_RESOULT);
	}

	/**
	 * Counts the room members in the background and writes the count into both the all-members row
	 * and the title, so a count of 5 shows as "(5)" after each label.
	 */
	private void setMenberCount(){
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... objects) {
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
				UserTable userTable = new UserTable(dbDatabase);
				memberCount = userTable.queryListSize(mRoomName);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				allMemberText.setText(getString(R.string.all_members) + "(" + memberCount + ")");
				setNavigationTitle(getString(R.string.chat_detail_nav_title) + "(" + memberCount + ")");
			}
		}.execute();
	}

	/**
	 * Removes one member's room-user row and then recounts, so the shown count reflects the
	 * deletion.
	 */
	private void deleteFromRoomDB(final String uid){
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... objects) {
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
				RoomUserTable rt = new RoomUserTable(dbDatabase);
				rt.delete(mRoomName,uid);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				setMenberCount();
			}
		}.execute();
	}

	/**
	 * If helperId is already in noCanSay, type 1 requests an unmute, otherwise type 0 requests a
	 * mute. On success noCanSay is updated so the next tap flips back; for example, noCanSay [12]
	 * with helperId "12" sends 1 and then removes 12. Integer.valueOf makes remove match the value
	 * rather than an index.
	 */
	private void shutUpSup(){
		if(pc!=null){
			int type = pc.noCanSay.contains(Integer.valueOf(pc.helperId)) ? 1:0;
			RestAPI.getInstance().galriTraService().ThreeProductChatGagInterface(mRoomName,type+"",pc.helperId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
				@Override
				public void call(ResponseData<Object> objectResponseData) {
					if(objectResponseData.state.code!=0){
						showToast(objectResponseData.state.message);
					}else{
						if(type==0){
							pc.noCanSay.add(Integer.valueOf(pc.helperId));
							showToast(R.string.forbid_say_notice_yes);
						}else{
							pc.noCanSay.remove(Integer.valueOf(pc.helperId));
							showToast(R.string.forbid_say_notice_no);
						}
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					showToast(R.string.network_error);
				}
			});
		}
	}


}
