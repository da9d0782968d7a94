/*
 * Runs the last registration step: it takes the sign-up details handed over in the Intent, lets
 * the user pick followed categories in TextCategoryActivity, and then submits the whole
 * registration. Picking categories returns a category string and image URLs; up to three distinct
 * images are shown, and the next button is enabled. Submitting calls RegistO2o on a worker thread,
 * and the outcome comes back to the UI only as handler messages 1, 2 and 3. On success the flow
 * forks on isnomes: it either shows a dialog that leads to LoginActivity, or logs in directly
 * through GetLogin with the same handler.
 */
package com.galritra.activity.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.TextCategoryActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GetLogin;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 选择关注分类并提交注册
 *
 */
public class ChooseCategoryRegisterActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Sign-up values read from Intent extras in onCreate and passed unchanged as RegistO2o
     * arguments.
     */
    private String userName;
    private String pass;
    private String email;
    private String phone;
    private String country;
    private Button nexBtn;
    /**
     * Read from the "isnomes" extra, default false. It picks the "0"/"1" flag sent to RegistO2o
     * and decides whether success ends in the dialog or in an automatic login.
     */
    private boolean isnomes;
    private AsyncImageView imageView1, imageView2, imageView3;
    /**
     * Written by the worker thread and only read there.
     */
    private LoginResult result;
    /**
     * The "remenber_shared" preferences, shared with GetLogin and with the dialog that stores the
     * username.
     */
    public SharedPreferences mPreferences;
    /**
     * The category string returned by the picker. While it is empty, a tap on the next button does
     * nothing, and it is sent back to the picker on every launch.
     */
    private String updateString = "";
    private String invCode;
    private String phoneCode;
    private RelativeLayout catLayout;
    /**
     * The request code (4) that links startActivityForResult in onClick to the matching case in
     * onActivityResult.
     */
    private final int RESULT_CAT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category_register);
        setNavigationTitle(getString(R.string.guanzhu_cat));
        initView();
        isnomes = getIntent().getBooleanExtra("isnomes", false);
        userName = getIntent().getStringExtra("new_regist_username");
        pass = getIntent().getStringExtra("new_regist_pass");
        email = getIntent().getStringExtra("new_regist_usereamil");
        invCode = getIntent().getStringExtra("new_regist_invitation");
        country = getIntent().getStringExtra("regist_return_county");
        phoneCode = getIntent().getStringExtra("regist_return_countypcode");
        phone = getIntent().getStringExtra("regist_return_countyphone");
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
    }

    private void initView() {
        catLayout = (RelativeLayout) findViewById(R.id.cotegorylayout);
        catLayout.setOnClickListener(this);
        imageView1 = (AsyncImageView) findViewById(R.id.image1);
        imageView2 = (AsyncImageView) findViewById(R.id.image2);
        imageView3 = (AsyncImageView) findViewById(R.id.image3);
        nexBtn = (Button) findViewById(R.id.next_btn);
        // Stays disabled until the picker returns at least one image URL.
        nexBtn.setEnabled(false);
        nexBtn.setOnClickListener(this);
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the shown images, updateString and the button state untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case RESULT_CAT:
                    List<String> listimage = data.getStringArrayListExtra("images");
                    // An empty image list disables the button but keeps any earlier updateString.
                    if (listimage.size() > 0) {
                        updateString = data.getStringExtra("catestring");
                        // The HashSet drops duplicate URLs, and the list order then follows the
                        // set, not the picker. For example, ["a","b","a"] gives 2 distinct URLs,
                        // so the first two images are shown and image3 is hidden.
                        HashSet<String> hashSet = new HashSet<String>(listimage);
                        List<String> listimage1 = new ArrayList<String>(hashSet);
                        // More than three distinct URLs still fill only the three views, and the
                        // rest are ignored.
                        if (listimage1.size() >= 3) {
                            imageView1.setVisibility(View.VISIBLE);
                            imageView1.setRemoteImageURL(listimage1.get(0));
                            imageView2.setVisibility(View.VISIBLE);
                            imageView2.setRemoteImageURL(listimage1.get(1));
                            imageView3.setVisibility(View.VISIBLE);
                            imageView3.setRemoteImageURL(listimage1.get(2));
                        } else if (listimage1.size() == 2) {
                            imageView1.setVisibility(View.VISIBLE);
                            imageView1.setRemoteImageURL(listimage1.get(0));
                            imageView2.setVisibility(View.VISIBLE);
                            imageView2.setRemoteImageURL(listimage1.get(1));
                            imageView3.setVisibility(View.GONE);
                        } else if (listimage1.size() == 1) {
                            imageView1.setVisibility(View.VISIBLE);
                            imageView1.setRemoteImageURL(listimage1.get(0));
                            imageView3.setVisibility(View.GONE);
                            imageView2.setVisibility(View.GONE);
                        } else {
                            imageView1.setVisibility(View.GONE);
                            imageView3.setVisibility(View.GONE);
                            imageView2.setVisibility(View.GONE);
                        }
                        // Enabled whenever the picker returned a non-empty list, whatever the
                        // number of distinct URLs.
                        nexBtn.setEnabled(true);
                    } else {
                        nexBtn.setEnabled(false);
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cotegorylayout://选择分类
                Intent intent = new Intent(this, TextCategoryActivity.class);
                intent.putExtra("regist", "regist");
                intent.putExtra("updateString", updateString);
                startActivityForResult(intent, RESULT_CAT);
                break;
            case R.id.next_btn:
                // A silent no-op until a category pick has returned a non-empty string.
                if (!StringHelper.isNullOrEmpty(updateString)) {
                    if (GalriTraCommon.verifyNetwork(this)) {
                        showProgressDialog(getString(R.string.footer_loading_text));
                        // The network call runs off the UI thread, so every UI change is posted as
                        // a handler message.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // The country code comes from the current language, separate
                                    // from the "regist_return_county" extra passed as country.
                                    String countryName = GalriTraCommon.getGalriTraInfo().getCountryCode(GalriTraCommon.getLanguage());
                                    // The arguments are positional, and empty strings fill the
                                    // unused fields. The last argument is "0" when isnomes is true
                                    // and "1" otherwise.
                                    result = GalriTraCommon.getGalriTraInfo().RegistO2o(ChooseCategoryRegisterActivity.this, userName, email, pass, phone, updateString, "", "", countryName, "", GalriTraCommon.getLanguage(), country, "", invCode, GalritraCenter.getInstance().helper.getUUID(), phoneCode, isnomes ? "0" : "1");
                                    if (result != null) {
                                        // Only state code 0 counts as success; any other code, or
                                        // a null result, sends message 2.
                                        if (result.mState.code == 0) {
                                            // Message 1 is sent before the follow-up, so the
                                            // loading dialog switches to the "to_app" text before
                                            // the dialog or login step.
                                            handler.sendEmptyMessage(1);
                                            if (isnomes) {
                                                handler.sendEmptyMessage(3);
                                            } else {
                                                // GetLogin gets the same handler and preferences, so
                                                // its callbacks are routed through this activity's
                                                // handler.
                                                GetLogin getLogin = new GetLogin(handler, ChooseCategoryRegisterActivity.this, mPreferences);
                                                getLogin.login(userName, pass);
                                            }
                                        } else {
                                            handler.sendEmptyMessage(2);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                } catch (
                                        GalriTraException e
                                        )

                                {
                                    // Only GalriTraException is mapped to the failure message 2
                                    // here.
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(2);
                                }

                            }
                        }.

                                start();

                    } else

                    {
                        showToast(R.string.network_error);
                    }
                }
                break;
        }
    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success: the "registration" event is reported to AppsFlyer with the username,
                // and the loading dialog is replaced by the "to_app" one.
                case 1:
                    AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "registration", userName);
                    hideProgressDialog();
                    showProgressDialog(getString(R.string.to_app));
                    break;
                // Failure: the progress dialog is hidden and a generic failure toast is shown.
                case 2:
                    hideProgressDialog();
                    showToast(R.string.regist_falid);
                    break;
                // The isnomes path: the event is reported again here, and the confirmation dialog
                // is shown instead of logging in.
                case 3:
                    AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "registration", userName);
                    showDailog();
                    break;
            }
        }
    };

    /**
     * A non-cancelable dialog, so the user can leave only through the click listener passed to
     * AlertDialogUtil.registDai.
     */
    private void showDailog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        AlertDialogUtil.registDai(dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saves the username under "username" in the same preferences; commit writes it
                // synchronously before activities are finished.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("username", userName);
                editor.commit();
                // Finishes the tracked activities first, then opens LoginActivity.
                StringsApp.getInstance().finishAll(false);
                startActivity(new Intent(ChooseCategoryRegisterActivity.this, LoginActivity.class));
            }
        });
    }
}
