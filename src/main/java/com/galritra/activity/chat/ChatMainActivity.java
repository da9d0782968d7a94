/*
 * Runs the chat screen for either a one-to-one conversation (isRoom 0) or a room (isRoom 1).
 * onCreate only reads the intent. The first onResume builds the views, the ChatMainAdapter and the
 * ChatMain* helper objects, all of which share the messageInfos list. Outgoing messages are built
 * by SendMsgHelper and appended through addMessageInfo. Incoming messages and send-state changes
 * arrive through chatReceiver broadcasts and the handler, which change that same list on the main
 * thread. The sns service is bound on every resume and unbound on every pause, so it knows the
 * current peer only while the screen is visible; onDestroy releases the receiver, the observer and
 * the helpers.
 */
package com.galritra.activity.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galritra.ChatDetailActivity;
import com.galritra.ChatGroupsActivity;
import com.galritra.ChatsTab;
import com.galritra.ChooseTranslatorActivity;
import com.galritra.ForWardMsgActivity;
import com.galritra.R;
import com.galritra.RotateImageActivity;
import com.galritra.SnsServiceBridge;
import com.galritra.StringsApp;
import com.galritra.action.AudioPlayListener;
import com.galritra.action.AudioRecorderAction;
import com.galritra.action.SaveReadLocalImg;
import com.galritra.action.SendMsgHelper;
import com.galritra.action.TranslationSelfTask;
import com.galritra.action.TranslationTask;
import com.galritra.action.TranslationVoiceSelfTask;
import com.galritra.action.TranslationVoiceTask;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.vote.VoteListActivity;
import com.galritra.adapter.ChatMainAdapter;
import com.galritra.adapter.ViewpagerEmFrAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.constant.StringConstants;
import com.galritra.control.ReaderImpl;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.HelpQuestions;
import com.galritra.entity.Login;
import com.galritra.entity.MapInfo;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.MessageVideoInfo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.fragment.EmojiFragment;
import com.galritra.global.AjaxCallBack;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.global.VoiceTask;
import com.galritra.ilistener.OnDispatchTouchEventListener;
import com.galritra.net.Utility;
import com.galritra.service.ISnsService;
import com.galritra.service.SnsService;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.IosMessageListView;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.circlepagerselecter.CirclePageIndicator;
import com.galritra.widget.ResizeLayout;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatMainActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Boolean intent extra. When true, initData records that the screen was opened from a
	 * notification.
	 */
	public static final String INTENT_EXTRA_FRPM_NOTIFICATION = ChatMainActivity.class
			.getName() + ".INTENT_EXTRA_FRPM_NOTIFICATION";
	private static final String TAG = "chat_main";
	/**
	 * Request code whose result carries a "pathlist" extra. Each path in it is sent as its own
	 * photo message.
	 */
	private static final int REQUEST_GET_URI = 101;
	/**
	 * Request code for RotateImageActivity. Its result holds either a single "path" or a
	 * "pathlist", and every entry is sent as a photo.
	 */
	public static final int REQUEST_GET_BITMAP = 124;
	/**
	 * Request code whose OK result must carry a MapInfo "mapInfo" extra, which is sent as a map
	 * message. A missing MapInfo shows a location-failed toast.
	 */
	public static final int RESQUEST_CODE = 100;
	/**
	 * Request code for the camera. On success, doChoose(false) rebuilds the picture path from
	 * CARMRE_GETNAME instead of reading the returned intent.
	 */
	public static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
	/**
	 * Handler "what" posted by the root layout's resize listener, with BIGGER or SMALLER in arg1.
	 */
	private static final int MSG_RESIZE = 1234;
	/**
	 * Request code for ChatDetailActivity. A result code of 142 from that screen also closes this
	 * chat.
	 */
	private static final int RESULT_CHATSETAIL = 121;
	/** ResizeListener码-指示屏幕变大 */
	private static final int BIGGER = 1;
	/** ResizeListener码-指示屏幕变小 */
	private static final int SMALLER = 2;

	/**
	 * Broadcast action that makes chatReceiver reload messageInfos from the database. An int extra
	 * "flag" of 1 also shows the recall notice.
	 */
	public static final String REFRESH_ADAPTER = "com.galritra.o2o.com_galritra_chat_refresh_adapter";
	/**
	 * Sent from onCreate, before this instance registers its receiver on the first onResume. Any
	 * already registered instance finishes when it receives this.
	 */
	public static final String DESTORY_ACTION = "com.galritra.o2o.com_galritra_destory_action";

	/**
	 * Matches names of the form "emoji_" plus up to three digits, such as "emoji_85", which is the
	 * form getEmojiList produces.
	 */
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";
	/**
	 * Handler "what" for a voice message produced by the recorder. msg.obj is the MessageInfo, and
	 * arg1 is 0 on a first send.
	 */
	public static final int ADD_VOICE_TO_LIST = 4446;

	/**
	 * The text of one piece of an iFlytek dictation result: {"ws":[{"cw":[{"w":"..."}]}, ...]}.
	 */
	public static String parseIatResult(String json) {
		// Joins the first candidate word of each "ws" entry. For example,
		// [{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}] gives "hello".
		StringBuilder text = new StringBuilder();
		try {
			org.json.JSONArray words = new org.json.JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				org.json.JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only index 0 of each "cw" array is read. An empty array throws, and the catch
				// below then ends the loop.
				text.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// Parse errors are only printed, so the caller gets whatever text was joined before
			// the failure, possibly "".
			e.printStackTrace();
		}
		return text.toString();
	}
	private ChatMainAdapter adapter;

	private View unReadBox;
	private TextView unReadText;
	private Animation animShow;
	private Animation animHide;

	/**
	 * Connection flag. It is switched by the connect-change broadcast in chatReceiver.
	 */
	private boolean opconnectState = false;
	/**
	 * Content URLs of voice files being downloaded right now. downVoice skips URLs already in this
	 * list, and each entry is removed when its download succeeds or fails.
	 */
	private List<String> downVoiceList = new ArrayList<String>();
	/**
	 * The list backing the adapter. It is filled by ChatMainMessageInfos, appended to by
	 * addMessageInfo and rebuilt on REFRESH_ADAPTER, and it must only be changed on the main
	 * thread.
	 */
	private List<MessageInfo> messageInfos;
	/**
	 * File name, relative to /OChat/ on external storage, that doChoose reads after a camera
	 * capture.
	 */
	public String CARMRE_GETNAME = "";
	private Login mLogin;
	/**
	 * Holds the background delete subscription. It is cleared in onDestroy.
	 */
	private CompositeSubscription mSubscriptions;
	private Observer mUnreadMsgCountObserver;

	/**
	 * Makes the very first resize callback always report SMALLER.
	 */
	private boolean mIsFirst = true;
	
	/**
	 * 0 for a one-to-one chat, 1 for a room. Read from the "isRoom" extra.
	 */
	private int mIsRoom=0;
	/**
	 * Room id from the "room" extra. For rooms it doubles as fCustomerVo.uid and is compared
	 * against incoming toId values.
	 */
	private String mRoomName = "";
	
	private SendMsgHelper sendMsgHelper = new SendMsgHelper(this);
	

	/**
	 * True from the moment a recording starts until stop_recording runs.
	 */
	Boolean isrecording = false;
	/**
	 * Time of the last stop_recording call. A new press within 300 ms of it is ignored.
	 */
	private Long Voice_time = 0L;
	/**
	 * True when the one-to-one peer is a system user. This turns on the numbered-question replies
	 * in sendText.
	 */
	private Boolean isHelper = false;

	private ChatMainFirstLoad chatMainFirstLoad;
	private ChatMainPreLoad chatMainPreLoad;
	private ChatMainMessageInfos chatMainMessageInfos;
	private ChatMainExper chatMainExper;
	private ChatMainTreeChat chatMainTreeChat;
	private ChatMainActivity context;
	/**
	 * Counts onResume calls so that the heavy set-up runs only on the first one.
	 */
	private int onResumeTimes = 0;
	
	/**
	 * Incoming messages that arrived while the user was scrolled away from the bottom. It only
	 * shrinks as rows below the last visible one come into view.
	 */
	private int unReadCount = 0;// 未读信息数

	private SnsServiceBridge mSnsServiceBridge;
	private ServiceConnection mSnsServiceConn;

	private ReaderImpl mReaderImpl;
	private AudioPlayListener playListener;
 	private AudioRecorderAction audioRecorder;
 	
 	private boolean mIsCreatedFromNotification;
 	
 	/**
 	 * 1 after the show animation has started, 2 after the hide animation has started. It keeps
 	 * setUnReadCount from restarting an animation already running.
 	 */
 	private int animStatu=0;
 	
 	private GalritraCenter center=GalritraCenter.getInstance();
	/** 聊天详细面板部分 */
	private View chatBoxEdit;
	private ToggleButton mToggleBtn;
	private Button mVoiceSendBtn;
	private EditText mContentEdit;
	private Button mEmotionBtn;
	private Button mAddBtn;
	private View mChatExpraLayout;
	private NoScrollViewPager emoji_vierpager;
	private CirclePageIndicator emoji_indicator;
	private LinearLayout emoji_layout;//图标frgtment的父layout
	private ResizeLayout mRootLayout;
	private Button mChineseSpeakBtn;
	private List<EmojiFragment> emojiFragments;//图标表情集合
	private View deleteView;
	private View inputView;
	private Button mMsgSendBtn;
	private LinearLayout linearLayout_send_btn;
	
	/*** data部分 **/
	private Login fCustomerVo;
	private IosMessageListView mListView;

	private boolean isHavePA = false;

	/**
	 * SessionTable row for this chat. Its istranslation flag of 1 turns on auto-translation of
	 * outgoing text and voice.
	 */
	Session session;
	
	/**
	 * Numbered help answers used by sendText when isHelper is true. Set through setQuestions.
	 */
	private HelpQuestions questions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_main);
		
		// initData may call finish() when there is no peer. Android then goes straight to
		// onDestroy without calling onResume.
		initData();
		
		// Closes any other ChatMainActivity that is still registered for DESTORY_ACTION.
		this.sendBroadcast(new Intent(DESTORY_ACTION));
	}
	

	private void initData() {
		this.context = this;
		messageInfos = new ArrayList<MessageInfo>();
		mSubscriptions = new CompositeSubscription();

		// Created before the peer check, because onDestroy clears this helper even when the screen
		// finishes early.
		chatMainPreLoad=ChatMainPreLoad.getInstance(context,handler);
		chatMainPreLoad.init();
		mIsRoom = getIntent().getIntExtra("isRoom", 0);
		if (mIsRoom == 0) {
			fCustomerVo = (Login) getIntent().getSerializableExtra("data");
			isHelper = fCustomerVo != null && GalritraCenter.getInstance().helper.isSystemUser(fCustomerVo.userID);
		}else {
			mRoomName = getIntent().getStringExtra("room");
			fCustomerVo = new Login();
			fCustomerVo.uid = mRoomName;
		}
		if (fCustomerVo == null) {
			// No "data" extra for a one-to-one chat means there is nobody to talk to. onDestroy
			// handles this case by clearing only chatMainPreLoad.
			finish();
		}else {
			if (this.getIntent().getBooleanExtra(INTENT_EXTRA_FRPM_NOTIFICATION, false)) {
				mIsCreatedFromNotification = true;
				
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeTimes++;
		// Order matters here: initComponent creates the list view, the session and the adapter.
		// ChatMainMessageInfos needs that adapter, and initObserver needs the session.
		if (onResumeTimes == 1) {

			chatMainFirstLoad =ChatMainFirstLoad.getInstance(this);
			chatMainFirstLoad.init();
			initComponent();

			chatMainExper=ChatMainExper.getInstance(context, mIsRoom, fCustomerVo, mRoomName);
			chatMainExper.init();
			
			chatMainMessageInfos =ChatMainMessageInfos.getInstance(context,handler,mIsRoom,fCustomerVo,adapter);
			chatMainMessageInfos.init(messageInfos);
			// After the stored messages are loaded, the list jumps to the newest one.
			mListView.setSelection(messageInfos.size() - 1);
			clearNotification();
			
			chatMainTreeChat = ChatMainTreeChat.getInstance(context, mIsRoom,fCustomerVo);
			chatMainTreeChat.init();
			initObserver();
		}

		// Binding happens on every resume, paired with the unbind in onPause, so the service sees
		// this peer as the current chat only while the screen is in front.
		bindSnsService();

		if (fCustomerVo != null) {
			GalriTraCommon.setCurrentChatWith(fCustomerVo.uid);
			if (mIsRoom == 0) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unbindSnsService();

		// Clears the current peer so that messages arriving while paused are not treated as
		// belonging to the visible chat.
		GalriTraCommon.setCurrentChatWith(null);
	}

	private void bindSnsService() {
		// A new ServiceConnection is built on each bind. unbindSnsService uses the most recent
		// one.
		mSnsServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName,
					IBinder iBinder) {
				LogHelper.d(TAG, "bindSnsService, onServiceConnected");

				mSnsServiceBridge = new SnsServiceBridge(
						ISnsService.Stub.asInterface(iBinder));
				// Tells the service which node is being viewed, once the binder has arrived.
				if (fCustomerVo != null && fCustomerVo.uid != null) {
					mSnsServiceBridge
							.setCurrentChatWithJIDNode(fCustomerVo.uid);

					GalriTraCommon.setCurrentChatWith(fCustomerVo.uid);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				LogHelper.d(TAG, "bindSnsService, onServiceDisconnected");

				mSnsServiceBridge = null;
			}
		};
		Intent it = new Intent(this, SnsService.class);
		// BIND_AUTO_CREATE starts SnsService if it is not already running.
		bindService(it, mSnsServiceConn, android.content.Context.BIND_AUTO_CREATE);
	}

	private void unbindSnsService() {
		if (mSnsServiceConn != null) {
			if (mSnsServiceBridge != null) {
				// Resets the service's current chat to "" before unbinding, so it stops treating
				// this peer as the open chat.
				mSnsServiceBridge.setCurrentChatWithJIDNode("");

			}
			unbindService(mSnsServiceConn);
			mSnsServiceBridge = null;
		}
	}	
	
	
	private void initComponent() {
		// 初始化data
		mLogin = GalriTraCommon.getLoginResult(context);
		opconnectState = isOpconnect();

		// The receiver is registered once, on the first resume, and unregistered in onDestroy.
		registerReceiver();
		// 初始化聊天列表并监听
		mListView = (IosMessageListView) findViewById(R.id.chat_main_list_msg);
		mListView.setOnScrollListener(mListView.new IosOnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				  
				// When scrolling stops with the first row at the top and the list is not empty,
				// older messages are requested from the server.
				if(messageInfos.size()!=0){
					
					if (view.getFirstVisiblePosition() == 0) {
						chatMainMessageInfos.setListView(mListView);
						chatMainMessageInfos.getMsgByWeb();
					}
					
				}
			};
			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
				super.onScroll(view, arg1, arg2, arg3);
				if(messageInfos!=null){
					// Number of messages below the last visible row. For example, with 30 messages
					// and last visible position 25 it is 4.
					int lastMsg = messageInfos.size()-1-view.getLastVisiblePosition();
					// The unread count only ever goes down here, never below 0. Scrolling toward
					// the bottom shrinks the badge.
					if(lastMsg<unReadCount){
						unReadCount = lastMsg;
						if(unReadCount<0){
							unReadCount = 0;
						}
						setUnReadCount(unReadCount);
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(this);
		 
		// 初始化控件&事件
		// 发送按钮
		mMsgSendBtn = (Button) findViewById(R.id.chat_box_btn_send);
		mMsgSendBtn.setOnClickListener(this); 
		// 输入框
		mContentEdit = (EditText) findViewById(R.id.chat_box_edit_keyword);
		mContentEdit.setOnClickListener(this);
		mContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input shows the add button. Any text swaps it for the send button.
				if (StringHelper.isNullOrEmpty(mContentEdit.getText()
						.toString())) {
					linearLayout_send_btn.setVisibility(View.GONE);
					mAddBtn.setVisibility(View.VISIBLE);
				} else {
					mAddBtn.setVisibility(View.GONE);
					linearLayout_send_btn.setVisibility(View.VISIBLE);
				}
			}
		});
		// 切换发送方式按钮
		mToggleBtn = (ToggleButton) findViewById(R.id.chat_box_btn_info);
		mToggleBtn.setOnClickListener(this);
		// 录音按钮
		mVoiceSendBtn = (Button) findViewById(R.id.chat_box_btn_voice);
		mVoiceSendBtn.setText(getString(R.string.pressed_to_record));
		mVoiceSendBtn.setOnTouchListener(new OnVoice());
		// 表情图像
		mEmotionBtn = (Button) findViewById(R.id.chat_box_btn_imo);
		mEmotionBtn.setOnClickListener(this);
	    linearLayout_send_btn=(LinearLayout)findViewById(R.id.layout_for_o2o_send_btn);
		// 加号按钮
		mAddBtn = (Button) findViewById(R.id.chat_box_btn_add);
		mAddBtn.setOnClickListener(this);
		// 图标+图片等的父layout
		mChatExpraLayout = findViewById(R.id.chat_box_layout_expra);
		emoji_layout = (LinearLayout)findViewById(R.id.emoji_layout);
		emoji_vierpager = (NoScrollViewPager)findViewById(R.id.emoji_vierpager);
		emoji_indicator = (CirclePageIndicator)findViewById(R.id.emoji_indicator);
		// Needs emoji_layout and emoji_vierpager, which are looked up just above.
		setEmojilayoutParam();
		// 输入框
		chatBoxEdit = findViewById(R.id.chat_box_edit);

		mChineseSpeakBtn = 	(Button) findViewById(R.id.chat_box_btn_chinese_speak);
		mChineseSpeakBtn.setVisibility(View.GONE);
		
		mRootLayout = (ResizeLayout) findViewById(R.id.chat_root);
		mRootLayout
				.setOnResizeListener(new ResizeLayout.OnResizeListener() {
					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// A shrinking height, usually the soft keyboard appearing, reports
						// SMALLER, and the first callback always does too. Otherwise the value is
						// BIGGER.
						int change = BIGGER;
						if (mIsFirst) {
							change = SMALLER;
							mIsFirst = false;
						}
						if (h < oldh) {
							change = SMALLER;
						}
						Message msg = new Message();
						msg.what = MSG_RESIZE;
						msg.arg1 = change;
						handler.sendMessage(msg);
					}
				});

		setNavRightBtnVisibility(View.VISIBLE);

		// A one-to-one chat loads its session and uses the contact's display name as the title.
		if(mIsRoom == 0){
			SQLiteDatabase db = DBHelper.getInstance(
					StringsApp.getInstance()).getWritableDatabase();
			SessionTable sessionTable = new SessionTable(db);
			session = sessionTable.query(fCustomerVo.uid);
			showDisplayName();
			setNavRightBtnImageRes(R.drawable.icon_per2);
		}else if (mIsRoom == 1) {
			SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
			RoomTable roomTable = new RoomTable(db);
			Room room = roomTable.query(mRoomName);
			if (room != null && room.changeName != null && room.changeName.length() > 0) {
				fCustomerVo.userName = room.changeName;
			}else {
				fCustomerVo.userName = this.getString(R.string.room_chat);
			}
			
			SessionTable sessionTable = new SessionTable(db);
			session = sessionTable.query(fCustomerVo.uid);
			
			setNavigationTitle(fCustomerVo.userName);
			setNavRightBtnImageRes(R.drawable.icon_qunliao);
		}
		
		audioRecorder = new AudioRecorderAction(getBaseContext());
		mReaderImpl = new ReaderImpl(this, handler, audioRecorder) {
			@Override
			public void stop(String path) {
				// An empty path from the recorder means the recording was too short, so nothing is
				// sent.
				if (TextUtils.isEmpty(path)) {
					ChatMainActivity.this.showToast(getString(R.string.record_time_too_short));
				} else {
					final File file = new File(path);
					ChatMainActivity.this.sendVoice(file);
				}
			}
		};

		// Forwards download requests to downVoice. On play it marks the message read, both in
		// memory and in the database.
		playListener = new AudioPlayListener(getBaseContext()) {

			@Override
			public void down(MessageInfo msg) {
				super.down(msg);
				ChatMainActivity.this.downVoice(msg);
			}

			@Override
			public void play(final MessageInfo msg) {
				super.play(msg);
				ChatMainActivity.this.handler.post(new Runnable() {
					public void run() {
						SQLiteDatabase dbDatabase = DBHelper.getInstance(
								ChatMainActivity.this.context).getReadableDatabase();
						MessageTable messageTable = new MessageTable(dbDatabase);
						msg.setReadState(1);
						messageTable.update(msg, MessageTable.UPDATA_TYPE_READ_STATUS);
					}
				});
				msg.setReadState(1);
				// Refreshes the rows once the clip should have finished. A 5-second voice gives a
				// 5000 ms delay.
				ChatMainActivity.this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ChatMainActivity.this.adapter.notifyDataSetChanged();
					}
				}, msg.getVoiceTime() * 1000);
			}

		};
		final OnVoice voice = new OnVoice();
		mListView
				.setOnTouchListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		mVoiceSendBtn.setOnTouchListener(voice);
		if (!opconnectState) {
			showToast(getString(R.string.connect_to_server));
		}
		
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mContentEdit.setOnClickListener(sendTextClickListener);
		mContentEdit.setHint(getString(R.string.input_message_hint));
		
		// Emoji names are split into pages, each page becomes a fragment, and the indicator
		// follows the pager.
		setEmojiFragments(spliteEmojiList());
		
		emoji_vierpager.setAdapter(new ViewpagerEmFrAdapter(getSupportFragmentManager(), emojiFragments));
		emoji_indicator.setViewPager(emoji_vierpager);
		
		// The adapter's row actions are routed back to this activity's dialogs and download logic.
		adapter=new ChatMainAdapter(context){
			@Override
			public void showResendDialog(MessageInfo info) {
				ChatMainActivity.this.showResendDialog(info);
			}
			@Override
			public void showTranslaDialog(Context context,int pos) {
				ChatMainActivity.this.showTranslaDialog(context, pos);
			}

			@Override
			public void downVoice(MessageInfo info) {
				try {
					ChatMainActivity.this.downVoice(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Boolean isRoom=true;
		
		 // Any non-zero mIsRoom counts as a room for the adapter.
		 isRoom=(mIsRoom==0)?false:true;
		adapter.setLogin(getLoginInfo(), fCustomerVo,isRoom, session, playListener);
		adapter.setData(messageInfos);
		LayoutInflater mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.chat_main_list_above, null);
		// The footer is not selectable, and it sits after every message row, so positions 0 to
		// size-1 still match messageInfos indexes.
		mListView.addFooterView(view, null, false);
		mListView.setAdapter(adapter);
		mListView.setSelection(messageInfos.size()-1);
		
		// A raw packet id left in this preference means a forward is pending. Each stored message
		// with that id gets a confirmation dialog, and "yes" or "give up" clears the preference.
		String rawId=StringsApp.getInstance().getSharedPreferences("local_msg_forward_share", Context.MODE_PRIVATE).getString("local_msg_forward_share", null);
		if(!StringHelper.isNullOrEmpty(rawId)){
			SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
			MessageTable messageTable =new MessageTable(db);
			List<MessageInfo> msgs = messageTable.queryByRawPacketId(rawId);
			if(msgs!=null){
				for (MessageInfo info : msgs) {
					showForWardDialog(context, info);
				}
			}
		}
	}

	private void showDisplayName() {
		String name = fCustomerVo.userName;
		// Precedence is markName, then first plus last name, then userName. First "Ana" with a
		// null last name gives "Ana" after trim.
		if (fCustomerVo.markName != null
				&& !fCustomerVo.markName.equals("")) {
			name = fCustomerVo.markName;
		} else if (!TextUtils.isEmpty(fCustomerVo.firstName)
				|| !TextUtils.isEmpty(fCustomerVo.lastName)) {
			name = ((fCustomerVo.firstName == null ? "" : fCustomerVo.firstName) + " "
					+ (fCustomerVo.lastName == null ? "" : fCustomerVo.lastName)).trim();
		}
		setNavigationTitle(name);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch down on the list closes the emoji and extra panels and hides the keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mChatExpraLayout.getVisibility() == View.VISIBLE 
					|| emoji_layout.getVisibility() == View.VISIBLE) {
				hideEmojiGridView();
			}
			
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 处理相册或拍照得到的图片
	 * 
	 * @param isGallery
	 * @param data
	 */
	private void doChoose(final boolean isGallery, Intent data) {
		if (isGallery) {
			originalImage(data);
		} else {
			// For the camera, the file is expected at external storage /OChat/ followed by
			// CARMRE_GETNAME.
			String path = Environment.getExternalStorageDirectory()
					+ "/OChat/" + CARMRE_GETNAME;
			// The extension runs from the first "." in the whole path. ".../OChat/123.jpg" gives
			// ".jpg".
			String extension = path.substring(path.indexOf("."),
					path.length());
			if (FeatureFunction.isPic(extension)) {
				Intent intent = new Intent(context,
						RotateImageActivity.class);
				intent.putExtra("path", path);
				// The rotated picture comes back under REQUEST_GET_BITMAP and is sent from there.
				startActivityForResult(intent, REQUEST_GET_BITMAP);
			}
		}
	}

	/**
	 * 从内存选择图片进行处理
	 * 
	 * @param data
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void originalImage(Intent data) {
		Uri uri = data.getData();
		String path = "";
		// Only URIs with an authority are resolved. Any other gallery result is ignored.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				// Document URIs with ids of the form "type:id" are looked up in MediaStore by the
				// part after the colon. "image:42" queries _ID 42.
				if(DocumentsContract.isDocumentUri(this, uri) && DocumentsContract.getDocumentId(uri).contains(":")){
					String wholeID = DocumentsContract.getDocumentId(uri);
					String id = wholeID.split(":")[1];
					String[] column = {MediaStore.Images.Media.DATA};
					String sel = MediaStore.Images.Media._ID + "=?";
					Cursor cursor = getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[]{id}, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				}else{
					// Any other URI is queried directly for its DATA column.
					Cursor cursor = getContentResolver().query(
							uri,
							new String[]{MediaStore.Images.Media.DATA}, null, null,
							null);
					if (cursor == null) {
						return;
					}
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
					cursor.close();
				}
			}else{
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						null);
				if (cursor == null) {
					return;
				}
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
				cursor.close();
			}
			LogHelper.d("may", "path=" + uri.getPath());
			// A path with no dot has no extension, so nothing is sent.
			if (path == null || path.lastIndexOf(".") < 0) {
				return;
			}
			String extension = path.substring(path.lastIndexOf("."),
					path.length());
			if (FeatureFunction.isPic(extension)) {
				Intent intent = new Intent(context,
						RotateImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, REQUEST_GET_BITMAP);
			}
		} 
  
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESQUEST_CODE:
			if (data != null && RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					MapInfo mapInfo = (MapInfo) data
							.getSerializableExtra("mapInfo");
					if (mapInfo == null) {
						showToast(getString(R.string.get_location_failed));
						return;
					}
					sendMap(mapInfo);
				}
			}
			break;
		case REQUEST_GET_URI:
			if (resultCode == RESULT_OK) {
				// Each selected path becomes a separate photo message, in list order.
				final List<String> data_list = data
						.getStringArrayListExtra("pathlist");
				for (int i = 0; i < data_list.size(); i++) {
					sendPhoto(data_list.get(i));
				}
			}

			break;
		case RESULT_CHATSETAIL:
			if (resultCode == RESULT_OK) {
				List<MessageInfo> msgs = (List<MessageInfo>) data
						.getSerializableExtra("reslut");
				for (MessageInfo m : msgs) {
					// A system message with this prefix carries the new room name after the
					// prefix. That name becomes the title.
					if (m.content.startsWith("System_massages_change_room_name")) {
						String roomname = m.content.replace(
								"System_massages_change_room_name", "");
						setNavigationTitle(roomname);
					}
				}
			}else if (resultCode == 142) {
				setResult(RESULT_OK);
				finish();
			}
			// Room details may have changed on the detail screen, so the room helper is
			// re-initialised.
			if (mIsRoom == 1) {
				chatMainTreeChat.init();
			}
			break;
		case REQUEST_GET_BITMAP:
			if (resultCode == RESULT_OK) {
				final List<String> path_list = data
						.getStringArrayListExtra("pathlist");
				// Without a "pathlist", the single "path" extra is sent. With a list, null or
				// empty entries are skipped.
				if (path_list == null) {
					String path = data.getStringExtra("path");
					sendPhoto(path);
				} else {
					// Posted so that sending the batch runs after onActivityResult returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < path_list.size(); i++) {
								String path = path_list.get(i);
								if (path != null && !path.equals("")) {
									sendPhoto(path);
								}
							}
						}
					});

				}

			}
			break;
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;

		// Result code 2202 carries "url", "filename", "filesize" and "thisfilepath", which are
		// passed straight to sendFile.
		case 2202:
			if (data != null && RESULT_OK == resultCode) {
				sendFile(data.getStringExtra("url"),
						data.getStringExtra("filename"),
						data.getStringExtra("filesize"),
						data.getStringExtra("thisfilepath"));
			}
			break;
		}
	}

	private void sendText() {
		LogHelper.d(TAG, "sendText()");
		final String text = mContentEdit.getText().toString();
		sendText(text);
	}

	private void sendText(String text){
		// "[0-9]*" matches the whole text only when every character is a digit.
		Pattern p = Pattern.compile("[0-9]*"); 
        Matcher m = p.matcher(text); 
        MessageInfo msg;
        // In a helper chat, a numeric text under three characters that is a key of questionMap,
        // and is not "0", is answered locally. Both messages are saved through saveTextMsg instead
        // of being sent.
        if(isHelper && 
        		m.matches() && questions != null && text.length() < 3 && (questions.questionMap.containsKey(Integer.valueOf(text)) && !text.equals("0"))){
			msg = sendMsgHelper.saveTextMsg(text, GalriTraCommon.getUid(context),
				String.valueOf(fCustomerVo.uid),0);	
			// The user's number is added here. The second message, the answer shown as coming from
			// the peer, is added by the shared addMessageInfo call below.
			addMessageInfo(msg);
			msg = sendMsgHelper.saveTextMsg(questions.questionMap.get(Integer.valueOf(text)).content, 
					String.valueOf(fCustomerVo.uid), GalriTraCommon.getUid(context), 0);
			
		}else{
			msg = sendMsgHelper.sendTextMsg(text, String.valueOf(fCustomerVo.uid),mIsRoom);
			String theotherLan = chatMainMessageInfos.getTheotherLan();
			if(session !=null){
				// Auto-translation runs only in one-to-one chats where the peer's language is
				// known, differs from the user's translation language, and the session's
				// translation flag is 1.
				if (mIsRoom == 0 && !StringHelper.isNullOrEmpty(theotherLan) && !theotherLan.equals(GalriTraCommon.getTranslationLanguage()) 
						&&session.getIstranslation() == 1 ) {
					new TranslationSelfTask(msg, theotherLan).execute();
				}
			}
		} 
		addMessageInfo(msg);
		
		// Clearing the input fires afterTextChanged, which puts the add button back.
		mContentEdit.setText("");
	}

	private void sendMap(MapInfo mapInfo) {
		MessageInfo msg = sendMsgHelper.sendMap(mapInfo,
				String.valueOf(fCustomerVo.uid),mIsRoom);
		addMessageInfo(msg);
	}

	private void sendPhoto(String path) {
		MessageInfo msg = sendMsgHelper.sendPhoto(path, String.valueOf(fCustomerVo.uid),mIsRoom);
		addMessageInfo(msg);
	}

	private void sendFile(String path, String filename, String filesize,
			String thisFilePath) {
		MessageInfo msg = sendMsgHelper.Sendfile(path, filename,
				String.valueOf(fCustomerVo.uid), filesize,
				thisFilePath,mIsRoom);
		addMessageInfo(msg);
	}

	private void sendVoice(File filePath) {
		MessageInfo msg = sendMsgHelper.sendVoice(filePath,
				String.valueOf(fCustomerVo.uid),mIsRoom,mReaderImpl);
		// A null result from sendVoice adds nothing and starts no translation.
		if(msg!=null){
			String theotherLan = chatMainMessageInfos.getTheotherLan();
			if (mIsRoom == 0 && !StringHelper.isNullOrEmpty(theotherLan) && !theotherLan.equals(GalriTraCommon.getTranslationLanguage()) 
					&& session != null && session.getIstranslation() == 1 ) {
				new TranslationVoiceSelfTask(msg, theotherLan).execute();
			}
			addMessageInfo(msg);
		}
	}
	private void resendVoice(MessageInfo messageInfo) {
		sendMsgHelper.resendVoice(messageInfo);
	}

	private void resendBitmap(MessageInfo messageInfo) {
		sendMsgHelper.resendBitmap(messageInfo);
	}

	/**
	 * Static, so every instance shares these five download threads. Each thread is named
	 * "FinalHttp #n" with a rising n and runs one step below normal priority.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread tread = new Thread(r, "FinalHttp #"
					+ mCount.getAndIncrement());
			tread.setPriority(Thread.NORM_PRIORITY - 1);
			return tread;
		}
	});

	/**
	 * Synchronized, so the contains check and the add on downVoiceList cannot interleave between
	 * callers.
	 */
	private synchronized void downVoice(final MessageInfo msg) {
		if (!FeatureFunction.checkSDCard()) {
			return;
		}
		if (downVoiceList.contains(msg.getContent())) {
			return;
		}
		downVoiceList.add(msg.getContent());
		File voicePath = ReaderImpl.getAudioPath(this.getBaseContext());
		// The local file name is derived from the content URL by FeatureFunction.generator, inside
		// the ReaderImpl audio directory.
		String tag = FeatureFunction.generator(msg.getContent());
		final String tagName = new File(voicePath, tag).getAbsolutePath();
		HttpGet get = new HttpGet(msg.getContent());
		DefaultHttpClient client = Utility.getHttpClient(context);
		HttpContext httpContext = new SyncBasicHttpContext(
				new BasicHttpContext());
		VoiceTask<File> voiceTask = new VoiceTask<File>(client, httpContext,
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// The success path marks the message and refreshes the list. Either
						// outcome frees the URL for another attempt.
						downVoiceSuccess(msg);
						downVoiceList.remove(msg.getContent());
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast(getString(R.string.download_voice_error));
						downVoiceList.remove(msg.getContent());
					}
				});

		voiceTask.executeOnExecutor(executor, get, tagName);
	}

  

	private void downVoiceSuccess(final MessageInfo msg) {
		Log.e("downVoiceSuccess", msg.getSendState() + "");
		// For a received voice message, sendState 1 is written to the database once the file is
		// downloaded.
		msg.setSendState(1);
		SQLiteDatabase dbDatabase = DBHelper.getInstance(context)
				.getWritableDatabase();
		MessageTable messageTable = new MessageTable(dbDatabase);
		messageTable.updataSendStatus(msg);
		adapter.notifyDataSetChanged();
	}

	private void togInfoSelect() {
		hideExpra();
		// Checked means voice mode: the text input, the emoji button and the send button are
		// hidden, and the press-to-record button is shown.
		if (mToggleBtn.isChecked()) {
			// 切换成语音
			mContentEdit.setVisibility(View.GONE);
			chatBoxEdit.setVisibility(View.GONE);
			mEmotionBtn.setVisibility(View.GONE);
			mAddBtn.setVisibility(View.VISIBLE);
			linearLayout_send_btn.setVisibility(View.GONE);
			mVoiceSendBtn.setVisibility(View.VISIBLE);
			mToggleBtn.setBackgroundResource(R.drawable.icon_key);
			hideSoftKeyboard(mToggleBtn);
		} else {
			// 切换成发送文字
			mContentEdit.setVisibility(View.VISIBLE);
			chatBoxEdit.setVisibility(View.VISIBLE);
			mEmotionBtn.setVisibility(View.VISIBLE);
			// Back in text mode, the send or add button is chosen with the same rule as the text
			// watcher.
			if (StringHelper.isNullOrEmpty(mContentEdit.getText()
					.toString())) {
				linearLayout_send_btn.setVisibility(View.GONE);
				mAddBtn.setVisibility(View.VISIBLE);
			} else {
				mAddBtn.setVisibility(View.GONE);
				linearLayout_send_btn.setVisibility(View.VISIBLE);
			}
			mVoiceSendBtn.setVisibility(View.GONE);
			mToggleBtn.setBackgroundResource(R.drawable.icon_horn);
			hideSoftKeyboard(mToggleBtn);
		}
	}

	private void btnResendAction(MessageInfo messageInfo) {
		if (messageInfo != null) {
			// Picture, voice and file messages have their own resend paths. Text, map, product,
			// order and ID-card messages share reSendMsgs, and other types are not resent.
			switch (messageInfo.type) {
			case MessageType.PICTURE:// 图片
				resendBitmap(messageInfo);
				break;
			case MessageType.VOICE:// 语音
				resendVoice(messageInfo);
				break;
			case MessageType.TEXT:// 文本
				sendMsgHelper.reSendMsgs(messageInfo);
				break;
			case MessageType.MAP:
				sendMsgHelper.reSendMsgs(messageInfo);
				break;
			case MessageType.File:
				sendMsgHelper.resendfileMsg(messageInfo);
				break;
			case MessageType.PRODUCT_NEW:
				sendMsgHelper.reSendMsgs(messageInfo);
				break;
			case MessageType.ORDER:
				sendMsgHelper.reSendMsgs(messageInfo);
				break;
			case MessageType.ID_CARD:
				sendMsgHelper.reSendMsgs(messageInfo);
				break;
			default:
				break;
			}
		}
	}
  
	private void btnEmojiAction() {
		showEmojiGridView();
	}
	
	private void btnAddAction() {
		// Toggles the extra panel. When it opens, the emoji panel is closed first so only one
		// panel is visible.
		if (mChatExpraLayout.getVisibility() == View.VISIBLE) {
			hideExpra();
		} else {
			if(emoji_layout.getVisibility() == View.VISIBLE){
				hideEmojiGridView();
			}
			showExpra();
		}
		// Posted so the jump to the newest message happens after the panel change has been laid
		// out.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(messageInfos.size()-1);
			}
		});
		
	}

	public void showExpra() {
		// The keyboard is hidden first so it and the panel do not both take screen space.
		hideSoftKeyboard();
		mChatExpraLayout.setVisibility(View.VISIBLE);
	}

	public void hideExpra() {
		mChatExpraLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back with a panel open closes the panels and is consumed, so the screen stays.
				if (mChatExpraLayout.getVisibility() == View.VISIBLE || emoji_layout.getVisibility() == View.VISIBLE) {
					hideEmojiGridView();
					handled = true;
				} else {
					handled = super.dispatchKeyEvent(event);
				}
				break;
			default:
				handled = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private boolean isOpconnect() {
		return true;
	}

	public void addMessageInfo(final MessageInfo info) {
		if (info != null) {
			Log.e(TAG, "addMessageInfo");
			// Duplicates are skipped through MessageInfo equality. The same object arriving from
			// both the broadcast and the handler is added only once.
			if (messageInfos.size() == 0) {
				messageInfos.add(info);
			} else if(!messageInfos.contains(info)){
				messageInfos.add(info);
			}
			adapter.notifyDataSetInvalidated();
			Log.d("addMessageInfo()"
					, " mListView.getLastVisiblePosition()"+mListView.getLastVisiblePosition()
					+"\nmessageInfos.size()"+messageInfos.size()
					+"\nmListView.getSelectedItemPosition()"+mListView.getSelectedItemPosition());
			// Jumps to the bottom for the user's own messages, or when the last or second-to-last
			// message is already visible. With 10 messages, last visible 8 or 9 scrolls.
			if (info.fromId.equals(GalriTraCommon
					.getUid(context))
					|| (mListView.getLastVisiblePosition()==messageInfos.size()-1
					|| mListView.getLastVisiblePosition()== messageInfos.size()-2
					)
					) {
				if (messageInfos != null && messageInfos.size() != 0) {
					mListView.setSelection(messageInfos.size() - 1);
					Log.d("addMessageInfo()", "1!");
				}
			}
			
			// Messages from others raise the unread count. The badge appears only when the user is
			// more than two rows above the bottom: with 10 messages, last visible 5 shows it.
			if(!info.fromId.equals(GalriTraCommon.getUid(context))&& mListView.getLastVisiblePosition()<=messageInfos.size()){
				unReadCount++;
				if(mListView.getLastVisiblePosition()<messageInfos.size()-2){
					setUnReadCount(unReadCount);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This screen finished inside initData, so only chatMainPreLoad exists to clear.
		if (fCustomerVo == null) {
			chatMainPreLoad.clear(this);
			return;
		}
		unregisterReceiver();
		// Tells listeners to reset this peer's unread session count.
		Intent intent = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
		intent.putExtra("fromid", fCustomerVo.uid);
		sendBroadcast(intent);
		playListener.stop();
		StringsApp.getInstance().getUnreadMessageObservable().deleteObserver(mUnreadMsgCountObserver);
		mUnreadMsgCountObserver = null;
		if (messageInfos != null) {
			Login user;
			// Each message's row views are found by tag. Sender avatars, tagged with the Login,
			// are reset, and picture views, tagged with the content URL, drop their bitmap and are
			// hidden.
			for (int i = 0; i < messageInfos.size(); i++) {
				if (messageInfos.get(i).getFromId().equals(
						String.valueOf(GalriTraCommon
								.getUid(context)))) {
					user = GalriTraCommon.getLoginResult(context);
				} else {
					user = fCustomerVo;
				}
				ImageView headerView = (ImageView) mListView.findViewWithTag(user);
				if (headerView != null) {
					headerView.setImageBitmap(null);
					headerView.setImageResource(R.drawable.avatar_default);
				}
				if (messageInfos.get(i).getType() == MessageType.PICTURE) {
					ImageView imageView = (ImageView) mListView.findViewWithTag(messageInfos.get(i).content);
					if (imageView != null) {
						imageView.setImageBitmap(null);
						imageView.setVisibility(View.GONE);
					}
				}
			}
		}
		// Each helper is told to release what it holds for this activity.
		chatMainMessageInfos.clear(this);
		chatMainExper.clear(this);
		chatMainPreLoad.clear(this);
		chatMainFirstLoad.clear(this);
		chatMainTreeChat.clear(this);
		mSubscriptions.clear();
		System.gc();
	}

	// 释放HashMap中的bitmap
	private void freeBitmap(HashMap<String, SoftReference<Bitmap>> cache) {
		// Recycles every bitmap in the cache that is still alive, then empties the map. A null or
		// empty map is left as is.
		if (cache == null || cache.isEmpty()) {
			return;
		}
		for (SoftReference<Bitmap> bitmap : cache.values()) {
			if (bitmap.get() != null && !bitmap.get().isRecycled()) {
				bitmap.get().recycle();
			}
		}
		cache.clear();
	}

	private void registerReceiver() {
		// These actions are all handled in chatReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.o2o.com.galritra.sns.service.ACTION_CONNECT_CHANGE");
		filter.addAction("com.galritra.o2o.com.galritra.sns.push.ACTION_SEND_STATE");
		filter.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE");
		filter.addAction(DESTORY_ACTION);
		filter.addAction(REFRESH_ADAPTER);
		filter.addAction("com.galritra.o2o.galritra_room_be_deleted_action");
		filter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
		filter.addAction("com.galritra.o2o.galritra_room_be_deleted_from_room_action");
		filter.addAction("CHATMAINACTIVITY_REFRESH_SESSION");
		filter.addAction("CHATMAINACTIVITY_REFRESH_ROOM_CHANGNAME");
		filter.addAction("CHATMAINACTIVITY_REFRESH_ROOM_CHANGNAME");
		filter.addAction("transrefresh_forbidcxzcONxzcANGUAGE");
		
		registerReceiver(chatReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(chatReceiver);
	}

  	/**
  	 * Emoji columns per row. One pager page holds three rows, so 21 emoji.
  	 */
  	private int emojiNumCount = 7;
	
	/**
	 * 从通用表情包中挑选连续的表情组成表情列表
	 * @return
	 */
	private List<String>  getEmojiList() {
		List<String> emojiList = new ArrayList<>();
		
		String baseName = "emoji_";
		// 32 names (85 to 116) come first, followed by 73 names (1 to 73), for 105 in total.
		for (int i = 85; i <= 116; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 1; i <= 73; i++) {
			emojiList.add(baseName + i);
		}
		return emojiList;
	}
	
	/**
	 * 将表情列表按每页3行分割成表情pager列表
	 * @return
	 */
	private SparseArray<List<String>> spliteEmojiList() {
		SparseArray<List<String>> emojilists = new SparseArray<>();
		
		List<String> emojilistTotal = getEmojiList();
		// 105 / 21 gives 5 full pages, each a subList view of the total list.
		int count = emojilistTotal.size() / (emojiNumCount * 3);
		
		int i;
		for (i = 0; i < count; i++) {
			List<String> emojilist = emojilistTotal.subList(i * 3 * emojiNumCount, (i + 1) * 3 * emojiNumCount);
			 emojilists.put(i, emojilist);
		}
		
		// A leftover partial page is added only when the total is not a multiple of 21. With 105
		// there is none.
		if (getEmojiList().size() % (emojiNumCount * 3) != 0) {
			emojilists.put(i, emojilistTotal.subList(i * 3 * emojiNumCount, emojilistTotal.size()));
		}
		return emojilists;
	}

	private void clearNotification(){
		NotificationManager notificationManager = (NotificationManager) context
			.getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
		if(notificationManager != null 
			&& fCustomerVo != null
			&& fCustomerVo.uid != null){
			// Notifications for a peer use the hash of its uid as their id, so this removes that
			// peer's notification.
			notificationManager.cancel(fCustomerVo.uid.hashCode()); 
		}
	}

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			MessageInfo msg;
			if ("com.galritra.o2o.com.galritra.sns.service.ACTION_CONNECT_CHANGE".equals(action)) {
				LogHelper.d(TAG, "receiver:" + action);
				String type = intent.getExtras().getString(
						"com.galritra.o2o.extra_change");
				LogHelper.d(TAG, "receiver:Exper" + type);
				// Only the first status value marks the connection as up. The other four mark it
				// as down, and one of them also shows a network-error toast.
				if ("xsauth".equals(type)) {
					opconnectState = true;
				} else if ("xserauth".equals(type)) {
					opconnectState = false;
					showToast(getString(R.string.network_error));
				} else if ("xsreauth".equals(type)) {
					opconnectState = false;
				} else if ("xsstart".equals(type)) {
					opconnectState = false;
				} else if ("xsstop".equals(type)) {
					opconnectState = false;
				}
			} else if ("com.galritra.o2o.com.galritra.sns.push.ACTION_SEND_STATE".equals(action)) {
				final MessageInfo messageInfo = (MessageInfo) intent
						.getSerializableExtra("com.galritra.o2o.extras_messae");
				if (messageInfo != null) {
					LogHelper.d(TAG,
							"receiver:" + "com.galritra.o2o.com.galritra.sns.push.ACTION_SEND_STATE"
									+ " sendstatus :"
									+ messageInfo.getSendState());
					// Posted to the handler so the database work and list changes run on the main
					// thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only status updates with readState 0 are applied.
							if (messageInfo.getReadState() == 0) {
								MessageTable t = new MessageTable(
										DBHelper
												.getInstance(
														ChatMainActivity.this)
												.getWritableDatabase());
								List<MessageInfo> messageInfos = t
										.queryByRawPacketId(messageInfo.rawPacketId);
								if (messageInfos == null) {
									messageInfos = new ArrayList<MessageInfo>();
								}
								// Every stored row with this rawPacketId that is not yet at
								// sendState 1 gets the new status, both in the database and in the
								// in-memory list.
								for (MessageInfo m : messageInfos) {
									if (m.getSendState() != 1) {
										t.updataSendStatus(messageInfo);
										modifyMessageState(messageInfo);
									}
								}
								// A reported sendState of 0 means the send failed.
								if (messageInfo.getSendState() == 0) {
									StringsApp.getInstance().showToast(
											R.string.network_error);
								}
							}
						}

					});
				}
			} else if ("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)) {
				msg = (MessageInfo) (intent
						.getSerializableExtra("com.galritra.o2o.extras_message"));
				if (msg != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Drops messages from the user, messages from the other kind of
								// chat, and messages for a different peer or room. Any exception,
								// for example from a null id, drops the message silently.
								if (msg.getFromId().equals(
										GalriTraCommon.getUid(ChatMainActivity.this.context))) {
									return;
								}
								if (mIsRoom != msg.isRoom) {
									return;
								}
								if (mIsRoom != 0 && mIsRoom != 1) {
									return;
								}
								if (mIsRoom == 0
										&& (!msg.getFromId().equals(
												String.valueOf(fCustomerVo.uid)))) {
									return;
								}
								if (mIsRoom == 1
										&& (!msg.getToId().equals(mRoomName))) {
									return;
								}
								addMessageInfo(msg);
							} catch (Exception e) {
							}
						}
					});

				}
			}
			else if (action.equals(DESTORY_ACTION)) {
				finish();
			}else if (action.equals(REFRESH_ADAPTER)) {
				// The reload keeps the number of 20-message pages already shown, with at least 1.
				// For example, 45 messages reload pages 0 and 1, and each later page is inserted
				// in front of the earlier ones.
				int position = mListView.getFirstVisiblePosition();
				SQLiteDatabase db = DBHelper.getInstance(ChatMainActivity.this.context)
						.getReadableDatabase();
				MessageTable messageTable = new MessageTable(db);
				
				int pages = 0;
				// 由于删除，size无法准确确定消息的数量，因而重新查询一遍。
				if (messageInfos != null) {
					pages = messageInfos.size() / 20;
					messageInfos.clear();
				} else {
					pages = 0;
					messageInfos = new ArrayList<MessageInfo>();
				}

				if (pages == 0) {
					pages = 1;
				}

				for (int i = 0; i < pages; i++) {
					List<MessageInfo> tempMsgs = messageTable.query(
							fCustomerVo.uid, i, mIsRoom);
					if (tempMsgs != null)
						messageInfos.addAll(0, tempMsgs);
				}

				int flag = intent.getIntExtra("flag", 0);

				// flag 1 is set by the recall action in showTranslaDialog.
				if (flag == 1) {//撤回消息
					showToast(R.string.recall_notice);
				}
				adapter.notifyDataSetChanged();
				
			}else if (action.equals("com.galritra.o2o.galritra_refresh_alias_action")) {
				// Reloads the peer from UserTable so a new alias shows in the title. A missing row
				// keeps the old Login.
				if (mIsRoom == 0) {
					SQLiteDatabase dbDatabase = DBHelper
							.getInstance(ChatMainActivity.this)
							.getReadableDatabase();
					UserTable table = new UserTable(dbDatabase);
					Login user = table.query(fCustomerVo.uid);
					if (user != null)
						fCustomerVo = user;
					showDisplayName();
				}
			}
			else if (action.equals("com.galritra.o2o.galritra_room_be_deleted_action")) {
				String roomID = intent.getStringExtra("roomID");
				if (roomID.equals(mRoomName)) {
					finish();
				}
			} else if (action.equals("com.galritra.o2o.galritra_room_be_deleted_from_room_action")) {
				String roomID = intent.getStringExtra("roomID");
				// Being removed from the open room shows a dialog that cannot be dismissed without
				// pressing submit, which then closes the chat.
				if (roomID.equals(mRoomName)) {
					AlertDialog builder = new AlertDialog.Builder(
							ChatMainActivity.this, R.style.white_Dialog)
							.create();
					builder.setTitle(getString(R.string.delete_from_room));
					builder.setButton(getString(R.string.submit),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
					builder.setCancelable(false);
					builder.setCanceledOnTouchOutside(false);
					builder.show();
				}
			}else if (action.equals("CHATMAINACTIVITY_REFRESH_SESSION")) {
				SQLiteDatabase db = DBHelper.getInstance(
						StringsApp.getInstance()).getWritableDatabase();
				SessionTable sessionTable = new SessionTable(db);
				// Rooms are looked up by room name, one-to-one chats by peer uid. The adapter then
				// redraws with the new session.
				if (mIsRoom == 1) {
					session = sessionTable.queryRoom(mRoomName);
				} else {
					session = sessionTable.query(fCustomerVo.uid);
				}
				adapter.setSession(session);
	 
				adapter.notifyDataSetChanged();
				
			}else if (action.equals("CHATMAINACTIVITY_REFRESH_ROOM_CHANGNAME")) {
				// Renames only the room that is open. An empty new name is ignored.
				if (mIsRoom == 1) {
					String roomId = intent.getStringExtra("RoomId");
					if (roomId.equals(mRoomName)) {
						String roomChangeName = intent.getStringExtra("RoomChangeName");
						if (!StringHelper.isNullOrEmpty(roomChangeName)) {
							setNavigationTitle(roomChangeName);
						}
					}
				}
			} else if (action.equals("transrefresh_forbidcxzcONxzcANGUAGE")) {
				// Re-initialises the room helper when this broadcast arrives. One-to-one chats
				// ignore it.
				if (mIsRoom == 1) {
					chatMainTreeChat.init();
				}
			}
		}
	};
	
	private void modifyMessageState(MessageInfo messageInfo) {
		Log.e(TAG, "modifyMessageState");
		for (int i = 0; i < messageInfos.size(); i++) {
			// Messages are matched by sendTime, and only the first match is updated.
			if (messageInfo.getSendTime() == messageInfos.get(i).getSendTime()) {
				MessageInfo tempInfo = messageInfos.get(i);
				tempInfo.setSendState(messageInfo.getSendState());
				adapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// No menu in delete mode or for system and time-zone notices. Returning true consumes the
		// long press, so onItemClick does not run.
		if(!adapter.getShowDelete() && 
				(messageInfos.get(position).type != MessageType.SYSTEM_SEND_OUT 
				&& messageInfos.get(position).type != MessageType.SYSTEM
				&& messageInfos.get(position).type != MessageType.TIME_ZONE_NOTICE
				)
			){
			ChatMainActivity.this.showTranslaDialog(ChatMainActivity.this, position);
		}
		return true;
	}
	
	private void showResendDialog(MessageInfo messageInfo) {
		final MessageInfo info = messageInfo;
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.add_block_prompt_dialog, null);
		// A minimum width larger than any screen makes the sheet fill the dialog's width.
		layout.setMinimumWidth(10000);
		TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
		prompt.setText(getString(R.string.whether_to_resend));
		Button agreeBtn = (Button) layout.findViewById(R.id.okbtn);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		agreeBtn.setText(getString(R.string.resend_send));
		cancelBtn.setText(getString(R.string.resend_cancle));
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// sendState 2 is set before resending, so the row redraws in that state at once.
				info.sendState = 2;
				adapter.notifyDataSetChanged();
				btnResendAction(info);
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
		// Together with BOTTOM gravity, the offset anchors the sheet to the bottom edge.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	//长按弹框
	private void showTranslaDialog(final Context context, final int pos) {
		
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.chat_detail_longclick_dialog, null);
		layout.setMinimumWidth(10000);
		final MessageInfo  info = messageInfos.get(pos);
		TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
		prompt.setText("");
		View btn1 = layout.findViewById(R.id.btn1);
		TextView btn1_text = (TextView) layout.findViewById(R.id.btn1_text);
		Button btn2 = (Button) layout.findViewById(R.id.btn2);
		Button btn3 = (Button) layout.findViewById(R.id.btn3);
		Button btn4 = (Button) layout.findViewById(R.id.btn4);
		Button btn5 = (Button) layout.findViewById(R.id.btn5);
		Button btn6 = (Button) layout.findViewById(R.id.btn6);
		Button btn7 = (Button) layout.findViewById(R.id.btn7);
		
		btn1_text.setText(getString(R.string.auto_trans));
		btn2.setText(getString(R.string.profession_trans));
		btn3.setText(getString(R.string.copy));
		btn4.setText(getString(R.string.forward));
		btn5.setText(getString(R.string.cancel));
		btn6.setText(getString(R.string.delete_btn_text));
		btn7.setText(getString(R.string.recall));
		
		// Recall is offered only for the user's own messages, and only up to 120000 ms (two
		// minutes) after sending. A message sent 90 s ago keeps the button; one sent 150 s ago
		// loses it.
		btn7.setVisibility(info.fromId.equals(getLoginInfo().uid) ? View.VISIBLE:View.GONE );
		
		if((sendMsgHelper.getSendtime() - info.getSendTime()) > 120000){
			btn7.setVisibility(View.GONE);
		}
		
		
		// Hides the actions that do not apply to each message type. Text keeps all of them.
		switch (info.getType()) {
		case MessageType.PICTURE:// 图片
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setText(getString(R.string.save_photo));
			break;
		case MessageType.VOICE:// 语音
			btn3.setVisibility(View.GONE);
			btn4.setVisibility(View.GONE);
			break;
		case MessageType.TEXT:// 文本
			break;
		case MessageType.File:
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			break;
		case MessageType.PRODUCT_NEW:
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			break;
		case MessageType.ORDER:
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			btn4.setVisibility(View.GONE);
		case MessageType.ID_CARD:
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			break;
		case MessageType.VOTE:
			btn1.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			btn7.setVisibility(View.GONE);
			break;
		case MessageType.IMG_TEXT:
			btn1.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			btn4.setVisibility(View.GONE);
			break;
		default:
			btn3.setVisibility(View.GONE);
			break;
		}
		// After the per-type rules, delete is always shown and professional translation is always
		// hidden.
		btn6.setVisibility(View.VISIBLE);
		btn2.setVisibility(View.GONE);
		
		
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				SQLiteDatabase dbDatabase = DBHelper
						.getInstance(ChatMainActivity.this.context)
						.getWritableDatabase();
				final MessageTable table = new MessageTable(
						dbDatabase);
				
				// Voice translation needs the message's language to be set and different from the
				// user's translation language. Otherwise a toast explains why it did not start.
				switch (info.type) {
				case MessageType.VOICE:
					if (StringHelper.isNullOrEmpty(info.lan)) {
						ChatMainActivity.this.handler.post(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.can_nat_trans_lan_null);
							}
						});
					} else {
						if (info.lan.equals(GalriTraCommon
								.getTranslationLanguage())) {
							ChatMainActivity.this.handler.post(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.can_nat_trans_lan_same);
								}

							});
						} else {
							// istranslat 2 is set on the list entry and on info, and for voice it
							// is stored in the database before the task starts.
							ChatMainActivity.this.messageInfos.get(pos).setIstranslat(2);
							info.setIstranslat(2);
							table.updataIstranslat(info);
							TranslationVoiceTask translationVoiceTask = new TranslationVoiceTask(info);
							translationVoiceTask.execute();
						}
					}
					break;
				case MessageType.TEXT:
					ChatMainActivity.this.messageInfos.get(pos).setIstranslat(2);
					info.setIstranslat(2);
					TranslationTask translationTask = new TranslationTask(info);
					translationTask.execute();
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatMainActivity.this, ChooseTranslatorActivity.class);
				intent.putExtra("MessageInfo", info);
				intent.putExtra("isCreatRoom", false);
				ChatMainActivity.this.startActivity(intent);
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is copied to the clipboard. For pictures, a toast shows the photo folder
				// and file name.
				switch (info.type) {
				case MessageType.TEXT:
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);                 
					clip.setText(info.getContent());
					break;
				case MessageType.PICTURE:
					try {
						ChatMainActivity.this
								.showToast(ChatMainActivity.this
										.getString(R.string.save_to)
										+ "\n"
										+ StringConstants.PHOTOPATH
										+ "/"
										+ SaveReadLocalImg
												.getFilename(info.content));
					} catch (Exception e) {
						e.printStackTrace();
					}

				default:
					break;
				}
				dlg.dismiss();
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Votes are forwarded through ChatGroupsActivity, and the menu stays open.
				// Everything else goes through ForWardMsgActivity, and the menu closes.
				switch (info.getType()) {
				case MessageType.VOTE:
					Intent intent = new Intent(ChatMainActivity.this.context,ChatGroupsActivity.class);
					intent.putExtra("forwardMsg", true);
					intent.putExtra("MessageInfo", info);
					startActivity(intent);
					break;
				default:
					intent = new Intent(context,ForWardMsgActivity.class);
					intent.putExtra("MessageInfo", info);
					startActivity(intent);
					dlg.dismiss();
					break;
				}
			}
		});
		
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Deleting switches the list into multi-select delete mode instead of deleting
				// this one message.
				showDeleteView();
			}
		});
		
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the recall, a REFRESH_ADAPTER broadcast with flag 1 reloads the list from
				// the database and shows the recall notice.
				sendMsgHelper.recallMsg(info,fCustomerVo.uid,mIsRoom);
				Intent intent = new Intent(REFRESH_ADAPTER);
				intent.putExtra("flag", 1);
				sendBroadcast(intent);
				dlg.dismiss();
			}
		});
		
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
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
	
	private void showForWardDialog(Context context, final MessageInfo info) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.chat_detail_longclick_dialog, null);
		layout.setMinimumWidth(10000);
		TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
		prompt.setText(getString(R.string.is_sure_to_forward));
		View btn1 = layout.findViewById(R.id.btn1);
		Button btn2 = (Button) layout.findViewById(R.id.btn2);
		Button btn3 = (Button) layout.findViewById(R.id.btn3);
		Button btn4 = (Button) layout.findViewById(R.id.btn4);
		Button btn5 = (Button) layout.findViewById(R.id.btn5);
		
		// Reuses the long-press layout: btn2 is "yes", btn3 is "give up" and btn5 is "cancel".
		btn2.setText(getString(R.string.yes));
		btn3.setText(getString(R.string.give_up));
		btn5.setText(getString(R.string.cancel));
		
		btn1.setVisibility(View.INVISIBLE);
		btn4.setVisibility(View.GONE);
		
		btn2.setVisibility(View.VISIBLE);
		btn3.setVisibility(View.VISIBLE);
		btn5.setVisibility(View.VISIBLE);
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageInfo msg;
				msg = sendMsgHelper
						.forwardMsg(info, String.valueOf(fCustomerVo.uid),mIsRoom);
				if (msg != null) {
					addMessageInfo(msg);
				}
				dlg.dismiss();
				SharedPreferences preferences=StringsApp.getInstance().getSharedPreferences("local_msg_forward_share", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Clearing the preference stops the forward from being offered again the next time
				// a chat opens.
				editor.putString("local_msg_forward_share", null);
				editor.commit();
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Give up" also clears the pending forward. "Cancel" leaves it, so the dialog
				// returns when a chat is next opened.
				SharedPreferences preferences=StringsApp.getInstance().getSharedPreferences("local_msg_forward_share", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("local_msg_forward_share", null);
				editor.commit();
				dlg.dismiss();
			}
		});
		
		btn5.setOnClickListener(new View.OnClickListener() {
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
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_box_btn_send) {// 发送按钮
			sendText();
		} else if (id == R.id.chat_box_btn_info) {
			togInfoSelect();
			hideSoftKeyboard();
			hideEmojiGridView();
		} else if (id == R.id.chat_box_btn_add) {
			btnAddAction();
		} else if (id == R.id.chat_box_btn_imo) {
			btnEmojiAction();
		} else if (id == R.id.backbtn) {
			finish();
		} else if (id == R.id.chat_main_delete_item) {
			if (messageInfos != null) {
				// The background thread iterates over a copy, so changes to messageInfos on the
				// main thread cannot disturb it.
				final List<MessageInfo> snapshot = new ArrayList<MessageInfo>(messageInfos);
				mSubscriptions.add(Observable.defer(new Func0<Observable<String>>() {
					@Override
					public Observable<String> call() {
						SQLiteDatabase db = DBHelper.getInstance(context)
								.getWritableDatabase();
						MessageTable messageTable = new MessageTable(db);
						for (MessageInfo messageInfo : snapshot) {
							int type = messageInfo.getType();
							// Only rows the user flagged with isDelete, and only of the listed
							// types, are removed from the database.
							if (messageInfo.isDelete
									&& (type == MessageType.TEXT
											|| type == MessageType.PICTURE
											|| type == MessageType.VOICE
											|| type == MessageType.ID_CARD
											|| type == MessageType.PICTURE
											|| type == MessageType.PRODUCT_NEW
											|| type == MessageType.ORDER
											|| type == MessageType.VOTE
											)) {
								messageTable.delete(messageInfo);
							}
						}

						// The single emission triggers hideDeleteView on the main thread, which
						// reloads the list through REFRESH_ADAPTER.
						return Observable.just("");
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
					@Override
					public void call(String s) {
						hideDeleteView();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				}));
			}
		} else if (v.getId() == R.id.chat_box_expra_btn_vote) {
			Intent intent = new Intent(context,VoteListActivity.class);
			intent.putExtra("roomName", fCustomerVo.uid);
			startActivity(intent);
			
		}
	}


	@Override
	protected void onNavRightBtnClick() {
		jumpToChatInfoDetail();
	}

	private void jumpToChatInfoDetail() {
		Log.d("jumpToChatInfoDetail", "   0   "+System.currentTimeMillis());
		if (mIsRoom == 0) {
			
			// Records a different operation code for one-to-one chats and for rooms before opening
			// the detail screen.
			center.helper.putOperationToSp("300701");
		}else {
			center.helper.putOperationToSp("400401");
		}
		
		
		
		Intent detailIntent = new Intent(context,ChatDetailActivity.class);
		detailIntent.putExtra("isroom", mIsRoom);
		if(chatMainTreeChat.getProductChat()!=null){
			detailIntent.putExtra("productChat", chatMainTreeChat.getProductChat());

		}
		if (mIsRoom == 1) {
			detailIntent.putExtra("roomname", mRoomName);
			detailIntent.putExtra("isOwner", this.getIntent().getIntExtra("isOwner", 0));		
		} else {
			
			detailIntent.putExtra("user", fCustomerVo);
		}
		// Opened for a result so that renames, closing and room changes can be applied in
		// onActivityResult.
		startActivityForResult(detailIntent, RESULT_CHATSETAIL);
	}
	
	public void hideSoftKeyboard() {
		hideSoftKeyboard(getCurrentFocus());
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A null view, such as when nothing has focus, leaves the keyboard as it is.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	private void initObserver() {
		mUnreadMsgCountObserver = new Observer() {
			@Override
			public void update(java.util.Observable observable, Object o) {
				StringsApp.UnreadMessageObservable unreadMsg
						= (StringsApp.UnreadMessageObservable) observable;
				// The back button shows the app-wide unread total, for example "(3)" after the
				// messages label.
				setNavBackBtnText(getString(R.string.mess) + "(" + unreadMsg.getUnreadMessageCount() + ")", false);
			}
		};
		StringsApp.getInstance().getUnreadMessageObservable().addObserver(mUnreadMsgCountObserver);
		// Asks for a fresh count at once, so the back label is right before the next change.
		StringsApp.getInstance().checkUnreadMessageCount(session);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}
	
	private void initUnReadBox(){
		unReadBox = findViewById(R.id.chat_main_unread_box);
		unReadText = (TextView) findViewById(R.id.chat_main_unread_text);
		// Slides in from 1.2 times its own width to the right. animHide runs the same path in
		// reverse.
		animShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animShow.setDuration(1000);// 动画时间
		animShow.setRepeatCount(0);// 动画的重复次数
		animShow.setFillAfter(false);// 设置为true，动画转化结束后被应用
		animShow.setInterpolator(new AccelerateDecelerateInterpolator());
		
		animHide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1.2f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animHide.setDuration(1000);// 动画时间
		animHide.setRepeatCount(0);// 动画的重复次数
		animHide.setFillAfter(false);// 设置为true，动画转化结束后被应用
		animHide.setInterpolator(new AccelerateDecelerateInterpolator());
		
		unReadBox.setVisibility(View.GONE);
		
		unReadBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the badge scrolls smoothly to the newest message.
				mListView.smoothScrollToPosition(messageInfos.size()-1);
			}
		});
	}
	

	private void setUnReadCount(final int unRead){
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The badge views and animations are created lazily, the first time a count is
				// shown.
				if(unReadBox == null
					|| unReadText ==null
					|| animHide ==null
					|| animShow ==null){
					initUnReadBox();
				}
				unReadText.setText(String.format(getString(R.string.chat_main_unread_msg),unRead));
				if(unRead>0){
					// Shows the badge only if it is hidden and not already sliding in. The hide
					// branch mirrors this check.
					if(unReadBox.getVisibility() != View.VISIBLE
							&& animStatu!=1){
						animStatu=1;
						unReadBox.setVisibility(View.VISIBLE);
						unReadBox.startAnimation(animShow);
					}
				}else{
					if(unReadBox.getVisibility() == View.VISIBLE
							&& animStatu!=2){
						animStatu = 2;
						unReadBox.startAnimation(animHide);
						// GONE is applied after 1000 ms, the hide animation's duration, because
						// fillAfter is false.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								unReadBox.setVisibility(View.GONE);
							}
						}, 1000);
					}
				}
			}
		});
	}

	/** 在光标位置插入表情 */
	public void setEmojiEdit(SpannableString spannableString) {
		Editable dEditable = mContentEdit.getEditableText();
		// Inserts only while more than 11 characters remain under a 1000-character limit. At
		// length 990 only 10 remain, so the emoji is dropped.
		if((1000 - mContentEdit.getText().length())>11) {
			int index = mContentEdit.getSelectionStart();
			dEditable.insert(index, spannableString);
		}
	}

		public void setEmojilayoutParam(){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			float density = getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, screenWidth * 4 / emojiNumCount);
			emoji_layout.setLayoutParams(params);
			emoji_vierpager.setOnDispatchTouchEventListener(new OnDispatchTouchEventListener() {
				@Override
				public void dispatchTouchEvent(MotionEvent ev) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Swipe-back is turned off while a finger is on the emoji pager, so
						// horizontal page swipes do not close the screen.
						setLayoutIsNoScroll(true);
						break;
					case MotionEvent.ACTION_UP:
						setLayoutIsNoScroll(false);
						break;
					default:
						break;
					}
				}
			});
		}

	private void setEmojiFragments(SparseArray<List<String>> emojilists){
		emojiFragments = new ArrayList<>();
		// Builds one EmojiFragment for each page of names.
		for(int i=0;i<emojilists.size();i++){
			int key = emojilists.keyAt(i);
			List<String> list = emojilists.valueAt(key);
			EmojiFragment emojiFragment = new EmojiFragment();
			emojiFragment.setList(list);
			emojiFragments.add(emojiFragment);
		}
	}

	/**显示表情面板并切换到文字输入*/
	private void showEmojiGridView(){
		hideExpra();
		// Unchecking the toggle makes togInfoSelect switch to text mode before the emoji panel is
		// shown.
		mToggleBtn.setChecked(false);
		// 显示文字输入
		togInfoSelect();
		emoji_layout.setVisibility(View.VISIBLE);
	}
	
	/**隐藏表情面板**/
	private void hideEmojiGridView(){
		hideExpra();
		emoji_layout.setVisibility(View.GONE);
	}
	/**输入框获得焦点时隐藏表情面板*/
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing the text box closes the emoji panel, because the keyboard takes its place.
			if(hasFocus) {//获得焦点
				hideEmojiGridView();
			}
		}
	};
	
	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {
  		@Override
		public void onClick(View v) {
			hideEmojiGridView();
		}
	}; 
	
	private void showDeleteView(){
		hideExpra();
		hideSoftInput();
		hideEmojiGridView();
		// The delete bar and the input bar are looked up lazily. Delete mode swaps the input bar
		// for the delete bar.
		if(deleteView == null){
			deleteView = findViewById(R.id.chat_main_delete_item);
			deleteView.setOnClickListener(this);
		}
		if(inputView == null){
			inputView = findViewById(R.id.RelativeLayout1);
		}
		inputView.setVisibility(View.GONE);
		deleteView.setVisibility(View.VISIBLE);
		adapter.setShowDelete(true);
		adapter.notifyDataSetChanged();
	}
	
	private void hideDeleteView(){
		if(deleteView == null){
			deleteView = findViewById(R.id.chat_main_delete_item);
			deleteView.setOnClickListener(this);
		}
		if(inputView == null){
			inputView = findViewById(R.id.RelativeLayout1);
		}
		inputView.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.GONE);
		adapter.setShowDelete(false);
		// Leaving delete mode reloads the list from the database, so removed rows disappear.
		sendBroadcast(new Intent(ChatMainActivity.REFRESH_ADAPTER));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In delete mode, a tap toggles the row's isDelete flag. Outside delete mode, taps do
		// nothing here.
		if(adapter.getShowDelete()){
			adapter.getItem(position).isDelete = !adapter
					.getItem(position).isDelete;
			adapter.notifyDataSetChanged();
		}
	}

	class OnVoice implements View.OnTouchListener {
		/**
		 * Stops recording automatically 61000 ms after the press.
		 */
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				stop_recording();
			}
		};

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (emoji_layout.getVisibility() == View.VISIBLE) {
					hideEmojiGridView();
				}
				// A press within 300 ms of the last stop, or on an unsupported version, starts
				// nothing. Recording also needs external storage.
				if (System.currentTimeMillis() - Voice_time > 300
						&& !GalritraCenter.getInstance().helper.isVersionNotSupport(ChatMainActivity.this)) {
					setLayoutIsNoScroll(true);
					mVoiceSendBtn.setBackgroundResource(R.drawable.round_corner_rect_blue_hl);
					if (FeatureFunction.checkSDCard()) {
						mVoiceSendBtn.setText(getString(R.string.relax_finish_recode));
						mReaderImpl.showDg();
						isrecording = true;
						handler.postDelayed(runnable, 61000);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing the button ends the recording and turns swipe-back on again.
				stop_recording();
				setLayoutIsNoScroll(false);
				break;
			}
			// Every event is consumed, so the button never receives its own click handling.
			return true;
		}

		private void stop_recording() {
			// The stop time is recorded even when no recording was running, so a quick second
			// press is still ignored.
			Voice_time = System.currentTimeMillis();
			if (isrecording) {
	
				mVoiceSendBtn.setBackgroundResource(R.drawable.round_corner_rect_blue);
				mVoiceSendBtn.setText(getString(R.string.pressed_to_record));
				mReaderImpl.cancelDg();
				isrecording = false;
				// Cancels the pending 61-second auto-stop.
				handler.removeCallbacks(runnable);
			}
		}
	}
	
	@Override
	public void showProgressDialog(String msg) {
		super.showProgressDialog(msg);
	}

	@Override
	public void showToast(int resId) {
		super.showToast(resId);
	}

	@Override
	public void showToast(String text) {
		super.showToast(text);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MessageInfo message;
			switch (msg.what) {
			case MSG_RESIZE:
				break;
			case ADD_VOICE_TO_LIST:
				message = (MessageInfo) msg.obj;
				int isResend = msg.arg1;

				// Only on a first send (arg1 0), and only for non-video messages, is the voice
				// message stored, added to the list and announced through a sticky session-refresh
				// broadcast.
				if (isResend == 0
						&& !(message instanceof MessageVideoInfo)) {
					Intent refreshIntent = new Intent(
							"com.galritra.o2o.galritra_action_refresh_session");
					refreshIntent.putExtra("message", message);

					SQLiteDatabase db = DBHelper.getInstance(context)
							.getWritableDatabase();
					MessageTable messageTable = new MessageTable(db);
					// 插入一条信息
					messageTable.insert(message);

					addMessageInfo(message);

					ChatMainActivity.this.context.sendStickyBroadcast(refreshIntent);
				}

				// A resend only updates the state of the entry that is already in the list.
				modifyMessageState(message);
				break;
			// 2200 ends a pending progress dialog and shows the error text carried in msg.obj.
			case 2200:
				hideProgressDialog();
				try {
					String erromsg = (String) msg.obj;
					ChatMainActivity.this.showToast(erromsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 2201 carries the uploaded file URL. The size is reported in whole kilobytes, so 2048
			// bytes gives "2k", and ChatsTab.FilePath is then reset.
			case 2201:
				hideProgressDialog();
				try {
					String Url = (String) msg.obj;

					File file = new File(ChatsTab.FilePath);
					sendFile(Url, file.getName(), file.length() / 1024 + "k",
							ChatsTab.FilePath);
					ChatsTab.FilePath = "";
					ChatMainActivity.this.showToast(getString(R.string.update_succss));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	public void setIsHavePA(boolean isHavePA) {
		this.isHavePA = isHavePA;
		// Hides the order entry once PA is available, but only if the helper already exists.
		if (chatMainExper != null && isHavePA) {
			chatMainExper.setOrderGone();
		}
	}
	
	public void setQuestions(HelpQuestions questions){
		this.questions = questions;
	}
}
