/*
 * Hub screen for the points features. Each time it resumes, a worker thread fetches the user's
 * points record into Data and posts INTEGRALGET. The handler on the main thread then parses the
 * record, shows the total, and locks the "complete info" and "certification" entries when their
 * flags are set. One click listener routes each tile to its screen. The invite and examples
 * screens also receive the loaded total once entry is set.
 */
package com.galritra.activity.integral;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.IntegralGetEntity;
import com.galritra.entity.OstateEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

/**
 * 积分仙境
 *
 */
public class IntegralFairylandActivity extends GalritraBaseSwipeActivity {

    private Context context = IntegralFairylandActivity.this;
    private ImageView integral_invitefriends_im;
    private ImageView integral_perfmation_im;
    private ImageView integral_certification_im;
    private TextView integral_certification_off;
    private TextView integral_perfmation_off;
    /**
     * This is the last parsed points record. It stays null until a load succeeds, so the click
     * cases check it before reading the total.
     */
    private IntegralGetEntity entry;
    private ImageView integral_exchange_im;
    private ImageView integral_luckydraw_im;
    private ImageView integral_examplesof_im;
    /**
     * The raw server reply is written by the worker thread in GetIntegra and read by the handler
     * only after the INTEGRALGET message arrives.
     */
    private String Data;
    private static final int INTEGRALGET = 1;
    private ImageView integral_singin_im;
    private LinearLayout integral_record_lay;
    private TextView integral_singin_jf;

    /**
     * Every clickable view wired in initView shares this one listener, and it dispatches on the
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.integral_singin_im://签到
                    startActivity(new Intent(context, IntegralSignInActivity.class));
                    break;
                case R.id.integral_invitefriends_im://邀请好友
                    Intent intentinv = new Intent(context, IntegralInviteFriendActivity.class);
                    if (entry != null) {
                        // The invite screen gets the total as text under "Integral". The extra is
                        // left out when the points have not loaded yet.
                        intentinv.putExtra("Integral", "" + entry.getTotal());
                    }
                    startActivity(intentinv);
                    break;
                case R.id.integral_perfmation_im://完善资料
                    Intent intentper = new Intent(context, IntegralCompleteInfoActivity.class);
                    startActivity(intentper);
                    break;
                case R.id.integral_certification_im://快速认证
                    Intent intentcer = new Intent(context, IntegralIdentificationComActivity.class);
                    startActivity(intentcer);
                    break;
                case R.id.integral_record_lay://积分记录
                    Intent intentin = new Intent(context, IntegralRecordActivity.class);
                    startActivity(intentin);
                    break;
                case R.id.integral_exchange_im://兑换商城
                    break;
                case R.id.integral_luckydraw_im://幸运抽奖
                    Intent intentluc = new Intent(context, com.galritra.activity.web.ShowByGetUrlAndNameActivity.class);
                    // Opens the in-app web page; its query carries the user id and the app
                    // language.
                    intentluc.putExtra("url", "http://oc.shop.example//Lottery/index?UserID=" + getLoginInfo().userID + "&lan=" + GalriTraCommon.getLanguage());
                    startActivity(intentluc);
                    break;
                case R.id.integral_examplesof_im://积分事例
                    Intent intentexa = new Intent(context, IntegralPresentFriendActivity.class);
                    if (entry != null) {
                        // Unlike the invite case, the total is passed as the raw value under
                        // "count", not as a string.
                        intentexa.putExtra("count", entry.getTotal());
                    }
                    startActivity(intentexa);
                    break;
            }

        }
    };

    @Override
    protected int mainLayout() {
        return R.layout.integralfairyland_main;
    }

    @Override
    protected void initView() {
        setNavigationTitle(getString(R.string.exchange_fairyland_title));
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.integral_reght_icon);
        integral_record_lay = (LinearLayout) findViewById(R.id.integral_record_lay);
        integral_record_lay.setOnClickListener(onClickListener);
        integral_singin_im = (ImageView) findViewById(R.id.integral_singin_im);
        integral_singin_im.setOnClickListener(onClickListener);
        integral_invitefriends_im = (ImageView) findViewById(R.id.integral_invitefriends_im);
        integral_invitefriends_im.setOnClickListener(onClickListener);
        integral_perfmation_im = (ImageView) findViewById(R.id.integral_perfmation_im);
        integral_perfmation_im.setOnClickListener(onClickListener);
        integral_certification_im = (ImageView) findViewById(R.id.integral_certification_im);
        integral_certification_im.setOnClickListener(onClickListener);
        integral_exchange_im = (ImageView) findViewById(R.id.integral_exchange_im);
        integral_exchange_im.setOnClickListener(onClickListener);
        integral_luckydraw_im = (ImageView) findViewById(R.id.integral_luckydraw_im);
        integral_luckydraw_im.setOnClickListener(onClickListener);
        integral_examplesof_im = (ImageView) findViewById(R.id.integral_examplesof_im);
        integral_examplesof_im.setOnClickListener(onClickListener);
        integral_certification_off = (TextView) findViewById(R.id.integral_certification_off);
        integral_perfmation_off = (TextView) findViewById(R.id.integral_perfmation_off);
        integral_singin_jf = (TextView) findViewById(R.id.integral_singin_jf);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the points reload whenever the screen comes back to the
        // front, for example after returning from sign-in or the complete-info screen.
        GetIntegra();
        super.onResume();
    }

    @Override
    protected void onNavRightBtnClick() {
        Intent intentri = new Intent(this, com.galritra.activity.web.ShowByGetUrlAndNameActivity.class);
        intentri.putExtra("url", "http://oc.shop.example//ScoreAbout/ScoreRule?lang=" + GalriTraCommon.getLanguage());
        startActivity(intentri);
    }

    private void GetIntegra() {
        // The dialog is shown here on the main thread and is hidden only by the handler.
        showProgressDialog(getString(R.string.footer_loading_text));
        new Thread() {
            public void run() {
                try {
                    Data = GalriTraCommon.getGalriTraInfo().GetIntegra(getLoginInfo().userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This send sits outside the try, so the message is posted even when the request
                // throws. The handler then hides the dialog, and Data keeps its previous value.
                handler.sendEmptyMessage(INTEGRALGET);
            }

            ;
        }.start();
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs on that thread's looper and may update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INTEGRALGET) {
                // The dialog is hidden before any parsing, so a null or empty reply still clears
                // it.
                hideProgressDialog();
                if (!StringHelper.isNullOrEmpty(Data)) {
                    try {
                        OstateEntity<IntegralGetEntity> state = OstateEntity.getOstateEntity(Data, new IntegralGetEntity());
                        // A code of 0 means success, and obj holds the record. Any other code
                        // shows the server's message, but only when it is not empty.
                        if (state.code == 0) {
                            entry = state.obj;
                            if (entry != null) {
                                integral_singin_jf.setText("" + entry.getTotal());
                                // A flag of 1 disables the button and shows its "off" label. No
                                // branch re-enables it, so the locked state lasts for the life of
                                // this activity.
                                if (entry.getIsCompleteData() == 1) {
                                    integral_perfmation_im.setEnabled(false);
                                    integral_perfmation_off.setVisibility(View.VISIBLE);
                                }
                                if (entry.getIsVip() == 1) {
                                    integral_certification_im.setEnabled(false);
                                    integral_certification_off.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (!StringHelper.isNullOrEmpty(state.message)) {
                                showToast(state.message);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged; the screen keeps whatever values it
                        // showed before.
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }
            }
        }

        ;
    };

}
