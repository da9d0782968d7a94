/*
 * Lets the user pick friends as targets for forwarding a message, read from the "MessageInfo"
 * extra. The chosen users and the message go to a ForWardDialog when the right navigation button
 * is pressed. Friends come from the local user table, sorted with PinyinComparator, in one
 * mUserList shared by the adapter and SearchDialog. On a user name's first login, GetUserlistTask
 * refreshes friends from the server and reports through mHandler, which clears the flag and
 * reloads the list. Row taps toggle selection, the header's chat-group row opens
 * ChatGroupsActivity, and a letter side bar scrolls the list.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.GetUserlistTask;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.NewAddPersonTabAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.global.FeatureFunction;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;
import com.galritra.view.sidebarbychinese.PinyinComparator;
import com.galritra.view.sidebarbychinese.SideBar;
import com.galritra.widget.CircleImageView;
import com.galritra.widget.ForWardDialog;
import com.galritra.widget.SearchDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ForWardMsgActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context mContext;


    /**
     * Set true in onCreate; it shows the chat-group header row and makes position 1 open the group
     * list.
     */
    private boolean ChatGroupTAG;

    /**
     * The same instance is given to the adapter and to SearchDialog, so updateListView refills it
     * in place rather than assigning a new list.
     */
    private List<Login> mUserList=new ArrayList<Login>();;
    private View mHeaderView;
    private PullToRefreshListView mListView;
    private SQLiteDatabase db;
    /**
     * Read together with the first-login flag when a 2101 message arrives; it is reset to false
     * before a room fetch starts.
     */
    private boolean isNeedGetRoom = false;
    private NewAddPersonTabAdapter mAdapter;
    /**
     * Counts resumes so initComponent runs only on the first one; later resumes keep the list, the
     * selection and the listeners as they are.
     */
    private int onResumeTimes = 0;
    public static final String REFRESH_FRIEND_ACTION="com.galritra.o2o.galritra_refresh_action";
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;

    private SearchDialog searchDialog;

    /**
     * While it has entries, a row tap only selects the matching user, never deselects, and the
     * list is cleared afterwards.
     */
    private List<Login> mSearchList = new ArrayList<Login>();

    /**
     * Users chosen as forward targets, matched by uid when removed. Its size decides whether the
     * right navigation button shows, and onDoneBtnClick hands it to forWardDialog.
     */
    private List<Login> mSelectedUser = new ArrayList<Login>();

    //************************听译逻辑代码加的变量
    private static final String mEngineType = "cloud";
    private SpeechRecognizer mIat;// 语音听写对象
    private RecognizerDialog mIatDialog;// 语音听写UI
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果
    //**************************************************
    private View iconSpeech;//右上角语音图标
    /**
     * The message to forward, passed on unchanged to ChatGroupsActivity and to the forward dialog.
     */
    private MessageInfo info;
    private ForWardDialog forWardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.contacts_new);
        setNavigationTitle(R.string.chat_tab_right_2); //标题
        setNavRightBtnText(getString(R.string.ok_right_head));
        // Kept hidden until at least one user is selected; the item click handler and the avatar
        // click in addView change it afterwards.
        setNavRightBtnVisibility(View.GONE);
        ChatGroupTAG = true;
        info = (MessageInfo) getIntent().getSerializableExtra("MessageInfo");
        forWardDialog = new ForWardDialog(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        if(onResumeTimes == 0){
            // The database is opened before initComponent because updateListView, which
            // initComponent may call, reads from it.
            db = DBHelper.getInstance(mContext).getReadableDatabase();
            initComponent();
        }
        onResumeTimes++;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initComponent() {
        mHeaderView = LayoutInflater.from(mContext).
                inflate(R.layout.contact_user_header, null);
        View search_view =mHeaderView.findViewById(R.id.searchlayout);
        View chatgroupView = mHeaderView.findViewById(R.id.chat_group);
        View addFriend = mHeaderView.findViewById(R.id.new_friend);
        if(ChatGroupTAG){
            chatgroupView.setVisibility(View.VISIBLE);
        }else{
            chatgroupView.setVisibility(View.GONE);
        }
        addFriend.setVisibility(View.GONE);
        search_view.setOnClickListener(this);
        if(mUserList==null){
            mUserList=new ArrayList<Login>();
        }
        mAdapter=new NewAddPersonTabAdapter(mContext,mUserList);
        mListView=(PullToRefreshListView)findViewById(R.id.contraact_new_listview);
        // In this list the chat-group header sits at position 1 and friends start at position 2,
        // which is why item clicks use position-2 and the side bar adds 2.
        mListView.getRefreshableView().addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refreshes friends from the server; the task answers through mHandler, for
                // example 2001 to reload or 2002 to stop the spinner.
                new GetUserlistTask(mContext, mHandler, getLoginInfo().uid).execute();
            }
        });
        SharedPreferences preference;
        // The flag is stored under the user name with a default of true, so a name with no stored
        // value counts as a first login, as does a null preferences object.
        preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", MODE_MULTI_PROCESS);
        boolean firstlogin =true;
        if(preference!=null){
            firstlogin = preference.getBoolean(getLoginInfo().userName, true);
        }
        // A first login fetches friends with a progress dialog and the 2001 message clears the
        // flag later; otherwise the local table is shown at once.
        if(firstlogin){
            showProgressDialog(getString(R.string.refreshloading));
            new GetUserlistTask(mContext, mHandler, getLoginInfo().uid).execute();
        }else{
            updateListView();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the chat-group row; the group list is opened with forwardMsg set
                // and the same message attached.
                if(ChatGroupTAG && position==1){ //点击打开聊天群列表
                        Intent intent=new Intent(mContext,ChatGroupsActivity.class);
                        intent.putExtra("forwardMsg", true);
                        intent.putExtra("MessageInfo", info);
                        startActivity(intent);
                }else{
                    // Maps the row back to mUserList past the two leading rows, so position 2 is
                    // index 0. Users with isInGroup set cannot be selected.
                    final Login checked_user =mUserList.get(position-2);
                    if(!checked_user.isInGroup){
                        if (mSearchList != null && mSearchList.size() != 0) {
                            //获取点击的用户对象，根据userID在mUserList列表中取出相应的用户对象，设置其是否被点击
                            boolean is_find =false;
                            for(int i = 0; i < mUserList.size(); i++){
                                Login user = mUserList.get(i);
                                if(user.uid.equals(checked_user.uid)){
                                    if(!user.isShow){
                                        mSelectedUser.add(user);
                                        addView(user);
                                        user.isShow = true;
                                    }
                                    mUserList.get(position).isShow = true;
                                    is_find =true;
                                    break;
                                }
                            }

                            if(is_find){
                                updateListView();
                                mSearchList.clear();
                            }

                        } else {
                            // A normal tap toggles the user: a selected user is unmarked and
                            // removed from mSelectedUser by uid, and an unselected one is added
                            // and gets an avatar from addView.
                            if(checked_user.isShow){
                                checked_user.isShow = false;
                                for (int i = 0; i < mSelectedUser.size(); i++) {
                                    if (mSelectedUser.get(i).uid.equals(checked_user.uid)) {
                                        mSelectedUser.remove(i);
                                        break;
                                    }
                                }
                            }else{
                                mSelectedUser.add(checked_user);
                                addView(checked_user);
                                checked_user.isShow = true;
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        // The done button shows only while something is selected, so a tap that
                        // empties the selection hides it again.
                        if (mSelectedUser.size() == 0) {
                            setNavRightBtnVisibility(View.INVISIBLE);
                        } else {
                            setNavRightBtnVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        sideBar = (SideBar) this.findViewById(R.id.contract_sidrbar);
        dialog = (TextView) this.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener2(new SideBar.OnTouchingLetterChangedListener2() {

            @Override
            public void onTouchingLetterChanged(int potentia,String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no friend starts with the touched letter; the +2 skips the two rows
                // ahead of the friends.
                if(position != -1){
                    mListView.getRefreshableView().setSelection(position + 2);
                }else{
                    // The scan moves forward from the touched index through SideBar.letters. Touching a
                    // letter with no friends jumps to the next later letter that has some. If none
                    // follows, the list stays where it is.
                    for(;(position == -1 && potentia < SideBar.letters.length);potentia ++){
                        position = mAdapter.getPositionForSection(SideBar.letters[potentia].charAt(0));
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
        searchDialog = new SearchDialog(mContext,mUserList);

    }

    @Override
    protected void onNavRightBtnClick() {
        onDoneBtnClick();
    }

    /**
     * Builds a 40dp by 40dp round avatar with a 5dp right margin, using the default image unless
     * userFace is a non-empty string starting with "http". Tapping it removes the user from
     * mSelectedUser by uid, clears isShow on every list entry with that uid and updates the right
     * navigation button.
     */
    private void addView(final Login login) {

        final CircleImageView imageView = new CircleImageView(mContext);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除用户信息
                for (int i = 0; i < mSelectedUser.size(); i++) {
                    if (mSelectedUser.get(i).uid.equals(login.uid)) {
                        mSelectedUser.remove(i);
                        for (int j = 0; j < mUserList.size(); j++) {
                            if(mUserList.get(j).uid.equals(login.uid)){
                                mUserList.get(j).isShow = false;
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        if (mSelectedUser.size() == 0) {
                            setNavRightBtnVisibility(View.INVISIBLE);
                        } else {
                            setNavRightBtnVisibility(View.VISIBLE);
                        }

                        break;
                    }
                }


            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
        params.rightMargin = FeatureFunction.dip2px(mContext, 5);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.avatar_default);
        LinearLayout layout = new LinearLayout(mContext);
        layout.addView(imageView);
        if (!StringHelper.isNullOrEmpty(login.userFace)&&login.userFace.startsWith("http")) {
            imageView.setRemoteImageURL(login.userFace);
        }
    }


    @Override
    protected boolean isLoginRequired() {
        return true;
    }



    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Storing false under the user name makes later openings read the local table
                // instead of fetching friends again.
                case 2001: { // friend list loaded
                    hideProgressDialog();
                    SharedPreferences shareP = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", MODE_MULTI_PROCESS);
                    SharedPreferences.Editor ed_ = shareP.edit();
                    ed_.putBoolean(getLoginInfo().userName,false);
                    ed_.commit();
                    updateListView();
                    break;
                }
                case 2002: { // stop refreshing
                    hideProgressDialog();
                    mListView.onRefreshComplete();
                    break;
                }
                case 2101: { // load rooms on first login or when requested
                    hideProgressDialog();
                    SharedPreferences preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", MODE_MULTI_PROCESS);
                    boolean firstlogin = preference.getBoolean(getLoginInfo().userName, true);
                    // Rooms are fetched only on a first login or when isNeedGetRoom is set;
                    // otherwise the local friend list is just redrawn.
                    if(!firstlogin && !isNeedGetRoom){
                        updateListView();
                        break;
                    }
                    // Cleared before the task starts, so one request uses up the flag.
                    isNeedGetRoom = false;
                    new GetRoomlistTask(mContext, mHandler, getLoginInfo().uid).execute();
                    break;
                }
                case 11112: { // show progress dialog
                    String dialogMsg = (String) msg.obj;
                    showProgressDialog(dialogMsg);
                    break;
                }
                case 11113: { // hide progress dialog
                    hideProgressDialog();
                    // Besides dismissing the dialog, this reloads friends from the local table.
                    updateListView();
                }
                break;
                case 11818: { // load error
                    String error_Detail = (String) msg.obj;
                    hideProgressDialog();
                    // A message with no text, or with empty text, shows the generic load_error
                    // string.
                    if(error_Detail == null || error_Detail.equals("")){
                        showToast(R.string.load_error);
                    }else{
                        showToast(error_Detail);
                    }
                    break;
                }
            }

        };
    };

    /**
     * 获取用户列表
     */
    private void updateListView() {
        // Reads every friend from the local table and sorts the result in place with a fresh
        // PinyinComparator. A null or empty result leaves mUserList and the adapter unchanged, but
        // the refresh spinner stops in every case.
        UserTable userTable = new UserTable(db);
        List<Login> temp_loginList = userTable.queryListAllFriend();
        List<Login> tempUserList = temp_loginList;
        if (tempUserList != null && tempUserList.size() > 0) {
            initSort();
            Collections.sort(tempUserList, pinyinComparator);
            if (mUserList.size() != 0) {
                mUserList.clear();
            }
            // Clearing and adding keeps the same list object that the adapter and SearchDialog
            // hold, and notifyDataSetChanged redraws the rows.
            mUserList.addAll(tempUserList);
            mAdapter.notifyDataSetChanged();
        }
        mListView.onRefreshComplete();

    }

    /**
     * 汉字转换成拼音的类
     */
    private void initSort() {
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.cancelbtn:
                Intent manageIntent = new Intent(mContext,ManageGroupActivity.class);
                startActivity(manageIntent);
                break;
            case R.id.searchlayout:
                // Opens the search dialog over the current shared friend list.
                if(mUserList!=null)
                    searchDialog.show();
                break;
        }
    }

    private void onDoneBtnClick() {
        // The button that leads here shows only while mSelectedUser has entries; the dialog gets
        // the message and the chosen users.
        if(mSelectedUser != null ){
            forWardDialog.show(info,mSelectedUser);
        }
    }

}
