/*
 * Shows the chat tab: a list of conversation sessions read from the local session table, plus a
 * header that reports network and chat-server state, and a pop-up menu of shortcuts. The session
 * list is rebuilt in three cases: when the tab first loads, when the session table notifies its
 * observers, and when one of the broadcasts registered in initFilter arrives. Each rebuild queries
 * the table off the main thread, refills mSessionList on the main thread, and hands that list to a
 * ReflashChatTabTask, which updates the adapter. Connectivity broadcasts, the XMPP login broadcast
 * and the onResume checks together drive netState and the notice bar above the list.
 */
package com.galritra.fragment.osellmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.CaptureActivity;
import com.galritra.ContactsNewTab;
import com.galritra.ManageGroupActivity;
import com.galritra.NewAddPersonActivity;
import com.galritra.NewFriendActivity;
import com.galritra.NotificationActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.GetRoomProductTask;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.GetUserlistTask;
import com.galritra.action.ReflashChatTabTask;
import com.galritra.activity.MatchInfoActivity;
import com.galritra.activity.NewSendInfoActivity;
import com.galritra.activity.GalritraMainActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.ChatNewTabAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.RoomTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Session;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.BreathingViewHelper;
import com.galritra.util.ChatHelper;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The base fragment drives the setup: mainLayout supplies the layout, then initData, initView and
 * initVoid run, and lazyLoad does the one-time session setup. This class is its own click, touch
 * and list-item listener, so each callback switches on the view id.
 */
public class ChatTabFragment extends GalritraBaseFragment implements
        View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Broadcast action strings this fragment registers for in initFilter. Other screens can send
     * them to report room and session changes.
     */
    public static final String CREATE_MUC_SUCCESS = "com.galritra.o2o.galritra_create_muc_success_action";
    public static final String JOIN_MUC_SUCCESS = "com.galritra.o2o.galritra_join_muc_success";
    public static final String CLEAR_REFRESH_ADAPTER = "com.galritra.o2o.galritra_clear_refresh_adapter";
    public static final String DELETE_ROOM_SUCCESS = "com.galritra.o2o.galritra_delete_room_success";
    public static final String DELETE_ROOM_FAILED = "com.galritra.o2o.galritra_delete_room_failed";
    public static final String DELETE_SESSION_ACTION = "com.galritra.o2o.galritra_delete_session_action";
    private ChatNewTabAdapter mAdapter;
    private View mNavRightBtn;
    private ImageView mNavRightBtnImageView;
    protected TextView mNavTitleTextView;
    private View mNavBackBtn;
    private ImageView mNavBackBtnImageView;
    private ListView mListView;
    private Activity mContext;
    /**
     * The session list shared with the adapter refresh task. It is only cleared, refilled or
     * inserted into from main-thread code: handler runnables and receiver callbacks.
     */
    private List<Session> mSessionList;
    private ImageView main_header_img;
    private SharedPreferences firstLoginShare;
    private UserTable userTable;
    /**
     * Remembers whether the header spinner was showing, so that setMessage can restore it when the
     * view is rebuilt.
     */
    private boolean isShowHeaderProgress;
    private View header_progress;
    /**
     * Notice-bar state: 0 means hidden, 1 means a "connecting" notice, 2 means "no network".
     * Tapping the notice opens system settings only when the value is 2.
     */
    private int netState = 0;
    private RoomTable roomTable;
    private SQLiteDatabase db;
    private SessionTable sessionTable;
    /**
     * The refresh task that is running now, if any. Before a new one starts, this one is
     * cancelled, so that at most one refresh works on mSessionList at a time.
     */
    private ReflashChatTabTask flashTask;
    /**
     * Handler message code that starts a fresh ReflashChatTabTask over mSessionList.
     */
    private final int REFRESHCHAT = 21;
    private ImageView back_btn_bg;
    private View right_root;
    private PullToRefreshScrollView scrollView;
    private View noticeView;
    private TextView noticeText;
    /**
     * Set once both receivers are registered, so that onDestroy unregisters them only if
     * initFilter ran.
     */
    private boolean mIsRegisterReceiver = false;
    private final int REQUEST_FOR_NOTFYCATIONACTIVITY = 9527;
    /**
     * True until the first lazyLoad. This makes initMatch, initAgent and the first initSession run
     * once per fragment instance.
     */
    boolean isCreate = true;
    /**
     * Whether friend notifications are pending. setMessage reads it to pick the back-button icon
     * and the red breathing effect.
     */
    private boolean isUnreadFriend;
    /**
     * Kept in a field so that onDestroy can detach this same observer from the static SessionTable
     * observable.
     */
    private Observer mSessionTableObserver;
    private final static int PUBLIC_FINISH = 9163;
    /**
     * Reply from the upper-limit check in getsx, written by a background thread and read when
     * PUBLIC_FINISH arrives. If the call throws, it keeps its earlier value.
     */
    private String sxTag;
    private View noticeArrowView;

    @Override
    protected int mainLayout() {
        return R.layout.chat_tab_fragment;
    }

    /**
     * Opens the shared writable database once. The room, session and user tables all wrap this one
     * handle for the life of the fragment.
     */
    @Override
    protected void initData() {
        mContext = getActivity();
        // The first-login flags live in a preference file keyed by user name. The handler's 2001
        // case sets the flag to false, and lazyLoad reads it with a default of true.
        firstLoginShare = StringsApp.getInstance()
                .getSharedPreferences("fist_login_share_prefrences",
                        Context.MODE_MULTI_PROCESS);
        mSessionList = new ArrayList<Session>();
        db = DBHelper.getInstance(mContext).getWritableDatabase();
        roomTable = new RoomTable(db);
        sessionTable = new SessionTable(db);
        userTable = new UserTable(db);
    }

    @Override
    protected void initView(View layoutView) {
        scrollView = (PullToRefreshScrollView) layoutView.findViewById(R.id.chat_tab_scroll_view);
        mListView = (ListView) layoutView.findViewById(R.id.chats_list);
        // A zero cache colour hint makes the list draw its cached rows on a transparent
        // background.
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        back_btn_bg = (ImageView) layoutView.findViewById(R.id.back_btn_bg);
        // setMessage needs back_btn_bg, so it must run after the lookup above.
        setMessage();
    }

    /**
     * The adapter is created here, after initView has found mListView. Both the pull-to-refresh
     * listener and REFRESHCHAT need mAdapter to be non-null.
     */
    @Override
    protected void initVoid() {
        mAdapter = new ChatNewTabAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Touching anywhere on the tab's root view hides the shortcut menu, through onTouch.
        layoutView.findViewById(R.id.chat_tab).setOnTouchListener(this);
        layoutView.findViewById(R.id.chat_tab_noitce).setOnClickListener(this);
        initRightTabs();
        initFilter();
        initSessionTableObserver();
        // On pull-to-refresh, any running refresh is cancelled and a new one runs over the same
        // mSessionList. Unlike the REFRESHCHAT task, this subclass also ends the pull gesture when
        // it finishes.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (flashTask != null) {
					flashTask.cancel(true);
					flashTask = null;
				}
				flashTask = new ReflashChatTabTask(mAdapter, mContext) {
					@Override
					protected void onPostExecute(Boolean aBoolean) {
						super.onPostExecute(aBoolean);
						scrollView.onRefreshComplete();
					}
				};
				flashTask.execute(mSessionList);
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses the shortcut menu whenever the tab comes back into view.
        if (right_root.getVisibility() == View.VISIBLE) {
            right_root.setVisibility(View.GONE);
        }
        // With no connection, the notice shows "no network" (netState 2). With a connection but no
        // answer to the XMPP ping, it shows the connecting notice (netState 1). Otherwise the
        // notice is left as it is.
        if (!isConnect(mContext)) {
            showNoticeView(getString(R.string.chat_tab_notice_no_net));
        } else if (!StringsApp.getInstance().pingXMPPService()) {
            showNoticeView();
        }
        // After five seconds, checkSingIn asks for a reconnect if the notice is still visible at
        // that point.
        handler.postDelayed(checkSingIn, 5000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered together in initFilter, so one flag is enough to guard
        // both unregister calls.
        if (mIsRegisterReceiver) {
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(myNetReceiver);
        }
        // The observable is static, so an observer left attached here would keep this destroyed
        // fragment reachable and would keep posting to its handler.
        SessionTable.tableObservable.deleteObserver(mSessionTableObserver);
    }

    /**
     * 初始化列表
     */
    private void initSession() {
        // Reloads the sessions and always starts a list refresh afterwards.
        initSession(true);
    }

    /**
     * 初始化列表
     */
    private void initSession(final boolean refreshListView) {
        // Starts the friend-notification count at the same time, so the header badge is updated
        // along with the list.
        checkUnReadFriendCount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the table on a plain worker thread. The result is handed to the main
                // thread before it touches mSessionList, which the adapter code also reads.
                final List<Session> tempList = sessionTable.query();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears and refills the list inside the posted runnable, so the swap
                        // never overlaps a main-thread refresh. A null query result leaves the
                        // list empty.
                        mSessionList.clear();
                        if (tempList != null) {
                            mSessionList.addAll(tempList);
                        }
                        // When refreshListView is true, REFRESHCHAT then cancels any running
                        // refresh and starts one over the new contents.
                        if (refreshListView) {
                            handler.sendEmptyMessage(REFRESHCHAT);
                        }
                    }
                });
            }
        }).start();
    }

    private void initSessionTableObserver() {
        mSessionTableObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // update() may be called on whatever thread changed the table, so the reload and
                // the unread-count check are posted to the main thread.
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

    /**
     * 初始化广播
     */
    private void initFilter() {
        // Every session-affecting action goes to mReceiver. Platform connectivity changes go to
        // the separate myNetReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DELETE_SESSION_ACTION);
        filter.addAction(CREATE_MUC_SUCCESS);
        filter.addAction(JOIN_MUC_SUCCESS);
        filter.addAction(CLEAR_REFRESH_ADAPTER);
        filter.addAction("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE"); // a notice stored: its row's preview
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
        // Registered without a scheduler handler, so onReceive runs on the main thread, which is
        // the same thread that owns mSessionList.
        mContext.registerReceiver(mReceiver, filter);//注册广播到主程序
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(myNetReceiver, mFilter);
        mIsRegisterReceiver = true;
    }

    /**
     * 查看网络是否可用
     */
    public static boolean isConnect(Context context) {
        // Returns true only when there is an active network, it reports itself connected, and its
        // state is CONNECTED. A missing service, a null network or any exception gives false.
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
     * 初始化右侧快捷键
     */
    private void initRightTabs() {
        // The menu root hides itself on touch. Tabs 2, 4 and 5 are hidden but still get their
        // icon, label and click listener, so showing them again only needs a visibility change.
        right_root = layoutView.findViewById(R.id.chat_tab_right_root);
        right_root.setOnTouchListener(this);
        View tab_1 = layoutView.findViewById(R.id.tab_1);
        View tab_2 = layoutView.findViewById(R.id.tab_2);
        View tab_3 = layoutView.findViewById(R.id.tab_3);
        View tab_4 = layoutView.findViewById(R.id.tab_4);
        View tab_5 = layoutView.findViewById(R.id.tab_5);
        //隐藏快链按钮
        tab_2.setVisibility(View.GONE);
        tab_4.setVisibility(View.GONE);
        tab_5.setVisibility(View.GONE);
        initTabItemView(tab_1, R.drawable.chat_tab_new_1, getString(R.string.chat_tab_right_3));
        initTabItemView(tab_2, R.drawable.icon_public, getString(R.string.send_business_chance));
        initTabItemView(tab_3, R.drawable.chat_tab_new_2, getString(R.string.chat_tab_right_1));
        initTabItemView(tab_4, R.drawable.chat_tab_new_3, getString(R.string.selectcontact));
        initTabItemView(tab_5, R.drawable.chat_tab_5, getString(R.string.chat_tab_right_5));
    }
    /**
     * Fills one menu row's icon and label and routes its clicks to onClick. The shared onClick
     * hides the menu after any tab is tapped.
     */
    private void initTabItemView(View view, int imgId, String label) {
        ImageView img = (ImageView) view.findViewById(R.id.chat_tab_right_item_img);
        TextView text = (TextView) view.findViewById(R.id.chat_tab_right_item_text);
        img.setImageResource(imgId);
        text.setText(label);
        view.setOnClickListener(this);
    }

    /**
     * Removes the fixed match session row, so that a match entry only reappears if something
     * inserts it again.
     */
    public void initMatch() {
        sessionTable.delete("sesion_id_match");
    }

    /**
     * 初始化代理人
     */
    public void initAgent() {
        // The agent is stored as JSON under the "agent" key for the current user id. An empty
        // value or the literal text "null" means there is no agent.
        String agentStr = GalritraCenter.getInstance().sharedHelper.getMultiString("agent", GalriTraCommon.getUserId(mContext));
        if (!StringHelper.isNullOrEmpty(agentStr) && !agentStr.equals("null")) {
            Login user;
            try {
                user = new Login(new JSONObject(agentStr));
                Session session = sessionTable.query(user.uid);
                // Inserts an empty session (unread 0, sent now, not a room, type 0) only when the
                // agent has no row yet, so calling this again adds no duplicate. Bad JSON is
                // caught and only printed.
                if (session == null) {
                    Session session1 = new Session();
                    session1.setFromId(user.uid);
                    session1.setSendTime(System.currentTimeMillis());
                    session1.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
                    session1.setIsRoom(0);
                    session1.setUnreadNum(0);
                    session1.sessionType = 0;
                    sessionTable.insert(session1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 展示位于顶部的网络不给力通知
     */
    private void showNoticeView() {
        // Shows the connecting notice using the standard "network poor" text.
        showNoticeView(mContext.getString(R.string.chat_tab_notice));
    }
    /**
     * Ignores empty text. Views are looked up lazily because this can run from receivers before
     * any other notice code has found them.
     */
    private void showNoticeView(String text) {
        if (!StringHelper.isNullOrEmpty(text)) {
            if (noticeView == null) {
                noticeView = layoutView.findViewById(R.id.chat_tab_noitce);
            }
            if (noticeArrowView == null) {
                noticeArrowView = layoutView.findViewById(R.id.chat_tab_notice_arrow);
            }
            if (noticeText == null) {
                noticeText = (TextView) layoutView.findViewById(R.id.chat_tab_noitce_text);
            }
            // Defaults to the loading state: "loading" title, spinner on, arrow hidden. The two
            // known texts below then set netState. Any other text keeps this default and leaves
            // netState unchanged.
            setNavigationTitle(R.string.chat_tab_notice_loading);
            setHeaderProgressVisible(View.VISIBLE);
            noticeArrowView.setVisibility(View.INVISIBLE);
            noticeView.setVisibility(View.VISIBLE);
            noticeText.setText(text);
            // For example, the no-net text turns the spinner off, shows the arrow that hints the
            // bar is tappable, titles the screen "no connection" and sets netState to 2, so
            // onClick opens settings.
            if (noticeText.getText().equals(getString(R.string.chat_tab_notice_no_net))) {
                setNavigationTitle(R.string.no_connection);
                setHeaderProgressVisible(View.GONE);
                noticeArrowView.setVisibility(View.VISIBLE);
                netState = 2;
            } else if (noticeText.getText().equals(getString(R.string.chat_tab_notice))) {
                setNavigationTitle(R.string.chat_tab_notice_loading);
                setHeaderProgressVisible(View.VISIBLE);
                noticeArrowView.setVisibility(View.INVISIBLE);
                netState = 1;
            }
        }
    }
    /**
     * 隐藏位于顶部的网络不给力通知
     */
    private void hideNoticeView() {
        // Hiding the notice also restores the normal chats title and stops the spinner, and it
        // resets netState to 0 so taps on the hidden bar do nothing.
        if (noticeView == null) {
            noticeView = layoutView.findViewById(R.id.chat_tab_noitce);
        }
        if (noticeText == null) {
            noticeText = (TextView) layoutView.findViewById(R.id.chat_tab_noitce_text);
        }
        setNavigationTitle(R.string.chats_nav_title);
        setHeaderProgressVisible(View.GONE);
        noticeView.setVisibility(View.GONE);
        netState = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the menu root, only a finger-down closes the menu. Any other view that routes touches
        // here closes it on every event. Returning false lets the touch go on to normal handling,
        // so taps underneath still work.
        switch (v.getId()) {
            case R.id.chat_tab_right_root:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    right_root.setVisibility(View.GONE);
                }
                break;
            default:
                right_root.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_tab_noitce:
                // Only the "no network" state (2) sends the user to system settings. The
                // connecting notice ignores taps.
                if (netState == 2) {
                    Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(mIntent);
                }
                break;
            case R.id.tab_1:
                startActivity(new Intent(mContext, CaptureActivity.class));
                break;
            case R.id.tab_2:
                getsx();
                break;
            case R.id.tab_3:
                startActivity(new Intent(mContext, NewFriendActivity.class));
                break;
            case R.id.tab_4:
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
        // Runs for every id, including unknown ones, so any click routed here closes the menu.
        right_root.setVisibility(View.GONE);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        right_root.setVisibility(View.GONE);
        int realPos = position;
        // Session type 0 is a conversation: a person when isRoom is 0, a room otherwise. Type 1
        // rows are fixed entries that are told apart by their fromId.
        if (mSessionList.get(realPos).sessionType == 0) {
            if (mSessionList.get(realPos).getIsRoom() == 0) {
                Login user = userTable.query(mSessionList.get(realPos)
                        .getFromId());
                if (user != null) {
                    // A user with a group id of zero or more is marked as a friend before being
                    // passed to the chat screen. The flag is only set, never cleared.
                    if (user.groupId >= 0) {
                        user.isFriend = 1;
                    }
                    // Before opening the chat, this broadcast asks listeners to reset that
                    // conversation's unread count, keyed by "fromid".
                    Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                    intent_count.putExtra("fromid", user.uid);
                    mContext.sendBroadcast(intent_count);
                    Intent intent2 = new Intent(mContext, ChatMainActivity.class);
                    intent2.putExtra("data", user);
                    startActivity(intent2);
                } else {
                    // If the user is not stored locally, the profile is fetched by id off the main
                    // thread. A server error or an empty result leaves the tap with no effect.
                    new AsyncTask<Object, Object, LoginResult>() {

                        @Override
                        protected LoginResult doInBackground(Object... params) {
                            LoginResult result = null;
                            try {
                                result = GalriTraCommon.getGalriTraInfo().searchUserById(mSessionList.get(realPos).getFromId());
                            } catch (GalriTraException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(LoginResult result) {
                            if (result != null) {
                                if (result.mLogin != null) {
                                    Login user = result.mLogin;
                                    Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                                    intent_count.putExtra("fromid", user.uid);
                                    mContext.sendBroadcast(intent_count);
                                    Intent intent1 = new Intent(mContext, ChatMainActivity.class);
                                    intent1.putExtra("data", user);
                                    startActivity(intent1);
                                }
                            }

                        }
                    }.execute();
                }
            } else {
                // A room chat is opened by room id with isRoom set to 1 and the session's owner
                // flag, so the chat screen can tell owners apart from members.
                Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                intent_count.putExtra("fromid", mSessionList.get(realPos).getFromId());
                mContext.sendBroadcast(intent_count);
                Intent chatintent = new Intent(mContext, ChatMainActivity.class);
                chatintent.putExtra("room", mSessionList.get(realPos).getFromId());
                chatintent.putExtra("isRoom", 1);
                chatintent.putExtra("isOwner", mSessionList.get(realPos).isOwner);
                startActivity(chatintent);
            }
        } else if (mSessionList.get(realPos).sessionType == 1 && mSessionList.get(realPos).getFromId().equals("sesion_id")) {
            // Records an operation code, then opens notifications with request code 9527 so that a
            // result can come back to this fragment.
            center.helper.putOperationToSp("500101");
            startActivityForResult(new Intent(mContext, NotificationActivity.class), REQUEST_FOR_NOTFYCATIONACTIVITY);
        } else if (mSessionList.get(realPos).sessionType == 1 && mSessionList.get(realPos).getFromId().equals("sesion_id_match")){
            center.helper.putOperationToSp("200101");
            Intent intent1 = new Intent(mContext, MatchInfoActivity.class);
            startActivity(intent1);
        } else if (mSessionList.get(realPos).sessionType == 1 && mSessionList.get(realPos).getFromId().equals("sesion_id_friend")){
                Intent intent1 = new Intent(mContext, NewFriendActivity.class);
                startActivity(intent1);
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
        right_root.setVisibility(View.GONE);
        int realPos = position;
        final Session session = mSessionList.get(realPos);
        // Only conversation rows and the new-friend entry can be deleted. The other fixed type-1
        // rows fall through to return true with no dialog.
        if (session.sessionType != 1 || session.getFromId().equals("sesion_id_friend")) {
            String agentStr = GalritraCenter.getInstance().sharedHelper.getMultiString("agent", GalriTraCommon.getUserId(mContext));
            // If the row belongs to the stored agent, the long press is consumed and no delete is
            // offered. A bad agent JSON is printed, and the delete dialog is still shown.
            if (!StringHelper.isInteger(agentStr) && !agentStr.equals("null")) {
                Login user = null;
                try {
                    user = new Login(new JSONObject(agentStr));
                    if (session.getFromId().equals(user.uid)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final AlertDialog deldialog = new AlertDialog.Builder(mContext).create();
            deldialog.show();
            AlertDialogUtil.setTowButAndNotitle(deldialog, getString(R.string.chatstab_delete_sesion),
                    mContext.getString(R.string.gallery_button_text), mContext.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deldialog.dismiss();
                            // The delete removes the table row first, then asks for a refresh.
                            // CLEAR_REFRESH_ADAPTER comes back to this fragment's own receiver as
                            // REFRESHCHAT.
                            sessionTable.delete(session.getFromId());
                            mContext.sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));//刷新会话列表
                            mContext.sendBroadcast(new Intent(CLEAR_REFRESH_ADAPTER));
                            StringsApp.getInstance().checkUnreadMessageCount();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deldialog.dismiss();
                        }
                    });
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
    private void checkUnReadFriendCount() {
        new AsyncTask<Object, Object, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                // Works on its own table wrappers over the shared database, on the AsyncTask
                // worker thread.
                SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
                NotifyTable table = new NotifyTable(db);
                UserTable userTable = new UserTable(db);
                List<NotifiyVo> notifiyVoList = table.queryFriendNotify();
                int count = 0;
                if (notifiyVoList != null && notifiyVoList.size() != 0) {
                    for (NotifiyVo notify : notifiyVoList) {
                        int processed = notify.getProcessed();
                        Login user = userTable.query(notify.getUserId());
                        if (user != null) {
                            // A request from a user who is already a friend and is still marked
                            // pending (not 1 or 2) is set to processed 1 and is not counted. For
                            // example, rows (friend, 0), (stranger, 0) and (stranger, 2) give a
                            // count of 1, and the first row is stored as 1.
                            if (user.isFriend == 1 && processed != 2
                                    && processed != 1) {
                                notify.setProcessed(1);
                                NotifyTable notifyTable = new NotifyTable(db);
                                notifyTable.update(notify);
                                continue;
                            }
                            // Only unprocessed (0) requests from users found locally are counted.
                            // Notifications whose user is missing from the user table are skipped.
                            if (processed == 0) count++;
                        }
                    }
                    return count;
                } else {
                    return count;
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // The badge is only updated while the host is the main activity. A positive count
                // starts the red breathing icon, and zero stops it.
                if (mContext instanceof GalritraMainActivity){
                    if (integer > 0) {
                        setUnreadFriend(true);
                    } else {
                        setUnreadFriend(false);
                    }
                }
            }
        }.execute();
    }

    /**
     * Toggles the shortcut menu. The null check covers clicks that arrive before initRightTabs has
     * run.
     */
    public void onRightClick() {
        if (right_root != null) {
            if (right_root.getVisibility() == View.VISIBLE) {
                right_root.setVisibility(View.GONE);
            } else {
                right_root.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 公海按钮点击
     */
    private void getsx() {
        // The progress dialog stays up until PUBLIC_FINISH. That message is sent even when the
        // server call throws, so the dialog is always closed.
        showProgressDialog(getString(R.string.add_more_loading));
        new Thread() {
            @Override
            public void run() {
                try {
                    sxTag = GalriTraCommon.getGalriTraInfo()
                            .MyOpportunityIsUpperLimit(getLoginInfo().userID);
                } catch (GalriTraException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(PUBLIC_FINISH);
            }
        }.start();
    }

    /**
     * 延迟加载
     */
    @Override
    protected void lazyLoad() {
        // The flag defaults to true for a user name not seen before. In that case the connecting
        // notice is shown and the user list is fetched with this handler.
        boolean isFirstLogin = firstLoginShare.getBoolean(getLoginInfo().userName, true);
        if (isFirstLogin) {
            showNoticeView();
            new GetUserlistTask(mContext, handler, getLoginInfo().uid).execute();
        }
        // Runs the local session setup once: drop the match row, make sure the agent row exists,
        // then load and refresh the list.
        if (isCreate) {
            isCreate = false;
            initMatch();
            initAgent();
            initSession();
        }
    }

    /**
     * 设置TabBar
     */
    public void setMessage() {
        // Sets up the header each time the view is built, re-applying the saved spinner state and
        // unread-friend state.
        setNavigationTitle(R.string.chats_nav_title);//标题
        initNavRightBtn();
        initNavBackBtn();
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.icon_cplus);
        main_header_img = (ImageView) layoutView.findViewById(R.id.main_header_img);// 头像
        main_header_img.setVisibility(View.GONE);
        if (header_progress == null) {
            header_progress = layoutView.findViewById(R.id.header_progress);
        }
        // Uses the remembered flag, so a rebuilt view shows the spinner as it was before.
        header_progress.setVisibility(isShowHeaderProgress ? View.VISIBLE : View.GONE);
        if (isUnreadFriend) {
            setNavBackBtnImageRes(R.drawable.icon_chattab_right);
            BreathingViewHelper.setBreathingBackgroundColor(back_btn_bg, getResources().getColor(R.color.head_red));
        } else {
            setNavBackBtnImageRes(R.drawable.icon_per_list);
            BreathingViewHelper.stopBreathingBackgroundColor(back_btn_bg);
        }
    }
    /**
     * Finds the back-button image the first time it is needed, and always makes it visible before
     * setting the icon.
     */
    protected void setNavBackBtnImageRes(int resId) {
        if (mNavBackBtnImageView == null) {
            mNavBackBtnImageView = (ImageView) layoutView.findViewById(R.id.back_btn);
        }
        mNavBackBtnImageView.setVisibility(View.VISIBLE);
        mNavBackBtnImageView.setImageResource(resId);
    }

    /**
     * Stores the flag as well as applying it, so that setMessage can re-apply it after the view is
     * recreated.
     */
    public void setUnreadFriend(boolean isUnreadFriend) {
        this.isUnreadFriend = isUnreadFriend;
        if (isUnreadFriend) {
            setNavBackBtnImageRes(R.drawable.icon_chattab_right);
            BreathingViewHelper.setBreathingBackgroundColor(back_btn_bg, getResources().getColor(R.color.head_red));
        } else {
            setNavBackBtnImageRes(R.drawable.icon_per_list);
            BreathingViewHelper.stopBreathingBackgroundColor(back_btn_bg);
        }
    }
    protected void setNavigationTitle(int resId) {
        if (mNavTitleTextView == null) {
            mNavTitleTextView = (TextView) layoutView.findViewById(R.id.nav_header_title);
        }
        mNavTitleTextView.setText(resId);
    }
    /**
     * Keeps isShowHeaderProgress in step with the view, so setMessage restores the same state.
     */
    public void setHeaderProgressVisible(int progressVisible) {
        if (header_progress == null) {
            header_progress = layoutView.findViewById(R.id.header_progress);
        }
        isShowHeaderProgress = progressVisible == View.VISIBLE;
        header_progress.setVisibility(progressVisible);
    }
    protected void setNavRightBtnVisibility(int visible) {
        // GONE is turned into INVISIBLE, so the header keeps the button's space and the title does
        // not shift.
        if (visible == View.GONE) {
            visible = View.INVISIBLE;
        }
        if (mNavRightBtn == null) {
            mNavRightBtn = layoutView.findViewById(R.id.nav_header_right_btn);
        }
        if (mNavRightBtn != null) {
            mNavRightBtn.setVisibility(visible);
        }
    }
    protected void setNavRightBtnImageRes(int resId) {
        if (mNavRightBtnImageView == null) {
            mNavRightBtnImageView = (ImageView) layoutView.findViewById(R.id.nav_header_right_btn_image);
        }
        mNavRightBtnImageView.setVisibility(View.VISIBLE);
        mNavRightBtnImageView.setImageResource(resId);
    }
    private void initNavRightBtn() {
        if (mNavRightBtn == null) {
            mNavRightBtn = layoutView.findViewById(R.id.nav_header_right_btn);
        }
        if (mNavRightBtn != null) {
            mNavRightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRightClick();
                }
            });
        }
    }
    /**
     * The left header button opens the contacts screen.
     */
    protected void onNavBackBtnClick() {
        Intent it = new Intent(getActivity(), ContactsNewTab.class);
        startActivity(it);
    }
    private void initNavBackBtn() {
        if (mNavBackBtn == null) {
            mNavBackBtn = layoutView.findViewById(R.id.nav_header_back_btn);
        }
        if (mNavBackBtn != null) {
            mNavBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavBackBtnClick();
                }
            });
        }
    }

    /**
     * Runs on the main thread and handles both list refreshes and the results of the background
     * work.
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESHCHAT:
                    // Cancels a running refresh before starting the next one, so refreshes that
                    // arrive quickly do not overlap on mSessionList.
                    if (flashTask != null) {
                        flashTask.cancel(true);
                        flashTask = null;
                    }
                    flashTask = new ReflashChatTabTask(mAdapter, mContext);
                    flashTask.execute(mSessionList);//异步刷新用户列表信息
                    break;
                // Case 2001 clears the first-login flag for this user name, so lazyLoad stops
                // showing the connecting notice on later loads.
                case 2001:
                    SharedPreferences firstLogin = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor sharedata = firstLogin.edit();
                    sharedata.putBoolean(getLoginInfo().userName, false);
                    sharedata.commit();
                    // Posted rather than run inline. If the local user table holds the fixed id, a
                    // session for it is created and the list is refreshed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Login login = userTable.query("314152");
                            if (login != null) {
                                ChatHelper.CreatSession("314152", 0);
                                handler.sendEmptyMessage(REFRESHCHAT);
                            }
                        }
                    });
                    // The dialog and notice are hidden right away, without waiting for the posted
                    // runnable.
                    hideProgressDialog();
                    hideNoticeView();
                    break;
                // Case 2101 starts the room-list fetch, then gathers the users of every group
                // whose id is not -1, skipping null user lists.
                case 2101:
                    new GetRoomlistTask(mContext, handler, getLoginInfo().uid).execute();
                    GroupList mGroup = (GroupList) msg.obj;
                    List<Login> logins = new ArrayList<Login>();
                    if (mGroup.mGroupList != null) {
                        for (int i = 0; i < mGroup.mGroupList.size(); i++) {
                           if (mGroup.mGroupList.get(i).id != -1) {//过滤公司列表
                               if (mGroup.mGroupList.get(i).mUserList != null) {
                                   logins.addAll(mGroup.mGroupList.get(i).mUserList);
                               }
                           }
                        }
                    }
                    break;
                // Case 2002 only clears the notice and the dialog.
                case 2002:
                    hideNoticeView();
                    hideProgressDialog();
                    break;
                case PUBLIC_FINISH://是否可以跳转公海
                    hideProgressDialog();
                    // An empty or null reply just closes the dialog. "true" opens the create
                    // screen after recording an operation code. Any other text shows the limit
                    // dialog.
                    if(!TextUtils.isEmpty(sxTag)){
                        if (sxTag.equals("true")) {
                            //跳转到创建TAB
                            center.helper.putOperationToSp("100101");
                            startActivity(new Intent(mContext,NewSendInfoActivity.class));
                        } else {
                            final AlertDialog deldialog = new AlertDialog.Builder(mContext).create();
                            deldialog.show();
                            AlertDialogUtil.setOneButAndNotitle(deldialog, getResources().getString(R.string.sxtsdialog), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deldialog.dismiss();
                                }
                            });
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 心跳处理
     */
    private Runnable checkSingIn = new Runnable() {
        @Override
        public void run() {
            // Looks up the notice lazily, because the runnable may fire before any notice code has
            // run.
            if (noticeView == null) {
                noticeView = layoutView.findViewById(R.id.chat_tab_noitce);
            }
            // A visible notice means the chat server is still not confirmed, so a reconnect is
            // requested by broadcast.
            if (noticeView.getVisibility() == View.VISIBLE) {
                mContext.sendBroadcast(new Intent(
                        "BROADCasT_To_reconnecT_OPENFIRE"));
            }
        }
    };

    /**
     * Dispatches on the action string. Most session-changing actions simply reload the list from
     * the table, which is the source of truth.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A new room is stored as a room with its owner flag and as a session. It is then
            // shown right away at index 1, below the current top row, or at index 0 when the list
            // is empty.
            if (action.equals(CREATE_MUC_SUCCESS)) {//创建房间成功回调
                Session session = (Session) intent.getSerializableExtra("session");
                roomTable.insert(session.getFromId(), session.isOwner);
                sessionTable.insert(session);
                if (mSessionList.size() > 0)
                    mSessionList.add(1, session);
                else
                    mSessionList.add(0, session);
                handler.sendEmptyMessage(REFRESHCHAT);
                // Scrolls to the top row so that the new room, placed near it, can be seen.
                if (mSessionList.size() >= 0) {
                    mListView.setSelection(0);// 定位
                }
                //刷新房间信息
                GetRoomProductTask getRoomProductTask = new GetRoomProductTask(
                        StringsApp.getInstance(), session.getFromId());
                // Fetches the new room's details with the application context, so the task does
                // not hold this activity.
                getRoomProductTask.execute();
            } else if (action.equals(JOIN_MUC_SUCCESS)) {
                String roomName = intent.getStringExtra("group");
                Intent chatintent = new Intent(mContext, ChatMainActivity.class);
                chatintent.putExtra("room", roomName);
                chatintent.putExtra("isRoom", 1);
                // A negative request code makes this behave like a plain start, with no result
                // coming back.
                mContext.startActivityForResult(chatintent, -1);
            } else if (action.equals(CLEAR_REFRESH_ADAPTER)) {
                handler.sendEmptyMessage(REFRESHCHAT);
            } else if (action.equals("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE")) {
                initSession(); // the sessions again: a refresh that ran before the notice was stored dropped its row from them
            } else if (action.equals(DELETE_ROOM_SUCCESS)) {
                // Room deletion only reports its outcome here. The list change itself arrives
                // through the session table observer or other broadcasts.
                hideProgressDialog();
                showToast(getString(R.string.delete_chat_room_successfully));
            } else if (action.equals(DELETE_ROOM_FAILED)) {
                hideProgressDialog();
                showToast(getString(R.string.operate_failed));
            } else if (action.equals("com.galritra.o2o.galritra_refresh_alias_action")) {
                // Alias changes, being kicked and room deletion also ask for the session count to
                // be updated after the reload.
                initSession();
                mContext.sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
            } else if (action.equals("com.galritra.o2o.galritra_be_kicked_action")) {
                initSession();
                mContext.sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
            } else if (action.equals("com.galritra.o2o.galritra_exit_action")) {
                initSession();
            } else if (action.equals("com.galritra.o2o.galritra_room_be_deleted_action")) {
                initSession();
                mContext.sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
            } else if (action.equals("com.galritra.o2o.galritra_invited_user_into_room_action")) {
                initSession();
            } else if (action.equals("com.galritra.o2o.galritra_room_be_deleted_from_room_action")) {
                initSession();
            } else if (action.equals("xmppp_loging_success")) {
                // A successful login hides the notice. A failure shows the connecting notice only
                // if the notice has been looked up before and is hidden now.
                Boolean isLoginSuccess = intent.getBooleanExtra("xmppp_loging_success", false);
                if (isLoginSuccess) {
                    hideNoticeView();
                } else {
                    if (noticeView != null && noticeView.getVisibility() == View.GONE)
                        showNoticeView();
                }
                // Removes the sticky login result, so it is not delivered again when a receiver
                // registers later.
                mContext.removeStickyBroadcast(intent);
            } else if (action.equals("com.galritra.o2o.com.galritra.sns.service.ACTION_CONNECT_CHANGE")) {

            }
        }
    };
    /**
     * Responds only to platform connectivity changes, and checks the network again itself rather
     * than reading the intent's extras.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                // When a network is available, the connecting notice is shown unless its text is
                // already up. The notice clears later, once the login broadcast reports success.
                if (netInfo != null && netInfo.isAvailable()) {
                    if (noticeText == null) {
                        noticeText = (TextView) layoutView.findViewById(R.id.chat_tab_noitce_text);
                    }
                    // Comparing with the current text avoids resetting the title and spinner on
                    // every repeated connectivity broadcast.
                    if (!noticeText.getText().equals(getString(R.string.chat_tab_notice))) {
                        showNoticeView(getString(R.string.chat_tab_notice));
                        setNavigationTitle(R.string.chat_tab_notice_loading);
                        setHeaderProgressVisible(View.VISIBLE);
                    }
                    netInfo.getTypeName();
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }
                } else {
                    // No usable network shows the "no network" notice, which sets netState to 2
                    // and makes the bar open settings.
                    showNoticeView(getString(R.string.chat_tab_notice_no_net));
                    setNavigationTitle(R.string.no_connection);
                }
            }
        }
    };
}
