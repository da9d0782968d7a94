/*
 * Drives phone-number registration: the user picks a country, requests an SMS code, enters that
 * code and a password, and the account is created and then logged in. On start the dial-code table
 * is read from a bundled JSON asset into maps keyed by lowercase country code, then a worker
 * thread asks the server for the default country and posts GET_COUNTYR to handler0, which sets the
 * dial prefix and the allowed phone length. Requesting a code first checks on a worker thread
 * whether the number is free; NEW_PHONE starts the countdown runnable on handler and sends the SMS
 * through QustMessageTask. The next-step button runs CheckCodeTask, which on success registers
 * through an Rx call and passes the returned credentials to GetLogin.
 */
package com.galritra.activity.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.GetLogin;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.UserEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * [新版注册页]<BR>
 */
public class NewRegistActivity extends OChatBaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Request code for the country picker; onActivityResult only handles results carrying this
     * value.
     */
    private final int COUNTRYBACK = 88;
    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText pass_edittext;
    private TextView countryView;
    public SharedPreferences mPreferences;
    private CheckBox showPasswordCheckBox;
    private Button reGetBtn;
    private Button nextStepBtn;
    /**
     * Runs the countdown runnable and is handed to GetLogin; its callback is this activity's
     * handleMessage, which returns false for every message.
     */
    private Handler handler = new Handler(this);
    /**
     * Selects the screen mode: "XG" changes the title and button text and hides the agreement
     * line; any missing extra falls back to "ZC".
     */
    private String ActivityTag;
    private EditText InviteCodeEditText;
    /**
     * Number captured when the send-code button is pressed; NEW_PHONE reads this field, not the
     * value passed to CheckPhone.
     */
    private String phone = "";
    /**
     * Dial prefix of the selected country as stored in countryphoneMap; a leading "+" is removed
     * only in the copies sent to the server.
     */
    private String code = "";
    /**
     * Defaults to "CN" until the server answers or the user picks a country; every map lookup
     * lowercases it first.
     */
    private String countrycode = "CN";
    private LoginResult Result;
    /**
     * Countdown length in seconds, copied into timeLast each time a code is requested.
     */
    private int TIME = 60;
    /**
     * True while the countdown runs; both the phone watcher and the countdown end check it before
     * enabling the send button.
     */
    private boolean isTimeRun;
    private int timeLast;
    private BroadcastReceiver smsReceiver;
    private TextView noCodeText;
    private Context context;
    private String Score;
    /**
     * Number of accepted code requests; once it reaches 5 neither the watcher nor the countdown
     * re-enables the send button.
     */
    private int getTimeNum = 0;
    /**
     * [用于存放国家名称的map]
     */
    Map<String, String> countryMap = new HashMap<String, String>();
    /**
     * Lowercase country code to lowercase dial prefix, filled from the asset; countryMap maps the
     * same keys to country names.
     */
    Map<String, String> countryphoneMap = new HashMap<String, String>();
    List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();
    private final int GET_COUNTYR = 110;
    private final int NEW_PHONE = 111;
    private final int OLD_PHONE = 112;
    /**
     * Digits required for the current country as returned by the helper; 0 means the length is not
     * fixed.
     */
    private int phoneLength;
    private TextView email_regist;
    private final int TONOCODEACTIVITY = 123;
    /**
     * The pending registration request; it is unsubscribed before a new one starts and in
     * onDestroy.
     */
    private Subscription mSubscription;
    /**
     * Credentials returned by the registration response and passed straight to the automatic
     * login.
     */
    private String userName;
    private String password;

    /**
     * getCountryInforPhone runs synchronously before getCountry starts its thread, so the maps are
     * already filled when handler0 looks up the prefix for the server's country.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_regist_layout);
        setNavigationTitle(getString(R.string.register_nav_title));
        initViews();
        getCountryInforPhone();
        getCountry();
        // 初始化密码显示
        initShowPassword();
        // These preferences are passed to GetLogin when registration succeeds.
        mPreferences = getSharedPreferences("remenber_shared",
                Context.MODE_PRIVATE);
    }

    private void getSafeVerify() {

    }

    /**
     * Binds the views, builds the agreement link, sets the mode from the intent and installs
     * watchers that keep both buttons' enabled state in step with the input.
     */
    private void initViews() {
        showPasswordCheckBox = (CheckBox) findViewById(R.id.register_showPassword);
        email_regist = (TextView) findViewById(R.id.email_regist);
        email_regist.setOnClickListener(this);
        phoneEditText = (EditText) findViewById(R.id.phone_edittext);
        countryView = (TextView) findViewById(R.id.country_text);
        countryView.setOnClickListener(this);
        reGetBtn = (Button) findViewById(R.id.reget_btn);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        codeEditText = (EditText) findViewById(R.id.code_edittext);
        noCodeText = (TextView) findViewById(R.id.not_code_text);
        noCodeText.setText(Html.fromHtml(getResources().getString(R.string.activity_regist_o2o_tiaoyue)));
        // Length of the rendered text, not of the HTML source, so it marks the end of the
        // clickable span.
        int leng = noCodeText.getText().toString().length();
        String url = getResources().getString(R.string.activity_regist_o2o_tiaoyue);
        SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(url));
        TextViewURLSpan myURLSpan = new TextViewURLSpan();
        // The span starts at a fixed offset per language, 9 for zh, 34 for ru, 28 for ar and 49
        // otherwise, and runs to the end; these numbers must match where the link text begins in
        // each translation of the string.
        if (GalriTraCommon.getLanguage().equals("zh")) {
            style.setSpan(myURLSpan, 9, leng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (GalriTraCommon.getLanguage().equals("ru")) {
            style.setSpan(myURLSpan, 34, leng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (GalriTraCommon.getLanguage().equals("ar")) {
            style.setSpan(myURLSpan, 28, leng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(myURLSpan, 49, leng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        noCodeText.setText(style);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        noCodeText.setMovementMethod(LinkMovementMethod.getInstance());
        InviteCodeEditText = (EditText) findViewById(R.id.edittext_yaoqing);
        pass_edittext = (EditText) findViewById(R.id.pass_edittext);
        pass_edittext.setTypeface(Typeface.DEFAULT);
        pass_edittext.setTransformationMethod(new PasswordTransformationMethod());
        if (getIntent().getStringExtra("ActivityTag") != null) {
            ActivityTag = getIntent().getStringExtra("ActivityTag");
        } else {
            ActivityTag = "ZC";
        }
        reGetBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        // In "XG" mode the "(2/3)" step marker is cut from the title, e.g. "Title(2/3)" becomes
        // "Title".
        if (ActivityTag.equals("XG")) {
            setNavigationTitle(getString(R.string.sec_regist_title).replace("(2/3)", ""));
            nextStepBtn.setText(R.string.Confirmbtn);
            noCodeText.setVisibility(View.GONE);
        }
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    reGetBtn.setEnabled(false);
                } else {
                    // With phoneLength 0 any length above 5 characters enables sending. Otherwise the
                    // length must equal phoneLength exactly, e.g. phoneLength 11 needs exactly 11 characters.
                    // While the countdown runs the button stays disabled whatever the length.
                    if (phoneLength == 0) {// 当phoneLength返回0，显示当前国家手机位数不固定
                        if (s.length() > 5) {// 需求，输入手机号大于5即可获取验证码
                            // The second condition caps code requests at five for the life of this
                            // screen.
                            if (!isTimeRun && getTimeNum < 5) {
                                reGetBtn.setEnabled(true);
                            } else {
                                reGetBtn.setEnabled(false);
                            }
                        } else {
                            reGetBtn.setEnabled(false);
                        }
                    } else {
                        if (s.length() == phoneLength) {// 判断当前输入手机号的位数与国家手机位数对应
                            if (!isTimeRun && getTimeNum < 5) {
                                reGetBtn.setEnabled(true);
                            } else {
                                reGetBtn.setEnabled(false);
                            }
                        } else {
                            reGetBtn.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each of the three fields recomputes the next-step state after every edit, so the
                // button reflects all fields together.
                nextStepBtn.setEnabled(checkNextClick());

            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextStepBtn.setEnabled(checkNextClick());

            }
        });

        pass_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextStepBtn.setEnabled(checkNextClick());

            }
        });
        // Kept for building intents and dialogs and for the resource lookups inside the inner task
        // classes.
        context = NewRegistActivity.this;
    }

    /**
     * Tells OChatBaseActivity that this screen does not need a logged-in user.
     */
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Switches the password field between visible and masked text when the checkbox changes.
     */
    private void initShowPassword() {
        showPasswordCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {// 选中状态
                            pass_edittext
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            // Changing the input type can move the cursor, so it is put back at
                            // the end of the typed text.
                            pass_edittext.setSelection(pass_edittext
                                    .getText().length());

                        } else {// 未选中
                            pass_edittext
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            pass_edittext.setSelection(pass_edittext
                                    .getText().length());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the next-step, country, send-code and email-registration views; the
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.next_step_btn:
                if (GalriTraCommon.verifyNetwork(this)) { // 有网络
                    // The button can be enabled by one password character, but at least six are
                    // required before the code is checked.
                    if (pass_edittext.getText().length() < 6) {
                        showToast(R.string.chang_pass_hint);
                    } else {
                        // The task captures the dial prefix and the typed values at click time,
                        // the number without whitespace as the SMS was sent to it.
                        new CheckCodeTask(code, phoneEditText.getText().toString().trim().replaceAll("\\s*", ""), codeEditText
                                .getText().toString()).execute();
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
            // The picker's answer arrives in onActivityResult under COUNTRYBACK.
            case R.id.country_text: // 选择国家
                Intent countyIntent = new Intent(this, RegistCountyActivity.class);
                startActivityForResult(countyIntent, COUNTRYBACK);
                break;
            // The raw text, spaces included, goes to the availability check; whitespace is
            // stripped only later, in sendSaveVerify.
            case R.id.reget_btn: // 重新获取
                phone = phoneEditText.getText().toString();
                CheckPhone(phone);
                break;
            // Carries the current country code and its name to email registration and closes this
            // screen.
            case R.id.email_regist:
                Intent emailRegist = new Intent(context, EmailRegistActivity.class);
                emailRegist.putExtra("countrycode", countrycode);
                emailRegist.putExtra("countryname", countryMap.get(countrycode.toLowerCase()));
                startActivity(emailRegist);

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Callback for handler; it handles nothing and returns false for every message, leaving each
     * to Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    /**
     * [发送短信验证码]<BR>
     * @param code 国家代码
     * @param phone 手机号码
     */
    private void sendSaveVerify(final String code, String phone) {
        // Removes every whitespace character, e.g. "138 0013 8000" becomes "13800138000", before
        // the number is sent.
        phone = phone.trim().replaceAll("\\s*", "");
        checkPhoneNum(phone, code);
    }

    /**
     * 检验手机号码
     * @param phone
     */
    private void checkPhoneNum(String phone, String code) {
        // Only one leading "+" is removed, e.g. "+86" becomes "86".
        if (code.startsWith("+")) {
            // 少了一个"+"，服务端要求
            code = code.substring(1);
        }
        if (TextUtils.isEmpty(phone)) {
            // The message resource is found by name at run time; when the lookup returns 0 or less
            // no toast is shown.
            int resId = com.mob.tools.utils.R.getStringRes(context, "smssdk_write_mobile_phone");
            if (resId > 0) {
                showToast(resId);
            }
            return;
        } else {
            new QustMessageTask(code, phone).execute();
        }
    }

    /**
     * [发送短信消息异步任务]<BR>
     */
    private class QustMessageTask extends AsyncTask<Object, Object, String> {

        /**
         * Dial prefix without "+" and number without whitespace, both fixed when the task is
         * built.
         */
        private String code;
        private String phone;

        /**
         * [QustMessageTask构造方法]<BR>
         */
        protected QustMessageTask(String code, String phone) {
            this.code = code;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns the raw server reply, or null when the call throws GalriTraException.
         */
        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String result = null;

            try {
                result = GalriTraCommon.getGalriTraInfo().SMSSendMsg(code, phone,
                        "Android-register");
                Log.i(code, code + "");
                Log.i(phone, phone + "");
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Hides the progress dialog opened by CheckPhone, which stays up through the NEW_PHONE
         * step until this reply arrives.
         */
        @Override
        protected void onPostExecute(String o) {
            hideProgressDialog();
            try {
                // An empty or null reply shows nothing; code 0 shows the sent message, any other
                // code shows the server's text if it has some.
                if (!TextUtils.isEmpty(o)) {
                    OstateNomalEntity stateEntity = new OstateNomalEntity(o);
                    if (stateEntity.code == 0) {
                        showToast(R.string.message_sent);
                    } else {
                        if (!TextUtils.isEmpty(stateEntity.message)) {
                            showToast(stateEntity.message.toString());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * [验证验证码异步任务]<BR>
     */
    private class CheckCodeTask extends AsyncTask<Object, Object, String> {

        /**
         * May still start with "+"; it is removed on the worker thread before the check.
         */
        private String code;
        private String phone;
        private String safeCode;

        protected CheckCodeTask(String code, String phone, String safeCode) {
            this.code = code;
            this.phone = phone;
            this.safeCode = safeCode;
        }

        @Override
        protected void onPreExecute() {
            // This dialog is hidden in onPostExecute, and on success a new one is shown until the
            // registration call finishes.
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String result = null;
            try {
                if (code.startsWith("+")) {
                    // 少了一个"+"，服务端要求
                    code = code.substring(1);
                }
                Log.i("code", code + "");
                Log.i("phone", phone + "");
                // A null result from a thrown exception ends in the same wrong-code message as a
                // rejected code.
                result = GalriTraCommon.getGalriTraInfo().SMSCheckCode(code, phone, safeCode);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * On code 0 registration starts; a non-zero code, an empty reply or a parse error in the
         * try block gives the wrong-code message, except that a parse error shows nothing.
         */
        @Override
        protected void onPostExecute(String o) {
            hideProgressDialog();
            if (!StringHelper.isNullOrEmpty(o)) {
                try {
                    OstateNomalEntity stateEntiy = new OstateNomalEntity(
                            o);
                    if (stateEntiy.code == 0) {
                        // 验证成功
                        showProgressDialog(getString(R.string.footer_loading_text), true);
                        // Cancels any earlier registration request so that only one is ever
                        // outstanding.
                        if (mSubscription != null) {
                            mSubscription.unsubscribe();
                        }
                        // Inside this task, code and phone are the task's own fields, so the dial
                        // prefix already has its leading "+" removed. The country name is looked
                        // up in lowercase because the map keys are stored in lowercase.
                        mSubscription = RestAPI.getInstance().galriTraService()
                                .RegisterByMobile(code, phone, safeCode, countrycode, countryMap.get(countrycode.toLowerCase()), pass_edittext.getText().toString(), InviteCodeEditText.getText().toString(), "Android")
                                .map(new Func1<ResponseData<UserEntity>, String>() {
                                    // Runs on an io thread because of subscribeOn; it returns an
                                    // empty string when login was started and the server's message
                                    // otherwise, including when code 0 comes with no user data.
                                    @Override
                                    public String call(ResponseData<UserEntity> responseData) {
                                        String errMessage = "";
                                        if (responseData.state.code == 0) {
                                            // 验证成功,开始自动登录
                                            UserEntity user = responseData.data;
                                            if (user != null) {
                                                userName = user.userName;
                                                password = user.passWord;
                                                // Stopping the countdown here keeps its end step
                                                // from opening the email-registration dialog after
                                                // the account exists.
                                                handler.removeCallbacks(timeRunnable);

                                                //发送appflyer统计数据
                                                GalritraCenter.getInstance().helper.setAppflyer(userName, "galritra_phone_regist");

                                                GetLogin getLogin = new GetLogin(handler, NewRegistActivity.this, mPreferences);
                                                // The fourth argument is whether the password field
                                                // has any text at the moment of login.
                                                getLogin.login(userName, password, true, !TextUtils.isEmpty(pass_edittext.getText().toString()));
                                            } else {
                                                errMessage = responseData.state.message;
                                            }
                                        } else {
                                            errMessage = responseData.state.message;
                                        }
                                        return errMessage;
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    // Runs on the main thread; an empty string means login was
                                    // started, so only the dialog is hidden and no toast appears.
                                    @Override
                                    public void call(String s) {
                                        hideProgressDialog();
                                        if (!TextUtils.isEmpty(s)) {
                                            showToast(s);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    // Any error thrown by the request or by the map step ends here
                                    // with the generic failure message.
                                    @Override
                                    public void call(Throwable throwable) {
                                        hideProgressDialog();
                                        showToast(R.string.regist_falid);
                                    }
                                });
                    } else {
                        // A non-zero server code means the code was rejected; the message is
                        // looked up by resource name as in checkPhoneNum.
                        int resId = com.mob.tools.utils.R.getStringRes(context,
                                "smssdk_virificaition_code_wrong");
                        if (resId > 0) {
                            showToast(resId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int resId = com.mob.tools.utils.R.getStringRes(context,
                        "smssdk_virificaition_code_wrong");
                if (resId > 0) {
                    showToast(resId);
                }
            }
        }
    }

    /**
     * 获取验证码倒计时
     */
    private Runnable timeRunnable = new Runnable() {

        // Shows timeLast in the button label and posts itself again every 1000 ms; starting from
        // 60 the label counts down 60 to 0, 61 ticks, and the next run, at -1, ends the countdown.
        @Override
        public void run() {
            if (timeLast >= 0) {
                reGetBtn.setText(String.format(
                        getString(R.string.resent_message_sent), "(" + timeLast + ")"));
                timeLast--;
                handler.postDelayed(this, 1000);
            } else {
                isTimeRun = false;
                // Every countdown that runs to its end offers email registration.
                toCanNotGetCode();
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), ""));
                // The button is re-enabled only for a non-empty number and fewer than five
                // requests; the digit-count rule of the watcher is not applied here.
                if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    if (getTimeNum < 5) {
                        reGetBtn.setEnabled(true);
                    }
                }
            }
        }
    };

    /**
     * 是否下一步按钮可用
     * @return 手机号、验证码或密码任一未满足规则时，返回false,全部满足时，返回true
     */
    private boolean checkNextClick() {
        // True only when the phone field is non-empty, the code has exactly 4 characters and the
        // password has at least one, e.g. code "1234" with password "a".
        if (TextUtils.isEmpty(phoneEditText.getText())
                || codeEditText.getText().length() != 4
                || pass_edittext.getText().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Without a network only a toast is shown and no message is posted, so countryView and code
     * keep their current values.
     */
    public void getCountry() {
        if (!GalriTraCommon.verifyNetwork(this)) { // 无网络
            showToast(R.string.network_error);
        } else { // 有网络
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        countrycode = GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage());
                        handler0.sendEmptyMessage(GET_COUNTYR);
                    } catch (GalriTraException e) {
                        // A failed lookup falls back to "CN" and still posts GET_COUNTYR so the
                        // prefix and length are set.
                        countrycode = "CN";
                        handler0.sendEmptyMessage(GET_COUNTYR);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Created as a field on the main thread, so its messages, including those posted by the worker
     * threads, are handled on the main thread.
     */
    private Handler handler0 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_COUNTYR:
                    // 获取国家
                    setphonenum();
                    countryView.setText(countryphoneMap.get(countrycode.toLowerCase()));
                    code = countryphoneMap.get(countrycode.toLowerCase());
                    break;
                // Message 1 replaces the current progress dialog with one showing the entering-app
                // text.
                case 1:
                    // 登录到应用程序
                    hideProgressDialog();
                    showProgressDialog(getString(R.string.to_app));
                    break;
                case 2:
                    hideProgressDialog();
                    showToast(R.string.regist_falid);
                    break;
                case 3:
                    hideProgressDialog();
                    // Message 3 shows the attached text when it is a String and a generic
                    // environment error otherwise.
                    if (msg.obj instanceof String) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast(R.string.register_env_error);
                    }
                    break;
                // Needs both a prefix and a number; otherwise only the progress dialog from
                // CheckPhone is closed.
                case NEW_PHONE:
                    if (!StringHelper.isNullOrEmpty(code) && !StringHelper.isNullOrEmpty(phone)) {
                        reGetBtn.setEnabled(false);
                        isTimeRun = true;
                        timeLast = TIME;
                        getTimeNum++;
                        // TIME changes after timeLast was copied, so the first two requests count
                        // 60 seconds and the third onward counts 120.
                        if(getTimeNum == 2){
                            // 从第三次开始获取验证码时，计时时长改为120秒
                            TIME = 120;
                        }
                        handler.post(timeRunnable);
                        sendSaveVerify(code, phone);
                    } else {
                        hideProgressDialog();
                    }
                    break;
                // The server's errorMsg is shown when present; a null state or an exception posts
                // no text, and then only the dialog is closed.
                case OLD_PHONE:
                    hideProgressDialog();
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                // Messages 1600 and 1601 close the progress dialog; 1600 also finishes the screen
                // before its success toast.
                case 1600:
                    hideProgressDialog();
                    finish();
                    showToast(R.string.remark_friend_success);
                    break;
                case 1601:
                    hideProgressDialog();
                    showToast(R.string.remark_friend_failed);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Source of the per-country phone length used by setphonenum.
     */
    private GalritraCenter center = GalritraCenter.getInstance();

    /**
     * Reads the asset line by line into one string, expecting an object with a "data" array of
     * countryname, countrycode and phonesymbol entries; codes and prefixes are lowercased, a
     * repeated code replaces the earlier map entries, and an exception stops parsing with the
     * entries read so far kept.
     */
    public void getCountryInforPhone() {
        BufferedReader br = null;
        try {
            InputStreamReader isr = new InputStreamReader(getResources().getAssets().open("countryphone.json"));
            br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            JSONObject jobj = new JSONObject(builder.toString());
            JSONArray jsonarray = jobj.getJSONArray("data");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobj = jsonarray.getJSONObject(i);
                CountryPhone ph = new CountryPhone();
                ph.country = jsonobj.getString("countryname");
                ph.countryID = jsonobj.getString("countrycode").toLowerCase();
                ph.Phone = jsonobj.getString("phonesymbol").toLowerCase();
                countryphoneMap.put(ph.countryID, ph.Phone);
                countryMap.put(ph.countryID, ph.country);
                countryPhoneList.add(ph);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether or not parsing succeeded.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the countdown and cancels the registration request so neither calls back into this
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timeRunnable);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Applies a country chosen in the picker; a cancelled picker or a missing intent leaves
     * everything unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUNTRYBACK: // 选择国家
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CountryPhone countryPhone = (CountryPhone) data
                            .getSerializableExtra("regist_return_county");
                    // A leading "#" is removed from the name, e.g. "#Name" becomes "Name".
                    if (countryPhone.country.startsWith("#")) { // 去#
                        countryPhone.country = countryPhone.country.substring(1);
                    }
                    countrycode = countryPhone.countryID;

                    // The new length filter is set before the field is cleared; clearing it runs
                    // the watchers, which disable both the send and next-step buttons.
                    setphonenum();
                    phoneEditText.setText("");
                    countryView.setText(countryPhone.Phone);
                    code = countryPhone.Phone;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证手机号是否已注册
     * @param phone 手机号
     */
    private void CheckPhone(final String phone) {
        // Shows a progress dialog that is closed by OLD_PHONE, by NEW_PHONE when it has nothing to
        // send, or by QustMessageTask after the SMS request.
        showProgressDialog(getString(R.string.footer_loading_text));
        new Thread() {
            public void run() {
                super.run();
                try {
                    GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().checkPhone(phone);
                    if (galriTraState != null) {
                        // State code 0 means the number is free and the code can be sent; any
                        // other code posts OLD_PHONE with the server's errorMsg.
                        if (galriTraState.code == 0) {
                            handler0.sendEmptyMessage(NEW_PHONE);
                        } else {
                            Message message = new Message();
                            message.what = OLD_PHONE;
                            message.obj = galriTraState.errorMsg;
                            handler0.sendMessage(message);
                        }
                    } else {
                        handler0.sendEmptyMessage(OLD_PHONE);
                    }
                } catch (GalriTraException e) {
                    handler0.sendEmptyMessage(OLD_PHONE);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 验证码倒计时结束后，提示前往电子邮箱注册的弹框
     */
    private void toCanNotGetCode() {
        // The first listener opens email registration without finishing this screen; the second
        // only dismisses the dialog.
        final AlertDialog deldialog = new AlertDialog.Builder(context).create();
        deldialog.show();
        AlertDialogUtil.setTwoButNoTitleAndTextAlert(deldialog,
                (getString(R.string.regist_nocode_msg)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailRegist = new Intent(context, EmailRegistActivity.class);
                        emailRegist.putExtra("countrycode", countrycode);
                        emailRegist.putExtra("countryname", countryMap.get(countrycode.toLowerCase()));
                        startActivity(emailRegist);
                        deldialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                    }
                });
    }

    /**
     * [打开用户协议页面]<BR>
     */
    private class TextViewURLSpan extends ClickableSpan {

        /**
         * Leaving this empty skips ClickableSpan's default link color and underline, so the link
         * text looks like the text around it.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            // Opens the user agreement in a web page, passing the current language code as the
            // lang query parameter.
            Intent intent = new Intent(NewRegistActivity.this, ShowByGetUrlAndNameActivity.class);
            intent.putExtra("url", "http://agreement.example/UseAgreement/Index?lang="
                    + GalriTraCommon.getLanguage());
            startActivity(intent);
        }
    }

    /**
     * [用于设置国家对应电话号码位数]<BR>
     */

    public void setphonenum() {
        // Caps the phone field at phoneLength characters, or at 12 when the length is not fixed;
        // setFilters replaces all filters, e.g. phoneLength 11 allows at most 11 characters.
        phoneLength = center.helper.phoneCodeVerification(countrycode);  // 返回国家手机号位数

        InputFilter[] filters1 = new InputFilter[1];
        filters1[0] = new InputFilter.LengthFilter(phoneLength == 0 ? 12 : phoneLength);
        phoneEditText.setFilters(filters1);  // 限制输入手机号长度
    }
}
