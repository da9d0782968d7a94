/*
 * Invite-a-friend screen. It shows the points total passed in by the caller and uses the user id
 * as the invitation code. The copy button puts that code on the clipboard and shows a notice that
 * a Timer closes after two seconds. The share button hands a registration link plus a prefixed
 * message to the shared share helper. onDestroy cancels the timer and dismisses the dialog, so no
 * pending task outlives the screen.
 */
package com.galritra.activity.integral;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 积分邀请好友
 *
 */
public class IntegralInviteFriendActivity extends GalritraBaseSwipeActivity{

    private Context context = IntegralInviteFriendActivity.this;
    private TextView int_invfri_jf;
    private TextView int_invfri_yqm;
    private Button int_invfri_copy;
    private Button int_invfri_share;
    /**
     * Both fields are set by copy; onDestroy checks them for null because copy may never have run.
     */
    private AlertDialog dialog;
    private Timer timer;

    @Override
    protected int mainLayout() {
        return R.layout.integralinvitefriend_main;
    }

	@Override
	protected void initView() {
		setNavigationTitle(getString(R.string.yaoqiang_friend));
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.integral_reght_icon);
		int_invfri_jf=(TextView) findViewById(R.id.int_invfri_jf);
        // The text comes from the "Integral" extra. It is empty when the caller sent none, as
        // happens when the points record had not loaded.
        int_invfri_jf.setText(getIntent().getStringExtra("Integral"));
		int_invfri_yqm=(TextView) findViewById(R.id.int_invfri_yqm);
        // When there is no user id, the invitation code text keeps its layout default.
        if (getLoginInfo().userID != null) {
			int_invfri_yqm.setText(getLoginInfo().userID);
		}
		int_invfri_copy=(Button) findViewById(R.id.int_invfri_copy);
		int_invfri_copy.setOnClickListener(onClickListener);
		int_invfri_share=(Button) findViewById(R.id.int_invfri_share);
		int_invfri_share.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.int_invfri_copy:
                // copy trims its content, so a null user id copies nothing.
                if (getLoginInfo().userID != null) copy(getLoginInfo().userID, context);
                break;
            case R.id.int_invfri_share:
                // The first argument is the bare registration link. The second is the
                // invitation_share string followed by the same link, both built with the current
                // user id.
                GalritraCenter
                        .getInstance()
                        .helper
                        .shareinfo(
                                "http://oc.shop.example/User/Register?id=" + getLoginInfo().userID,
                                getResources().getString(R.string.invitation_share)
                                        + "http://oc.shop.example/User/Register?id=" + getLoginInfo().userID
                        );
                break;
            }
           
		}
	};
    /**导航栏点击事件*/
    protected void onNavRightBtnClick() {
        Intent intentri=new Intent(this, com.galritra.activity.web.ShowByGetUrlAndNameActivity.class);
        // Opens the in-app web page with the invite rules, with the app language in its query.
        intentri.putExtra("url", "http://oc.shop.example//ScoreAbout/InviteRule?lang=" + GalriTraCommon.getLanguage());
        startActivity(intentri);
    };

    public void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // trim() needs a non-null content, which is why the click case checks the user id first.
        cmb.setText(content.trim());
        dialog= new AlertDialog.Builder(context).create();
        dialog.show();
        AlertDialogUtil.setNoButNoTitleAndTextAlert(dialog, getString(R.string.information_copy_ok));
        timer= new Timer();
        // The task fires once after 2000 ms: it cancels its own timer so no thread stays behind,
        // then dismisses the notice.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                dialog.dismiss();
            }
        }, 2000);
        // Once a copy succeeds, the button stays disabled for the rest of this activity's life.
        int_invfri_copy.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops a pending close task, so it cannot run after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        // The dialog is dismissed only if it is still on screen, so its window is not left
        // attached to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
