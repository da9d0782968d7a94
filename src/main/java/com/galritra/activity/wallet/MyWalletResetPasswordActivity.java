/*
 * Runs an SMS-based reset of the wallet trade password in three steps: send a code to the
 * logged-in phone, check the code, then enter, confirm and submit a new password. Each network
 * call runs on a plain background thread. The thread stores its result in a field (Data or
 * galriTraState) and then sends a numbered message to handler, which updates the views on the main
 * thread. Controls unlock in order: code entry after a send succeeds, the new-password layout
 * after the code checks, the confirm field after the first entry is complete, and submit only
 * while both entries match. A countdown on the send button reposts itself through the same
 * handler, and a text link opens a chat with one fixed user.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.SecurityPasswordEditText;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记交易密码
 */
public class MyWalletResetPasswordActivity extends SwipeBackActivity {
    private Context mContext = MyWalletResetPasswordActivity.this;
    private SecurityPasswordEditText PasswordEditTextnew;
    private SecurityPasswordEditText PasswordEditTextnewconf;

    private TextView wallet_res_msg;//在线客服
    private TextView wallet_rst_phone;//手机号
    private TextView password_wj_new_conf;//密码正误KEY
    private Button wallet_sendmsg;//发送短信
    private Button wallet_submit;//提交
    private Button wallet_tzmsg;//校验验证码
    private EditText phoneEditText;//短信验证码
    private LinearLayout wallet_rest_lay;//新密码显隐布局
    private Timer timer;
    /**
     * Request code passed with the chat screen launch in both branches of the chat click.
     */
    private final int CHATMAIN_RESOULT = 3004;
    private boolean isTimeRun;//是否计时
    /**
     * Starting value of the resend countdown; timeRunnable counts it down once per second.
     */
    private static final int TIME = 60;
    private int timeLast;//时间字段
    /**
     * Raw JSON response of the SMS send, written by the worker thread and read by handler for
     * message 0; it is set to null when the call throws.
     */
    private String Data;
    /**
     * First new-password entry, set when that field completes and compared against the
     * confirmation entry; it is also the value submitted.
     */
    private String passwordNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_resetpw_lay);
        setNavigationTitle(R.string.walletchagepw);
        // The right navigation button is shown with a help icon, and onNavRightBtnClick opens
        // PayLimitActivity.
        this.setNavRightBtnVisibility(View.VISIBLE);
        this.setNavRightBtnImageRes(R.drawable.new_help);
        initView();

    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    private void initView() {
        wallet_rest_lay = (LinearLayout) findViewById(R.id.wallet_rest_lay);
        wallet_submit = (Button) findViewById(R.id.wallet_submit);//绑定点击事件
        wallet_submit.setOnClickListener(onClickListener);
        wallet_submit.setEnabled(false);//监听输入 当满足条件的时候该按扭亮
        password_wj_new_conf = (TextView) findViewById(R.id.password_wj_new_conf);
        wallet_rst_phone = (TextView) findViewById(R.id.wallet_rst_phone);
        // The stored country code may or may not carry a leading plus, and the label always shows
        // exactly one. With "44" or "+44" and phone "7000", both give "+447000".
        if (getLoginInfo().phonesymbol.contains("+")) {
            wallet_rst_phone.setText(String.format(getResources().getString(R.string.walletphonemsg), getLoginInfo().phonesymbol + getLoginInfo().Phone));
        } else {
            wallet_rst_phone.setText(String.format(getResources().getString(R.string.walletphonemsg), "+" + getLoginInfo().phonesymbol + getLoginInfo().Phone));
        }
        wallet_res_msg = (TextView) findViewById(R.id.wallet_res_msg);//客服
        wallet_res_msg.setText(getResources().getString(R.string.walletyzmerror));
        wallet_res_msg.setOnClickListener(onClickListener);
        // Passes the marker position and the original length minus one. Once setstyle removes the
        // single marker, that end index equals the new text's length, so the span runs from the
        // marker to the end.
        setstyle(wallet_res_msg.getText().toString().indexOf("@"), wallet_res_msg.length() - 1);

        PasswordEditTextnew = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextnew);//新密码控件
        PasswordEditTextnew.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {

            @Override
            public void onNumCompleted(String num) {//第一步
                // Confirmation is unlocked only here, so passwordNew has already been set by the
                // time the confirm listener compares against it.
                PasswordEditTextnewconf.getSecurityEdit().setEnabled(true);
                PasswordEditTextnewconf.setBG(true);
                passwordNew = num;
            }
        });
        PasswordEditTextnew.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {

            @Override
            public void onDeleteCompleted() {
                // Editing the first password disables, restyles and clears the confirmation and
                // disables submit, so any change must be confirmed again.
                PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);
                PasswordEditTextnewconf.setBG(false);
                PasswordEditTextnewconf.clearSecurityEdit();
                wallet_submit.setEnabled(false);
            }
        });
        PasswordEditTextnewconf = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextnewconf);//第二步
        PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);//不让编辑
        PasswordEditTextnewconf.setBG(false);
        PasswordEditTextnewconf.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {

            @Override
            public void onNumCompleted(String num) {
                // A mismatch shows the error label and keeps submit disabled. A match hides the
                // label and enables submit, which is the only place submit becomes enabled.
                if (!passwordNew.equals(num)) {//判断密码一致性
                    password_wj_new_conf.setVisibility(View.VISIBLE);
                    wallet_submit.setEnabled(false);

                } else {
                    password_wj_new_conf.setVisibility(View.INVISIBLE);//新密码隐藏
                    wallet_submit.setEnabled(true);

                }

            }
        });
        PasswordEditTextnewconf.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {

            @Override
            public void onDeleteCompleted() {
                // Deleting from the confirmation always shows the error label and disables submit
                // until it is completed again and matches.
                password_wj_new_conf.setVisibility(View.VISIBLE);
                wallet_submit.setEnabled(false);
            }
        });
        wallet_sendmsg = (Button) findViewById(R.id.wallet_sendmsg);//发送短信
        wallet_sendmsg.setOnClickListener(onClickListener);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);//短信验证码输入
        // Code entry stays disabled until a send succeeds in handler message 0.
        phoneEditText.setEnabled(false);
        wallet_tzmsg = (Button) findViewById(R.id.wallet_tzmsg);//校验验证码
        wallet_tzmsg.setEnabled(false);
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check button is enabled only while at least four characters are entered.
                // Three characters disable it, and four or more enable it.
                if (s.toString().length() < 4) {
                    wallet_tzmsg.setEnabled(false);
                } else {
                    wallet_tzmsg.setEnabled(true);
                }
            }
        });
        wallet_tzmsg.setOnClickListener(onClickListener);//校验验证码

    }


    // 拼接样式
    public void setstyle(int start, int end) {
        // Expects the text to contain exactly one "@". Example: "Tap @here" has start 4 and end 8,
        // and the stripped text "Tap here" gets underline, blue colour and italics over indices 4
        // to 8, which is "here". A missing or second "@" would put the indices outside the
        // stripped text.
        SpannableStringBuilder spannable = new SpannableStringBuilder(wallet_res_msg.getText().toString().replace("@", ""));
        CharacterStyle span = new UnderlineSpan();//下划线
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.blue_color));//字体颜色
        spannable.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharacterStyle span1 = new StyleSpan(Typeface.ITALIC);//斜体
        spannable.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wallet_res_msg.setText(spannable);
    }

    /**
     * 支付验证码
     */
    private void SMSSendMsgSanto() {
        new Thread() {
            public void run() {
                String Contry;
                try {
                    // The send call gets the country code without its plus sign, while the check
                    // call later passes phonesymbol unchanged.
                    if (getLoginInfo().phonesymbol.contains("+")) {
                        Contry = getLoginInfo().phonesymbol.replace("+", "");
                    } else {
                        Contry = getLoginInfo().phonesymbol;
                    }
                    Data = GalriTraCommon.getGalriTraInfo().SMSSendMsgSanto(getLoginInfo().Phone, Contry, "Android-Forgetpassword");
                } catch (Exception e) {
                    Data = null;
                    e.printStackTrace();
                }
                // Sent whether or not the call threw, so handler message 0 always runs after a
                // send attempt.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }


    /**
     * Message codes: 0 is the SMS send result in Data, 1 is the password change result in
     * galriTraState, 2 is the code check result in galriTraState. Worker threads set the fields before
     * sending, and the UI work happens here on the main thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // If the send threw, Data is null and the user gets no
                // toast at all.
                if (Data != null) {
                    GalriTraState galriTraState = null;
                    try {
                        // The response is expected to hold a "state" object. A state code of 0
                        // means success, and a malformed response is only logged, with no toast.
                        JSONObject resultJson = new JSONObject(Data);
                        JSONObject stateJson = resultJson.getJSONObject("state");
                        galriTraState = new GalriTraState(stateJson);
                        if (galriTraState.code == 0) {
                            phoneEditText.setEnabled(true);
                            wallet_tzmsg.setEnabled(true);
                            showToast(R.string.message_sent);
                            // The send button stays disabled until the countdown reaches its end
                            // and re-enables it.
                            wallet_sendmsg.setEnabled(false);
                            isTimeRun = true;
                            timeLast = TIME;
                            // Posts the first tick at once on the main thread, and timeRunnable
                            // reposts itself every second after that.
                            handler.post(timeRunnable);
                        } else {
                            // Falls back to a generic failure message when the server gives no
                            // error text.
                            if (StringHelper.isNullOrEmpty(galriTraState.errorMsg)) {
                                showToast(R.string.send_friend_apply_failed);
                            } else {
                                showToast(galriTraState.errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == 1) {
                // A null state, which the submit thread sets when the call throws, produces no
                // toast, and the screen stays open.
                if (galriTraState != null) {
                    if (galriTraState.code == 0) {
                        showToast(getResources().getString(R.string.walletjymsg));
                        // A successful reset closes the screen.
                        finish();
                    } else {
                        showToast(getResources().getString(R.string.operate_failed));
                    }
                }
            } else if (msg.what == 2) {
                // Closes the progress dialog opened by the check click, before the result is
                // examined.
                hideProgressDialog();
                if (galriTraState != null) {
                    if (galriTraState.code == 0) {
                        showToast(getResources().getString(R.string.SystemNotifiy_tiyan_sucss));
                        // After a correct code, the code field and both SMS buttons are locked and
                        // the new-password layout is shown.
                        phoneEditText.setEnabled(false);
                        wallet_sendmsg.setEnabled(false);
                        wallet_tzmsg.setEnabled(false);
                        wallet_rest_lay.setVisibility(View.VISIBLE);
                    } else {
                        showToast(getResources().getString(R.string.smssdk_virificaition_code_wrong));
                    }
                }
            }

        }
    };

    private Runnable timeRunnable = new Runnable() {


        @Override
        public void run() {
            // Example with the start value 60: the labels "(60)" down to "(0)" are shown over 61
            // runs one second apart. After "(0)", timeLast becomes -1, and the next run clears the
            // number and re-enables the button.
            if (timeLast >= 0) {
                wallet_sendmsg.setText(String.format(getString(R.string.resent_message_sent), "(" + timeLast + ")"));
                timeLast--;
                handler.postDelayed(this, 1000);
            } else {
                isTimeRun = false;
                wallet_sendmsg.setText(String.format(getString(R.string.resent_message_sent), ""));
                wallet_sendmsg.setEnabled(true);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.wallet_tzmsg://校验验证码
                    // The dialog opened here is closed in handler message 2.
                    showProgressDialog(getResources().getString(R.string.add_more_loading));
                    CheckValidateCodeSanto();
                    break;

                case R.id.wallet_sendmsg://点击发送短信
                    SMSSendMsgSanto();
                    break;
                case R.id.wallet_res_msg://在线客服聊天

                    // The fixed id is looked up in the local user table first. If it is absent,
                    // the user is fetched from the server in the AsyncTask branch.
                    SQLiteDatabase mDb = DBHelper.getInstance(mContext).getReadableDatabase();
                    UserTable userTable = new UserTable(mDb);
                    if (userTable.query("314152") != null) {
                        Login user = userTable.query("314152");
                        // A user with a non-negative groupId is marked as a friend before being
                        // passed to the chat screen.
                        if (user.groupId >= 0) {
                            user.isFriend = 1;
                        }
                        // Both branches broadcast this action with the user's uid as "fromid"
                        // before starting the chat screen.
                        Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                        intent_count.putExtra("fromid", user.uid);
                        sendBroadcast(intent_count);
                        Intent intent = new Intent(mContext, ChatMainActivity.class);
                        intent.putExtra("data", user);
                        startActivityForResult(intent, CHATMAIN_RESOULT);
                    } else {
                        new AsyncTask<Object, Object, LoginResult>() {

                            @Override
                            protected LoginResult doInBackground(Object... object) {
                                LoginResult loginResult = null;
                                try {
                                    loginResult = GalriTraCommon.getGalriTraInfo().searchUserById("314152");
                                } catch (GalriTraException e) {
                                    e.printStackTrace();
                                }
                                return loginResult;
                            }

                            @Override
                            protected void onPostExecute(LoginResult result) {
                                // When the lookup throws or returns no login, the click does
                                // nothing visible.
                                if (result != null && result.mLogin != null) {
                                    Login user = result.mLogin;
                                    Intent intent_count = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                                    intent_count.putExtra("fromid", user.uid);
                                    sendBroadcast(intent_count);
                                    Intent intent = new Intent(mContext, ChatMainActivity.class);
                                    intent.putExtra("data", user);
                                    startActivityForResult(intent, CHATMAIN_RESOULT);
                                }
                            }
                        }.execute();
                    }
                    break;
                case R.id.wallet_submit://确定重置 密码
                    // The plus sign is removed by assigning back to phonesymbol on the login info
                    // object, not to a local copy.
                    if (getLoginInfo().phonesymbol.startsWith("+")) {
                        getLoginInfo().phonesymbol = getLoginInfo().phonesymbol.substring(1);
                    }
                    // Sends an empty old password, change type "4", and the code still shown in
                    // the code field.
                    ChangeSetTradePassword("", passwordNew, "4", getLoginInfo().Phone, phoneEditText.getText().toString(), getLoginInfo().phonesymbol);
                    break;
            }
        }
    };

    /**
     * 交易密码修改
     */
    private void ChangeSetTradePassword(String OldPassword, String NewPassword,
                                        String changeType, String Phone, String ValCode, String Zone) {
        new Thread() {

            public void run() {

                try {
                    // The result goes into galriTraState, which handler reads for message 1. On an
                    // exception the field is set to null and message 1 is still sent.
                    galriTraState = GalriTraCommon.getGalriTraInfo()
                            .ChangeSetTradePassword(getLoginInfo().userID,
                                    OldPassword, NewPassword, changeType,
                                    Phone, ValCode, Zone);

                } catch (Exception e) {

                    galriTraState = null;
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * 校验支付验证码
     */
    private void CheckValidateCodeSanto() {
        new Thread() {
            public void run() {
                try {
                    // Reads the code from the view on the worker thread. On an exception the field
                    // is not reset, so handler message 2 sees whatever state it held before.
                    galriTraState = GalriTraCommon.getGalriTraInfo().CheckValidateCodeSanto(getLoginInfo().Phone, getLoginInfo().phonesymbol, phoneEditText.getText().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(2);
            }
        }.start();

    }

    /**
     * Shared between the worker threads and handler for messages 1 and 2; each thread writes it
     * before sending its message.
     */
    private GalriTraState galriTraState;


    @Override
    protected void onNavRightBtnClick() {
        startActivity(new Intent(mContext, PayLimitActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so that timeRunnable no longer touches the send button
        // after the activity is destroyed.
        handler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

}
