/*
 * Posts a text entry for the logged-in user and closes on success. Tapping the send text checks
 * for a network and non-empty trimmed input, shows a progress dialog and calls releaseInfo on a
 * background thread. The worker reports SEND_SUCCSS or SEND_FAILE to handler on the main thread,
 * which hides the dialog in both cases. On success the handler also broadcasts SEND_FRIEND_SUCCSS
 * and finishes the activity.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

/**
 * 发送文字
 *
 */
public class SendTextActivity extends OChatBaseActivity implements View.OnClickListener {

    private RelativeLayout bacBtn;
    private EditText sendTextEdit;
    private TextView sendText;
    private TextView titleText;
    private ImageView backImage;
    private LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_text_layout);
        initView();

    }

    public void initView() {
        bacBtn = (RelativeLayout) findViewById(R.id.left_press);
        bacBtn.setOnClickListener(this);
        sendTextEdit = (EditText) findViewById(R.id.send_text_edit);
        sendText = (TextView) findViewById(R.id.sendt_text);
        sendText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.text));
        backImage = (ImageView) findViewById(R.id.back_btn);
        backImage.setVisibility(View.VISIBLE);
        linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
        // Tapping the main layout outside the edit box hides the soft keyboard for sendTextEdit.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalritraCenter.getInstance().helper.hidekeybo(sendTextEdit);
            }
        });
    }

    /**
     * Returns false here, whereas SearchFriendActivity returns true.
     */
    protected boolean isLoginRequired() {
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_press:
                finish();
                break;
            case R.id.sendt_text:
                if (GalriTraCommon.verifyNetwork(this)) {
                    // Whitespace-only input counts as empty; for example "   " shows no_empty and
                    // sends nothing.
                    if (!StringHelper.isNullOrEmpty(sendTextEdit.getText().toString().trim())) {
                        showProgressDialog(getString(R.string.footer_loading_text));
                        new Thread() {

                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // The trimmed text goes in the second argument, and the four
                                    // empty strings fill the remaining releaseInfo parameters.
                                    String resultString = GalriTraCommon.getGalriTraInfo().releaseInfo(getLoginInfo().userID,
                                            sendTextEdit.getText().toString().trim(), "", "", "", "");
                                    JSONObject jObject = new JSONObject(resultString);
                                    JSONObject job = jObject.getJSONObject("state");
                                    // A state.code of 0 means success; any other code passes the
                                    // server's errorMsg text on to be shown.
                                    if (job.getInt("code") == 0) {
                                        handler.sendEmptyMessage(SEND_SUCCSS);
                                    } else {
                                        Message messge = new Message();
                                        messge.obj = job.getString("errorMsg");
                                        messge.what = SEND_FAILE;
                                        handler.sendMessage(messge);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message messge = new Message();
                                    messge.obj = getString(R.string.network_error);
                                    messge.what = SEND_FAILE;
                                    handler.sendMessage(messge);
                                }
                            }
                        }.start();
                    } else {
                        Toast.makeText(this, getString(R.string.no_empty), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                break;
        }
    }


    /**
     * what codes for handler; SEND_FAILE messages carry the text to show in obj.
     */
    private final int SEND_SUCCSS = 1;
    private final int SEND_FAILE = 2;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SUCCSS:
                    Toast.makeText(SendTextActivity.this, getString(R.string.posted_successfully), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // Broadcast so that receivers registered for this action can react to the new
                    // post.
                    intent.setAction("SEND_FRIEND_SUCCSS");
                    sendBroadcast(intent);
                    // The dialog is dismissed before finish so it is not left attached to the
                    // finishing activity.
                    hideProgressDialog();
                    SendTextActivity.this.finish();
                    break;
                case SEND_FAILE:
                    Toast.makeText(SendTextActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    // The activity stays open after a failure, keeping the typed text for another
                    // attempt.
                    hideProgressDialog();
                    break;
            }
        }

    };

}
