/*
 * Lets the user type a group name and create that group through a network request. The save button
 * or the Enter key runs onDoneBtnClick, which checks the trimmed name, posts a message that shows
 * a progress dialog, and calls findUser. findUser runs the request on a new background thread and
 * reports each outcome as a numbered message to mHandler, which updates the dialog and toasts on
 * the main thread. On success the group is also stored in the local database, a sticky broadcast
 * asks listeners to refresh, and the screen closes.
 */
package com.galritra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.entity.AddGroup;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

public class AddGroupActivity extends SwipeBackActivity {

    private static final String TAG = AddGroupActivity.class.getName();
    /**
     * Set in onCreate and read later from the background thread in findUser and from hideKeyboard.
     */
    private Context mContext;

    private EditText mNameContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.setContentView(R.layout.single_field_input_activity);
        // initComponent looks views up with findViewById, so it must run after setContentView has
        // inflated the layout.
        initComponent();
        setNavigationTitle(R.string.add_group_nav_title);
        setNavRightBtnText(getString(R.string.save));
        setNavRightBtnVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog if the screen leaves the foreground while a request is still
        // pending.
        hideProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNavRightBtnClick() {
        Log.i(TAG, "onNavRightBtnClick");
        onDoneBtnClick();
    }

    private void initComponent() {

        mNameContent = (EditText) findViewById(R.id.single_field_text_box);
        mNameContent.setHint(getString(R.string.add_group_input_hint));
        mNameContent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is matched, so one Enter press, whose down and up events both
                // reach this listener, saves once rather than twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i(TAG, "onKey");
                    onDoneBtnClick();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it itself.
                return false;
            }

        });

        View view = findViewById(R.id.single_field_clean);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNameContent.setText("");
            }
        });
    }

    private void onDoneBtnClick() {
        String name = mNameContent.getText()
                .toString().trim();
        // The name is trimmed first, so input of only spaces, such as "   ", becomes "" and is
        // rejected here.
        if (name.equals("")) {
            showToast(R.string.add_group_validation_name_empty);
            showSoftInput();
        } else {
            hideSoftInput();
            // The dialog is shown through mHandler with code 11112, and obj carries the dialog
            // text.
            Message message = new Message();
            message.obj = getString(R.string.add_more_loading);
            // show progress dialog
            message.what = 11112;
            mHandler.sendMessage(message);
            findUser(name);
        }
    }

    public void hideKeyboard(Activity a) {
        // Uses mContext for the system service but hides the keyboard of whichever view has focus
        // in the given activity.
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(a.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void findUser(final String name) {
        final boolean validation = GalriTraCommon.verifyNetwork(mContext);
        // With no network, no thread is started and only code 11306 is posted.
        if (validation) {
            new Thread() {
                public void run() {
                    try {
                        final com.galritra.entity.AddGroup loginResult = GalriTraCommon
                                .getGalriTraInfo().AddGroup(name);
                        if (loginResult != null) {
                            // Success requires a non-null mState with code 0; any other code takes
                            // the failure branch below.
                            if (loginResult.mState != null
                                    && loginResult.mState.code == 0) {
                                if (loginResult.mGroup != null) {
                                    // group created
                                    mHandler.sendEmptyMessage(11113);

                                    // The success message is queued first, then the group is
                                    // written to the local table. The refresh intent is sent as a
                                    // sticky broadcast, so receivers registered later still get
                                    // the last one.
                                    SQLiteDatabase sdb = DBHelper.getInstance(mContext).getWritableDatabase();
                                    final GroupTable table = new com.galritra.db.GroupTable(sdb);
                                    table.insert(loginResult.mGroup);
                                    AddGroupActivity.this.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));

                                    AddGroupActivity.this.finish();
                                } else {
                                    // Code 0 with no group still counts as a failure. The server's
                                    // errorMsg is shown when it is non-empty, otherwise
                                    // load_error, and the screen closes.
                                    Message message = new Message();
                                    // request failed
                                    message.what = 11818;
                                    if (loginResult.mState.errorMsg != null
                                            && !loginResult.mState.errorMsg
                                            .equals("")) {
                                        message.obj = loginResult.mState.errorMsg;
                                    } else {
                                        message.obj = getString(R.string.load_error);
                                    }
                                    mHandler.sendMessage(message);
                                    AddGroupActivity.this.finish();
                                }
                            } else {
                                // A non-zero code, or a missing mState, reports the failure but
                                // leaves the screen open so the user can edit the name and try
                                // again.
                                Message message = new Message();
                                message.what = 11818;
                                if (loginResult.mState != null
                                        && loginResult.mState.errorMsg != null
                                        && !loginResult.mState.errorMsg
                                        .equals("")) {
                                    message.obj = loginResult.mState.errorMsg;
                                } else {
                                    message.obj = getString(R.string.load_error);
                                }
                                mHandler.sendMessage(message);
                            }
                        } else {
                            // A null result sends 11818 with a null obj. In handleMessage,
                            // error_Detail is then null, so the toast falls back to load_error.
                            mHandler.sendEmptyMessage(11818);
                        }
                    } catch (GalriTraException e) {
                        // Every GalriTraException from the request is reported as a connection
                        // timeout.
                        e.printStackTrace();
                        Message message = new Message();
                        // connection timeout
                        message.what = 11307;
                        message.obj = getString(R.string.timeout);
                        mHandler.sendMessage(message);
                    }
                }
            }.start();
        } else {
            // no network
            mHandler.sendEmptyMessage(11306);
        }
    }

    /**
     * Handles the codes posted by onDoneBtnClick and findUser: 11112 shows the dialog, 11113 is
     * success, 11818 is failure, 11307 is timeout and 11306 is no network. Every code except 11112
     * hides the dialog first, and unknown codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 11306: // no network
                    hideProgressDialog();
                    showToast(R.string.network_error);
                    break;
                case 11113: // group created
                    hideProgressDialog();
                    showToast(getString(R.string.create_group_success));
                    break;
                case 11818: // request failed
                    hideProgressDialog();
                    String error_Detail = (String) msg.obj;
                    // An empty string is treated like null, so a blank server message never
                    // produces an empty toast.
                    if (error_Detail != null && !error_Detail.equals("")) {
                        showToast(error_Detail);
                    } else {
                        showToast(getString(R.string.load_error));
                    }
                    break;
                case 11307: // connection timeout
                    hideProgressDialog();
                    String errorDetail = (String) msg.obj;
                    // A null or empty obj falls back to the timeout text, even though findUser
                    // already fills obj with that same text.
                    if (errorDetail == null || errorDetail.equals("")) {
                        errorDetail = getString(R.string.timeout);
                    }
                    showToast(errorDetail);
                    break;
                case 11112: // show progress dialog
                    String dialogMsg = (String) msg.obj;
                    showProgressDialog(dialogMsg);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

}
