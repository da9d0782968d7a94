/*
 * Second registration screen, where the user enters a phone number and its country. onCreate loads
 * a country table from an asset into lookup maps, then a worker thread detects the user's country;
 * the handler shows its name and dialing code, or the user picks another country in
 * RegistCountyActivity. The lowercase field code is shared by all of these steps and picks the
 * entries from the maps. Next sends the name, email and number to the server on a worker thread;
 * on success a confirm dialog forwards everything to SafeVerifyByHtmlActivity.
 */
package com.galritra.activity.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 注册：填写手机号
 */
public class SecRegistActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private Button nextBtn;
    private TextView countryView, countryCode;
    /**
     * code is a lowercase country code and is the key into both maps; it stays null until
     * detection or a country pick sets it.
     */
    private String code, userName, userEmail;
    /**
     * Written by the comInfo worker thread before it posts message 2 or 3, so case 3 reads the
     * current response.
     */
    private GalriTraState result;
    /**
     * Both maps are keyed by the lowercase countrycode and are filled once in onCreate, before any
     * lookup.
     */
    Map<String, String> countryMap = new HashMap<String, String>();// 国家代码,国家名称
    Map<String, String> countryphoneMap = new HashMap<String, String>();// 国家代码,国家电话代码
    List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();// 国家电话

    /**
     * Created on the main thread, so the messages run on the UI thread. Message 1 shows the
     * detected country, 2 opens the confirm dialog, 3 shows the server error and 4 a network error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The map keys are lowercase, as is the detected code getCountry stores.
                    countryView.setText(countryMap.get(code) + "(" + countryphoneMap.get(code) + ")");
                    countryCode.setText(countryphoneMap.get(code));
                    break;
                case 2:
                    hideProgressDialog();
                    showDailog();
                    break;
                case 3:
                    hideProgressDialog();
                    showToast(result.errorMsg);
                    break;
                case 4:
                    hideProgressDialog();
                    showToast(R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sec_regist_layout);
        setNavigationTitle(getString(R.string.sec_regist_title));
        // Runs before getCountry so the maps are already filled when message 1 looks up the
        // detected code.
        getCountryInforPhone();
        initView();
        getCountry();
        userEmail = getIntent().getStringExtra("new_regist_usereamil");
        userName = getIntent().getStringExtra("new_regist_username");

        // Stays disabled until the text watcher sees a non-empty number.
        nextBtn.setEnabled(false);
    }

    private void initView() {
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        countryView = (TextView) findViewById(R.id.country_text);
        countryView.setOnClickListener(this);
        countryCode = (TextView) findViewById(R.id.country_code);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces, enables the button.
                if ("".equals(phoneEdit.getText().toString())) {
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                comInfo();
                break;
            case R.id.country_text:
                Intent countyIntent = new Intent(this, RegistCountyActivity.class);
                // Request code 2 is the case that onActivityResult handles.
                startActivityForResult(countyIntent, 2);
                break;

        }
    }

    // 获取所在国家
    public void getCountry() {
        // The network is checked here to show the toast and again on the worker thread; if the
        // second check or the lookup fails, nothing is posted and the labels keep their layout
        // text.
        if (!GalriTraCommon.verifyNetwork(SecRegistActivity.this)) {
            showToast(R.string.network_error);
        }
        else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (GalriTraCommon.verifyNetwork(SecRegistActivity.this)) {
                            // The code is stored before message 1 is sent, so the handler reads
                            // the new value.
                            code = GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage()).toLowerCase();
                            handler.sendEmptyMessage(1);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 跳转页面返回获取值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current country and code unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    CountryPhone countryPhone = (CountryPhone) data.getSerializableExtra("regist_return_county");
                    // A leading "#" is dropped from the name before it is shown, so "#X" is
                    // displayed as "X".
                    if (countryPhone.country.startsWith("#")) {
                        countryPhone.country = countryPhone.country.substring(1);
                    }
                    countryView.setText(countryPhone.country + "(" + countryPhone.Phone + ")");
                    countryCode.setText(countryPhone.Phone);
                    // Replacing code makes the confirm dialog and the forwarded country name use
                    // the picked country.
                    code = countryPhone.countryID.toLowerCase();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * The whole asset is read into one string, with the lines joined without separators. Each
     * entry of the "data" array gives a name, code and dialing symbol. If anything fails (missing
     * asset, bad JSON, missing key), the error is printed and loading stops; entries parsed before
     * the failure are kept.
     */
    public void getCountryInforPhone() {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("countryphone.json"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufReader.readLine()) != null)
                builder.append(line);

            JSONObject jsonObjs = new JSONObject(builder.toString());
            JSONArray array = jsonObjs.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                CountryPhone country = new CountryPhone();
                country.country = jsonObj.getString("countryname");
                country.countryID = jsonObj.getString("countrycode").toLowerCase();
                // The dialing symbol is lowercased too and stored under the same key as the name.
                country.Phone = jsonObj.getString("phonesymbol").toLowerCase();
                countryphoneMap.put(country.countryID, country.Phone);
                countryMap.put(country.countryID, country.country);
                countryPhoneList.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void comInfo() {
        // An empty field only shows the "fill in all fields" hint and sends nothing.
        if (!StringHelper.isNullOrEmpty(phoneEdit.getText().toString())) {
            if (GalriTraCommon.verifyNetwork(SecRegistActivity.this)) {
                showProgressDialog(getString(R.string.footer_loading_text));
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Only the bare number is sent, without the dialing code. A code of 0
                            // leads to the confirm dialog, any other code to the server's
                            // errorMsg, and any exception (a null result included) to the network
                            // error.
                            result = GalriTraCommon.getGalriTraInfo().registCom(userName, userEmail, phoneEdit.getText().toString());
                            if (result.code == 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(4);
                        }
                    }
                }.start();

            } else {
                showToast(R.string.network_error);
            }
        } else {
            showToast(R.string.all_write_hint);
        }
    }

    /**
     * The dialog is shown before AlertDialogUtil fills in its title, text and buttons. Its text is
     * the dialing code from the map, a space, and the number.
     */
    private void showDailog() {
        final AlertDialog dialog = new AlertDialog.Builder(SecRegistActivity.this).create();
        dialog.show();
        AlertDialogUtil.setTowButAndText(dialog, getString(R.string.ok_phone), countryphoneMap.get(code) + " " + phoneEdit.getText().toString(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent countyIntent = new Intent(SecRegistActivity.this, SafeVerifyByHtmlActivity.class);
                // The username, password, email and invitation extras are passed on unchanged from
                // the intent that started this screen.
                countyIntent.putExtra("new_regist_username", getIntent().getStringExtra("new_regist_username"));
                countyIntent.putExtra("new_regist_pass", getIntent().getStringExtra("new_regist_pass"));
                countyIntent.putExtra("new_regist_usereamil", getIntent().getStringExtra("new_regist_usereamil"));
                countyIntent.putExtra("new_regist_invitation", getIntent().getStringExtra("new_regist_invitation"));
                countyIntent.putExtra("regist_return_countyphone", phoneEdit.getText().toString());
                // The dialing code is taken from the label, which both detection and a country
                // pick keep up to date.
                countyIntent.putExtra("regist_return_countypcode", countryCode.getText().toString());
                countyIntent.putExtra("regist_return_county", countryMap.get(code));
                startActivity(countyIntent);
                // This activity is not finished, so pressing back from the verify screen returns
                // here.
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
