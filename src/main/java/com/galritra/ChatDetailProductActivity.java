/*
 * Shows and edits the settings of one chat, either a one-to-one chat or a group room, chosen by
 * the "isroom" intent extra. onCreate registers a broadcast receiver, builds a member grid from
 * the local database, and sets up switches that write translation and name-display flags into the
 * chat's session row. Invites, kicks, group creation and translator removal are requested by
 * sending broadcasts. Their outcomes return as other broadcasts that mReceiver handles by updating
 * the two member lists in step. Changes others must see are sent as chat messages through
 * SendMsgHelper and passed back to the caller through setActivityReslut, while leaving a room uses
 * a background server call followed by deleting the room's local rows.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.action.SendMsgHelper;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.TranslationLanguageActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.web.WebTranslatorActivity;
import com.galritra.adapter.ChatPersonAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.ChatDetailEntity;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.StringHelper;
import com.galritra.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品聊天详情页面
 */
public class ChatDetailProductActivity extends SwipeBackActivity implements
        OnClickListener, OnItemClickListener, OnItemLongClickListener {
    private Context mContext;
    /**
     * Members in grid order; every add and remove here is paired with one at the same index in
     * mList, so a single grid position or mPosition can index both lists.
     */
    private List<Login> mUserList = new ArrayList<Login>();// 成员数据集
    /**
     * One entry per member, each created with type 0; onItemClick reads mType to tell a member (0)
     * from the add entry (1) and treats any other value as the delete toggle.
     */
    private List<ChatDetailEntity> mList = new ArrayList<ChatDetailEntity>();// gridview 数据集

    private MyGridView mGridView; // 成员显示grid对象
    private ChatPersonAdapter mAdapter; // grid成员adapter
    /**
     * Only the value 1 selects the room paths; every other value takes the one-to-one paths.
     */
    private int mIsRoom = 0;// 是否是群聊，默认不是群聊
    private String mRoomName = ""; // 群聊名称
    private int mIsOwner = 0; //是否是群主
    private boolean mIsRegisterReceiver = false; // 是否注册了广播，退出时需要注销。
    /**
     * Filled only for one-to-one chats, from the "user" extra; it stays null for rooms or when the
     * extra is missing.
     */
    private Login mUser; // 要聊天成员的信息
    private ProgressDialog mProgressDialog;

    // value for clear roommessage
    private TextView mClearTextView; // 清空群聊记录text控件
    private LinearLayout mClearLayout; // 清空群聊群聊linearlayout控件

    /**
     * Set by onItemClick before a kick is requested; the kick-success and alias-refresh broadcasts
     * later use it to find the member to update, so it must still point at that member when they
     * arrive.
     */
    private int mPosition = 0; // 当前删除成员的index

    private LinearLayout ChangeRoomName;
    private Button exit_btn;
    /**
     * Request codes pass through startActivityForResult and pick the branch in onActivityResult.
     */
    private static final int CHANG_ROOM_NAME_CODE = 4824; // setActivity 请求码
    private static final int CHANG_ROOM_NICK_NAME_CODE = 4826; // setActivity 请求码
    private static final int ADD_REQUEST = 5123; // setActivity 请求码
    public static final String CHANG_ROOM_NAME_STRING = "CHANG_ROOM_NAME_STRING"; // roomname更改记录
    public static final String ADD_ROOM_MEMBER_STRING = "ADD_ROOM_MEMBER"; // 聊天中添加好友log
    public static final String DELETE_ROOM_MEMBER_STRING = "DELETE_ROOM_MEMBER";//聊天中删除好友log
    /**
     * Result actions for kick and invite requests; the senders of those results must use these
     * exact strings for mReceiver to match them.
     */
    public static final String KICK_SUCCESS_ACTION = "com.galritra.o2o.com_galritra_kick_success_action";
    public static final String KICK_FAILED_ACTION = "com.galritra.o2o.com_galritra_kick_failed_action";
    public static final String INVITED_SUCCESS_ACTION = "com.galritra.o2o.com_galritra_invited_success_action";
    public static final String INVITED_FAILED_ACTION = "com.galritra.o2o.com_galritra_invited_failed_action";
    /**
     * Reused on every call to setActivityReslut, which overwrites its result extra with the whole
     * msgs list.
     */
    private Intent reslut_intent = new Intent(); // 当添加或者删除好友后需要setActivityReslut的值
    /**
     * Gets only room-rename messages, one per rename, and is never cleared here.
     */
    List<MessageInfo> msgs =new ArrayList<MessageInfo>(); // setActivityReslut时候发送要显示新消息

    /**
     * Sends chat and system messages on this screen's behalf; it is built with the activity itself
     * as its context.
     */
    SendMsgHelper sendMsgHelper = new SendMsgHelper(this);

    public static final int ADD_TRANSLATOR = 132;  //add translator

    private View remove_Translator_layout;
    /**
     * Set just before a translator kick is sent, so that the kick result broadcasts, which members
     * share, can be routed to the translator branch; both result branches reset it.
     */
    private Boolean isDeleteTrans = false; //是否删除翻译

    /**
     * Session row of this chat, loaded or created in initComponent; both switch runnables write
     * their flags into it and save it.
     */
    private Session session;
    private CheckBox translation_switch;
    private LinearLayout translation_layout;
    private CheckBox showName_switch;
    private LinearLayout showName_layout;
    private View transtor_layout;

    /**
     * Room row loaded in initComponent for rooms only; its translatorId decides whether translator
     * removal is offered and is cleared when removal succeeds.
     */
    private Room room;

    private final int CHANG_SUCSS = 1; // 修改群名称成功
    private final int CHANG_FAILD = 2; // 修改群名称失败

    /**
     * 处理界面消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANG_SUCSS:
                    // Sends the rename message and sets the result before closing, so updataName
                    // must already hold the new name.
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
                    } else {
                        showToast(R.string.load_error);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Result code returned instead of RESULT_OK when no members remain; it is set without the
     * message list.
     */
    public static final int FINISH_SESSION = 142; //删除session

    //设置群昵称
    private View roomNickNameLayout;
    /**
     * This user's nickname in the room, loaded in initRoomNickName and replaced by the nickname
     * screen's result.
     */
    private String roomNickName ="";
    private TextView roomNickNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.chat_detail_page);

        // Registered before initComponent so that results of requests made on this screen can be
        // caught; the flag set next lets onDestroy unregister only what was registered.
        registerReceiver(); // 注册广播

        mIsRegisterReceiver = true;

        initComponent();

        setNavigationTitle(R.string.chat_detail_nav_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored translation language on every resume, so the label shows a choice
        // made in TranslationLanguageActivity once the user returns.
        initTransLanguage();
    }


    /**
     * 初始化控件
     */
    private void initComponent() {


        remove_Translator_layout = findViewById(R.id.remove_transtor_layout);

        showName_layout = (LinearLayout) findViewById(R.id.show_name_layout);
        // Hidden by default and made visible only in the room branch below.
        showName_layout.setVisibility(View.GONE);

        // 获取聊天类型和用户数据
        mIsRoom = getIntent().getIntExtra("isroom", 0);
        if (mIsRoom == 1) { // 是群聊
            showName_layout.setVisibility(View.VISIBLE);
            // 群聊
            mRoomName = getIntent().getStringExtra("roomname");
            mIsOwner = getIntent().getIntExtra("isOwner",0);

            ChangeRoomName = (LinearLayout) findViewById(R.id.changeroomname);
            ChangeRoomName.setVisibility(View.VISIBLE);


            exit_btn = (Button) findViewById(R.id.exit_group_btn);
            exit_btn.setVisibility(View.VISIBLE);


            // Leaving uses the room name taken from the intent and goes to the server through
            // exit_Room.
            exit_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit_Room(mRoomName);
                }
            });

            ChangeRoomName.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The new name comes back under CHANG_ROOM_NAME_CODE and is handled in
                    // onActivityResult.
                    Intent intent = new Intent(mContext,ChatGroupNameActivity.class);
                    intent.putExtra("mRoomName",mRoomName);
                    //setActivityForResult转场
                    startActivityForResult(intent, CHANG_ROOM_NAME_CODE);
                }
            });


            // Room members are read from the local user table by room name; no network call is
            // made here.
            SQLiteDatabase dbDatabase =DBHelper.getInstance(mContext).getReadableDatabase();
            UserTable userTable =new UserTable(dbDatabase);
            mUserList =userTable.queryList(mRoomName);
            // 查询Session
            SessionTable sessionTable = new SessionTable(dbDatabase);
            session = sessionTable.queryRoom(mRoomName);
            // A missing session row is created with default values for the current user and
            // inserted, so the switches later have a row to update.
            if (session == null) {
                session = new Session();
                session.setFromId(mRoomName);
                session.setSendTime(0);
                session.setLoginId(GalriTraCommon.getUid(this));
                session.setIsRoom(1);
                sessionTable.insert(session);
            }

            RoomTable roomTable = new RoomTable(dbDatabase);
            room = roomTable.query(mRoomName);

            // Translator removal is offered only if the room names a translator and that uid
            // matches one of the loaded members; otherwise the entry stays hidden.
            if(room != null && !StringHelper.isNullOrEmpty(room.translatorId)){
                Boolean hasTranlator = false;
                for(Login user : mUserList){
                    if(user.uid.equals(room.translatorId)){
                        hasTranlator = true;
                    }
                }

                if(hasTranlator){
                    remove_Translator_layout.setVisibility(View.VISIBLE);
                    remove_Translator_layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove_Translator();
                        }
                    });
                }else {
                    remove_Translator_layout.setVisibility(View.GONE);
                }
            }else {
                remove_Translator_layout.setVisibility(View.GONE);
            }

        } else {
            // For one-to-one chats the single member is the user passed in the intent; without it
            // the member list stays empty.
            mUser = (Login) getIntent().getSerializableExtra("user");
            if (mUser != null) {
                mUserList.add(mUser);
                SQLiteDatabase dbDatabase =DBHelper.getInstance(mContext).getReadableDatabase();
                // 查询Session
                SessionTable sessionTable = new SessionTable(dbDatabase);
                session = sessionTable.query(mUser.uid);
                if (session == null) {
                    session = new Session();
                    session.setFromId(mUser.uid);
                    session.setLoginId(GalriTraCommon.getUid(this));
                    session.setSendTime(0);
                    session.setIsRoom(0);
                    sessionTable.insert(session);
                }
            }
        }
        // Adds one member entry per user, in the same order, which sets up the index match between
        // mList and mUserList.
        if (mUserList != null) {
            for (int i = 0; i < mUserList.size(); i++) {
                mList.add(new ChatDetailEntity(mUserList.get(i), 0));
            }
        }
        // 初始化清空群聊记录相关控件
        mClearTextView = (TextView) findViewById(R.id.clear);
        mClearLayout = (LinearLayout) findViewById(R.id.clearlayout);
        mClearLayout.setOnClickListener(this);
        // 初始化成员相关控件
        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        // Only rooms pass their name to the adapter.
        if (mIsRoom == 1) {
            mAdapter = new ChatPersonAdapter(mContext, mList,mRoomName);
        } else {
            mAdapter = new ChatPersonAdapter(mContext, mList);
        }
        mGridView.setAdapter(mAdapter);

        //初始化是否显示翻译的switch
        translation_switch = (CheckBox) findViewById(R.id.traslatin_switch_btn);
        translation_layout = (LinearLayout) findViewById(R.id.trans_openlayout);
        // The translation switch starts from the session's translation flag; the show-name switch
        // below starts from the show-name flag.
        initTranlationSwitch(translation_switch,translation_layout, translation_runnable, session.getIstranslation());

        showName_switch = (CheckBox) findViewById(R.id.showname_switch_btn);
        initTranlationSwitch(showName_switch,showName_layout, showname_runnable, session.getIsShowName());

        transtor_layout = findViewById(R.id.add_translator_layout);
        if(mIsRoom == 0){
            transtor_layout.setVisibility(View.VISIBLE);
        }else {
            transtor_layout.setVisibility(View.VISIBLE);
        }
        // The add-translator entry is hidden once three or more members are listed: a chat with
        // two members keeps it, and a room with three hides it.
        if(mList.size()>=3){
            transtor_layout.setVisibility(View.GONE);
        }

        transtor_layout.setOnClickListener(this);

        // Loads the nickname label; it depends only on mRoomName and the logged-in user.
        initRoomNickName();
    }

    /**
     * 注册相关广播
     */
    private void registerReceiver() {
        // 创建广播过滤器
        IntentFilter filter = new IntentFilter();
        // 监听聊天成员邀请成功消息
        filter.addAction(INVITED_SUCCESS_ACTION);
        // 监听建群成功消息
        filter.addAction("com.galritra.o2o.galritra_action_create_success");
        // 监听建群失败消息
        filter.addAction("com.galritra.o2o.galritra_action_create_failed");
        // 监听聊天成员邀请失败消息
        filter.addAction(INVITED_FAILED_ACTION);
        // 监听聊天成员删除成功消息
        filter.addAction(KICK_SUCCESS_ACTION);
        // 监听聊天成员删除失败消息
        filter.addAction(KICK_FAILED_ACTION);
        // 监听更新备注
        filter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
        // From Android 13 the receiver is registered as not exported; on older versions, senders
        // must hold the app's permission constant instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter,
                    GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * 监听广播receiver
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles, on the main thread, the results of requests sent from this screen; most
            // branches hide the progress dialog shown when the request was made.
            if (intent != null) {
                String action = intent.getAction();
                // A group created from a one-to-one chat: sends the destroy action, then opens the
                // new room with this user as owner, and closes this screen.
                if (action.equals("com.galritra.o2o.galritra_action_create_success")) {
                    hideProgressDialog();
                    sendBroadcast(new Intent("com.galritra.o2o.com_galritra_destory_action"));
                    showToast(getString(R.string.create_group_success));
                    String groupName = intent.getStringExtra("group");
                    Intent go_intent = new Intent(context, ChatMainActivity.class);
                    // ChatDetailProductActivity-》ChatMainActivity
                    // isRoom=1,属于群聊
                    go_intent.putExtra("isRoom", 1);
                    go_intent.putExtra("isOwner", 1);
                    go_intent.putExtra("room", groupName);
                    mContext.startActivity(go_intent);
                    finish();
                } else if (action.equals("com.galritra.o2o.galritra_action_create_failed")) {
                    hideProgressDialog();
                    showToast(getString(R.string.create_group_failed));

                } else if (action.equals(INVITED_SUCCESS_ACTION)) {
                    hideProgressDialog();
                    // New members are appended to mUserList and given entries in mList at the same
                    // indexes.
                    List<Login> userList = (List<Login>) intent.getSerializableExtra("userlist");
                    if (userList != null) {
                        int initCount = mUserList.size();
                        mUserList.addAll(userList);
                        // Starting at the old size, only the new members get entries, each placed
                        // at its index in mUserList.
                        for (int i = initCount; i < mUserList.size(); i++) {
                            mList.add(i, new ChatDetailEntity(mUserList.get(i), 0));
                        }
                        // Builds one bracketed label per new member, preferring the mark name,
                        // then "first last", then the user name: a member marked Ann and one named
                        // Li Wei give "< Ann >< Li Wei >".
                        String add_member = "";
                        for(Login user : userList) {
                            if(user.markName != null && !user.markName.equals("") ){
                                add_member += "< "+ user.markName + " >";
                            }else if(user.firstName != null && user.lastName != null && !(user.firstName + user.lastName).equals("")) {
                                add_member += "< " + user.firstName + " " + user.lastName + " >";
                            }else {
                                add_member += "< "+ user.userName + " >";
                            }
                        }
                        setActivityReslut(ADD_ROOM_MEMBER_STRING, add_member);
                        mAdapter.notifyDataSetChanged();
                    }

                } else if (action.equals(INVITED_FAILED_ACTION)) {
                    hideProgressDialog();
                    showToast(getString(R.string.operate_failed));
                } else if (action.equals(KICK_SUCCESS_ACTION)) {
                    // A member kick removes the entry at mPosition from both lists and announces
                    // it; the translator branch below leaves the screen instead.
                    if(!isDeleteTrans){
                        hideProgressDialog();
                        // Relies on mPosition still holding the index tapped in delete mode.
                        Login user =mUserList.get(mPosition);
                        mUserList.remove(mPosition);
                        mList.remove(mPosition);
                        String delete_member = "";
                        if(user.markName != null && !user.markName.equals("") ){
                            delete_member += "< "+ user.markName + " >";
                        }else if(user.firstName != null && user.lastName != null && !(user.firstName + user.lastName).equals("")) {
                            delete_member += "< " + user.firstName + " " + user.lastName + " >";
                        }else {
                            delete_member += "< "+ user.userName + " >";
                        }
                        setActivityReslut(DELETE_ROOM_MEMBER_STRING, delete_member);
                        mAdapter.notifyDataSetChanged();

                    }else {
                        isDeleteTrans = false;
                        // Clears the stored translator first, then sends a system message with
                        // subtype 4 and the current user's name to the room, and refreshes open
                        // chats.
                        SQLiteDatabase database = DBHelper.getInstance(StringsApp.getInstance())
                                .getWritableDatabase();
                        RoomTable table = new RoomTable(database);
                        room.translatorId = "";
                        table.updata_TranstorId(room);

                        JSONObject object =new JSONObject();
                        try {
                            object.put("subtype",4);
                            object.put("uname",GalriTraCommon.getLoginResult(StringsApp.getInstance()).userName);
                            sendMsgHelper.sendOutSystemMessage(object.toString(),mRoomName,1);
                            sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
                            // finish is reached only if building the JSON succeeds; on
                            // JSONException the screen stays open.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action.equals(KICK_FAILED_ACTION)) {
                    // Resets the translator flag so the next kick success is handled as a member
                    // kick.
                    isDeleteTrans = false;
                    hideProgressDialog();
                    showToast(getString(R.string.operate_failed));
                }else if(action.equals("com.galritra.o2o.galritra_refresh_alias_action")){
                    // Rereads the member at mPosition from the user table and copies only its mark
                    // name into both list entries.
                    SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
                    UserTable table = new UserTable(db);
                    Login user = table.query(mUserList.get(mPosition).uid);
                    mUserList.get(mPosition).markName = user.markName;
                    mList.get(mPosition).mLogin.markName = user.markName;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 销毁相关资源
     */
    @Override
    protected void onDestroy() {
        if (mIsRegisterReceiver)
            unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backbtn) {
            finish();
        } else if (id == R.id.clearlayout) { // 清空群聊记录按钮
            // 显示提示框
            showPromptDialog(mContext);
        } else if(id == R.id.add_translator_layout){
            // Opens the translator picker for this room, marked as a product chat, then finishes
            // this screen.
            Intent intent = new Intent(mContext, WebTranslatorActivity.class);
            intent.putExtra("isProductChat",true);
            intent.putExtra("RoomId",mRoomName);
            startActivityForResult(intent, ADD_TRANSLATOR);
            finish();
        }else if(id == R.id.trans_lan_layout){
            startActivity(new Intent(this, TranslationLanguageActivity.class));
        }else if(id == R.id.nickname_layout){
            // Sends the room name and current nickname; the new nickname returns under
            // CHANG_ROOM_NICK_NAME_CODE.
            Intent intent = new Intent(mContext,ChangeRoomNickNameActivity.class);
            intent.putExtra("mRoomName",mRoomName);
            intent.putExtra(" roomNickName",roomNickName);
            startActivityForResult(intent,CHANG_ROOM_NICK_NAME_CODE);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A position outside mList only turns off delete mode.
        if (arg2 < mList.size()) {
            if (mList.get(arg2).mType == 0) { // 头像
                // Remembered for the kick and alias broadcasts that later refer to this member.
                mPosition = arg2;
                if (mAdapter.getIsDelete()) { // 开启删除模式
                    Intent intent = new Intent("com.galritra.o2o.kick_galritra_muc_action");
                    intent.putExtra("uid", mUserList.get(arg2).uid);
                    intent.putExtra("groupname", mRoomName);
                    // With one member or fewer, a kick would empty the room, so the user is asked
                    // to delete the room instead; confirming sends the delete action as owner with
                    // isSend false and closes the screen.
                    if (mUserList.size() <= 1) {
                        new AlertDialog.Builder(this,R.style.white_Dialog)
                                .setTitle(getString(R.string.delete_room))
                                .setPositiveButton(
                                        mContext.getString(R.string.submit),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                showProgressDialog(getString(R.string.remove_contact_prompt));
                                                Intent intent = new Intent(
                                                        "com.galritra.o2o.delete_galritra_muc_action");
                                                intent.putExtra("groupname",
                                                        mRoomName);
                                                intent.putExtra("isOwner", 1);
                                                intent.putExtra("isSend", false);
                                                sendBroadcast(intent);
                                                finish();
                                            }
                                        })
                                .setNeutralButton(mContext.getString(R.string.cancel), null)
                                .show();
                    } else {
                        // With several members the kick request is sent at once; its result
                        // arrives as KICK_SUCCESS_ACTION or KICK_FAILED_ACTION.
                        showProgressDialog(getString(R.string.remove_contact_prompt));
                        sendBroadcast(intent);
                    }
                } else {
                    // Outside delete mode, a tap opens the member's info page; usertype "1" is
                    // passed only when the member's type is "1".
                    Intent intent = new Intent(mContext, CompInfoActivity.class);
                    intent.putExtra("userid", mUserList.get(arg2).userID);
                    intent.putExtra("Login", mUserList.get(arg2));
                    if ("1".equals(mUserList.get(arg2).type)) {
                        intent.putExtra("usertype", "1");
                    }
                    startActivity(intent);
                }
            } else if (mList.get(arg2).mType == 1) { // ADD 按钮
                // The add entry first leaves delete mode if it is on; otherwise it opens the
                // picker with the current members, and the picked users return under ADD_REQUEST.
                if (mAdapter.getIsDelete()) {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // add person
                    Intent intent = new Intent(mContext, AddPersonActivity.class);
                    intent.putExtra("users", (Serializable) mUserList);
                    startActivityForResult(intent, ADD_REQUEST);
                }
            } else { // DEL 按钮
                // Any entry type other than member or add toggles delete mode.
                if (mAdapter.getIsDelete()) {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setIsDelete(true);
                    mAdapter.notifyDataSetChanged();

                }
            }
        } else {
            if (mAdapter.getIsDelete()) {
                mAdapter.setIsDelete(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示提示框
     */
    private void showPromptDialog(Context context) {
        final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.add_block_prompt_dialog, null);

        // An oversized minimum width lets the layout stretch across the dialog's full width.
        layout.setMinimumWidth(10000);

        TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
        prompt.setText(getString(R.string.clear_chat_message));

        Button okBtn = (Button) layout.findViewById(R.id.okbtn);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        okBtn.setText(getString(R.string.ok));
        cancelBtn.setText(getString(R.string.cancel));

        okBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();

                // 清空记录
                SQLiteDatabase dbDatabase = DBHelper.getInstance(ChatDetailProductActivity.this.mContext)
                        .getWritableDatabase();
                MessageTable table = new MessageTable(dbDatabase);
                table.delete(mIsRoom == 1 ? mRoomName : mUser.uid, mIsRoom);
                sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
                sendBroadcast(new Intent("com.galritra.o2o.galritra_clear_refresh_adapter"));
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity pins the sheet to the lower edge of the screen.
        lp.gravity = Gravity.BOTTOM;

        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        // A long press on a member turns on delete mode and consumes the event; on other entries
        // it returns false, so normal click handling still runs.
        if (arg2 < mList.size()) {
            if (mList.get(arg2).mType == 0) { // 头像
                if (mAdapter.getIsDelete()) { // 已处于删除模式

                } else {
                    mAdapter.setIsDelete(true);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In the RESULT_OK branches, data is read without a null check, so each child screen must
        // return an intent along with RESULT_OK.
        switch (requestCode){
            case ADD_TRANSLATOR:
                if(resultCode == RESULT_OK){
                    // After a translator is added, the add entry is hidden and the translator is
                    // appended as a member, announced by user name only.
                    transtor_layout.setVisibility(View.GONE);
                    Login login = (Login) data.getSerializableExtra("user");
                    if (login != null) {
                        int initCount = mUserList.size();
                        mUserList.add(login);
                        for (int i = initCount; i < mUserList.size(); i++) {
                            mList.add(i, new ChatDetailEntity(mUserList.get(i), 0));
                        }
                        String add_member = login.userName;
                        setActivityReslut(ADD_ROOM_MEMBER_STRING, add_member);
                        mAdapter.notifyDataSetChanged();

                    }
                }
                break;
            case CHANG_ROOM_NAME_CODE:
                if(resultCode == RESULT_OK){
                    // Keeps the new name in updataName and announces it to the room; the screen
                    // stays open.
                    updataName = data.getStringExtra("updataName");
                    setActivityReslut(CHANG_ROOM_NAME_STRING, updataName);
                }
                break;
            case CHANG_ROOM_NICK_NAME_CODE:
                if(resultCode == RESULT_OK){
                    roomNickName = data.getStringExtra("roomNickName");
                    if(roomNickName != null){
                        roomNickNameText.setText(roomNickName);
                        // The nickname row is replaced, delete then insert, on a later main-thread
                        // pass, after the label above has been set.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SQLiteDatabase dbDatabase =DBHelper.getInstance(mContext).getReadableDatabase();
                                RoomUserTable roomUserTable = new RoomUserTable(dbDatabase);
                                roomUserTable.delete(mRoomName,GalriTraCommon.getUid(mContext));
                                roomUserTable.insert(mRoomName,GalriTraCommon.getUid(mContext),roomNickName);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                break;
            case ADD_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<Login> userList = (List<Login>) data
                            .getSerializableExtra("userlist");

                    // In a room the picked users are invited; the result returns as
                    // INVITED_SUCCESS_ACTION or INVITED_FAILED_ACTION.
                    if (mIsRoom == 1) { // 群聊 -》邀请聊天成员
                        showProgressDialog(getString(R.string.add_person) + "...");
                        Intent intent = new Intent("com.galritra.o2o.invite_galritra_muc_action");
                        intent.putExtra("userlist", (Serializable) userList);
                        intent.putExtra("groupname", mRoomName);
                        sendBroadcast(intent);
                    } else { // 一对一 -》建群
                        // In a one-to-one chat the partner is put first and a new group is
                        // requested, named by the current millisecond clock; success arrives as
                        // the create-success broadcast.
                        userList.add(0, mUser);
                        showProgressDialog(getString(R.string.creating_group));
                        Intent intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
                        intent.putExtra("groupname", String.valueOf(System.currentTimeMillis()));
                        intent.putExtra("userlist", (Serializable) userList);
                        sendBroadcast(intent);
                    }
                }
                break;
        }

    }

    /**
     * Latest room name returned by the rename screen; the CHANG_SUCSS handler reads it.
     */
    private String updataName = ""; // setActivity roomname修改记录
    /**
     * 添加成员或者删除成员、修改群名称时候，setActivityReslut
     *
     * @param action
     * @param data
     */
    private void setActivityReslut(String action,String data) {
        //发送给服务器消息
        if(action.equals(CHANG_ROOM_NAME_STRING) ) {
            // A rename is sent as a fixed prefix followed by the new name and is the only kind
            // kept in msgs for the caller; member changes are sent and then followed by a chat
            // refresh broadcast.
            data = "System_massages_change_room_name" + data;
            MessageInfo msg=sendMsgHelper.sendTextMsg(data, mRoomName,1);
            msgs.add(msg);
        }
        if(action.equals(ADD_ROOM_MEMBER_STRING)){
            // Every "1" in the add-member string is replaced by the label built in the receiver,
            // so each such spot receives text like "< Ann >".
            data = getString(R.string.add_room_member).replace("1",data);
            sendMsgHelper.sendTextMsg(data, mRoomName,1);
            sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
        }
        if(action.equals(DELETE_ROOM_MEMBER_STRING)){
            data = getString(R.string.delete_room_member).replace("1",data);
            sendMsgHelper.sendTextMsg(data, mRoomName,1);
            sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
        }
        // msgs is put into reslut_intent on each call; if no members are left, FINISH_SESSION is
        // set without that intent and the screen closes.
        reslut_intent.putExtra("reslut",(Serializable) msgs);
        if(mUserList.size() == 0 ){
            setResult(FINISH_SESSION);
            finish();
        }else {
            setResult(RESULT_OK ,reslut_intent);
        }

    }

    /**
     * 初始化翻译控件
     * @param checkBox
     * @param layout
     * @param runnable
     * @param action
     */
    private void initTranlationSwitch(final CheckBox checkBox, LinearLayout layout, final Runnable runnable, int action){
        // A tap on the box or its row cancels any pending save and schedules a new one 300 ms
        // later, so three taps within 300 ms lead to one save that reads the final checked state.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 300);
            }
        });
        // Checked only when a session exists and the passed flag is exactly 1.
        if (session != null && action ==1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles the box itself before scheduling the same delayed save.
                checkBox.setChecked(!checkBox.isChecked());
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 300);
            }
        });

    }

    /**
     * 是否显示翻译
     */
    Runnable translation_runnable = new Runnable() {
        @Override
        public void run() {
            // Saves the translation flag to the session row, sends a system message with code 201
            // when switched on or 202 when off, then asks the session list and the chat to
            // refresh.
            if (session != null) {
                SQLiteDatabase db = DBHelper.getInstance(ChatDetailProductActivity.this)
                        .getWritableDatabase();
                SessionTable table = new SessionTable(db);
                if (translation_switch.isChecked()) {
                    session.setIstranslation(1);
                    sendMsgHelper.sendSystemMsg(session.getFromId(), mIsRoom, 201);
                } else {
                    session.setIstranslation(0);
                    sendMsgHelper.sendSystemMsg(session.getFromId(), mIsRoom, 202);
                }
                table.update_istranslation(session);
                sendBroadcast(new Intent("CHATMAINACTIVITY_REFRESH_SESSION"));
                sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
            }
        }
    };

    /**
     * 是否显示名字
     */
    Runnable showname_runnable = new Runnable() {
        @Override
        public void run() {
            if (session != null) {
                SQLiteDatabase db = DBHelper.getInstance(ChatDetailProductActivity.this)
                        .getWritableDatabase();
                SessionTable table = new SessionTable(db);
                // Only the show-name flag is saved and the session list refreshed; no message is
                // sent.
                if (showName_switch.isChecked()) {
                    session.setIsShowName(1);
                } else {
                    session.setIsShowName(0);
                }
                table.update_isShowName(session);
                sendBroadcast(new Intent("CHATMAINACTIVITY_REFRESH_SESSION"));
            }
        }
    };

    /********************************** Translator *******************************************************/

    /**
     * 退出群聊
     * @param roomName
     */
    private void exit_Room(final String roomName){
        AsyncTask<Object, Object, GalriTraState> task = new AsyncTask<Object, Object, GalriTraState>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(getString(R.string.refreshloading));
                super.onPreExecute();
            }

            @Override
            protected GalriTraState doInBackground(Object[] params) {
                try {
                    // A GalriTraException yields null, which onPostExecute reports as a failed
                    // operation.
                    return GalriTraCommon.getGalriTraInfo().exitRoom(roomName);
                } catch (GalriTraException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GalriTraState galriTraState) {
                Log.e("onPostExecute", "1");
                if (galriTraState != null) {
                    // Code 0 counts as success: the room's users, room row and session are deleted
                    // locally, the room-deleted broadcast carries the room id, and the screen
                    // closes.
                    if (galriTraState.code == 0) {
                        SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance())
                                .getWritableDatabase();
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
                    } else {
                        // Other codes show the server's error text only when it is non-empty;
                        // otherwise no toast appears.
                        if(!StringHelper.isNullOrEmpty(galriTraState.errorMsg)) {
                            showToast(galriTraState.errorMsg);
                        }
                    }
                } else {
                    showToast(getString(R.string.operate_failed));
                }

                // Hides the progress dialog on every outcome, including after finish.
                hideProgressDialog();
                Log.e("onPostExecute", "2");
                super.onPostExecute(galriTraState);
            }
        };

        task.execute();
    }

    private void remove_Translator(){
        // Does nothing when the room has no translator; otherwise it sends the member kick action
        // with isDeleteTrans set first, so the receiver takes the translator branch.
        if(room != null && !StringHelper.isNullOrEmpty(room.translatorId)){
            Intent intent = new Intent("com.galritra.o2o.kick_galritra_muc_action");
            intent.putExtra("uid", room.translatorId);
            intent.putExtra("groupname", mRoomName);
            showProgressDialog(getString(R.string.remove_contact_prompt));
            isDeleteTrans = true;
            sendBroadcast(intent);
        }
    }

    /**************************** 选择翻译语言************************************************/
    private View trans_Lan_layout;
    private TextView choosenLanText;

    private void initTransLanguage(){
        // Called from onResume, so views and listener are looked up again each time; the label
        // shows the name for the stored language code.
        trans_Lan_layout = findViewById(R.id.trans_lan_layout);
        choosenLanText = (TextView) findViewById(R.id.trans_lan_text);
        trans_Lan_layout.setOnClickListener(this);

        String lan = GalriTraCommon.getTranslationLanguage();

        choosenLanText.setText(GalriTraCommon.getLanguageName(lan));

    }

    private void initRoomNickName(){
        roomNickNameLayout = findViewById(R.id.nickname_layout);
        roomNickNameText = (TextView) findViewById(R.id.nickname_text_2);
        // The nickname row is hidden for both chat types, but its text is still filled below.
        if(mIsRoom == 1){
            roomNickNameLayout.setVisibility(View.GONE);
        }else {
            roomNickNameLayout.setVisibility(View.GONE);
        }
        roomNickNameLayout.setOnClickListener(this);

        SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
        RoomUserTable roomUserTable = new RoomUserTable(dbDatabase);
        // Reads this user's nickname in the room; a null or empty result falls back to the
        // logged-in user name.
        roomNickName  = roomUserTable.queryNickName(mRoomName,GalriTraCommon.getUid(mContext));
        if(!StringHelper.isNullOrEmpty(roomNickName)){
            roomNickNameText.setText(roomNickName);
        }else {
            roomNickNameText.setText(GalriTraCommon.getLoginResult(mContext).userName);
        }
    }
}
