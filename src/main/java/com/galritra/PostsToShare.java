/*
 * Lets the user pick contacts to add to an existing chat. Contacts already in the chat arrive in
 * the "users" extra, and candidates come from the locally stored groups or, when none are stored,
 * from the server. Each group's members fill an expanded list, and tapping a member who is not
 * already in the chat toggles their selection. Each selection is mirrored by an avatar strip and a
 * counter on the confirm button. mSelectedUser and the children of mUserLayout are kept in the
 * same order, so one index addresses both. Confirming broadcasts the selection with the room name
 * and closes the screen, and background loading reports back through mHandler.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.PostsToShareListAdapter;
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

public class PostsToShare extends SwipeBackActivity implements View.OnClickListener
{
    private Context mContext;

    private GroupList mGroup;

    private Button submit_Btn;

    private ExpandableListView mListView;

    private PostsToShareListAdapter mAdapter;

    private LinearLayout mUserLayout;

    private HorizontalScrollView mScrollView;

    private View mBottomLayout;

    /**
     * Flattened members of all groups, minus the contacts already in the chat; it holds the same
     * Login objects as mGroupList, so flag changes made here show in the list rows.
     */
    private List<Login> mUserList = new ArrayList<Login>();

    /**
     * Copy of mUserList, refilled whenever the groups are reloaded or a search pick is applied.
     */
    private List<Login> mList = new ArrayList<Login>();

    /**
     * When non-empty, child taps take the search path in onChildClick; it is cleared after a pick.
     */
    private List<Login> mSearchList = new ArrayList<Login>();

    /**
     * Contacts already in the chat, read from the "users" extra in initComponent.
     */
    private List<Login> mOriginalList = new ArrayList<Login>();

    private List<Group> mGroupList = new ArrayList<Group>();

    /**
     * Chosen users in tap order; entry i matches child i of mUserLayout.
     */
    private List<Login> mSelectedUser = new ArrayList<Login>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.posts_to_share_main);
        setNavigationTitle(R.string.posts_share);
        setNavRightBtnText(getString(R.string.ok_right_head));
        setNavRightBtnVisibility(View.GONE);
        initComponent();

        // Cached groups are read first; initComponent has already run, so mOriginalList is set
        // before the filtering below.
        DBHelper mDatabaseHelper = DBHelper.getInstance(mContext);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        GroupTable tb = new GroupTable(db);
        mGroupList = tb.query();
        // A null result is treated as empty, which sends the screen to the network path below.
        if (mGroupList == null)
        {
            mGroupList = new ArrayList<Group>();
        }
        if (mGroupList.size() != 0)
        {
            // 1.得到所有User
            for (int i = 0; i < mGroupList.size(); i++)
            {
                if (mGroupList.get(i).mUserList != null)
                {
                    mUserList.addAll(mGroupList.get(i).mUserList);
                }
            }

            // 2.去掉User里面包含原来的联系人
            if (mOriginalList != null)
            {
                // For each original contact, only the first entry with that uid is removed before
                // the inner loop stops; e.g. originals [uid 7] with users [1, 7, 3] leaves [1, 3].
                for (int j = 0; j < mOriginalList.size(); j++)
                {
                    for (int i = 0; i < mUserList.size(); i++)
                    {
                        if (mOriginalList.get(j).uid.equals(mUserList.get(i).uid))
                        {
                            mUserList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }

            // 3.找出已在群聊里面的用户
            for (Login user : mOriginalList)
            {
                // Flags the member rows inside mGroupList itself, so the adapter can show them as
                // already in the chat and onChildClick ignores taps on them.
                for (int i = 0; i < mGroupList.size(); i++)
                {
                    Group group = mGroupList.get(i);
                    if (group.mUserList != null && group.mUserList.size() > 0)
                    {
                        for (int j = 0; j < group.mUserList.size(); j++)
                        {
                            if (user.uid.equals(group.mUserList.get(j).uid))
                            {
                                mGroupList.get(i).mUserList.get(j).isInGroup = true;
                            }
                        }
                    }
                }
            }

            if (mUserList != null)
            {
                mList.addAll(mUserList);
            }
            // Builds a new adapter on the loaded mGroupList and expands every group.
            updateListView();
        }
        else
        {
            // No cached groups: a progress dialog is shown via the handler, then the groups are
            // fetched; load type 501 makes the fetch end with 11113, which hides the dialog and
            // rebuilds the list.
            Message message = new Message();
            message.obj = getString(R.string.add_more_loading);
            message.what = 11112;
            mHandler.sendMessage(message);
            getUserList(501);
        }

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {

                // Returning true consumes header taps, so groups stay expanded as updateListView
                // left them.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Rows are read straight from mGroupList, the list the current adapter was built
                // on, so group and child positions map directly.
                Login checked_user = mGroupList.get(groupPosition).mUserList.get(childPosition);
                // Members already in the chat cannot be toggled; the tap goes straight to return
                // false.
                if (checked_user.isInGroup == false)
                {
                    if (mSearchList == null || mSearchList.size() == 0)
                    {
                        // normal chosen
                        if (checked_user.isShow)
                        {
                            checked_user.isShow = false;

                            // Finds the user by uid and removes both the entry and the avatar at
                            // the same index, relying on the two staying in lockstep.
                            for (int j = 0; j < mSelectedUser.size(); j++)
                            {
                                if (mSelectedUser.get(j).uid.equals(checked_user.uid))
                                {
                                    mSelectedUser.remove(j);
                                    mUserLayout.removeViewAt(j);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // The entry and its avatar are appended together, so the new avatar
                            // lands at the same index as the new entry.
                            mSelectedUser.add(checked_user);
                            addView(checked_user);
                            checked_user.isShow = true;
                        }
                        notifyChanged();
                    }
                    else
                    {
                        // search chosen
                        for (Login user : mUserList)
                        {
                            // Search path: the tapped row is matched by uid to its mUserList entry
                            // and selected if not already, then the list is rebuilt and
                            // mSearchList cleared so later taps take the normal path.
                            if (user.uid.equals(checked_user.uid))
                            {
                                if (user.isShow == false)
                                {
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

                    // change view
                    if (mSelectedUser.size() == 0)
                    {
                        // With an empty selection, the header button is hidden and the confirm
                        // button is disabled with a zero count.
                        setNavRightBtnVisibility(View.INVISIBLE);
                        submit_Btn.setEnabled(false);
                        submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0" + ")");
                    }
                    else
                    {
                        // E.g. three selected users label the button with the confirm text
                        // followed by "(3)".
                        setNavRightBtnVisibility(View.VISIBLE);
                        submit_Btn.setEnabled(true);
                        submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(" + mSelectedUser.size() + ")");
                    }
                }
                // Returning false leaves any further default child click handling to the list
                // view.
                return false;
            }
        });
    }

    @Override
    protected void onNavRightBtnClick()
    {
        // The header right button and the confirm button share the same completion path.
        onDoneBtnClick();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Initialize views
     */
    private void initComponent()
    {
        // Unchecked cast; the extra is expected to be a serializable List of Login.
        mOriginalList = (List<Login>) getIntent().getSerializableExtra("users");
        mBottomLayout = findViewById(R.id.bottomlayout);
        submit_Btn = (Button) findViewById(R.id.chat_tab_confirm_btn);
        submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
        submit_Btn.setEnabled(false);
        submit_Btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDoneBtnClick();
            }
        });

        mScrollView = (HorizontalScrollView) findViewById(R.id.contacts_selected_scrollview);
        mUserLayout = (LinearLayout) findViewById(R.id.userlayout);
        mListView = (ExpandableListView) findViewById(R.id.contact_list);
        // Transparent cache hint, no dividers and a transparent selector, so rows draw their own
        // appearance.
        mListView.setCacheColorHint(0);
        mListView.setItemsCanFocus(true);
        mListView.setDivider(null);
        mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
        // At this point mGroupList is still the empty field list, and onCreate later replaces the
        // reference; this is why updateListView builds a new adapter instead of only notifying
        // this one.
        mAdapter = new PostsToShareListAdapter(mContext, mGroupList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected boolean isLoginRequired()
    {
        return true;
    }

    /**
     * Add the selected user's avatar
     */
    private void addView(final Login login)
    {
        // Builds one 40dp round avatar with a 5dp right gap, wrapped in its own LinearLayout so
        // each selected user is exactly one child of mUserLayout.
        CircleImageView userimg = new CircleImageView(mContext);
        userimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping an avatar deselects that user with the same index removal as the list
                // tap, clears isShow on the matching mUserList rows, then refreshes the button
                // state.
                for (int i = 0; i < mSelectedUser.size(); i++)
                {
                    if (mSelectedUser.get(i).uid.equals(login.uid))
                    {
                        mSelectedUser.remove(i);
                        mUserLayout.removeViewAt(i);
                        // change normal mode data
                        for (int j = 0; j < mUserList.size(); j++)
                        {
                            if (mUserList.get(j).uid.equals(login.uid))
                            {
                                mUserList.get(j).isShow = false;
                                notifyChanged();
                            }
                        }

                        // change button state
                        if (mSelectedUser.size() == 0)
                        {
                            setNavRightBtnVisibility(View.INVISIBLE);
                            submit_Btn.setEnabled(false);
                            submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0" + ")");
                        }
                        else
                        {
                            setNavRightBtnVisibility(View.VISIBLE);
                            submit_Btn.setEnabled(true);
                            submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(" + mSelectedUser.size() + ")");
                        }
                        break;
                    }
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(
                mContext, 40));
        params.rightMargin = FeatureFunction.dip2px(mContext, 5);
        userimg.setLayoutParams(params);
        userimg.setImageResource(R.drawable.avatar_default);
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.addView(userimg);
        // The default avatar is kept unless userFace is non-empty and starts with "http".
        if (!StringHelper.isNullOrEmpty(login.userFace) && login.userFace.startsWith("http"))
        {
            userimg.setRemoteImageURL(login.userFace);
        }
        mUserLayout.addView(mLinearLayout);

        // Scrollbar to the right
        mUserLayout.invalidate();
        // Scrolls to the strip's measured width, so the newest avatar at the end comes into view.
        mScrollView.smoothScrollTo(mUserLayout.getMeasuredWidth(), 0);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Update the ListView data source
     */
    private void updateListView()
    {
        // A new adapter is needed because mGroupList may be a different list object than the one
        // the previous adapter received.
        mAdapter = new PostsToShareListAdapter(mContext, mGroupList);
        mListView.setAdapter(mAdapter);
        for (int i = 0; i < mGroupList.size(); i++)
        {
            mListView.expandGroup(i);
        }
    }

    /**
     * Update Listview data
     */
    private void notifyChanged()
    {
        // Only redraws rows; use this when flags changed but the list reference did not.
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * loadType decides how a load ends: 501 sends 11113 (hide dialog, rebuild list), 502 sends
     * 11118, and 503 keeps the current lists, appends to them and sends 11106 then 11118. The
     * outer thread checks connectivity and the inner thread makes the request, so neither runs on
     * the main thread.
     */
    private void getUserList(final int loadType)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                if (GalriTraCommon.verifyNetwork(mContext))
                {

                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                mGroup = GalriTraCommon.getGalriTraInfo().getUserList();
                                if (mGroup != null)
                                {
                                    if (mGroup.mState != null && mGroup.mState.code == 0)
                                    {
                                        // Any load other than 503 starts from empty lists, so
                                        // refreshed data replaces the old data instead of adding
                                        // to it.
                                        if (loadType != 503)
                                        {
                                            if (mGroupList != null)
                                            {
                                                mGroupList.clear();
                                            }
                                            if (mUserList != null)
                                            {
                                                mUserList.clear();
                                            }
                                            if (mList != null)
                                            {
                                                mList.clear();
                                            }
                                        }
                                        if (mGroup.mGroupList != null)
                                        {
                                            if (mGroupList != null)
                                            {
                                                mGroupList.addAll(mGroup.mGroupList);
                                            }
                                            // The fetched groups are also stored locally, so the
                                            // next opening of this screen takes the cached path in
                                            // onCreate.
                                            DBHelper mDatabaseHelper = DBHelper.getInstance(mContext);
                                            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                                            GroupTable table = new GroupTable(db);
                                            table.insert(mGroup.mGroupList);

                                            // Indexes mGroupList by the fetched list's positions;
                                            // for loads other than 503, mGroupList was just
                                            // cleared and refilled from that list, so the two line
                                            // up.
                                            for (int i = 0; i < mGroup.mGroupList.size(); i++)
                                            {
                                                if (mGroupList.get(i).mUserList != null)
                                                {
                                                    mUserList.addAll(mGroupList.get(i).mUserList);
                                                }
                                            }
                                        }

                                        // 2.去掉User里面包含原来的联系人
                                        for (int j = 0; j < mOriginalList.size(); j++)
                                        {
                                            // Same first-match removal per original contact as in
                                            // onCreate.
                                            for (int i = 0; i < mUserList.size(); i++)
                                            {
                                                if (mOriginalList.get(j).uid.equals(mUserList.get(i).uid))
                                                {
                                                    mUserList.remove(i);
                                                    i--;
                                                    break;
                                                }
                                            }
                                        }

                                        // 3.找出已在群聊里面的用户
                                        for (Login user : mOriginalList)
                                        {
                                            for (Group group : mGroupList)
                                            {
                                                if (group.mUserList != null)
                                                {
                                                    for (Login member : group.mUserList)
                                                    {
                                                        if (user.uid.equals(member.uid))
                                                        {
                                                            // Marks the same Login objects that the adapter rows
                                                            // display.
                                                            member.isInGroup = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (mUserList != null && mList != null)
                                        {
                                            mList.addAll(mUserList);
                                        }
                                    }
                                    else
                                    {
                                        // A non-zero code or missing state shows the server's
                                        // errorMsg if present, otherwise the generic load error.
                                        Message message = new Message();
                                        message.what = 11818;
                                        if (mGroup.mState != null && mGroup.mState.errorMsg != null && !mGroup.mState.errorMsg.equals(""))
                                        {
                                            message.obj = mGroup.mState.errorMsg;
                                        }
                                        else
                                        {
                                            message.obj = getString(R.string.load_error);
                                        }
                                        mHandler.sendMessage(message);
                                    }
                                }
                                else
                                {
                                    // Sent without text; the handler falls back to load_error.
                                    mHandler.sendEmptyMessage(11818);
                                }
                            }
                            catch (GalriTraException e)
                            {
                                // A request failure is reported as a timeout toast.
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 11307;
                                message.obj = getString(R.string.timeout);
                                mHandler.sendMessage(message);
                            }
                            // Runs after success and after every failure, so the progress dialog
                            // of a 501 load is always dismissed.
                            switch (loadType)
                            {
                                case 501:
                                    mHandler.sendEmptyMessage(11113);
                                    break;
                                case 503:
                                    // No break: 503 also sends 11118.
                                    mHandler.sendEmptyMessage(11106);
                                case 502:
                                    mHandler.sendEmptyMessage(11118);
                                    break;
                                default:
                                    break;
                            }
                        };

                    }.start();
                }
                else
                {
                    // Without network, the same completion messages are sent so the dialog still
                    // closes, followed by a network error toast.
                    switch (loadType)
                    {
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
     * Created on the main thread, so handleMessage runs there; the loader threads post here
     * instead of touching views.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 11112:
                    String message_text = (String) msg.obj;
                    showProgressDialog(message_text);
                    break;
                case 11113:
                    hideProgressDialog();
                    // Rebuilds the list after the loader filled mGroupList and mUserList.
                    updateListView();
                    break;
                case 11818:
                    String error_Detail = (String) msg.obj;
                    // Missing or empty text falls back to the generic load error.
                    if (error_Detail != null && !error_Detail.equals(""))
                    {
                        showToast(error_Detail);
                    }
                    else
                    {
                        showToast(R.string.load_error);
                    }
                    break;
                case 11307:
                    String note = (String) msg.obj;
                    if (note == null || note.equals(""))
                    {
                        note = getString(R.string.timeout);
                    }
                    showToast(note);
                    break;
                case 11306:
                    showToast(R.string.network_error);
                    break;
                case 11106:
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onClick(View v)
    {
        // Handles clicks routed to this activity: cancel closes without broadcasting, ok confirms.
        switch (v.getId())
        {
            case R.id.cancelbtn:
                finish();
                break;
            case R.id.okbtn:
                onDoneBtnClick();
                break;
            default:
                break;
        }
    }

    private void onDoneBtnClick()
    {
        showProgressDialog(getString(R.string.add_person) + "...");
        Intent intent = new Intent("com.galritra.o2o.invite_galritra_muc_action");
        // The receiver gets the selected list as a Serializable extra, together with the room name
        // taken from the launching intent.
        intent.putExtra("userlist", (Serializable) mSelectedUser);
        intent.putExtra("groupname", getIntent().getStringExtra("room"));
        sendBroadcast(intent);
        finish();
    }
}
