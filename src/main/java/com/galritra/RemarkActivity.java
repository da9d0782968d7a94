/*
 * Lets the user set a remark name for the friend named by the "fuid" intent extra. The name is
 * submitted from the Enter key or the confirm button, and an empty trimmed name only shows a
 * prompt. remarkFriend sends it on a background thread and posts the outcome to mHandler. The
 * handler closes the progress dialog and, on success, finishes with RESULT_OK and the name under
 * "markName".
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

public class RemarkActivity extends SwipeBackActivity implements View.OnClickListener
{
    private EditText mMarkNameText;

    private LinearLayout mainLayout;

    private Button confirmbtn;

    private Context mContext;

    /**
     * Friend id from the launching intent, passed unchanged to the server call.
     */
    private String mFuid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.remark_friend);
        initComponent();
        setNavigationTitle(R.string.alias_edit_nav_title);
    }

    private void initComponent()
    {
        mFuid = getIntent().getStringExtra("fuid");
        mMarkNameText = (EditText) findViewById(R.id.markname);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // Taps on the background hide the keyboard through onClick.
        mainLayout.setOnClickListener(this);
        mMarkNameText.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event)
            {
                // Every Enter event is consumed, but only ACTION_DOWN submits, so one key press
                // sends a single request; other keys return false and reach the text field
                // normally.
                boolean result = true;
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() != KeyEvent.ACTION_DOWN)
                        {
                            break;
                        }
                        String nick = mMarkNameText.getText().toString().trim();
                        if (nick.equals(""))
                        {
                            showToast(R.string.input_remark_name);
                        }
                        else
                        {
                            // The progress dialog is shown through the handler before the request
                            // starts.
                            hideSoftInput();
                            Message message = new Message();
                            message.obj = getString(R.string.add_more_loading);
                            message.what = 11112;
                            mHandler.sendMessage(message);
                            remarkFriend(nick);
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
        confirmbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String nick = mMarkNameText.getText().toString().trim();
                if (nick.equals(""))
                {
                    showToast(R.string.input_remark_name);
                    return;
                }
                // The button path shows the dialog directly instead of through message 11112.
                showProgressDialog(getString(R.string.footer_loading_text));
                remarkFriend(nick);
            }
        });
    }

    /**
     * Handle messages.
     */
    private Handler mHandler = new Handler()
    {
        // Every result message except 11112 hides the progress dialog first, so each path that
        // opened one closes it.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 11112:
                    String message = (String) msg.obj;
                    showProgressDialog(message);
                    break;
                case 11113:
                    hideProgressDialog();
                    showToast(getString(R.string.remark_friend_success));
                    // Finishing here delivers the result that remarkFriend set.
                    finish();
                    break;
                case 11306:
                    hideProgressDialog();
                    showToast(R.string.network_error);
                    break;
                case 11818:
                    hideProgressDialog();
                    showToast(getString(R.string.remark_friend_failed));
                    break;
                case 11307:
                    hideProgressDialog();
                    String note = (String) msg.obj;
                    // remarkFriend sends 11307 without text, so the timeout string is what is
                    // shown.
                    if (note == null || note.equals(""))
                    {
                        note = getString(R.string.timeout);
                    }
                    showToast(note);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_layout:
                GalritraCenter.getInstance().helper.hidekeybo(mMarkNameText);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isLoginRequired()
    {
        return true;
    }

    private void remarkFriend(final String nickName)
    {
        // Connectivity is checked on the calling thread; without it no request is made and only
        // the network error is shown.
        if (GalriTraCommon.verifyNetwork(mContext))
        {

            new Thread()
            {

                @Override
                public void run()
                {
                    try
                    {
                        GalriTraState mGalriTraState = GalriTraCommon.getGalriTraInfo().remarkFriend(mFuid, nickName);
                        // Only code 0 counts as success; a null state or any other code reports
                        // failure.
                        if (mGalriTraState != null && mGalriTraState.code == 0)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("markName", nickName);
                            // The result is set before finish, so the caller receives the new name
                            // with RESULT_OK.
                            setResult(RESULT_OK, intent);
                            mHandler.sendEmptyMessage(11113);
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(11818);
                        }
                    }
                    catch (GalriTraException e)
                    {
                        e.printStackTrace();
                        // Exceptions from the request show the timeout message.
                        mHandler.sendEmptyMessage(11307);
                    }
                }
            }.start();
        }
        else
        {
            mHandler.sendEmptyMessage(11306);
        }
    }
}
