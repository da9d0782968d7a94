/*
 * Shows the signed-in user's contacts as an expandable list of groups, loaded from the local group
 * table or fetched from the server, which also rewrites that table. mGroupList holds the groups
 * the adapter shows, and mUserList is a flat list of every user in them, which the search dialog
 * uses; each load path rebuilds both. getUserList runs the network work on background threads and
 * reports back only through mHandler message codes. handleMessage then redraws the list, shows
 * toasts or chains further loads, such as the room list after a 501 load. Other screens trigger
 * reloads through the broadcast receiver, which onCreate registers and onDestroy removes.
 */
package com.galritra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.GetUserlistTask;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.web.InvitationFriendWebActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.adapter.TreeViewAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.entity.Group;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.widget.PullToRefreshExpandListView;
import com.galritra.widget.SearchDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own item, click and pull-state listener; onItemClick does nothing and
 * onClick reacts only to the cancelbtn id.
 */
public class ContactsTab extends SwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshExpandListView.OnChangeStateListener {

    /**
     * 如果广播是这个就刷新一次界面
     */
    public static final String REFRESH_FRIEND_ACTION = "com.galritra.o2o.galritra_refresh_action";

    /**
     * Overlay menu; a tap on the black mask or a REFRESH_FRIEND_ACTION broadcast hides it.
     */
    private View mActionMenuBox;
    private View mActionMenuBlackMask;
    private TextView mRefreshViewLastUpdated;
    private View mAddByIdActionView;
    private View mAddByScanActionView;
    private View mGroupSettingActionView;
    private PullToRefreshExpandListView mContainer;
    private ExpandableListView mListView;
    private Context mContext;
    /**
     * Lets onDestroy skip unregisterReceiver when registration never happened, since Android
     * throws IllegalArgumentException for an unregistered receiver.
     */
    private boolean mIsRegisterReceiver = false;
    private TreeViewAdapter mAdapter;
    /**
     * Last server response from getUserList; it is written on the inner worker thread and read
     * there, never by the handler.
     */
    private GroupList mGroup;

    /** headview */
    private View mHeaderView;

    /**
     * Flat list of users from every group in mGroupList, passed to SearchDialog; getUserList swaps
     * in a new list, while the other paths append to this one.
     */
    private List<Login> mUserList = new ArrayList<Login>();

    /**
     * Groups the adapter shows; onChildClick indexes it directly with the group position, so it
     * must stay in the same order as the adapter's data.
     */
    private List<Group> mGroupList = new ArrayList<Group>();

    /**
     * Handler code that starts GetRoomlistTask; a 501 load sends it when it ends, whether the
     * fetch succeeded or failed.
     */
    private static final int GET_ROOM_DATA = 65;

    // 数据是否刷新
    private boolean mIsRefreshing = false;

    /**
     * 接收切换语言、刷新联系人列表、更新备注的广播
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Guards the getAction() calls below against a null intent.
            if (intent == null) {
                return;
            }

            // A language switch reloads everything with a 501 load, which also refetches the room
            // list afterwards.
            if (intent.getAction().equals("com.galritra.o2o.galritra_switch_language_action")) {
                // 更换语言

                getUserList(501);
            }
            // 刷新联系人列表
            else if (intent.getAction().equals(REFRESH_FRIEND_ACTION)) {
                // Pull-to-refresh state changes go through onChangeState, so this can also lead to
                // a 502 load.
                mContainer.refresh();
                // Removes the sticky copy so the broadcast is not delivered again the next time a
                // receiver registers for it.
                removeStickyBroadcast(intent);
                mActionMenuBox.setVisibility(View.GONE);
            }
            else if(intent.getAction().equals("com.galritra.o2o.galritra_refresh_alias_action")){
                //更新备注
                if(mUserList.size() != 0){
                    // Cleared first because the loop below appends every group's users; without
                    // this, each alias update would duplicate them.
                    mUserList.clear();
                }

                //查询数据库中是否有好友列表数据


                SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
                // The alias update rereads the stored groups rather than the network, so it picks
                // up whatever another screen has written to the table.
                GroupTable table = new GroupTable(db);
                mGroupList = table.query();
                // On an empty table nothing is redrawn.
                if ((mGroupList != null) && (mGroupList.size() != 0)) {// 有好友组数据

                    // 更新界面
                    for(int i = 0 ;i < mGroupList.size();i++){
                        if(mGroupList.get(i).mUserList != null){
                            mUserList.addAll(mGroupList.get(i).mUserList);
                        }
                    }
                    updateListView();
                }
            }else if(intent.getAction().equals("ContactsTab_refresh_and_update")){
                //刷新全部组
                getUserList(501);
                // Runs the container refresh straight after starting the 501 load; the two
                // requests are not ordered against each other.
                mContainer.refresh();
                removeStickyBroadcast(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initComponent, which uses mContext for inflation, resources and the database.
        mContext = this;

        setContentView(R.layout.contacts);
        setNavigationTitle(R.string.contacts_nav_title);
        setNavRightBtnImageRes(R.drawable.icon_plus3);
        setNavRightBtnVisibility(View.VISIBLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galritra.o2o.galritra_switch_language_action");
        filter.addAction(REFRESH_FRIEND_ACTION);
        filter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
        filter.addAction("ContactsTab_refresh_and_update");

        // The receiver runs on the main thread, so it cannot fire until onCreate returns, and by
        // then initComponent has set mContainer and mActionMenuBox.
        registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;

        initComponent();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        if (mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }

    private void initComponent() {
        mActionMenuBox = findViewById(R.id.action_menu_box);
        mActionMenuBlackMask = findViewById(R.id.action_menu_black_mask);
        mAddByIdActionView = findViewById(R.id.add_by_id);
        mAddByScanActionView = findViewById(R.id.add_by_scan);
        mGroupSettingActionView = findViewById(R.id.group_setting);

        // Inflated without a parent; updateListView attaches it as a list header, and only when
        // the list has none yet.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.contact_user_header,
                null);

        View search_view = mHeaderView.findViewById(R.id.searchlayout);
        View chatgroupView = mHeaderView.findViewById(R.id.chat_group);
        View addFriend = mHeaderView.findViewById(R.id.new_friend);

        addFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactsTab.this, InvitationFriendWebActivity.class);
                ContactsTab.this.startActivity(intent);
            }

        });
        search_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUserList != null) {
                    SearchDialog mDialog = new SearchDialog(mContext, mUserList);
                    mDialog.show();
                }
            }
        });
        chatgroupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactsTab.this, ChatGroupsActivity.class));

            }

        });
        mAddByIdActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactsTab.this, FindActivity.class);
                ContactsTab.this.startActivity(intent);
            }

        });
        mAddByScanActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactsTab.this, CaptureActivity.class);
                ContactsTab.this.startActivity(intent);
            }

        });

        mGroupSettingActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent manageIntent = new Intent(mContext, ManageGroupActivity.class);
                startActivity(manageIntent);
            }

        });

        mRefreshViewLastUpdated = (TextView)findViewById(R.id.pull_to_refresh_time);

        mContainer = (PullToRefreshExpandListView)findViewById(R.id.container);
        mListView = mContainer.getList();
        // PauseOnScrollListener arguments are pauseOnScroll=false and pauseOnFling=true, so images
        // keep loading during a slow scroll but pause while the list flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,
                true));
        mListView.setDivider(null);
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        mListView.setChildDivider(mContext.getResources().getDrawable(
                R.drawable.order_devider_line));
        mListView.setGroupIndicator(null); // 去掉展开收缩箭头，更自定义实现
        // Returning true consumes every group tap, so users cannot collapse groups; updateListView
        // decides which groups are expanded.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }

        });
        // Positions index mGroupList and its users directly; an out-of-range position starts
        // nothing, and a group whose user list is null consumes the tap.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                if (mGroupList.size() > groupPosition) {
                    if (mGroupList.get(groupPosition).mUserList == null) {
                        return true;
                    }
                    Intent intent = new Intent(mContext, CompInfoActivity.class);
                    if (mGroupList.get(groupPosition).mUserList.size() > childPosition) {
                        // Sends both the user id and the whole Login object, so Login must be
                        // Serializable or Parcelable for this putExtra call to compile.
                        intent.putExtra("userid", mGroupList.get(groupPosition).mUserList.get(
                                childPosition).userID);
                        intent.putExtra("Login", mGroupList.get(groupPosition).mUserList
                                .get(childPosition));
                        mContext.startActivity(intent);
                    }
                }
                return false;
            }
        });

        mListView.setSelector(mContext.getResources().getDrawable(
                R.drawable.transparent_selector));
        mContainer.setOnChangeStateListener(this);

        mActionMenuBlackMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mActionMenuBox.setVisibility(View.GONE);
            }

        });
        // 查询数据库

        SharedPreferences preference =
                StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences",
                        Context.MODE_MULTI_PROCESS);
        // The first-login flag is stored per user name and defaults to true, so each account
        // fetches from the server once; the handler's 2001 case stores false.
        boolean isFirstLogin = preference.getBoolean(getLoginInfo().userName, true);

        if (isFirstLogin) {
            // 第一次登陆的时候
            showProgressDialog(getString(R.string.refreshloading));
            // The task reports through mHandler; the 2001 and 2002 cases are the ones that close
            // the progress dialog opened here.
            new GetUserlistTask(this, mHandler, getLoginInfo().uid).execute();
        } else {

            // 2.查询数据库中是否有好友列表数据

            SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
            GroupTable table = new GroupTable(db);
            mGroupList = table.query();
            if ((mGroupList != null) && (mGroupList.size() != 0)) {// 有好友组数据

                // 更新界面
                int agent_position = 0;
                // The agent group is renamed, then dropped from the list shown; its users stay in
                // mUserList, so they can still be found by search.
                Boolean iscontent_angent = false;
                // Example: groups [A, agent, B] give agent_position 1; after the loop the list
                // shown is [A, B], and mUserList holds the users of all three groups.
                for(int i = 0 ;i < mGroupList.size();i++){
                    if("我的客服".equals(mGroupList.get(i).teamName)){
                        mGroupList.get(i).teamName = getString(R.string.contract_tab_agent);
                        iscontent_angent = true;
                        agent_position = i;
                    }
                    if("未分组".equals(mGroupList.get(i).teamName)){
                        mGroupList.get(i).teamName = getString(R.string.no_group);
                    }
                    if(mGroupList.get(i).mUserList != null){
                        mUserList.addAll(mGroupList.get(i).mUserList);
                    }
                }
                if(iscontent_angent){
                    // Only the last matching index is removed, and this happens after the loop, so
                    // the indices the loop used stay valid.
                    mGroupList.remove(agent_position);
                }


                updateListView();
            } else {
                // 没有好友列表数据，先获取数据

                // 2.获取线上用户列表
                mGroupList = new ArrayList<Group>();
                // The message is queued, so its progress dialog shows after onCreate returns,
                // while the 501 load runs in the background.
                Message message = new Message();
                message.obj = getString(R.string.add_more_loading);
                message.what = 11112;
                mHandler.sendMessage(message);

                // 获取用户列表
                getUserList(501);
            }
        }
    }

    @Override
    protected void onNavRightBtnClick() {

        startActivity(new Intent(mContext, NewFriendActivity.class));
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

    }

    /**
     * 更新界面
     *
     */
    private void updateListView() {


        // When an adapter exists, it gets the new list reference before the redraw, because
        // getUserList may have replaced mGroupList with a new list.
        if (mAdapter != null) {
            mAdapter.setData(mGroupList);
            mAdapter.notifyDataSetChanged();
            for (int i = 0; i < mGroupList.size(); i++) {
                if (mGroupList.get(i).mUserList == null
                        || mGroupList.get(i).mUserList.size() == 0) {

                } else {
                    // Collapsing then expanding forces every group with users open after the data
                    // changes; empty or null groups are left in whatever state they had.
                    mListView.collapseGroup(i);
                    mListView.expandGroup(i);
                }
            }

        }else{
            // With mGroupList null, no adapter is created and the list stays hidden or unchanged.
            if (mGroupList != null) {
                // The header is added before setAdapter, which older ListView versions require,
                // and only once, so repeated calls don't stack headers.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(mHeaderView);
                }
                mAdapter = new TreeViewAdapter(mContext, mGroupList);
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mAdapter);
                for (int i = 0; i < mGroupList.size(); i++) {
                    if (mGroupList.get(i).mUserList == null
                            || mGroupList.get(i).mUserList.size() == 0) {

                    } else {
                        mListView.collapseGroup(i);
                        mListView.expandGroup(i);
                    }
                }
            }
        }
    }

    /**
     * 获取有线上的用户列表
     */
    private void getUserList(final int loadType) {
        // The outer thread checks the network off the UI thread, and the inner thread makes the
        // request. loadType 501 is a full load followed by the room list. 502 is a pull-to-refresh
        // that ends with 11118. 503 merges the server's groups into the groups shown and sends
        // 11106 and then 11118.
        new Thread() {
            @Override
            public void run() {

                // verifyNetwork runs on this background thread rather than on the UI thread.
                if (GalriTraCommon.verifyNetwork(mContext)) {
                    // 请求列表同时更新数据库
                    new Thread() {
                        @Override
                        public void run() {

                            try {
                                // A blocking request; any GalriTraException it throws skips
                                // straight to the timeout message, and the loadType switch below
                                // still runs.
                                mGroup = GalriTraCommon.getGalriTraInfo().getUserList();
                                if(mGroup != null){
                                    // Only state code 0 counts as success; any other code, or a
                                    // missing state, reports 11818.
                                    if(mGroup.mState != null && mGroup.mState.code == 0 ){
                                        List<Login> tempUserList = new ArrayList<Login>();
                                        List<Group> tempGroupList = new ArrayList<Group>();
                                        // For 503 the server groups are merged into a copy of the
                                        // groups already shown, and the users are rebuilt from them.
                                        // Every other type builds fresh lists that replace them.
                                        if (loadType == 503) {
                                            tempUserList = new ArrayList<Login>();
                                            // The copy means the merge never changes the list
                                            // object the adapter currently holds; only the final
                                            // assignment swaps it in.
                                            tempGroupList = new ArrayList<Group>(mGroupList);
                                        }
                                        if (mGroup.mGroupList != null) {
                                            // 2.更新数据库
                                            SQLiteDatabase db = DBHelper.getInstance(mContext)
                                                    .getWritableDatabase();
                                            GroupTable table = new GroupTable(db);
                                            // The table is replaced with exactly the server's
                                            // groups, including id -1 groups, even when the list
                                            // shown is a merged one.
                                            table.deleteAll();
                                            table.insert(mGroup.mGroupList);
                                            // 更新界面
                                            for(Group group:mGroup.mGroupList){
                                                // Groups with id -1 are stored but not shown.
                                                // Example for 503: shown [5, 7], server [3, -1, 5] →
                                                // 3 is appended, 5 replaces index 0, result [5
                                                // (server), 7, 3].
                                                if(group.id != -1){
                                                    int index = -1;
                                                    for (int j = 0; j < tempGroupList.size(); j++) {
                                                        if (tempGroupList.get(j).id == group.id) {
                                                            index = j;
                                                            break;
                                                        }
                                                    }
                                                    if (index >= 0) {
                                                        tempGroupList.set(index, group);
                                                    } else {
                                                        tempGroupList.add(group);
                                                    }
                                                }
                                            }
                                            // Users are rebuilt only from the final groups, so a
                                            // merge keeps the users of groups the server did not
                                            // return.
                                            for (int i = 0; i < tempGroupList.size(); i++) {
                                                if(tempGroupList.get(i).mUserList != null){
                                                    tempUserList
                                                            .addAll(tempGroupList.get(i).mUserList);
                                                }
                                            }
                                            // Both fields are swapped on this worker thread; the
                                            // UI sees them through updateListView when the 11118
                                            // or 11113 message arrives.
                                            mUserList = tempUserList;
                                            mGroupList = tempGroupList;
                                        }
                                    }
                                    else{
                                        // 返回错误

                                        Message msg = new Message();
                                        msg.what = 11818;
                                        // Uses the server's own error text when there is one,
                                        // otherwise the generic load error string.
                                        if (mGroup.mState != null && mGroup.mState.errorMsg != null
                                                && !mGroup.mState.errorMsg.equals("")) {
                                            msg.obj = mGroup.mState.errorMsg;
                                        }else{
                                            msg.obj = getString(R.string.load_error);
                                        }
                                        mHandler.sendMessage(msg);
                                    }
                                }
                                else {
                                    // 没有返回数据
                                    mHandler.sendEmptyMessage(11818);
                                }
                            } catch (GalriTraException e) {
                                // Any GalriTraException is reported to the user as a timeout.
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 11307;
                                msg.obj = getString(R.string.timeout);
                                mHandler.sendMessage(msg);
                            }

                            // Runs after success, error or exception alike, so a 502 or 503 load
                            // always ends its refresh spinner through 11118.
                            switch (loadType) {

                                case 501: {
                                    mHandler.sendEmptyMessage(GET_ROOM_DATA);
                                    break;
                                }
                                case 503:

                                    mHandler.sendEmptyMessage(11106);

                                case 502:

                                    mHandler.sendEmptyMessage(11118);
                                    break;
                                default:
                                    break;
                            }

                        }
                    }.start();
                } else {// 网络异常
                    // Without a network, 501 still sends 11113 so the progress dialog closes and
                    // the current data is drawn; 502 and 503 end the refresh as they would after a
                    // fetch.
                    switch (loadType) {

                        case 501:
                            mHandler.sendEmptyMessage(11113);
                            break;

                        case 503:

                            mHandler.sendEmptyMessage(11106);

                        case 502:

                            mHandler.sendEmptyMessage(11118);
                            break;
                        default:
                            break;
                    }
                    // Sent for every load type, including unknown ones, so the user is always told
                    // the network is down.
                    mHandler.sendEmptyMessage(11306);

                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // Holds the optional text carried by a message; messages sent with sendEmptyMessage
            // have a null obj.
            String obj = "";
            switch (msg.what) {
                case 11307:
                    obj = (String)msg.obj;
                    // Falls back to the timeout string when the message has no text.
                    if (obj == null || obj.equals("")) {
                        obj = getString(R.string.timeout);
                    }
                    showToast(obj);

                    break;

                case 11306:

                    showToast(R.string.network_error);
                    break;

                case 11818: // 获取用户列表失败
                    // 提示错误

                    obj = (String)msg.obj;
                    // Messages sent with sendEmptyMessage(11818) have a null obj, so they show the
                    // generic load error.
                    if (obj != null && !obj.equals("")) {
                        showToast(obj);
                        break;
                    }

                    showToast(R.string.load_error);
                    break;

                // Ends the first-login path: it clears the per-user flag, then loads from the
                // table as onCreate does, without dropping the agent group.
                case 2001:

                    hideProgressDialog();

                    // 不是第一次登陆
                    SharedPreferences uSharedPreferences =
                            StringsApp.getInstance().getSharedPreferences(
                                    "fist_login_share_prefrences",
                                    Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor mEditor = uSharedPreferences.edit();
                    mEditor.putBoolean(getLoginInfo().userName, false);
                    // commit writes synchronously, so the flag is saved before the table is read
                    // below.
                    mEditor.commit();

                    hideProgressDialog();

                    SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
                    GroupTable table = new GroupTable(db);
                    mGroupList = table.query();
                    if ((mGroupList != null) && (mGroupList.size() != 0)) {// 有好友组数据

                        // 更新界面
                        for(int i = 0 ;i < mGroupList.size();i++){

                            if("我的客服".equals(mGroupList.get(i).teamName)){
                                mGroupList.get(i).teamName = getString(R.string.contract_tab_agent);
                            }
                            if("未分组".equals(mGroupList.get(i).teamName)){
                                mGroupList.get(i).teamName = getString(R.string.no_group);
                            }
                            if(mGroupList.get(i).mUserList != null){
                                mUserList.addAll(mGroupList.get(i).mUserList);
                            }
                        }

                        updateListView();
                    } else {
                        // 没有好友列表数据，先获取数据

                        // 2.获取线上用户列表
                        mGroupList = new ArrayList<Group>();
                        obj = getString(R.string.add_more_loading);
                        Message message = new Message();
                        message.obj = obj;
                        message.what = 11112;
                        // Same fallback as onCreate: with an empty table, a progress dialog shows
                        // while a 501 server load runs.
                        mHandler.sendMessage(message);

                        // 获取用户列表
                        getUserList(501);
                    }
                    break;

                case 2002:
                    hideProgressDialog();
                    break;

                case GET_ROOM_DATA:
                    // 获取房间

                    GetRoomlistTask task = new GetRoomlistTask(mContext, mHandler, getLoginInfo().uid);
                    // Queries by the logged-in uid; its results come back as further messages on
                    // this handler.
                    task.execute();

                    break;

                case 2101:
                    // Another way to start the room list load, using the activity itself as
                    // context.
                    new GetRoomlistTask(ContactsTab.this, mHandler, getLoginInfo().uid).execute();
                    break;

                case 11112:
                    obj = (String)msg.obj;
                    showProgressDialog(obj);
                    break;

                case 11113:
                    hideProgressDialog();
                    updateListView();

                    break;
                case 11105:

                    // Starts a merging 503 load, which keeps groups the server did not return.
                    getUserList(503);
                    break;

                case 11118: {
                    // Clears the refresh guard before redrawing, so the next pull can start a new
                    // load.
                    mIsRefreshing = false;
                    mContainer.onRefreshComplete();

                    updateListView();
                }
                    break;
                case 11117: {
                    // Ignores a pull while a 502 load is running; the spinner closes but no second
                    // request starts.
                    if (mIsRefreshing) {
                        mContainer.onRefreshComplete();
                        return;
                    }
                    mIsRefreshing = true;
                    // 刷新数据
                    getUserList(502);
                }
                    break;
                case 11106: {
                    // Redraws with whatever data the adapter already holds, without setData or
                    // re-expanding groups.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                    break;
            }
        }
    };

    /**
     * Handles a tap on cancelbtn by opening group management, the same screen as the group setting
     * action.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancelbtn:

                Intent manageIntent = new Intent(mContext, ManageGroupActivity.class);
                startActivity(manageIntent);

                break;
        }

    }

    /**
     * The last-updated time text changes on every state change, not only when a refresh starts.
     */
    public void onChangeState(PullToRefreshExpandListView container, int state) {
        // 更新刷新时间
        mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
        // State 3 is the only value that starts a load here; it goes through the handler so the
        // mIsRefreshing check runs on the UI thread.
        switch (state) {
            case 3:
                mHandler.sendEmptyMessage(11117);
                break;

            default:
                break;
        }
    }
}
