/*
 * Shows the user's id as an invitation code and offers four actions: open the invitation record
 * screen, share a registration link that carries the id, open the invitation rules page in the
 * current language, and copy the id to the clipboard. The copy action shows a short confirmation
 * dialog that a Timer closes after two seconds. onDestroy cancels that timer and dismisses the
 * dialog if the screen goes first.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MyInvitationActivity extends  GalritraBaseSwipeActivity implements View.OnClickListener{

    private Context context=this;
    private Button invitation_btn,my_invitation_how,my_invitation_money,my_invition_rule;
    private TextView my_invition_text;
    private Timer timer;
    private AlertDialog dialog;

    @Override
    protected void initData() {
        context=this;
    }

    @Override
    protected int mainLayout() {
        return R.layout.my_invitation_main;
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.my_invitation);
        my_invition_text= (TextView) findViewById(R.id.my_invition_text);
        // The code shown is userID, the same value the share link and the copy action use.
        my_invition_text.setText(getString(R.string.my_invitation_code)+":"+getLoginInfo().userID);
        my_invition_rule= (Button) findViewById(R.id.my_invition_rule);
        invitation_btn= (Button) findViewById(R.id.invitation_btn);
        my_invitation_how= (Button) findViewById(R.id.my_invitation_how);
        my_invitation_money= (Button) findViewById(R.id.my_invitation_money);
    }

    @Override
    protected void initVoid() {
        my_invition_rule.setOnClickListener(this);
        invitation_btn.setOnClickListener(this);
        my_invitation_how.setOnClickListener(this);
        my_invitation_money.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four buttons, and the view id tells them apart.
        switch (v.getId()){
            case R.id.my_invitation_how:

                startActivity(new Intent(context,MyInvitationRecordActivity.class));
                break;
            case R.id.my_invitation_money:

                // The first argument is the bare link, and the second is the localized invitation
                // text followed by the same link.
                center.helper.shareinfo("http://app.example//UserWeb/RegisterByMobile?id="+getLoginInfo().userID,
                        getResources().getString(R.string.invitate_register) + " "+
                                "http://app.example//UserWeb/RegisterByMobile?id="+getLoginInfo().userID);
                break;
            case R.id.my_invition_rule:
                Intent intent=new Intent(context, ShowByGetUrlAndNameActivity.class);
                // GalriTraCommon.getLanguage() is passed as the lang query so the page matches the
                // app language.
                intent.putExtra("url", "http://app.example//ScoreAbout/InviteRule?lang=" + GalriTraCommon.getLanguage());
                startActivity(intent);
                break;
            case R.id.invitation_btn:

                copy(getLoginInfo().userID,context);

                break;
        }
    }

    /**
     * Trims content before storing it. The dialog has no title or buttons, so only the timer or
     * onDestroy closes it.
     */
    public void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        dialog= new AlertDialog.Builder(context).create();
        dialog.show();
        AlertDialogUtil.setNoButNoTitleAndTextAlert(dialog, getString(R.string.information_copy_ok));
        timer=new Timer();
        // After 2000 ms the task cancels its own timer, so it fires once, and then it closes the
        // dialog.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                dialog.dismiss();;
            }
        }, 2000);
        // The button stays disabled for the rest of this activity's life, so copying works once
        // per visit.
        invitation_btn.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null if copy never ran.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
