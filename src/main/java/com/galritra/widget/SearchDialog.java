/*
 * Dialog that filters a given user list while the user types, matching the text as a
 * case-sensitive substring of markName, userName or "firstName lastName". Tapping a result opens
 * CompInfoActivity with that Login, hides the keyboard and dismisses. mSearchList is the single
 * list shared with the adapter and is refilled in place, so after the adapter is first created
 * only notifyDataSetChanged is needed. show(String) prefills the text and runs the same filter.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.adapter.SearchUserListAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context mContext;
    private EditText mContentEdit;
    private ListView mListView;
    private List<Login> mUserList;
    /**
     * This same instance is given to the adapter, so it is cleared and refilled rather than
     * replaced.
     */
    private List<Login> mSearchList;
    private SearchUserListAdapter mAdapter;
    private LinearLayout linearLayout;

    public SearchDialog(Context context, List<Login> userList) {
        super(context, R.style.ContentOverlay);
        this.mContext = context;
        this.mUserList = userList;
    }

    public SearchDialog(Context context, List<Login> userList, String searchString) {
        super(context, R.style.ContentOverlay);
        this.mContext = context;
        this.mUserList = userList;
    }

    /*
     * 初始化布局
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search_dialog);
        initComponent();
    }

    private void initComponent() {
        mSearchList = new ArrayList<Login>();
        mContentEdit = (EditText) findViewById(R.id.searchcontent);
        linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
        // Tapping the surrounding layout hides the keyboard and closes the dialog.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GalritraCenter.getInstance().helper.hidekeybo(mContentEdit);//让键盘消失
                dismiss();
            }
        });
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<Login> tempList = new ArrayList<Login>();
                // Empty text yields an empty result. Matching uses String.contains, so it is
                // case-sensitive: "AN" does not match "an".
                if ((s.toString() != null) && !(s.toString().equals(""))) {
                    for (int i = 0; i < mUserList.size(); i++) {
                        String realName = mUserList.get(i).firstName + " " + mUserList.get(i).lastName;
                        if ((mUserList.get(i).markName.contains(s.toString())) || (mUserList.get(i).userName.contains(s.toString())) || realName.contains(s.toString())) {
                            tempList.add(mUserList.get(i));
                        }
                    }
                }
                // The list is cleared in place so the adapter keeps pointing at the same list.
                if (mSearchList != null) {
                    mSearchList.clear();
                }
                mSearchList.addAll(tempList);
                updateListView();
            }
        });

        // 软键盘前置
        mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is forced visible whenever the search field gains focus.
                    getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mListView = (ListView) findViewById(R.id.contact_list);
        // The list is hidden until the first non-empty result.
        mListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(this);
    }

    private void updateListView() {
        // The list is only ever made visible here, so once shown it stays visible; an empty result
        // just leaves it with no rows.
        if (mSearchList != null && mSearchList.size() != 0) {
            mListView.setVisibility(View.VISIBLE);
        }
        // The adapter is created lazily on the first update and only notified after that.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearchList != null) {
                mAdapter = new SearchUserListAdapter(mContext, mSearchList);
                mListView.setAdapter(mAdapter);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, CompInfoActivity.class);
        // position indexes mSearchList, because that list is the adapter's data.
        intent.putExtra("userName", mSearchList.get(position).userName);
        intent.putExtra("Login", mSearchList.get(position));
        GalritraCenter.getInstance().helper.hidekeybo(mContentEdit);//让键盘消失
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * show() runs first so onCreate has created mContentEdit and mSearchList before they are used.
     */
    public void show(String searchString) {
        show();
        if (!StringHelper.isNullOrEmpty(searchString)) {
            // setText already fires afterTextChanged, which filters the list; the loop below
            // rebuilds the same result.
            mContentEdit.setText(searchString);
            mContentEdit.setSelection(mContentEdit.length());
            List<Login> tempList = new ArrayList<Login>();
            for (int i = 0; i < mUserList.size(); i++) {
                String realName = mUserList.get(i).firstName + " " + mUserList.get(i).lastName;
                if ((mUserList.get(i).markName.contains(searchString)) || (mUserList.get(i).userName.contains(searchString)) || realName.contains(searchString)) {
                    tempList.add(mUserList.get(i));
                }
            }

            if (mSearchList != null) {
                mSearchList.clear();
                mSearchList.addAll(tempList);
                updateListView();
            }
        }

    }

}
