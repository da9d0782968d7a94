/*
 * Lets a user who cannot receive a reset code request password recovery by leaving a phone number
 * or email plus a remark. The next-step button is enabled only while the contact field is
 * non-empty. On click the contact must look like a phone number or match the email pattern, and
 * the request then goes out on a plain background thread. The worker reports through the
 * main-thread handler, which closes the progress dialog and either finishes the screen or shows
 * the failure. The back button asks for confirmation before leaving.
 */
package com.galritra.activity.regist;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.util.regex.Pattern;

/**
 * 没有找回密码：
 * 1.手机÷邮箱
 * 2.回执
 */

public class ForgetPsNocodeActivity extends GalritraBaseActivity implements View.OnClickListener {
    private EditText phone_or_email, remark_edit;
    private String checkEmail = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)+";
    private Pattern regex;
    private Button next_step_btn;

    private AlertDialog dialog;
    private String dialogMessage;

    private final int SAVESUCCESS = 69;
    private final int SAVEFAIL = 70;
    /**
     * Created with the activity on the main thread, so handleMessage may touch views. The progress
     * dialog is hidden for every message before dispatching on what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case SAVESUCCESS:
                    showToast(R.string.operation_successfully_completed);
                    finish();
                    break;
                case SAVEFAIL:
                    // A failure that came from an exception carries no obj, so it falls back to
                    // the generic operate_failed text, as does an empty server message.
                    String error = msg.obj == null ? null : msg.obj.toString();
                    if (TextUtils.isEmpty(error)) {
                        showToast(R.string.operate_failed);
                    } else {
                        showToast(error);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        regex = Pattern.compile(checkEmail);
        dialogMessage = getResources().getString(R.string.back_to_get_pass);
    }

    @Override
    protected void initView() {
        phone_or_email = (EditText) findViewById(R.id.phone_or_email);
        remark_edit = (EditText) findViewById(R.id.remark_edit);
        next_step_btn = (Button) findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);

        phone_or_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    next_step_btn.setEnabled(true);
                } else {
                    next_step_btn.setEnabled(false);
                }
            }
        });
        setNavigationTitle(getString(R.string.get_pass));
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_forget_ps_nocode;
    }

    @Override
    protected void onNavBackBtnClick() {//返回按钮点击监听
        hideSoftInput();
        // The dialog is built once and reused, and setCancelable(false) means only its two buttons
        // close it. The message and buttons are bound again on every back press, after show.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        AlertDialogUtil.setTowButAndNotitle(dialog, dialogMessage, getResources().getString(R.string.Confirmbtn),
                getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                final String contact = phone_or_email.getText().toString();
                final String remark = remark_edit.getText().toString();
                // A 6 to 12 character string that StringHelper.isInteger accepts counts as a phone
                // number, for example the 11-digit "13800138000". Anything else must match the
                // email pattern, so a 13-digit number gets the input_error toast.
                if (contact.length() > 5 && contact.length() < 13 && StringHelper.isInteger(contact)) { //手机格式
                    saveForgetPwd(contact, remark);
                } else if (regex.matcher(contact).matches()) {//邮箱格式
                    saveForgetPwd(contact, remark);
                } else {
                    showToast(R.string.input_error);
                }
                break;
        }
    }

    public void saveForgetPwd(final String contact, final String remark) {
        showProgressDialog(getResources().getString(R.string.add_more_loading));
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The server call runs on this worker thread; its reply string is parsed into
                    // an OstateNomalEntity whose code 0 means success.
                    String str = GalriTraCommon.getGalriTraInfo().saveForgetPwd(contact, remark);
                    OstateNomalEntity ostateEntity = new OstateNomalEntity(str);

                    if (ostateEntity.code == 0) {
                        handler.sendEmptyMessage(SAVESUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = SAVEFAIL;
                        msg.obj = ostateEntity.message;
                        handler.sendMessage(msg);
                    }
                } catch (GalriTraException e) {
                    // Only GalriTraException is caught here, and it is reported as SAVEFAIL
                    // without a message.
                    handler.sendEmptyMessage(SAVEFAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
