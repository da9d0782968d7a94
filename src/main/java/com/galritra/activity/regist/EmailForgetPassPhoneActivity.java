/*
 * Runs password recovery by phone. The user picks a country, enters a number and requests an SMS
 * code, then types a four-character code and, once the server accepts it, moves on to set a new
 * password. At start a bundled country table is loaded from assets into maps, and a background
 * thread fetches the default country code and posts GET_COUNTYR to handler0, which fills in the
 * country name and dialing prefix. Sending a code runs QustMessageTask, and its success starts a
 * 60-second countdown on a second handler. Both server calls pass the launching intent's "UserID"
 * extra.
 */
package com.galritra.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.SettingPassActivity;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.LoginResult;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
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

public class EmailForgetPassPhoneActivity extends GalritraBaseSwipeActivity implements View.OnClickListener, Handler.Callback {

    public SharedPreferences mPreferences;
    private int phoneLength;
    private TextView phoneCode;
    private EditText phoneEditText;
    private String password;
    private String userName;
    private Button reGetBtn;
    private Button nextStepBtn;
    private EditText codeEditText;
    private Context context;
    private TextView countryView;
    /**
     * Request code for the country picker, matched again in onActivityResult.
     */
    private final int COUNTRYBACK = 88;
    /**
     * Only posts and cancels timeRunnable; messages sent to it reach handleMessage, which returns
     * false.
     */
    private Handler handler = new Handler(this);
    /**
     * Countdown length in seconds after a code is sent.
     */
    private static final int TIME = 60;
    /**
     * Seconds still to show; timeRunnable lowers it by one per tick.
     */
    private int timeLast;
    /**
     * Number and prefix saved when resend is tapped; CheckCodeTask later verifies these saved
     * values rather than what the fields show then.
     */
    private String phone = "";
    private String code = "";
    /**
     * True while the countdown runs; the number watcher keeps resend disabled while it is set.
     */
    private boolean isTimeRun;
    private LoginResult Result;
    private String ActivityTag;
    private TextView email_back;



    /**
     * Country code from the server or the picker; lookups in the maps lowercase it first.
     */
    private String countrycode = "";
    private GalritraCenter center = GalritraCenter.getInstance();



    /**
     * Both maps are keyed by lowercased country code and filled from the asset file.
     */
    Map<String, String> countryMap = new HashMap<String, String>();
    Map<String, String> countryphoneMap = new HashMap<String, String>();
    List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();

    /**
     * what-codes handled by handler0.
     */
    private final int GET_COUNTYR = 110;
    private final int NEW_PHONE = 111;
    private final int OLD_PHONE = 112;

    @Override
    protected void initView() {
        setNavigationTitle(getString(R.string.get_pass));
        initViews();
        // The asset table is read on this thread before getCountry starts its worker, so the maps
        // are full before GET_COUNTYR is handled.
        getCountryInforPhone();
        getCountry();
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
    }

    private void getSafeVerify() {

    }

    /**
     * 初始化控件
     *
     */
    private void initViews() {
        phoneCode = (TextView) findViewById(R.id.phone_code);
        phoneEditText = (EditText) findViewById(R.id.phone_edittext);
        countryView = (TextView) findViewById(R.id.country_text);
        countryView.setOnClickListener(this);
        reGetBtn = (Button) findViewById(R.id.reget_btn);

        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        codeEditText = (EditText) findViewById(R.id.code_edittext);
        email_back = (TextView) findViewById(R.id.email_back);
        reGetBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        email_back.setOnClickListener(this);
        // Example: with phoneLength 10, typing the tenth digit enables resend; with phoneLength 0,
        // the sixth character does.
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The resend button needs a non-empty number and no countdown running. With phoneLength 0
                // (no known length for the country) it needs more than 5 characters; otherwise the
                // length must equal phoneLength exactly.
                if (!TextUtils.isEmpty(s) && (phoneLength == 0 ? s.length() > 5 : s.length() == phoneLength) && !isTimeRun){
                    reGetBtn.setEnabled(true);
                }else{
                    reGetBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                // Exactly four characters enables the next step; three or five disables it.
                if (s.toString().length() == 4) {
                    nextStepBtn.setEnabled(true);
                } else {
                    nextStepBtn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Kept for the resource lookup in checkPhoneNum.
        context = this;
    }

    @Override
    protected int mainLayout() {
        return R.layout.email_forget_pass_phone_main;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                if (GalriTraCommon.verifyNetwork(this)) {
                    // Uses the prefix and number saved by the last resend tap; only the typed code
                    // is read from its field now.
                    new CheckCodeTask(code, phone, codeEditText.getText().toString()).execute();
                } else {
                    showToast(R.string.network_error);
                }
                break;

            case R.id.country_text:
                Intent countyIntent = new Intent(this, RegistCountyActivity.class);
                startActivityForResult(countyIntent, COUNTRYBACK);
                break;
            case R.id.reget_btn:
                // The prefix is read as displayed, with any leading "+", which checkPhoneNum and
                // CheckCodeTask each strip.
                code = phoneCode.getText().toString();
                phone = phoneEditText.getText().toString();
                sendSaveVerify(code,phone);
                break;
            case R.id.not_code_text:
                Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
                intent.putExtra("url", "http://oc.example/UseAgreement/Index?lang=" + GalriTraCommon.getLanguage());
                startActivity(intent);
                break;
            case R.id.email_back:
                // finish removes this screen, so going back from the no-code screen does not
                // return here.
                Intent nocodeIntent = new Intent(this, ForgetPsNocodeActivity.class);
                startActivity(nocodeIntent);
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private Handler handler0 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_COUNTYR:
                    // Resets the length filter before the views are filled, so input limits match
                    // the new country.
                    setphonenum();
                    countryView.setText(countryMap.get(countrycode.toLowerCase()) + "(" + countryphoneMap.get(countrycode.toLowerCase()) + ")");
                    phoneCode.setText(countryphoneMap.get(countrycode.toLowerCase()));
                    break;
                case NEW_PHONE:
                    // The countdown starts only when both saved values are non-empty; it disables
                    // resend and posts the first tick at once.
                    if (!StringHelper.isNullOrEmpty(code) && !StringHelper.isNullOrEmpty(phone)) {
                        reGetBtn.setEnabled(false);
                        isTimeRun = true;
                        timeLast = TIME;
                        handler.post(timeRunnable);
                    }
                    break;
                case OLD_PHONE:
                    hideProgressDialog();
                    // msg.obj holds the text to show; an empty text falls back to a generic
                    // not-registered message.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        showToast(msg.obj.toString());
                    } else {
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

    private void sendSaveVerify(String code, String phone) {

       // All whitespace is removed, for example " 138 0013 8000" becomes "13800138000".
       checkPhoneNum(phone.trim().replaceAll("\\s*", ""), code);
    }

    /**
     * 校验手机号并发送验证码
     */
    private void checkPhoneNum(String phone, String code) {

        // Strips only this local copy of the prefix, for example "+7" becomes "7"; the code field
        // keeps its "+".
        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        if (TextUtils.isEmpty(phone)) {
            // The message resource is looked up by name; a toast shows only if it is found, and
            // the method returns either way.
            int resId = com.mob.tools.utils.R.getStringRes(context, "smssdk_write_mobile_phone");
            if (resId > 0) {
                showToast(resId);
            }
            return;
        }
        // For prefix 7, a number longer than 10 digits keeps its last 10, so "89161234567" becomes
        // "9161234567".
        if (code.equals("7") && phone.length() > 10) {
            phone = phone.substring(phone.length() - 10, phone.length());
        }
        // Stores the normalized number so the later check uses the same number the SMS went to.
        this.phone = phone;
        new QustMessageTask(code, phone).execute();
    }

    /**
     * Verifies the typed code against the server, with its inputs fixed when the task is built.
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
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String str = null;
            try {
                // The saved prefix still carries its "+", so it is stripped again here.
                if (code.startsWith("+")) {
                    code = code.substring(1);
                }
                Log.i("code", "" + code);
                Log.i("phone", "" + phone);
                // The user ID comes from the launching intent's "UserID" extra. An GalriTraException
                // leaves str null, and onPostExecute then shows a network error.
                str = GalriTraCommon.getGalriTraInfo().CheckValidateCodeSantoBindPhone(getIntent().getStringExtra("UserID"), code, phone, safeCode);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            if (!StringHelper.isNullOrEmpty(result)) {
                try {
                    OstateNomalEntity stateEntiy = new OstateNomalEntity(result);
                    // Code 0 means the code was accepted; any other value shows the wrong-code
                    // message, and a parse failure is only logged after the dialog has closed.
                    if (stateEntiy.code == 0) {
                        Intent intent = new Intent(EmailForgetPassPhoneActivity.this, SettingPassActivity.class);
                        // The saved number goes to the next screen under the "string" extra.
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
     * Asks the server to check the number and send an SMS code. The arguments go in the order user
     * ID, number, prefix, label, which differs from CheckCodeTask.
     */
    private class QustMessageTask extends AsyncTask<Object, Object, String> {
        private String code;
        private String phone;


        protected QustMessageTask(String code, String phone) {
            this.code = code;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String str = null;
            try {
                str = GalriTraCommon.getGalriTraInfo().CheckPhoneAndSendSanto(getIntent().getStringExtra("UserID"), phone, code, "Android-Forgetpassword");
                Log.i(code, "" + code);
                Log.i(phone, "" + phone);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // An empty or null result, including one from a caught GalriTraException, shows a
            // network error.
            if (!TextUtils.isEmpty(result)) {
                try {
                    OstateNomalEntity stateEntity = new OstateNomalEntity(result);
                    if (stateEntity.code == 0) {
                        showToast(R.string.message_sent);
                        // On success the countdown is started through handler0 rather than
                        // directly.
                        handler0.sendEmptyMessage(NEW_PHONE);
                    } else {
                        showToast(R.string.email_back_off_ohter);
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
     * Ticks once a second. From 60 it shows "(60)" down to "(0)", which is 61 ticks, and on the
     * next tick, with timeLast at -1, it clears the suffix and ends.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeLast >= 0) {
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), "(" + timeLast + ")"));
                timeLast--;
                handler.postDelayed(this, 1000);
            } else {
                isTimeRun = false;
                reGetBtn.setText(String.format(getString(R.string.resent_message_sent), ""));
                // Resend comes back only when the number field has text; unlike the watcher, this
                // does not check the length.
                if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    reGetBtn.setEnabled(true);
                }
            }
        }
    };

    public void getCountry() {
        // Offline at start shows a toast and skips the fetch; the worker checks again before
        // calling the server.
        if (!GalriTraCommon.verifyNetwork(this)) {
            showToast(R.string.network_error);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (GalriTraCommon.verifyNetwork(EmailForgetPassPhoneActivity.this)) {

                        // Written on the worker thread and read by handler0 only after this
                        // message arrives.
                        countrycode = GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage());
                        handler0.sendEmptyMessage(GET_COUNTYR);
                    }
                } catch (GalriTraException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void getCountryInforPhone() {
        BufferedReader bufReader = null;
        try {
            // The whole file is joined into one string, and its lines are joined without
            // separators before JSON parsing.
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("countryphone.json"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                builder.append(line);
            JSONObject json = new JSONObject(builder.toString());
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CountryPhone country = new CountryPhone();
                country.country = object.getString("countryname");
                // Keys and prefixes are lowercased so lookups with countrycode.toLowerCase() match
                // whatever case the server returns.
                country.countryID = object.getString("countrycode").toLowerCase();
                country.Phone = object.getString("phonesymbol").toLowerCase();
                countryphoneMap.put(country.countryID, country.Phone);
                countryMap.put(country.countryID, country.country);
                countryPhoneList.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the asset stream is released on both success and failure.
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
        // Drops pending ticks so the runnable does not update the button after the screen is
        // destroyed.
        handler.removeCallbacks(timeRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUNTRYBACK:
                // Only a RESULT_OK reply that carries data changes the country.
                if (resultCode == RESULT_OK && data != null) {
                    CountryPhone countryPhone = (CountryPhone) data.getSerializableExtra("regist_return_county");
                    // A leading "#" on the name is removed before it is displayed.
                    if (countryPhone.country.startsWith("#"))
                        countryPhone.country = countryPhone.country.substring(1);


                    countrycode = countryPhone.countryID;
                    // The filter is updated before the number is cleared; clearing it fires the
                    // watcher, which disables resend until a fitting number is typed.
                    setphonenum();
                    phoneEditText.setText("");
                    countryView.setText(countryPhone.country + "(" + countryPhone.Phone + ")");
                    phoneCode.setText(countryPhone.Phone);
                }

                break;
            default:
                break;
        }
    }

    /**
     * phoneLength comes from the country's expected phone length. 0 means no fixed length is known.
     */
    public void setphonenum() {
        phoneLength = center.helper.phoneCodeVerification(countrycode);
        // With no fixed length, input is capped at 12 characters. Otherwise it is capped at
        // exactly phoneLength.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneLength == 0 ? 12 : phoneLength)});
    }
}
