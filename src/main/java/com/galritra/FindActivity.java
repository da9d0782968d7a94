/*
 * Searches the server for another user by the text typed into one field, then opens
 * CompInfoActivity for the user found. A search starts from the Enter key, the submit button or
 * the right navigation button. The text is trimmed, empty input is rejected, and a show-progress
 * message is posted to mHandler before findUser runs the request on a new thread. findUser reports
 * each outcome back as a message code: 11112 shows progress, 11113 hides it, 11306 means no
 * network, 11307 a timeout and 11818 a load error. A Timer opens the soft keyboard shortly after
 * creation, and onDestroy cancels it.
 */
package com.galritra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.util.Timer;
import java.util.TimerTask;

public class FindActivity extends SwipeBackActivity {
    private static final String TAG = FindActivity.class.getName();
    /**
     * Holds this activity; the worker thread in findUser uses it to open the database, look up
     * strings and start the next screen.
     */
    private Context mContext;
    private EditText mNameContent;
    private ImageView mSearchBtn;
    /**
     * Created only when the name field really gains focus in initComponent, and null otherwise,
     * hence the null check in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.find_friend_page);
        initComponent();
        setNavigationTitle(R.string.add_contact_nav_title);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A search may still be pending when the screen leaves the foreground, so any open
        // progress dialog is dismissed here.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the keyboard task if its delay has not run out yet, so it does not fire
        // after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initComponent(){
        mNameContent=(EditText)findViewById(R.id.add_by_id_textbox);
        mNameContent.setFocusable(true);
        mNameContent.setFocusableInTouchMode(true);
        mNameContent.requestFocus();
        // 输入法
       if(mNameContent.hasFocus()){
           // Reached only when requestFocus gave the field focus. The task runs on the Timer's own
           // thread about 998 ms later and asks the input method service to show the keyboard for
           // this field.
           timer = new Timer();
           timer.schedule(new TimerTask() {
               public void run() {
                   InputMethodManager imm = (InputMethodManager) mNameContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.showSoftInput(mNameContent, 0);
               }
           }, 998);
       }


        mNameContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only Enter's press is consumed here; every other key returns false so the EditText
                // still receives it. Unlike doSearh, Enter skips the self-search check and always
                // searches.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideSoftInput();
                    String name=mNameContent.getText().toString().trim();
                    if(name.equals("")){
                        showToast(R.string.input_user_name);
                        showSoftInput();
                    }else{
                        // The progress message is posted before findUser starts, so it reaches
                        // mHandler ahead of any result message the worker sends back on the same
                        // queue.
                        Message message=new Message();
                        message.obj=getString(R.string.add_more_loading);
                        message.what= 11112; // show progress dialog
                        mHandler.sendMessage(message);
                        findUser(name);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        mSearchBtn=(ImageView)findViewById(R.id.add_by_id_search_btn) ;
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both operands are the same literal, so this branch is taken and tapping the
                // search icon only clears the text field; doSearh is not reached from here.
                if ( "com.galritra.o2o".equals( "com.galritra.o2o" ) ) {
                    mNameContent.setText("");
                } else {
                    doSearh();
                }
            }
        });
        // The submit button and the right navigation button both run doSearh, including its check
        // for the user's own name.
        Button submit_btn =(Button)findViewById(R.id.find_submit_btn) ;
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearh();
            }
        });

    }
    @Override
    protected void onNavRightBtnClick() {
        doSearh();
    }
    /**
     * Trims the field; empty input shows a toast and reopens the keyboard. Otherwise the trimmed
     * text is compared with the logged-in user's userName, Phone and userEmail. A match on any one
     * of them, such as typing one's own phone number, opens O2OProfileActivity and closes this
     * screen instead of querying the server.
     */
    public void doSearh(){
        hideSoftInput();
        String name=mNameContent.getText().toString().trim();
        if(name.equals("")){
            showToast(getString(R.string.input_user_name));
            mNameContent.findFocus();
            showSoftInput();
        }else{
            if(name.trim().equals(GalriTraCommon.getLoginResult(mContext).userName.trim())||name.trim().equals(GalriTraCommon.getLoginResult(mContext).Phone.trim()) || name.trim().equals(GalriTraCommon.getLoginResult(mContext).userEmail.trim())){
                // searching for oneself opens the own profile
                Intent intent = new Intent(mContext, O2OProfileActivity.class);
                startActivity(intent);
                finish();
            }else{
                Message message=new Message();
                message.obj=getString(R.string.add_more_loading);
                message.what= 11112; // show progress dialog
                mHandler.sendMessage(message);
                findUser(name);
            }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param activity
     */
    public void hideKeyboard(Activity activity) {
        // 隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * can touch dialogs and toasts for the worker thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 11112: { // show progress dialog
                    String dialogMsg = (String) msg.obj;
                    showProgressDialog(dialogMsg);
                    break;
                }
                case 11113: { // hide progress dialog
                    hideProgressDialog();
                }
                break;
                case 11306: { // no network
                    hideProgressDialog();
                    showToast(R.string.network_error);
                    break;
                }

                case 11307: { // request timed out
                    hideProgressDialog();
                    String message =(String) msg.obj;
                    // A timeout message without text, or with empty text, falls back to the
                    // generic timeout string.
                    if(message==null || message.equals("")){
                        message=getString(R.string.timeout);
                    }
                    showToast(message);
                    break;
                }
                case 11818: { // load error
                    hideProgressDialog();
                    String error_Detail = (String) msg.obj;
                    // An 11818 with no text, as sent when the server reply is null, shows the
                    // generic load_error string.
                    if(error_Detail == null || error_Detail.equals("")){
                        showToast(getString(R.string.load_error));
                    }else{
                        showToast(error_Detail);
                    }
                }
                break;

            }
        }
    };

    /**
     * Without a network it only posts 11306. Otherwise a new thread calls searchName. State code 0
     * with a user hides the dialog, opens CompInfoActivity and finishes this screen. Code 0
     * without a user, a non-zero code or a missing state each post 11818 with the server's
     * errorMsg or a fallback string. A GalriTraException posts 11307.
     */
    private void findUser(final String name) {
        if (GalriTraCommon.verifyNetwork(mContext) == true) {
            new Thread() {
                public void run() {
                    try {
                        LoginResult _result = GalriTraCommon.getGalriTraInfo().searchName(name);

                        if (_result != null) {
                            if (_result.mState != null && _result.mState.code == 0){
                                // Posted before mLogin is checked; when no user comes back, the
                                // 11818 that follows hides the dialog again and shows the message.
                                mHandler.sendEmptyMessage(11113);
                                if(_result.mLogin!=null){
                                    // The local user table is read by uid, and when a row exists
                                    // its friend flag replaces the one in the server reply.
                                    SQLiteDatabase db = DBHelper.getInstance(mContext)
                                            .getReadableDatabase();
                                    UserTable userTable = new UserTable(db);
                                    Login login = userTable.query(_result.mLogin.uid);
                                    if(login!=null){
                                        _result.mLogin.isFriend = login.isFriend;
                                    }

                                    Intent intent =new Intent(mContext,CompInfoActivity.class);
                                    // Only the user name is handed to CompInfoActivity.
                                    intent.putExtra("userName", _result.mLogin.userName);
                                    mContext.startActivity(intent);
                                    finish();
                                }else{
                                    Message message=new Message();
                                    message.what=11818;
                                    if(_result.mState.errorMsg == null || _result.mState.errorMsg.equals("")){
                                        // Code 0 with no user means nothing matched, so the
                                        // fallback text is no_search_user rather than load_error.
                                        message.obj=getString(R.string.no_search_user);
                                    }else{
                                        message.obj=_result.mState.errorMsg;
                                    }
                                    mHandler.sendMessage(message);
                                }
                            }
                            else {
                                Message message=new Message();
                                message.what=11818;
                                // This branch also covers a null mState, since the outer test
                                // fails on it, so mState is checked before errorMsg is read.
                                if(_result.mState == null || _result.mState.errorMsg == null || _result.mState.errorMsg.equals("")){
                                    message.obj=getString(R.string.load_error);
                                }else{
                                    message.obj=_result.mState.errorMsg;
                                }
                                mHandler.sendMessage(message);

                            }
                        } else {
                            //服务器返回空
                            mHandler.sendEmptyMessage(11818);
                        }

                    } catch (GalriTraException e) {
                        // Every GalriTraException is reported as a timeout, whatever its cause.
                        e.printStackTrace();
                        Message msg=new Message();
                        msg.what=11307;
                        msg.obj=getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
