/*
 * Runs a phone-based SMS verification screen: the user picks a country dialing prefix, enters a
 * phone number, requests a code and submits the four-character code, after which
 * SettingPassActivity is opened with the verified number. Network calls run on plain threads or
 * AsyncTask subclasses and report back on the UI thread through handler0 messages or
 * onPostExecute. A resend click stores code and phone in fields that later feed both the SMS send
 * and CheckCodeTask, so the check uses the number as normalized for sending. An SMS broadcast
 * receiver registered in onCreate fills the code box and is unregistered in onDestroy.
 */
package com.galritra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.regist.RegistCountyActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.receiver.SMSReceiver;
import com.galritra.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewForgetpassActivity extends OChatBaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Length of the resend countdown in seconds; timeRunnable shows each value from 60 down to 0,
     * one per second, and re-enables resend only on the following tick.
     */
    private static final int TIME = 60;
    private TextView phoneCode;
    private EditText phoneEditText;
    /**
     * Entry mode read from the ActivityTag intent extra, defaulting to "ZC"; only "XG" changes the
     * title and the next button text.
     */
    private String ActivityTag;
    private Button reGetBtn;
    private Button nextStepBtn;
    private EditText codeEditText;
    private TextView noCodeText;
    private Context context;

    private BroadcastReceiver smsReceiver;
    public SharedPreferences mPreferences;
    private String userName;
    private String password;
    private LoginResult Result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_for_pass_layout);
        setNavigationTitle(getString(R.string.yanzheng));
        initViews();
        // getCountryInforPhone runs synchronously before getCountry starts its thread, so
        // countryMap and countryphoneMap are already filled when the GET_COUNTYR message reads
        // them.
        getCountryInforPhone();
        getSafeVerify();
        getCountry();

        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
    }

    private void getSafeVerify() {
        // The code is set through runOnUiThread so codeEditText is only touched on the main
        // thread, whatever thread the listener is called from.
        smsReceiver = new SMSReceiver(new SMSReceiver.VerifyCodeReadListener() {
            @Override
            public void onReadVerifyCode(final String verifyCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeEditText.setText(verifyCode);
                    }
                });

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest possible priority puts this receiver first in the ordered delivery of the
        // SMS broadcast; the registration is undone in onDestroy.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
    }

    private void initViews() {
        //国家代码
        phoneCode = (TextView) findViewById(R.id.phone_code);
        //手机号输入框
        phoneEditText = (EditText) findViewById(R.id.phone_edittext);
        //选择国家地区
        countryView = (TextView) findViewById(R.id.country_text);
        countryView.setOnClickListener(this);
        //重新获取
        reGetBtn = (Button) findViewById(R.id.reget_btn);
        //下一步
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        //验证码框
        codeEditText = (EditText) findViewById(R.id.code_edittext);
        //不能收到短信验证码？
        noCodeText = (TextView) findViewById(R.id.not_code_text);
        noCodeText.setText(Html.fromHtml(getResources().getString(R.string.activity_regist_o2o_tiaoyue)));

        noCodeText.setVisibility(View.GONE);

        if (getIntent().getStringExtra("ActivityTag") != null) {
            ActivityTag = getIntent().getStringExtra("ActivityTag");
        } else ActivityTag = "ZC";


        reGetBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        noCodeText.setOnClickListener(this);
        //根据活动入口展现不一样的风格
        if (ActivityTag.equals("XG")) {
            // Removes the literal "(2/3)" from the title string for this mode.
            setNavigationTitle(getString(R.string.sec_regist_title).replace("(2/3)", ""));
            nextStepBtn.setText(R.string.Confirmbtn);
            noCodeText.setVisibility(View.GONE);
        }

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resend is enabled only for more than five characters and while no countdown
                // runs; e.g. six digits typed during a countdown keep it disabled, and
                // timeRunnable re-enables it when the countdown ends.
                if (!TextUtils.isEmpty(s) && s.length() > 5 && !isTimeRun) {
                    reGetBtn.setEnabled(true);
                } else {
                    reGetBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly four characters enable the next button; three or five disable it. No
                // digit check is made here.
                if (s.toString().length() == 4)
                    nextStepBtn.setEnabled(true);
                else nextStepBtn.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Kept for checkPhoneNum, which passes it to a string resource lookup.
        context = this;
    }

    /***
     * 判断是否需要登录
     *
     * @return true 需要在登陆状态下才能进入当前界面
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }


    //国家地区
    private TextView countryView;
    /**
     * Request code for RegistCountyActivity, matched in onActivityResult.
     */
    private final int COUNTRYBACK = 88;
    /**
     * Used to post timeRunnable; its callback is this activity's handleMessage, which returns
     * false, so it handles no messages itself.
     */
    private Handler handler = new Handler(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                showToast(getString(R.string.new_regist_invcode));
                break;
            case R.id.next_step_btn:
                // code and phone hold the values captured by the last resend click, with phone
                // normalized as it was sent for the SMS. Before any resend they are still empty
                // strings.
                if (GalriTraCommon.verifyNetwork(NewForgetpassActivity.this))
                    new CheckCodeTask(code, phone, codeEditText.getText().toString()).execute();
                else
                    showToast(R.string.network_error);
                break;
            case R.id.country_text:
                Intent countyIntent = new Intent(NewForgetpassActivity.this, RegistCountyActivity.class);
                startActivityForResult(countyIntent, COUNTRYBACK);
                break;
            case R.id.reget_btn:
                //获取验证码
                code = phoneCode.getText().toString();
                // checkPhone gets the number exactly as typed, while the later SMS send and the
                // code check use a whitespace-stripped form stored back into phone.
                phone = phoneEditText.getText().toString();
                checkPhone(phone);
                break;
            case R.id.not_code_text:
                Intent intent = new Intent(NewForgetpassActivity.this, ShowByGetUrlAndNameActivity.class);

                // The lang query parameter is appended only when the launching intent set islang
                // to true.
                boolean islang = getIntent().getBooleanExtra("islang", false);

                String lang = "";
                if (islang) {
                    lang = "?lang=" + GalriTraCommon.getLanguage();
                }
                intent.putExtra("url", "http://agreement.example/UseAgreement/Index" + lang);
                startActivity(intent);
                break;
        }

    }


    /**
     * Seconds left in the countdown; QustMessageTask sets it to -1 on a failed send so the next
     * tick ends the countdown early.
     */
    private int timeLast;
    /**
     * True from the NEW_PHONE step until timeRunnable sees timeLast below zero; the phone
     * TextWatcher reads it to keep resend disabled.
     */
    private boolean isTimeRun;
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick shows the current value and reschedules itself one second later; at -1 it
            // clears the number from the label and stops rescheduling. The button comes back only
            // if the phone box is non-empty, a looser test than the TextWatcher's more-than-five
            // rule.
            if (timeLast >= 0) {
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), "(" + timeLast + ")"));
                timeLast--;
                handler.postDelayed(this, 1000);
            } else {
                isTimeRun = false;
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), ""));
                if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    reGetBtn.setEnabled(true);
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void sendSaveVerify(String code, String phone) {
        // Removes every whitespace character before checkPhoneNum, e.g. " 912 345 678 " becomes
        // "912345678".
        checkPhoneNum(phone.trim().replaceAll("\\s*", ""), code);
    }

    /**
     * Message ids for handler0: GET_COUNTYR after the country lookup, NEW_PHONE and OLD_PHONE from
     * checkPhone.
     */
    private final int GET_COUNTYR = 110;

    private final int NEW_PHONE = 111;
    private final int OLD_PHONE = 112;
    private String code = "";
    private String countrycode = "";
    private String phone = "";
    Map<String, String> countryMap = new HashMap<String, String>();
    Map<String, String> countryphoneMap = new HashMap<String, String>();
    List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();
    /**
     * Created with no Looper argument during construction, so it runs on the main thread; the
     * worker threads in checkPhone and getCountry send their results here to touch views.
     */
    private Handler handler0 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_COUNTYR:
                    countryView.setText(countryMap.get(countrycode) + "(" + countryphoneMap.get(countrycode) + ")");
                    phoneCode.setText(countryphoneMap.get(countrycode));
                    break;
                case NEW_PHONE:
                    // NEW_PHONE starts the countdown before the SMS is requested; if code or phone
                    // is empty nothing is sent and the progress dialog is dismissed.
                    if (!StringHelper.isNullOrEmpty(code) && !StringHelper.isNullOrEmpty(phone)) {
                        reGetBtn.setEnabled(false);
                        isTimeRun = true;
                        timeLast = TIME;
                        handler.post(timeRunnable);
                        sendSaveVerify(code, phone);
                    } else {
                        hideProgressDialog();
                    }

                    break;
                case OLD_PHONE:
                    hideProgressDialog();

                    // Prefers the server's errorMsg carried in obj; an empty obj, sent for a null
                    // state or an exception, falls back to no_register_phone.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast(R.string.no_register_phone);
                    }

                    break;
                case REMARK_FRIEND_SUCCESS:
                    hideProgressDialog();
                    finish();
                    showToast(R.string.remark_friend_success);
                    break;
                case REMARK_FRIEND_FAILED:
                    hideProgressDialog();
                    showToast(R.string.remark_friend_failed);
                    break;
            }

        }
    };

    private void checkPhone(final String phone) {
        showProgressDialog(getString(R.string.footer_loading_text));
        // The lookup reports only through handler0; OLD_PHONE dismisses the progress dialog shown
        // here, while on NEW_PHONE it stays up until QustMessageTask finishes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().checkPhone(phone);
                    if (galriTraState != null) {
                        // Only state code 500017 leads to sending an SMS. Any other code, a null
                        // state or an GalriTraException goes to OLD_PHONE and shows a message
                        // instead.
                        if (galriTraState.code == 500017) {
                            handler0.sendEmptyMessage(NEW_PHONE);
                        } else {
                            Message message = new Message();
                            message.what = OLD_PHONE;
                            message.obj=galriTraState.errorMsg;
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

    private void checkPhoneNum(String phone, String code) {

        // Drops a leading "+", so "+86" is sent as "86".
        if (code.startsWith("+")) {
            code = code.substring(1);
        }

        // An empty number shows a toast only if the resource lookup returns a positive id, then
        // returns before any send.
        if (TextUtils.isEmpty(phone)) {
            int resId = com.mob.tools.utils.R.getStringRes(context,
                    "smssdk_write_mobile_phone");
            if (resId > 0) {
                showToast(resId);
            }
            return;
        }

        String fristString = phone;
        // For prefix "7" a number longer than 10 characters keeps only its last 10, e.g.
        // "89161234567" becomes "9161234567"; other prefixes pass unchanged.
        if (code.equals("7")) {
            if (phone.length() > 10) {
                fristString = phone.substring(phone.length() - 10, phone.length());
            }
        }

        // Overwrites the activity's phone field so CheckCodeTask later checks the same number that
        // was sent.
        this.phone = fristString;
        //调用短信发送接口
        new QustMessageTask(code, fristString).execute();
    }


    private class QustMessageTask extends AsyncTask<Object, Object, String> {

        private String code;
        private String phone;

        protected QustMessageTask(String code, String phone) {
            this.code = code;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... params)
                throws UnsupportedEncodingException {
            String result = null;
            try {
                // Sends the normalized prefix and number with the fixed tag
                // "Android-Forgetpassword"; if the call throws, result stays null.
                result = GalriTraCommon.getGalriTraInfo().SMSSendMsg(code, phone, "Android-Forgetpassword");
                Log.i(code, "" + code);
                Log.i(phone, "" + phone);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog();
            // An empty or null result counts as a network failure and also ends the countdown
            // early through timeLast = -1.
            if (!TextUtils.isEmpty(result)) {
                try {
                    OstateNomalEntity stateEntity = new OstateNomalEntity(result);
                    // Only state code 0 gets a toast. Other codes and parse errors are silent.
                    if (stateEntity.code == 0) {
                        showToast(R.string.message_sent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast(R.string.network_error);
                timeLast = -1;
            }
        }
    }


    public void getCountry() {
        // Network is checked here for the toast and again inside the thread before the lookup; on
        // an exception countrycode keeps its previous value and no message is sent.
        if (!GalriTraCommon.verifyNetwork(this)) {
            showToast(R.string.network_error);
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (GalriTraCommon.verifyNetwork(NewForgetpassActivity.this)) {
                            countrycode = GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage());
                            // The message is sent only after countrycode is written on this
                            // thread, so handler0 reads the new value.
                            handler0.sendEmptyMessage(GET_COUNTYR);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Reads the whole countryphone.json asset, joining lines with no separator, then fills both
     * maps and the list from its "data" array. An exception stops the loop, leaving earlier
     * entries in place; the stream is closed in finally either way.
     */
    public void getCountryInforPhone() {
        InputStream inputStream = null;
        try {
            //获取assets资源管理器
            AssetManager assetManager = getResources().getAssets();
            //通过管理器打开文件并读取
            inputStream = assetManager.open("countryphone.json");
            InputStreamReader inputreader = new InputStreamReader(
                    inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            String Result = "";
            while ((line = buffreader.readLine()) != null) {
                Result += line;
            }

            JSONObject obj = new JSONObject(Result);
            JSONArray cateArray = obj.getJSONArray("data");
            for (int i = 0; i < cateArray.length(); i++) {
                JSONObject tempObj = cateArray.getJSONObject(i);
                CountryPhone country = new CountryPhone();
                country.country = tempObj.getString("countryname");
                // Keys are lowercased, so handler0's lookups with countrycode find an entry only
                // when that value matches this lowercased form.
                country.countryID = tempObj.getString("countrycode").toLowerCase();
                country.Phone = tempObj.getString("phonesymbol").toLowerCase();
                countryphoneMap.put(country.countryID, country.Phone);
                countryMap.put(country.countryID, country.country);
                countryPhoneList.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in getSafeVerify, which onCreate calls.
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUNTRYBACK:
                if (resultCode == RESULT_OK && data != null) {
                    CountryPhone countryPhone = (CountryPhone) data.getSerializableExtra("regist_return_county");
                    // Strips one leading "#" from the chosen name, e.g. "#Abc" becomes "Abc". The
                    // new prefix shown in phoneCode reaches the code field only on the next resend
                    // click.
                    if (countryPhone.country.startsWith("#")) {
                        countryPhone.country = countryPhone.country.substring(1);
                    }
                    countryView.setText(countryPhone.country + "(" + countryPhone.Phone + ")");
                    phoneCode.setText(countryPhone.Phone);
                }
                break;
        }

    }

    /**
     * Checks the typed code with the prefix and number captured at the last resend; the dialog
     * shown in onPreExecute is dismissed in onPostExecute.
     */
    private class CheckCodeTask extends AsyncTask<Object, Object, String> {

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
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... params)
                throws UnsupportedEncodingException {
            String result = null;
            try {
                // Strips a leading "+" as checkPhoneNum does, so the send and the check pass the
                // prefix in the same form.
                if (code.startsWith("+")) {
                    code = code.substring(1);
                }
                Log.i("code", "" + code);
                Log.i("phone", "" + phone);
                result = GalriTraCommon.getGalriTraInfo().SMSCheckCode(code, phone,
                        safeCode);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog();
            if (!StringHelper.isNullOrEmpty(result)) {
                try {
                    OstateNomalEntity stateEntiy = new OstateNomalEntity(result);
                    // On success the phone number goes to SettingPassActivity under the "string"
                    // key, and this screen stays open. Any other code shows the wrong-code
                    // message; an empty result shows the network error message.
                    if (stateEntiy.code == 0) {//提交成功
                        Intent intent = new Intent(NewForgetpassActivity.this, SettingPassActivity.class);
                        intent.putExtra("string", phone);
                        startActivity(intent);
                    } else {
                        showToast(R.string.smssdk_virificaition_code_wrong);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast(R.string.network_error);
            }
        }
    }

    /**
     * Compile-time constants, which lets handler0 use them as case labels even though they are
     * declared after it.
     */
    private final int REMARK_FRIEND_SUCCESS = 1600;
    private final int REMARK_FRIEND_FAILED = 1601;

}
