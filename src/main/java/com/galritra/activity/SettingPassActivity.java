/*
 * Password reset screen that works without login. It shows the phone number passed in the "string"
 * extra, asks for the new password twice and sends it to the server on a worker thread. The worker
 * posts message 1 on success or 2 on any failure to the Handler. The Handler runs on the main
 * thread, hides the progress dialog, and then shows either a success dialog that leads to login or
 * a failure toast.
 */
package com.galritra.activity;

import android.annotation.SuppressLint;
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

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.login.LoginActivity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import org.json.JSONObject;

public class SettingPassActivity extends OChatBaseActivity {

    private EditText firstPass, secPass;
    private Button savBtn;
    private String phone, frstpass;
    private AlertDialog canceldialog;
    private TextView phonTex;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pass_layout);
        setNavigationTitle(R.string.forgot_password_nav_title);
        initView();
    }

    private void initView() {
        phonTex = (TextView) findViewById(R.id.phone_text);
        phone = getIntent().getStringExtra("string");
        phonTex.setText(phone);
        firstPass = (EditText) findViewById(R.id.first_pass);
        secPass = (EditText) findViewById(R.id.sec_pass);

        // The watcher uses savBtn, which is only assigned a few lines below. This works because
        // afterTextChanged fires only on edits made after initView has returned.
        firstPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than five means at least six characters: "abcde" keeps the button disabled
                // and "abcdef" enables it. Length is counted before trimming, so spaces count
                // here.
                if (s.length() > 5) {
                    savBtn.setEnabled(true);
                } else {
                    savBtn.setEnabled(false);
                }
            }
        });

        savBtn = (Button) findViewById(R.id.update_btn);
        savBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frstpass = firstPass.getText().toString().trim();
                // Both entries are trimmed before comparing, so "abc123 " and "abc123" match. An
                // empty first entry or a mismatch shows the not-match toast, and the server is not
                // called.
                if (!StringHelper.isNullOrEmpty(frstpass) && frstpass.equals(secPass.getText().toString().trim())) {
                    showProgressDialog(getString(R.string.footer_loading_text));
                    new Thread() {

                        public void run() {
                            super.run();
                            try {
                                // updatePass returns a JSON string whose boolean "data" field
                                // reports success. A missing field, unparsable text or any thrown
                                // exception all end as message 2.
                                JSONObject jsonObject = new JSONObject(GalriTraCommon.getGalriTraInfo().updatePass(phone, frstpass));
                                if (jsonObject.getBoolean("data")) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }.start();
                } else {
                    showToast(R.string.register_form_validation_password_not_match);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply may come after the user left the screen or rotated it away; its windows are
            // gone then, and a dialog shown on them crashes.
            if (isFinishing() || isChangingConfigurations()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    hideProgressDialog();
                    // Created on the first success and reused after that.
                    if (canceldialog == null) {
                        canceldialog = new AlertDialog.Builder(
                                SettingPassActivity.this).create();
                    }
                    canceldialog.show();
                    AlertDialogUtil.setOneButAndNotitle(
                            canceldialog,
                            getResources().getString(
                                    R.string.remark_friend_success),
                            getString(R.string.send_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(
                                            SettingPassActivity.this,
                                            LoginActivity.class);
                                    // The phone number and the new password go to LoginActivity as
                                    // the "username" and "password" extras. finish then removes
                                    // this screen, so Back does not return to it.
                                    intent.putExtra("username", phone);
                                    intent.putExtra("password", frstpass);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    break;
                case 2:
                    hideProgressDialog();
                    showToast(R.string.remark_friend_failed);
                    break;
            }
        }
    };
}
