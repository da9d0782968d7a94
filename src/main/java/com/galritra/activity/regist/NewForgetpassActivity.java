/*
 * Resets a forgotten password by phone: the user picks a country, enters a number, requests an SMS
 * code, then submits that code with a new password. On creation the bundled countryphone.json
 * fills countryphoneMap and countryMap, and a background thread asks the server for a default
 * country code, which resultHandler turns into the dial code held in code. Pressing the resend
 * button runs checkPhone on a worker thread; its NEW_PHONE result starts the countdown in
 * timeRunnable and sends the SMS through QustMessageTask, while OLD_PHONE shows an error. The
 * next-step button sends the dial code, number, SMS code and password through
 * RetrievePasswordByMobile and, on state code 0, offers to open LoginActivity with the new
 * credentials. The text watchers and the countdown share timeLast, isTimeRun and getTimeNum to
 * decide when the resend button is enabled.
 */
package com.galritra.activity.regist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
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
import rx.schedulers.Schedulers;

public class NewForgetpassActivity extends OChatBaseActivity implements View.OnClickListener,Handler.Callback {
    private TextView no_code_btn,email_back;
    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText new_pass_edittext;
    private Button reGetBtn;
    private Button nextStepBtn;
    /**
     * Seconds left in the current countdown; timeRunnable shows it and decrements it once per
     * second until it drops below zero.
     */
    private int timeLast;
    /**
     * True from NEW_PHONE handling until the countdown ends; while set, the phone watcher keeps
     * the resend button disabled.
     */
    private boolean isTimeRun;
    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    private final int COUNTRYBACK =88;
    /**
     * Runs timeRunnable on the main thread; onDestroy removes its pending posts.
     */
    private Handler handler = new Handler(this);
    /**
     * Number the SMS and the reset go to: set from the field on resend, then replaced in
     * checkPhoneNum by the cleaned and possibly shortened number.
     */
    private String phone = "";
    /**
     * Country dial code, possibly with a leading '+', which checkPhoneNum and CheckCodeTask strip
     * before sending.
     */
    private String code = "";
    private TextView phoneCode;
    private String countrycode = "";
    private TextView countryView;
    /**
     * Countdown length in seconds: 60 at first, 120 once the second request has been counted, and
     * 120 from then on.
     */
    private int TIME = 60;
    /**
     * Count of accepted code requests; once it reaches 5 neither the watcher nor the countdown's
     * end enables the resend button again.
     */
    private int getTimeNum=0;
    Map<String, String> countryMap;
    Map<String, String> countryphoneMap;
    List<CountryPhone> countryPhoneList;
    public SharedPreferences mPreferences;
    private LoginResult Result;
    private GalritraCenter center = GalritraCenter.getInstance();
    private AlertDialog canceldialog;
    private Context context;
    private int phoneLength;    //该国家要求手机号码位数
    /**
     * Message what values for resultHandler: default country found, number allowed to receive a
     * code, number refused.
     */
    private final int GET_COUNTYR = 110;
    private final int NEW_PHONE = 111;
    private final int OLD_PHONE =112;
    private String ActivityTag;
    /**
     * Pending reset request; a new request or onDestroy unsubscribes the previous one.
     */
    private Subscription mSubscription;
    private String password;
    private String userName;


    public NewForgetpassActivity() {
        countryMap = new HashMap<>();
        countryphoneMap = new HashMap<>();
        countryPhoneList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_for_pass_layout);
        setNavigationTitle(getString(R.string.get_pass));
        initViews();
        // The asset is read synchronously here, so countryphoneMap is filled before getCountry's
        // thread can post GET_COUNTYR and look a code up in it.
        getCountryInforPhone();
        getCountry();
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);

    }
    private void getSafeVerify() {

    }

    private void initViews() {
        phoneEditText = (EditText)findViewById(R.id.phone_edittext);
        countryView = (TextView)findViewById(R.id.country_text);
        countryView.setOnClickListener(this);
        reGetBtn = (Button)findViewById(R.id.reget_btn);
        nextStepBtn = (Button)findViewById(R.id.next_step_btn);

        codeEditText = (EditText)findViewById(R.id.code_edittext);
        no_code_btn = (TextView)findViewById(R.id.no_code_btn);
        email_back = (TextView)findViewById(R.id.email_back);
        new_pass_edittext = (EditText)findViewById(R.id.new_pass_edittext);
        new_pass_edittext.setTypeface(Typeface.DEFAULT);
        new_pass_edittext.setTransformationMethod(new PasswordTransformationMethod());

        no_code_btn.setOnClickListener(this);
        reGetBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        email_back.setOnClickListener(this);
        // Only edits to the phone field re-check the resend rule; the countdown's end does its
        // own, simpler check.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // phoneLength 0 means no required length is known for the country, so more than 5
                    // characters are enough; otherwise the length must equal phoneLength exactly. The
                    // button stays off while a countdown runs.
                    if (phoneLength == 0) {
                        if (s.length() > 5 && !isTimeRun && getTimeNum < 5) {
                            reGetBtn.setEnabled(true);
                        } else {
                            reGetBtn.setEnabled(false);
                        }
                    } else {
                        if (s.length() == phoneLength && !isTimeRun && getTimeNum < 5) {
                            reGetBtn.setEnabled(true);
                        } else {
                            reGetBtn.setEnabled(false);
                        }
                    }
                }else{
                    reGetBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Next step needs exactly 4 code characters and a password of at least 6; both watchers
        // apply the same rule so an edit to either field updates the button.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Example: code "1234" with password "abc123" enables the button; the same code
                // with "abcde" (5 characters) does not.
                if (s.toString().length() == 4&&new_pass_edittext.getText().toString().length()>5) {
                    nextStepBtn.setEnabled(true);
                } else {
                    nextStepBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        new_pass_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeEditText.getText().toString().length() == 4&&new_pass_edittext.getText().toString().length()>5) {
                    nextStepBtn.setEnabled(true);
                } else {
                    nextStepBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // checkPhoneNum and the reset dialog use context, so they depend on initViews having run.
        context = this;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                showToast(getString(R.string.new_regist_invcode));
                break;
            case R.id.next_step_btn:
                // phone is the number stored when the code was requested, not the field's current
                // text, and code is the dial code.
                if (GalriTraCommon.verifyNetwork(this))
                    CheckCodeTask(code, phone, codeEditText.getText().toString(), new_pass_edittext.getText().toString());
                else
                    showToast(R.string.network_error);
                break;
            case R.id.country_text:
                Intent countyIntent = new Intent(this,RegistCountyActivity.class);
                // The chosen country comes back in onActivityResult under COUNTRYBACK.
                startActivityForResult(countyIntent,COUNTRYBACK);
                break;
            case R.id.reget_btn:
                // Raw field text; checkPhoneNum later replaces phone with the whitespace-free
                // number.
                phone = phoneEditText.getText().toString();
                checkPhone(phone);
                break;
            case R.id.not_code_text:
                Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
                intent.putExtra("url", "http://oc.example/UseAgreement/Index?lang=" + GalriTraCommon.getLanguage());
                startActivity(intent);
                break;
            case R.id.email_back:
                Intent EmailForgetPass = new Intent(this,EmailForgetPassActivity.class);
                startActivity(EmailForgetPass);
                // finish() removes this screen, so going back from the email flow does not return
                // here.
                finish();
                break;
            case R.id.no_code_btn:
                Intent nocodeIntent = new Intent(this,ForgetPsNocodeActivity.class);
                startActivity(nocodeIntent);
                finish();
                break;
        }

    }

    /**
     * Shows "(n)" in the button text once per second from timeLast down to 0: starting at 60 that
     * is 61 ticks, (60) through (0), then the number is cleared and the countdown stops.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeLast >= 0) {
                String sts = "(" + timeLast + ")";
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), sts));
                timeLast--;
                handler.postDelayed(this, 1000);
            } else {
                isTimeRun = false;
                String sts = "";
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), sts));
                // Unlike the watcher, this checks only that the field is non-empty, not its
                // length.
                if (!TextUtils.isEmpty(phoneEditText.getText().toString())&&getTimeNum<5) {
                    reGetBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * Callback for handler; returning false leaves any message to Handler's own handling, and
     * handler is only used to post timeRunnable.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void sendSaveVerify(String code, String phone) {
        // The regex removes all whitespace, so "138 0013 8000" becomes "13800138000".
        phone = phone.trim().replaceAll("\\s*", "");
        checkPhoneNum(phone,code);
    }

    /**
     * Runs the server check on a new thread and reports through resultHandler; the progress dialog
     * shown here is hidden by OLD_PHONE, by NEW_PHONE when code or phone is empty, or by
     * QustMessageTask when the SMS request completes.
     */
    private void checkPhone(final String phone) {
        showProgressDialog(getString(R.string.footer_loading_text));
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().checkPhone(phone);
                    if (galriTraState != null) {
                        // Only state code 500017 moves on to sending the SMS code; any other code,
                        // a null state or an GalriTraException is routed to OLD_PHONE instead.
                        if (galriTraState.code == 500017) {
                            resultHandler.sendEmptyMessage(NEW_PHONE);
                        } else {
                            Message message = new Message();
                            message.what = OLD_PHONE;
                            message.obj = galriTraState.errorMsg;
                            resultHandler.sendMessage(message);
                        }
                    } else {
                        resultHandler.sendEmptyMessage(OLD_PHONE);
                    }
                } catch (GalriTraException e) {
                    resultHandler.sendEmptyMessage(OLD_PHONE);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    private void checkPhoneNum(String phone, String code0) {
        // The dial code is sent without '+': "+7" becomes "7".
        if (code0.startsWith("+")) {
            code0 = code0.substring(1);
        }

        // An empty number sends nothing; a toast appears only when the string lookup yields a
        // positive id.
        if (TextUtils.isEmpty(phone)) {
            int resId = com.mob.tools.utils.R.getStringRes(context, "smssdk_write_mobile_phone");
            if (resId > 0) {
                showToast(resId);
            }
            return;
        }

        // For dial code 7 only the last 10 characters are kept: "89161234567" (11 digits) becomes
        // "9161234567".
        if (code0.equals("7")&&phone.length()>10){
            phone = phone.substring(phone.length()-10,phone.length());
        }
        // The code check later goes to the number the SMS was sent to.
        this.phone = phone;

        // The task takes its code and phone through the constructor, so execute gets an empty
        // argument array.
        new QustMessageTask(code0, phone).execute(new Object[0]);
    }
    /**
     * Sends the reset on the io scheduler and handles the reply on the main thread; any earlier
     * subscription is cancelled first so only one reply is handled. State code 0 shows a
     * one-button dialog whose button opens LoginActivity with phone and the new password and
     * closes this screen; any other code toasts the server message, and an error only hides the
     * progress dialog.
     */
    private void CheckCodeTask(final String code0, final String phone, String safeCode, final String newpass) {
        String code2= code0;
        if (code2.startsWith("+")) {
            code2 = code2.substring(1);
        }
        if (mSubscription!=null){
            mSubscription.unsubscribe();
        }

       mSubscription = RestAPI.getInstance().galriTraService().RetrievePasswordByMobile(phone, code2, safeCode, newpass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> response) {
                        hideProgressDialog();
                        if(response.state.code == 0){
                            // The dialog is created once and reused on later successes.
                            if (canceldialog == null){
                                canceldialog = new AlertDialog.Builder(context).create();
                            }
                            canceldialog.show();
                            AlertDialogUtil.setOneButAndNotitle(canceldialog, getResources().getString(R.string.remark_friend_success), getString(R.string.send_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // phone here is the cleaned number, without the dial code.
                                    intent.putExtra("username", phone);
                                    intent.putExtra("password", newpass);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }else{
                            showToast(response.state.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                    }
                });
    }

    // ========================================获取国家电话联编码===============================
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, where the worker threads' results may touch views.
            switch (msg.what) {
                case GET_COUNTYR:
                    // setphonenum runs first so the length filter matches countrycode; if
                    // countrycode is not a key of countryphoneMap, both the view and code get
                    // null.
                    setphonenum();
                    countryView.setText(countryphoneMap.get(countrycode.toLowerCase()));
                    code = countryphoneMap.get(countrycode.toLowerCase());
                    break;
                case NEW_PHONE:
                    // The countdown starts and the counter rises before the SMS is sent, so a
                    // request counts toward the limit of 5 whatever the SMS outcome.
                    if(!StringHelper.isNullOrEmpty(code) && !StringHelper.isNullOrEmpty(phone)) {
                        reGetBtn.setEnabled(false);
                        isTimeRun = true;
                        timeLast = TIME;
                        getTimeNum++;
                        // timeLast was already copied from TIME, so the second countdown still
                        // runs 60 seconds and 120 applies from the third request on.
                        if (getTimeNum==2){
                            TIME=120;
                        }
                        handler.post(timeRunnable);
                        sendSaveVerify(code, phone);
                    } else {
                        hideProgressDialog();
                    }
                    break;
                case OLD_PHONE:
                    hideProgressDialog();
                    // Shows the server's errorMsg when present, else the generic not-registered
                    // text.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())){
                        showToast(msg.obj.toString());
                    }else{
                        showToast(R.string.no_register_phone);
                    }
                    break;
                case 1600:
                    hideProgressDialog();
                    finish();
                    showToast(R.string.remark_friend_success);
                    break;
                case 1601:
                    hideProgressDialog();
                    showToast(R.string.remark_friend_failed);
                    break;
            }
        }
    };

    /**
     * Sends the SMS code off the main thread with the fixed tag "Android-Forgetpassword". An
     * GalriTraException yields a null result, which, like any nonzero state code, only hides the
     * progress dialog.
     */
    private class QustMessageTask extends AsyncTask<Object, Object, String> {
        private String code;
        private String phone;

        protected QustMessageTask(String code, String phone){
            this.code=code;
            this.phone=phone;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String ret = null;
            try {
                ret = GalriTraCommon.getGalriTraInfo().SMSSendMsg(code,phone,"Android-Forgetpassword");
                Log.i(code,code+"");
                Log.i(phone,phone+"");
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            if (!TextUtils.isEmpty(result)) {
                try {
                    OstateNomalEntity OStateN = new OstateNomalEntity(result);
                    if (OStateN.code == 0) {
                        showToast(R.string.message_sent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Checks the network before and again inside the thread; on success stores countrycode and
     * posts GET_COUNTYR, on failure leaves countrycode empty and posts nothing.
     */
    public void getCountry() {
        if (!GalriTraCommon.verifyNetwork(this)) {
            showToast(R.string.network_error);
        }else {
            new Thread(){
                public void run(){
                    super.run();
                    try{
                        if(!GalriTraCommon.verifyNetwork(NewForgetpassActivity.this))
                        {
                            return;
                        }
                        countrycode = GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage());
                        resultHandler.sendEmptyMessage(GET_COUNTYR);
                    }catch(GalriTraException oe){
                        oe.printStackTrace();
                    }
                }
            }.start();
        }
    }
    /**
     * Parses assets/countryphone.json, whose top-level "data" array holds objects with
     * countryname, countrycode and phonesymbol. Map keys are lower-cased ids, so lookups must
     * lower-case too, as GET_COUNTYR does. A parse failure stops the loop but keeps the entries
     * already added, and the reader is closed in every case.
     */
    public void getCountryInforPhone() {
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("countryphone.json"));
            bufReader = new BufferedReader(inputReader);
            StringBuilder sb = new StringBuilder();
            String line= null;
            // Lines are joined without separators; JSON does not need them.
            while((line = bufReader.readLine()) != null)
                sb.append(line);
            JSONObject res = new JSONObject(sb.toString());
            JSONArray jsonArray = res.getJSONArray("data");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                CountryPhone countryPhone = new CountryPhone();
                countryPhone.country = jsonItem.getString("countryname");
                countryPhone.countryID = jsonItem.getString("countrycode").toLowerCase();
                countryPhone.Phone = jsonItem.getString("phonesymbol").toLowerCase();
                countryphoneMap.put(countryPhone.countryID, countryPhone.Phone);
                countryMap.put(countryPhone.countryID, countryPhone.country);
                countryPhoneList.add(countryPhone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so timeRunnable no longer updates reGetBtn after destruction;
        // unsubscribing drops a pending reset reply.
        handler.removeCallbacks(timeRunnable);
        if (mSubscription !=null){
            mSubscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case COUNTRYBACK:
                // A cancelled pick or missing data leaves the current country in place.
                if (resultCode == RESULT_OK && intent != null) {
                    CountryPhone country = (CountryPhone) intent.getSerializableExtra("regist_return_county");
                    String name = country.country;
                    // A leading '#' is stripped for display: "#Chile" shows as "Chile".
                    if (name.startsWith("#")) {
                        name = name.substring(1);
                        country.country = name;
                    }
                    countrycode = country.countryID;
                    setphonenum();
                    // setphonenum has already installed the new length filter; the number is
                    // cleared because it was entered under the old country's rule.
                    phoneEditText.setText("");
                    countryView.setText(name + "(" + country.Phone + ")");
                    if (phoneCode != null) {
                        phoneCode.setText(country.Phone);
                    }
                    // code keeps the dial code as the picker gives it, possibly with '+', which
                    // later steps strip.
                    code = country.Phone;
                }
                break;
        }
    }
    /**
     * Applies the length rule for countrycode: phoneLength 0 allows up to 12 characters, otherwise phoneLength is
     * the cap. With phoneLength 11 the field holds at most 11 characters and the send button needs all 11.
     */
    public void setphonenum(){
        // The phone watcher reads phoneLength too, so this call also changes when the resend
        // button enables.
        phoneLength = center.helper.phoneCodeVerification(countrycode);
        InputFilter[] filters = new InputFilter[1];  //输入的手机号码位数不能超过这个位数
        filters[0] = new InputFilter.LengthFilter(phoneLength==0?12:phoneLength);
        phoneEditText.setFilters(filters);
    }

}
