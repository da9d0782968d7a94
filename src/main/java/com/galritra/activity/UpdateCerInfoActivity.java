/*
 * Edits one text value of the user's record and returns it to the caller. The launching intent
 * supplies the title, the field key ("UpdateKey") and the current value ("cominf"). The submit
 * button is enabled only while the field is non-empty. The submit sends the user ID, the key and
 * the text on a worker thread, and the handler either closes the screen with RESULT_OK or shows
 * the error.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galritra.R;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

/**
 * 修改资料（手机，简介）
 */
public class UpdateCerInfoActivity  extends SwipeBackActivity {
    private EditText editText;
    private Button submitBtn;
    /**
     * Runs on the main thread. what 1 carries the GalriTraState returned by updateCominfo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    hideProgressDialog();
                    GalriTraState result = (GalriTraState) msg.obj;
                    if (result.code == 0) {
                        // The result reuses the launching intent, so its original extras return
                        // along with the new text under "String".
                        Intent intent = getIntent();
                        intent.putExtra("String",editText.getText().toString());
                        UpdateCerInfoActivity.this.setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        // A non-zero code keeps the screen open and shows the server's error
                        // message.
                        showToast(result.errorMsg);
                    }
                    break;
                case 2:
                    hideProgressDialog();
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upadte_cerinfo_layout);
        setNavigationTitle(getIntent().getStringExtra("title"));
        initView();
    }

    private void initView(){
        editText = (EditText) findViewById(R.id.edit);
        submitBtn = (Button)findViewById(R.id.confirmbtn);

        // A non-empty prefill enables submit at once. Otherwise the button keeps its layout state
        // until text is typed.
        if(!StringHelper.isNullOrEmpty(getIntent().getStringExtra("cominf"))){
            editText.setText(getIntent().getStringExtra("cominf"));
            submitBtn.setEnabled(true);
        }
        if("CompanyDes".equals(getIntent().getStringExtra("UpdateKey"))){
            // The description key gets a taller field; 336 is in pixels.
            editText.setHeight(336);
        }
        if("CompanyPhone".equals(getIntent().getStringExtra("UpdateKey"))){
            // The phone key switches the keyboard to phone input.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(!StringHelper.isNullOrEmpty(editText.getText().toString())){
                    submitBtn.setEnabled(true);
                }else{
                    submitBtn.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the new text, so the button state always follows the
                // field's current content.
                if(!StringHelper.isNullOrEmpty(editText.getText().toString())){
                    submitBtn.setEnabled(true);
                }else{
                    submitBtn.setEnabled(false);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCominfo();
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    private void updateCominfo(){
        // The dialog stays up until the handler receives what 1 or 2.
        showProgressDialog(getString(R.string.footer_loading_text));
        new Thread(){
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                message.what = 1;
                // On an exception, this message is never sent; a separate what 2 message is used
                // instead.
                try {
                    // The text is read on the worker thread at send time. If the call throws, a
                    // what 2 message carries the error text instead.
                    message.obj = GalriTraCommon.getGalriTraInfo().updateCominfo(getLoginInfo().userID,getIntent().getStringExtra("UpdateKey"),editText.getText().toString());
                    handler.sendMessage(message);
                }catch(Exception e){
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(2, e.toString()));
                }
            }
        }.start();
    }
}
