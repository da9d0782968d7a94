/*
 * Handles the first registration step: it checks that username, password and email are filled in
 * and that the network is available. It then asks registCom on a worker thread whether the
 * username and email are accepted. The handler turns the outcome into navigation or a toast: 1
 * forwards the four inputs to SecRegistActivity, 2 shows the server's error message, and 3 shows a
 * network error.
 */
package com.galritra.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.web.AgreementActivity;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

/**
 * 基本信息（第一步注册）
 *
 */
public class FirstRegistActivity extends SwipeBackActivity implements View.OnClickListener {
    private Button nextBtn;
    private TextView orText;
    private EditText userEdit, userPassword, userEmail, userInvitation;
    /**
     * Written by the worker thread and read on the main thread by handler case 2.
     */
    GalriTraState result;
    private CheckBox showPasswordCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_regist_layout);
        setNavigationTitle(getString(R.string.first_regist_title));
        initView();
    }

    private void initView() {
        nextBtn = (Button) findViewById(R.id.to_next_btn);
        nextBtn.setOnClickListener(this);
        orText = (TextView) findViewById(R.id.agreement_text);
        orText.setOnClickListener(this);
        userEdit = (EditText) findViewById(R.id.user_edit);
        userPassword = (EditText) findViewById(R.id.pasword_edit);
        userEmail = (EditText) findViewById(R.id.email_edit);
        userInvitation = (EditText) findViewById(R.id.invitation_edit);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.showPassword);
        // Switches the password field between visible and masked input. After each change the
        // caret is put back at the end of the text.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    userPassword.setSelection(userPassword.getText().length());
                } else {
                    userPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    userPassword.setSelection(userPassword.getText().length());
                }
            }
        });

    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_next_btn:
                comInfo();
                break;
            case R.id.agreement_text:
                Intent intent = new Intent(this, AgreementActivity.class);
                // Opens the agreement screen with the "islang" flag set to true.
                intent.putExtra("islang", true);
                startActivity(intent);
                break;
        }
    }

    private void comInfo() {
        // The invitation code is optional; only username, password and email must be non-empty
        // before any request is made.
        if (!StringHelper.isNullOrEmpty(userEdit.getText().toString()) && !StringHelper.isNullOrEmpty(userPassword.getText().toString()) && !StringHelper.isNullOrEmpty(userEmail.getText().toString())) {
            if (GalriTraCommon.verifyNetwork(this)) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Sends only username and email, with an empty third argument; the
                            // password is not checked here.
                            result = GalriTraCommon.getGalriTraInfo().registCom(userEdit.getText().toString(), userEmail.getText().toString(), "");
                            // A non-zero code means the server rejected the input. A null result
                            // throws inside the try, and the exception is reported as message 3.
                            if (result.code != 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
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
     * Built on the main thread as a field, so it can safely touch the views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The fields are read again at this point, so edits made while the request was
                    // running are what get forwarded. The extra keys match the ones
                    // ChooseCategoryRegisterActivity reads.
                    Intent intent = new Intent(FirstRegistActivity.this, SecRegistActivity.class);
                    intent.putExtra("new_regist_username", userEdit.getText().toString());
                    intent.putExtra("new_regist_pass", userPassword.getText().toString());
                    intent.putExtra("new_regist_usereamil", userEmail.getText().toString());
                    intent.putExtra("new_regist_invitation", userInvitation.getText().toString());
                    startActivity(intent);
                    break;
                case 2:
                    // Shows the rejection text from the result that case 2 was sent for.
                    showToast(result.errorMsg);
                    break;
                case 3:
                    showToast(R.string.network_error);
                    break;
            }
        }
    };
}
