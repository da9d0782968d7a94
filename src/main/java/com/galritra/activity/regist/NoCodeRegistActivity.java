/*
 * Registers an account from a phone number without an SMS code, then logs in with the credentials
 * the server returns. onCreate reads citycode, phonecode, countrycode, countryname and phone from
 * the starting Intent and shows them read-only. register calls NewRegist on a worker thread and
 * hands login to GetLogin together with the shared handler and the remenber_shared preferences.
 * The handler hides the progress dialog and shows error texts on the main thread.
 */
package com.galritra.activity.regist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GetLogin;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import org.json.JSONObject;

public class NoCodeRegistActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView countryView;
    private TextView phone_code;
    private TextView phone_edittext;
    private String phone = "";
    private Button next_step_btn;
    private String phonecode = "";
    private String citycode = "";
    private String countryname="";
    private String countrycode="";

    private SharedPreferences mPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_get_code);
        setNavigationTitle(R.string.confirm_phone);
        citycode=getIntent().getStringExtra("citycode");
        phonecode=getIntent().getStringExtra("phonecode");
        countrycode=getIntent().getStringExtra("countrycode");
        countryname = getIntent().getStringExtra("countryname");
        phone = getIntent().getStringExtra("phone");
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        countryView = (TextView)findViewById(R.id.country_text);
        phone_code = (TextView) findViewById(R.id.phone_code);
        phone_edittext = (TextView) findViewById(R.id.phone_edittext);
        // The country view shows citycode, not countryname.
        countryView.setText(citycode);
        phone_code.setText(phonecode);
        phone_edittext.setText(phone);
        next_step_btn = (Button) findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        // The Intent may omit phone; with none, registering cannot start.
        if(TextUtils.isEmpty(phone)){
            next_step_btn.setEnabled(false);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                register();
                break;
        }
    }

    /**
     * The response must hold "data" and "state" objects; an empty result or any parse or network
     * error goes to the handler as what 3 with the regist_falid text. Both userName and passWord must be non-empty to log in; otherwise the server's
     * errorMsg goes to the handler as what 3.
     */
    private void register() {

        showProgressDialog(getString(R.string.footer_loading_text));
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    String result = GalriTraCommon.getGalriTraInfo().NewRegist(phone, phonecode,countryname,countrycode,"","");
                    if (!StringHelper.isNullOrEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONObject jsonState = jsonObject.getJSONObject("state");
                        // getString throws when a key is absent, which lands in the catch and
                        // reports regist_falid.
                        String userName = jsonData.getString("userName");
                        String passWord = jsonData.getString("passWord");
                        if (!StringHelper.isNullOrEmpty(userName)&&!StringHelper.isNullOrEmpty(passWord)) {
                            GalritraCenter.getInstance().helper.setAppflyer(userName, "galritra_nocode_regist");
                            // Login runs on this worker thread; GetLogin receives this activity's
                            // handler, so its results reach the handler below.
                            GetLogin getlogin = new GetLogin(handler, NoCodeRegistActivity.this, mPreferences);
                            getlogin.login(userName, passWord, true);
                        } else{
                            Message msgss = new Message();
                            msgss.what = 3;
                            // errorMsg comes from the state object; if it is absent, the exception
                            // path reports regist_falid instead.
                            msgss.obj = jsonState.getString("errorMsg");
                            handler.sendMessage(msgss);
                        }
                    } else {
                        handler.obtainMessage(3, getString(R.string.regist_falid)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, getString(R.string.regist_falid)).sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Every message hides the progress dialog; only what 3 and GetLogin's failures (11307, 11818)
     * show a toast.
     */
    Handler handler = new Handler() {
        // Created during field initialisation on the main thread, so messages from the register
        // thread and GetLogin are handled there.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case 11307:
                case 11818:
                case 3:
                    // obj is cast to String, so every sender of these codes must put a String in
                    // it.
                    showToast((String)msg.obj);
                    break;
            }
        };
    };

}
