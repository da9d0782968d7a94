/*
 * Settings screen that loads the user's country code in the background, sends each row tap to its
 * own screen, and logs the user out after a confirm dialog. onCreate starts an RxJava chain that
 * asks GalriTraCommon for the country code off the main thread and stores it lowercased in
 * mCountryCode. If that call fails, the country from the login info is used instead. The country
 * code decides where the rate row leads. initVoid attaches this activity as click listener to the
 * views that initView looked up, so initView has to run first. Logout clears stored login, server
 * and room-list state, then restarts the task at the login screen.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galritra.NewChangePassActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class SettingActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private RelativeLayout rl_about;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_language;
    private RelativeLayout rl_rate_us;
    private RelativeLayout rl_notification;
    private RelativeLayout rl_offline_msg_notification;
    private RelativeLayout rl_modify_pwd;
    private Button btn_exit;
    /**
     * Lowercased country code, written on the main thread by the subscription in onCreate; it
     * stays null until the result or the fallback arrives.
     */
    private String mCountryCode;
    /**
     * Kept so onDestroy can unsubscribe, which stops the callbacks from writing into a destroyed
     * activity.
     */
    private Subscription mSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(getString(R.string.setting));
        // defer postpones the lookup until subscription, so it runs on the io scheduler chosen
        // below rather than on the main thread inside onCreate.
        mSubscription = Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                try {
                    return Observable.just(GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage()).toLowerCase());
                } catch (GalriTraException e) {
                    // GalriTraException is checked and cannot leave call(), so it is wrapped to reach
                    // the error callback below.
                    throw new RuntimeException(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                mCountryCode = s;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error, including the wrapped GalriTraException, falls back to the country
                // stored in the login info, so the rate row still gets a code when the lookup
                // fails.
                mCountryCode = getLoginInfo().userCountry.toLowerCase();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops both pending callbacks, so a slow lookup cannot write mCountryCode
        // after the screen is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected int mainLayout() {
        return R.layout.setting_layout;
    }

    @Override
    protected void initView() {
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_language = (RelativeLayout) findViewById(R.id.rl_language);
        rl_rate_us = (RelativeLayout) findViewById(R.id.rl_rate_us);
        rl_notification = (RelativeLayout) findViewById(R.id.rl_notification);
        rl_offline_msg_notification = (RelativeLayout) findViewById(R.id.rl_offline_msg_notification);
        rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        btn_exit = (Button) findViewById(R.id.btn_exit);
    }


    @Override
    protected void initVoid() {
        rl_about.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_rate_us.setOnClickListener(this);
        rl_notification.setOnClickListener(this);
        rl_offline_msg_notification.setOnClickListener(this);
        rl_modify_pwd.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each row id opens one screen. Language, feedback, about and exit first pass an operation
        // code to center.helper.putOperationToSp. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.rl_language:
                center.helper.putOperationToSp("700901");
                this.startActivity(new Intent(this, O2oLanguageActivity.class));
                break;
            case R.id.rl_offline_msg_notification:
                startActivity(new Intent(this, SettingMsgActivity.class));
                break;
            case R.id.rl_notification:
                startActivity(new Intent(this, SettingSoundActivity.class));
                break;
            case R.id.rl_modify_pwd:
                startActivity(new Intent(this, NewChangePassActivity.class));
                break;
            case R.id.rl_rate_us:
                Intent rateIntent;
                // Both "zh" and "cn" go to the in-app feedback screen. Any other code, including
                // null when the lookup has not finished yet, opens the store page in the web view
                // activity through its "url" extra.
                if ("zh".equals(mCountryCode) || "cn".equals(mCountryCode)) {
                    rateIntent = new Intent(this, AdviceActivity.class);
                } else {
                    rateIntent = new Intent(this, ShowByGetUrlAndNameActivity.class);
                    rateIntent.putExtra("url", "https://play.google.com/store/apps/details?id=com.galritra.o2o");
                }
                startActivity(rateIntent);
                break;

            case R.id.rl_feedback:
                center.helper.putOperationToSp("700801");
                startActivity(new Intent(this, AdviceActivity.class));
                break;
            case R.id.rl_about:
                center.helper.putOperationToSp("700701");
                this.startActivity(new Intent(this, O2OAboutActivity.class));
                break;
            case R.id.btn_exit:
                center.helper.putOperationToSp("701001");
                loginOut();
                break;
        }
    }

    /**
     * Created on the first logout tap and reused after that, so repeated taps show the same dialog
     * instead of stacking new ones.
     */
    private AlertDialog mCancelDialog;

    private void loginOut() {
        if (mCancelDialog == null) {
            mCancelDialog = new AlertDialog.Builder(SettingActivity.this).create();
        }
        mCancelDialog.show();
        // The dialog is shown first and then filled by AlertDialogUtil with the message and two
        // buttons. The first listener only dismisses it; the second performs the logout.
        AlertDialogUtil.setTowButAndNotitle(mCancelDialog,
                getResources().getString(R.string.login_out), getString(R.string.login_out_cancel),
                getString(R.string.confirm_exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 取消
                        mCancelDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 退出
                        getSharedPreferences("login_shared", MODE_PRIVATE).edit().remove("login").apply();
                        GalriTraCommon.setUid("");
                        GalriTraCommon.setUserId("");
                        GalriTraCommon.setServer("");
                        StringsApp.getInstance().getSharedPreferences("get_room_list",
                                Context.MODE_MULTI_PROCESS).edit().putInt("flg_get_room_list", 0).apply();
                        getSharedPreferences("server_shared", Context.MODE_PRIVATE).edit().remove("server_prefix").apply();
                        sendBroadcast(new Intent("com.galritra.o2o.com.galritra.intent.action.ACTION_LOGIN_OUT"));
                        StringsApp.getInstance().clearAfterLogout();
                        // cancelAll removes every notification this app has posted, so none from
                        // the old session remain after logout.
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        finish();
                        Intent it = new Intent(SettingActivity.this, LoginActivity.class);
                        ComponentName componentName = it.getComponent();
                        // makeRestartActivityTask builds an intent that clears the current task
                        // and starts LoginActivity as its new root, so Back cannot return to
                        // screens of the logged-out user.
                        Intent resetIt = IntentCompat.makeRestartActivityTask(componentName);
                        startActivity(resetIt);
                    }
                });
    }
}
