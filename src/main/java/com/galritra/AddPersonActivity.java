/*
 * Lets the user pick more contacts to add to an existing chat group and hands the picks back to
 * the calling screen. onCreate reads the current members from the "users" intent extra, loads
 * grouped contacts from the local GroupTable, and calls getUserList when that table is empty;
 * getUserList fetches the contacts on a worker thread, stores them and asks mHandler to redraw.
 * Contacts who are already members get isInGroup set, and a child click returns early for them.
 * Tapping any other contact toggles its isShow flag and keeps mSelectedUser and the avatar strip
 * mUserLayout in step, index for index. onDoneBtnClick returns mSelectedUser as the "userlist"
 * extra with RESULT_OK.
 */
package com.galritra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.ChooseUserO2OAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.entity.Group;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.widget.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddPersonActivity extends SwipeBackActivity implements
        OnClickListener {
    /**
     * Contacts from every group flattened into one list, with current members taken out; the
     * avatar click handler clears isShow on its entries by uid.
     */
    private List<Login> mUserList = new ArrayList<Login>();//通讯录里所有的用户name
    private List<Login> mList = new ArrayList<Login>();
    /**
     * While this list is non-empty, a child click takes the second branch of onChildClick, which
     * only selects and then clears this list.
     */
    private List<Login> mSearchList = new ArrayList<Login>();
    /**
     * Taken from the intent and null when the extra is absent, which is why each loop over it is
     * guarded.
     */
    private List<Login> mOriginalList = new ArrayList<Login>();//群成员
    private List<Group> mGroupList = new ArrayList<Group>();//用户组
    private LinearLayout mUserLayout;
    /**
     * Kept in the same order as the child views of mUserLayout, so removing index j from both
     * drops the matching avatar.
     */
    private List<Login> mSelectedUser = new ArrayList<Login>();
    private ExpandableListView mListView;
    private Button submit_Btn;

    private Context mContext;
    private ChooseUserO2OAdapter mAdapter;
    private HorizontalScrollView mScrollView;
    private GroupList mGroup;
    private View mBottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.contacts_tab);
        setNavigationTitle(R.string.chat_tab_right_2);
        setNavRightBtnText(getString(R.string.ok_right_head));
        initComponent();
        // initComponent has already set mOriginalList, so the member filtering below can use it; a
        // null result from the table is treated as an empty one.
        SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
        GroupTable table = new GroupTable(db);
        mGroupList = table.query();
        if (mGroupList == null) mGroupList = new ArrayList<Group>();
        if (mGroupList.size() != 0) {
            for (int i = 0; i < mGroupList.size(); i++) {
                if (mGroupList.get(i).mUserList != null) mUserList.addAll(mGroupList.get(i).mUserList);
            }
            // Removes each current member from mUserList at its first uid match only; if uid 7 is
            // listed in groups A and B, member 7 removes the A entry and the B entry stays.
            if (mOriginalList != null) {
                for (int i = 0; i < mOriginalList.size(); i++) {
                    for (int j = 0; j < mUserList.size(); j++) {
                        if (mOriginalList.get(i).uid.equals(mUserList.get(j).uid)) {
                            mUserList.remove(j);
                            j--;
                            break;
                        }
                    }
                }
            }
            // Unlike the removal above, this pass has no break and flags every copy of a member in
            // every group, so the member cannot be ticked under any group heading.
            if (mOriginalList != null) {
                for(Login login : mOriginalList){
                    for(int i = 0;i < mGroupList.size(); i++){
                        Group group = mGroupList.get(i);
                        if(group.mUserList != null && group.mUserList.size() > 0){
                            for(int j = 0;j < group.mUserList.size();j++){
                                if(login.uid.equals(group.mUserList.get(j).uid)){
                                    mGroupList.get(i).mUserList.get(j).isInGroup = true;
                                }
                            }
                        }
                    }
                }
            }

            if (mUserList != null) mList.addAll(mUserList);
            // Needed because mGroupList was reassigned above, while the adapter built in
            // initComponent still holds the earlier empty list.
            updateListView();
        } else {//本地没取到，从远程取用户
            // Message 11112 makes the handler show a progress dialog with the loading text;
            // getUserList(501) later sends 11113, which hides it and rebuilds the list.
            Message message = new Message();
            message.obj = getString(R.string.add_more_loading);
            message.what = 11112;
            mHandler.sendMessage(message);
            getUserList(501);
        }

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // The clicked contact is looked up in mGroupList by group and child position, so
                // the adapter's rows must follow the order of mGroupList.
                Login checked_user = mGroupList.get(groupPosition).mUserList.get(childPosition);
                if(checked_user.isInGroup){
                    return false;
                }

                // Normal case: a second tap on a selected contact unselects it, removing it from
                // mSelectedUser and its avatar at the same index.
                if (mSearchList == null || mSearchList.size() == 0) {
                    if (checked_user.isShow) {
                        checked_user.isShow = false;
                        for (int j = 0; j < mSelectedUser.size(); j++) {
                            if (mSelectedUser.get(j).uid.equals(checked_user.uid)) {
                                mSelectedUser.remove(j);
                                mUserLayout.removeViewAt(j);
                                break;
                            }
                        }
                    } else {
                        mSelectedUser.add(checked_user);
                        addView(checked_user);
                        checked_user.isShow = true;

                    }
                    notifyChanged();
                } else {
                    // Search case: the contact is found in mUserList by uid and selected only if
                    // it is not already shown, never unselected; the adapter is then rebuilt and
                    // mSearchList cleared so later taps use the toggle branch.
                    for (Login user : mUserList) {
                        if (user.uid.equals(checked_user.uid)) {
                            if(!user.isShow){
                                mSelectedUser.add(user);
                                addView(user);
                                user.isShow = true;

                            }

                            mGroupList.get(groupPosition).mUserList.get(childPosition).isShow = true;
                            mList.clear();
                            mList.addAll(mUserList);
                            updateListView();

                            mSearchList.clear();
                            break;
                        }
                    }

                }
                // Keeps the confirm button and the right navigation button in step with the
                // selection count, e.g. three picks give the confirm text followed by "(3)" and an
                // enabled button.
                if (mSelectedUser.size() == 0) {
                    setNavRightBtnVisibility(View.INVISIBLE);
                    submit_Btn.setEnabled(false);
                    submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
                } else {
                    setNavRightBtnVisibility(View.VISIBLE);
                    submit_Btn.setEnabled(true);
                    submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(" + mSelectedUser.size() + ")");
                }
                return false;
            }
        });

    }

    /**
     * The right navigation button does the same as the confirm button.
     */
    @Override
    protected void onNavRightBtnClick() {
        onDoneBtnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs before the database query in onCreate, so the adapter made here wraps the first, empty
     * mGroupList rather than the loaded data.
     */
    private void initComponent() {
        // The unchecked cast trusts the caller to send a list of Login under "users".
        @SuppressWarnings("unchecked")
        List<Login> tempList = (List<Login>) getIntent()
                .getSerializableExtra("users");
        this.mOriginalList = tempList;
        mBottomLayout = findViewById(R.id.bottomlayout);
        submit_Btn = (Button) findViewById(R.id.chat_tab_confirm_btn);
        submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
        submit_Btn.setEnabled(false);
        submit_Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onDoneBtnClick();
            }
        });
        mScrollView = (HorizontalScrollView) findViewById(R.id.contacts_selected_scrollview);
        mUserLayout = (LinearLayout) findViewById(R.id.userlayout);


        mListView = (ExpandableListView) findViewById(R.id.contact_list);

        // A transparent cache colour hint, no dividers and a transparent selector keep list rows
        // from drawing their own highlight.
        mListView.setCacheColorHint(0);
        mListView.setItemsCanFocus(true);
        mListView.setDivider(null);
        mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));

        mAdapter = new ChooseUserO2OAdapter(mContext, mGroupList);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    /**
     * Appends one 40 dp round avatar with a 5 dp right margin, wrapped in its own LinearLayout, to
     * mUserLayout; tapping the avatar unselects that contact.
     */
    private void addView(final Login login) {
        CircleImageView iconImg = new CircleImageView(mContext);
        iconImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the contact in mSelectedUser by uid and removes the view at the same
                // index, relying on avatars having been added in selection order.
                for (int i = 0; i < mSelectedUser.size(); i++) {
                    if (mSelectedUser.get(i).uid.equals(login.uid)) {
                        mSelectedUser.remove(i);
                        mUserLayout.removeViewAt(i);

                        // Clears isShow on every mUserList entry with that uid and refreshes the
                        // adapter, then updates the button label the same way as the child click
                        // handler.
                        for (int k = 0; k < mUserList.size(); k++) {
                            if (mUserList.get(k).uid.equals(login.uid)) {
                                mUserList.get(k).isShow = false;
                                notifyChanged();
                            }
                        }
                        if (mSelectedUser.size() == 0) {
                            setNavRightBtnVisibility(View.INVISIBLE);
                            submit_Btn.setEnabled(false);
                            submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
                        } else {
                            setNavRightBtnVisibility(View.VISIBLE);
                            submit_Btn.setEnabled(true);
                            submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(" + mSelectedUser.size() + ")");
                        }
                        break;
                    }
                }

            }
        });
        LayoutParams params = new LayoutParams(FeatureFunction.dip2px(mContext, 40),
                FeatureFunction.dip2px(mContext, 40));

        params.rightMargin = FeatureFunction.dip2px(mContext, 5);
        iconImg.setLayoutParams(params);
        iconImg.setImageResource(R.drawable.avatar_default);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.addView(iconImg);

        // Only values starting with "http" are loaded as remote images; any other value keeps the
        // default avatar set above.
        if (!StringHelper.isNullOrEmpty(login.userFace) && login.userFace.startsWith("http")) {
            iconImg.setRemoteImageURL(login.userFace);
        }
        mUserLayout.addView(linearLayout);
        mUserLayout.invalidate();
        // Scrolls toward the strip's measured width so the newest avatar at the right end comes
        // into view, and shows the strip after the first selection.
        mScrollView.smoothScrollTo(mUserLayout.getMeasuredWidth(), 0);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter over the current mGroupList each time, so it also works after
     * mGroupList has been replaced, and expands every group so all contacts are visible.
     */
    private void updateListView() {
        mAdapter = new ChooseUserO2OAdapter(mContext, mGroupList);
        mListView.setAdapter(mAdapter);
        for(int i = 0;i < mGroupList.size(); i++){
            mListView.expandGroup(i);
        }
    }

    private void notifyChanged() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage may touch views; the worker threads in getUserList post their results here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112:
                    String dialogMsg = (String) msg.obj;
                    showProgressDialog(dialogMsg);
                    break;
                case 11306:
                    showToast(R.string.network_error);
                    break;
                // Shows the message text, falling back to the timeout string when it is null or
                // empty.
                case 11307:
                    dialogMsg = (String) msg.obj;
                    if (dialogMsg == null || dialogMsg.equals("")) {
                        dialogMsg = getString(R.string.timeout);
                    }
                    showToast(dialogMsg);
                    break;

                // Completion of a 501 load: hides the progress dialog opened by 11112 and rebuilds
                // the list from the refreshed mGroupList.
                case 11113:
                    hideProgressDialog();
                    updateListView();
                    break;

                case 11106:

                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    break;
                // Shows the server's error text when present; sendEmptyMessage(11818) leaves obj
                // null, so that case falls back to the generic load error.
                case 11818:
                    String error_Detail = (String) msg.obj;
                    if (error_Detail == null || error_Detail.equals("")) {
                        showToast(R.string.load_error);
                    } else {
                        showToast(error_Detail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 异步获取用户列表
     *
     * @param loadType
     */
    private void getUserList(final int loadType) {
        // The outer thread only checks the network; the fetch itself runs on a second thread, and
        // neither touches views directly.
        new Thread() {

            @Override
            public void run() {
                if (GalriTraCommon.verifyNetwork(mContext)) {
                    final int type = loadType;
                    new Thread() {
                        public void run() {

                            try {

                                mGroup = GalriTraCommon.getGalriTraInfo()
                                        .getUserList();
                                if (mGroup != null) {
                                    if (mGroup.mState != null
                                            && mGroup.mState.code == 0) {
                                        // Any load type except 503 empties the three lists before
                                        // refilling them, so a 501 load replaces the contacts
                                        // rather than appending to them.
                                        if (loadType != 503) {
                                            if (mGroupList != null) {
                                                mGroupList.clear();
                                            }
                                            if (mUserList != null) {
                                                mUserList.clear();
                                            }
                                            if (mList != null) {
                                                mList.clear();
                                            }
                                        }

                                        if (mGroup.mGroupList != null) {// 更新列表


                                            // The fetched groups feed the list shown on screen and
                                            // are also written to the local GroupTable, so the
                                            // next onCreate can read them without this network
                                            // call.
                                            if (mGroupList != null)
                                                mGroupList.addAll(mGroup.mGroupList);//用于显示

                                            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
                                            GroupTable table = new GroupTable(db);
                                            table.insert(mGroup.mGroupList);

                                            // Collects the users of every fetched group into
                                            // mUserList, which the avatar click handler and the
                                            // search branch look up by uid.
                                            for (int i = 0; i < mGroup.mGroupList.size(); i++) {
                                                if (mGroupList.get(i).mUserList != null)
                                                    mUserList.addAll(mGroupList.get(i).mUserList);//用于在已经选择区显示头像
                                            }


                                        }

                                        // Same member filtering as in onCreate: the first uid
                                        // match per member is removed from mUserList and every
                                        // copy in mGroupList is flagged isInGroup.
                                        if (mOriginalList != null) {
                                            for (int i = 0; i < mOriginalList.size(); i++) {
                                                for (int j = 0; j < mUserList.size(); j++) {
                                                    if (mOriginalList.get(i).uid.equals(mUserList.get(j).uid)) {
                                                        mUserList.remove(j);
                                                        j--;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (mOriginalList != null) {
                                            for (Login login : mOriginalList) {
                                                for (Group group : mGroupList) {
                                                    if (group.mUserList == null) continue;
                                                    for (Login user : group.mUserList) {
                                                        if (login.uid.equals(user.uid)) user.isInGroup = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (mUserList != null && mList != null) mList.addAll(mUserList);
                                    } else {
                                        // A reply whose state code is not 0 is reported through
                                        // 11818, with the server's errorMsg when non-empty and the
                                        // load error string otherwise.
                                        Message message = new Message();
                                        message.what = 11818;
                                        if (mGroup.mState != null
                                                && mGroup.mState.errorMsg != null
                                                && !mGroup.mState.errorMsg
                                                .equals("")) {
                                            message.obj = mGroup.mState.errorMsg;
                                        } else {
                                            message.obj = getString(R.string.load_error);
                                        }
                                        mHandler.sendMessage(message);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(11818);
                                }

                            } catch (GalriTraException e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 11307;
                                message.obj = getString(R.string.timeout);
                                mHandler.sendMessage(message);

                            }

                            // Sent whether the fetch succeeded or failed, so for 501 the progress
                            // dialog is always hidden and the list redrawn.
                            switch (type) {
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
                        }
                    }.start();
                } else {
                    // Without a network the completion message is still sent so the dialog closes,
                    // followed by the network error toast.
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
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
    }

    /**
     * Handles views with the cancel and ok ids: cancel closes the screen without setting a result,
     * ok returns the selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelbtn:
                finish();
                break;
            case R.id.okbtn:

                onDoneBtnClick();
                break;

        }
    }

    /**
     * mSelectedUser is an ArrayList and so can be passed as a Serializable extra; the caller
     * receives it under "userlist", empty if nothing was picked.
     */
    private void onDoneBtnClick() {
        Intent intent = new Intent();
        intent.putExtra("userlist", (Serializable) mSelectedUser);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
