/*
 * A base screen that app activities extend, adding shared setup and helpers on top of
 * FragmentActivity. On creation it registers itself with the StringsApp singleton, may show a
 * one-time advice prompt driven by a shared-preference flag, and tints the status bar. Each time
 * content is set, it looks up optional header, progress, empty and data views by id and wires the
 * header buttons to overridable hooks. Lifecycle overrides open login when a subclass requires it,
 * keep the other-login listener registered only while resumed, and restart the XMPP service when a
 * ping fails. Dialog, keyboard, analytics, navigation and slide-transition helpers make up the
 * rest.
 */
package com.galritra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galritra.activity.AdviceActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.CustomDialog;
import com.galritra.view.CustomLoadingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.Serializable;
import java.util.Map;

/**
 * Subclasses must implement isLoginRequired and normally call setContentView, which leads to
 * onContentChanged and binds the shared header and panel views.
 */
public abstract class OChatBaseActivity extends FragmentActivity{

    private static final String TAG = OChatBaseActivity.class.getSimpleName();

    // navigation bar
    protected TextView mNavTitleTextView;
    private View mNavBackBtn;
    public View mNavRightBtn;

    // progress view & data container & empty view
    private View mProgressViewContainer;
    private TextView mProgressViewText;
    private View mEmptyTextContainer;
    private TextView mEmptyText;
    private View mDataContainer;
    private TextView mNavRighttextView;
    private TextView mNavLefttextView;

    private CustomDialog mProgressDialog;
    private ImageView mNavBackBtnImageView;
    private ImageView mNavRightBtnImageView;

    // login
    private Login mLoginInfo;
    /**
     * Request code that onActivityResult matches to pick up the Login returned by LoginActivity
     * after the login screen opened in onStart.
     */
    private static final int REQ_CODE_LOGIN = 401;

    /**
     * Intent extra key built from this class's fully qualified name plus a suffix, so it cannot
     * collide with short keys used by other screens.
     */
    public static final String INTENT_EXTRA_ACTIVE_TAB = OChatBaseActivity.class
            .getName() + ".INTENT_EXTRA_ACTIVE_TAB";

    private TabViewProvider mTabViewProvider;
    protected boolean isChatsTab = false;
    protected SystemBarTintManager tintManager;
    /**
     * Both flags are read in onCreate, so their setters only take effect when a subclass calls
     * them before super.onCreate.
     */
    private Boolean isTitleCool = true;
    private Boolean isOconnectCool = true;
    /**
     * When true, startActivity, the three-argument startActivityForResult and onBackPressed all
     * skip their slide transitions.
     */
    private boolean isNostartAnim = false;
    private long exitTime = 0;
    private CustomLoadingDialog mUpProgressDialog;
    /**
     * When true, onKeyDown sends the whole task to the background on the back key instead of
     * letting the activity finish.
     */
    protected boolean isExit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with the app object is undone by delActivity in onDestroy, so the app's
        // list tracks only activities not yet destroyed.
        StringsApp.getInstance().addActivity(this);
        SharedPreferences advice = StringsApp.getInstance().getSharedPreferences("advice", Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_advice = advice.edit();
        // The flag is cleared and committed before the dialog is built, so the advice prompt
        // appears once each time the flag is set, even if several activities are created
        // afterwards.
        if(advice.getBoolean("advice", false)){
            ed_advice.putBoolean("advice", false);
            ed_advice.commit();
            // The neutral button opens AdviceActivity and the positive button only dismisses;
            // setCancelable(false) forces the user to pick one.
            new AlertDialog.Builder(OChatBaseActivity.this, R.style.white_Dialog).setTitle(getString(R.string.excetion_title)).setNeutralButton(getString(R.string.NotificationActivity_tiyan_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(OChatBaseActivity.this, AdviceActivity.class);
                    OChatBaseActivity.this.startActivity(intent);

                }
            }).setPositiveButton(getString(R.string.NotificationActivity_tiyan_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            }).setCancelable(false).show();
        }
        if (isTitleCool) {
            // The translucent status flag exists only from KitKat on; on older versions the tint
            // manager is still created but the bar is not translucent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // isOconnectCool picks between a red tint with a bar drawable and a fully transparent
            // status bar.
            if (isOconnectCool) {
                tintManager.setTintColor(getResources().getColor(
                        R.color.head_red));
                tintManager.setStatusBarTintDrawable(getResources().getDrawable(
                        R.drawable.statu_bar));
            } else {
                tintManager.setStatusBarAlpha(0.0f);
            }
            // The content starts below the status bar; screens that want it under the bar pull
            // it up by a negative margin (see setMargins).
            findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
        }

    }

    /**
     * Must be called before super.onCreate to change whether onCreate sets up the tint manager at
     * all.
     */
    public void setIsTitleCool(Boolean isTitleCool) {
        this.isTitleCool = isTitleCool;
    }

    /**
     * Must be called before super.onCreate; afterwards use setOConnectCool to change the bar at
     * runtime.
     */
    public void setIsOConnectCool(Boolean isOConnectCool) {
        this.isOconnectCool = isOConnectCool;
    }

    /**
     * Switches the tinted status bar between fully opaque and fully transparent; tintManager
     * exists only when isTitleCool was true during onCreate, so call this only in that case.
     */
    public void setOConnectCool(Boolean isTitleCool) {
        if (isTitleCool) {
            tintManager.setStatusBarAlpha(1f);
        } else {
            tintManager.setStatusBarAlpha(0.0f);
        }
    }

    /**
     * sub class should implement this. if the activity requires login before
     * got into, return true else return false
     *
     * @return isLoginRequired
     */
    protected abstract boolean isLoginRequired();

    /**
     * Lazily caches the stored login; when none is stored the cache stays null and every call
     * reads storage again.
     */
    protected Login getLoginInfo() {
        if (mLoginInfo == null)
            mLoginInfo = GalriTraCommon.getLoginResult(this);

        return mLoginInfo;
    }

    /**
     * Drops the cached value and reads storage again, for use after the stored login may have
     * changed.
     */
    protected Login getNewLoginInfo() {
        if (mLoginInfo != null)
            mLoginInfo = null;
        mLoginInfo = GalriTraCommon.getLoginResult(this);
        return mLoginInfo;
    }

    /**
     * Any of these ids may be missing from a layout; findViewById then yields null, and every
     * helper below checks for null before use.
     */
    protected void initViewOutlets() {
        mNavTitleTextView = (TextView) findViewById(R.id.nav_header_title);
        mNavBackBtn = findViewById(R.id.nav_header_back_btn);

        mNavRightBtn = findViewById(R.id.nav_header_right_btn);
        mNavRighttextView = (TextView) findViewById(R.id.right_btn_text);
        mNavLefttextView = (TextView)findViewById(R.id.back_btn_text);
        mNavBackBtnImageView = (ImageView) findViewById(R.id.back_btn);
        mNavRightBtnImageView = (ImageView) findViewById(R.id.nav_header_right_btn_image);


        mProgressViewContainer = findViewById(R.id.progress_view);
        mProgressViewText = (TextView) findViewById(R.id.progress_text);
        mEmptyTextContainer = findViewById(R.id.empty_view);
        mEmptyText = (TextView) findViewById(android.R.id.empty);
        mDataContainer = findViewById(R.id.data_container);
    }

    /**
     * The framework calls this after each setContentView, so the outlets and button listeners are
     * refreshed whenever the content view is replaced.
     */
    public void onContentChanged() {
        super.onContentChanged();
        initViewOutlets();
        initNavBackBtn();
        initNavRightBtn();
    }

    private void initNavBackBtn() {
        if (mNavBackBtn != null)
            mNavBackBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onNavBackBtnClick();
                }

            });
    }

    /**
     * Default back action: the keyboard is hidden first, while the focused view and its window
     * token are still valid, then the activity finishes.
     */
    protected void onNavBackBtnClick() {
        Log.i(TAG, "onNavBackBtnClick");
        hideSoftInput();
        finish();
    }

    private void initNavRightBtn() {
        if (mNavRightBtn != null)
            mNavRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavRightBtnClick();
                }
            });
    }

    private void initNavRightLongBtn() {
    }

    /**
     * Default right-button action only logs; subclasses override it to react to the click.
     */
    protected void onNavRightBtnClick() {
        Log.i(TAG, "onNavRightBtnClick");
    }

    /**
     * GONE is mapped to INVISIBLE so the button keeps its space in the header; for example,
     * passing View.GONE (8) ends up as View.INVISIBLE (4).
     */
    protected void setNavBackBtnVisibility(int v) {
        if (v == View.GONE)
            v = View.INVISIBLE;

        if (mNavBackBtn != null)
            mNavBackBtn.setVisibility(v);
    }

    protected void setNavBackBtnImageRes(int resId) {
        if (mNavBackBtnImageView != null) {
            mNavBackBtnImageView.setVisibility(View.VISIBLE);
            mNavBackBtnImageView.setImageResource(resId);
        }
    }

    protected void setNavBackBtnText(String text){
        setNavBackBtnText(text, true);
    }

    /**
     * With isHideImg true the back arrow image is hidden and only the text shows; with false both
     * image and text are visible.
     */
    protected void setNavBackBtnText(String text, boolean isHideImg) {
        setNavBackBtnVisibility(View.VISIBLE);
        if (mNavBackBtnImageView != null && isHideImg) {
            mNavBackBtnImageView.setVisibility(View.GONE);
        }
        if (mNavLefttextView != null) {
            mNavLefttextView.setVisibility(View.VISIBLE);
            mNavLefttextView.setText(text);
        }
    }

    /**
     * Text replaces the right-button image: the image view is hidden and the text view shown.
     */
    protected void setNavRightBtnText(String text){
        setNavRightBtnVisibility(View.VISIBLE);
        if (mNavRightBtnImageView != null) {
            mNavRightBtnImageView.setVisibility(View.GONE);
        }
        if (mNavRighttextView != null) {
            mNavRighttextView.setText(text);
            mNavRighttextView.setVisibility(View.VISIBLE);
        }
    }
    protected void setNavRightBtnText(int resid){
        setNavRightBtnVisibility(View.VISIBLE);
        if (mNavRightBtnImageView != null) {
            mNavRightBtnImageView.setVisibility(View.GONE);
        }
        if (mNavRighttextView != null) {
            mNavRighttextView.setText(resid);
            mNavRighttextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same GONE-to-INVISIBLE mapping as the back button, so the header keeps its space.
     */
    protected void setNavRightBtnVisibility(int v) {
        if (v == View.GONE)
            v = View.INVISIBLE;

        if (mNavRightBtn != null)
            mNavRightBtn.setVisibility(v);
    }

    protected void setNavRightBtnImageRes(int resId) {
        if (mNavRightBtnImageView != null) {
            mNavRightBtnImageView.setVisibility(View.VISIBLE);
            mNavRightBtnImageView.setImageResource(resId);
        }
    }

    protected void setNavigationTitle(int resId) {
        if (mNavTitleTextView != null) {
            mNavTitleTextView.setText(resId);
        }
    }

    protected void setNavigationTitle(String title) {
        if (mNavTitleTextView != null)
            mNavTitleTextView.setText(title);
    }

    /**
     * Stores the new intent so later getIntent calls see the latest extras; nothing else reacts to
     * it here.
     */
    public void onNewIntent(Intent it) {
        setIntent(it);
    }

    @Override
    public void onStart() {
        super.onStart();

        // if this activity need login before use, and no LoginInfo found,
        // open the login screen.
        if (isLoginRequired() && getLoginInfo() == null) {
            // The IS_FOR_RESULT extra tells LoginActivity to return its result here;
            // onActivityResult then caches the returned login.
            Intent it = new Intent(this, LoginActivity.class);
            it.putExtra(LoginActivity.INTENT_EXTRA_IS_FOR_RESULT, true);
            startActivityForResult(it, REQ_CODE_LOGIN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unRegisterOtherLogin in onPause, so only the activity in the foreground
        // holds the other-login registration.
        StringsApp.getInstance().registerOtherLogin();

        // ping service to check its status, if lost, remote connect again.
        if (isLoginRequired()) {
            // The service is restarted only when a login is stored, passing its user name and
            // false to initAfterLogin.
            if (!StringsApp.getInstance().pingXMPPService()) {
                LogHelper.d(TAG, "XMPP Service gone. try restart it.");
                Login login = GalriTraCommon.getLoginResult(this);
                if (login != null)
                    StringsApp.getInstance().initAfterLogin(login.userName,
                            false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        StringsApp.getInstance().unRegisterOtherLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login is taken; on that path data is dereferenced, and the cached
        // Login lets getLoginInfo return it without reading storage.
        if (REQ_CODE_LOGIN == requestCode && resultCode == RESULT_OK) {
            mLoginInfo = (Login) data
                    .getSerializableExtra(LoginActivity.INTENT_EXTRA_LOGIN_INFO);
        }
    }

    @Override
    protected void onDestroy() {
        // The tab provider is released and the reference cleared before super.onDestroy, so it
        // gets the still-alive activity.
        if (mTabViewProvider != null) {
            mTabViewProvider.onDestroy(this);
            mTabViewProvider = null;
        }
        StringsApp.getInstance().delActivity(this);
        super.onDestroy();
    }

    protected void initTabViews() {
    }

    protected void showToast(int resId) {
        StringsApp.getInstance().showToast(resId);
    }

    protected void showToast(String text) {
        StringsApp.getInstance().showToast(text);
    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from that
     * view.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput shows the keyboard when hidden and hides it when shown, so calling
            // this while it is visible closes it.
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    /**
     * 显示进度框
     *
     * @param msg
     * @param isNotTouch
     */
    protected void showProgressDialog(String msg, boolean isNotTouch) {
        // A new dialog is made only when none is showing, so a second call while one is visible
        // keeps the first message; any exception from show, such as a window that is gone, is
        // swallowed. isNotTouch true stops outside touches from cancelling, while back still
        // cancels.
        try {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new CustomDialog(this);
                mProgressDialog.setMsg(msg);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(isNotTouch ? false : true  );
                mProgressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the showing dialog, or null if creating or showing it threw; the dialog cannot be
     * cancelled by back, and its setCancelVoid callback forwards to upProgressCancelVoid.
     */
    protected  CustomLoadingDialog showLoadingProgressDialog(String msg) {
        try {
            if (mUpProgressDialog == null || !mUpProgressDialog.isShowing()) {

                mUpProgressDialog = new CustomLoadingDialog(this) {
                    @Override
                    public void setCancelVoid() {
                        upProgressCancelVoid();
                    }
                };
                mUpProgressDialog.setProgress(msg);
                mUpProgressDialog.setCancelable(false);
                mUpProgressDialog.show();
            }
        } catch (Exception e) {
            return null;
        }
        return mUpProgressDialog;
    }
    /**
     * Empty hook reached through the loading dialog's setCancelVoid; subclasses override it to
     * react.
     */
    protected  void upProgressCancelVoid(){

    };

    /**
     * Unlike showProgressDialog, this leaves the dialog's own cancel settings untouched and logs
     * any exception.
     */
    protected void showCanCloseProgressDialog(String msg) {
        try {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new CustomDialog(this);
                mProgressDialog.setMsg(msg);
                mProgressDialog.show();
            }
        } catch (Exception ex) {
            Log.e("inred", "progress EX=" + ex.toString());
        }
    }

    protected void hideProgressDialog() {
        // Both dialogs are dismissed only while the activity is not finishing; the references are
        // cleared so the next show call builds a fresh dialog.
        if (this != null && !this.isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mUpProgressDialog != null && mUpProgressDialog.isShowing()) {
                mUpProgressDialog.dismiss();
                mUpProgressDialog = null;
            }
        }
    }

    /**
     * The data, progress and empty panels form one exclusive state: each show method makes its
     * panel visible and sets the other two to GONE.
     */
    protected void showDataContainer() {
        showDataContainerInternal();
        hideProgressViewInternal();
        hideEmptyViewInternal();
    }

    private void showDataContainerInternal() {
        if (mDataContainer != null)
            mDataContainer.setVisibility(View.VISIBLE);
    }

    private void hideDataContainerInternal() {
        if (mDataContainer != null)
            mDataContainer.setVisibility(View.GONE);
    }

    protected void showProgressView(String loadingText) {
        // The label changes only for non-empty text; null or empty keeps the previous text.
        if (mProgressViewText != null
                && !StringHelper.isNullOrEmpty(loadingText))
            mProgressViewText.setText(loadingText);
        showProgressViewInternal();
        hideDataContainerInternal();
        hideEmptyViewInternal();
    }

    private void showProgressViewInternal() {
        if (mProgressViewContainer != null)
            mProgressViewContainer.setVisibility(View.VISIBLE);
    }

    private void hideProgressViewInternal() {
        if (mProgressViewContainer != null)
            mProgressViewContainer.setVisibility(View.GONE);
    }

    protected void hideProgressView() {
        hideProgressViewInternal();
    }

    /**
     * Same rule as showProgressView: null or empty text keeps the current empty message.
     */
    protected void showEmptyView(String emptyText) {
        if (mEmptyText != null && !StringHelper.isNullOrEmpty(emptyText))
            mEmptyText.setText(emptyText);
        showEmptyViewInternal();
        hideProgressViewInternal();
        hideDataContainerInternal();
    }

    protected void hideEmptyView() {
        hideEmptyViewInternal();
    }

    private void showEmptyViewInternal() {
        if (mEmptyTextContainer != null)
            mEmptyTextContainer.setVisibility(View.VISIBLE);
    }

    private void hideEmptyViewInternal() {
        if (mEmptyTextContainer != null)
            mEmptyTextContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the new visibility; a view that is INVISIBLE counts as shown, so it becomes GONE and
     * false is returned.
     */
    protected boolean toggleVisibility(View v) {
        boolean visible = false;

        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
            visible = true;
        } else
            v.setVisibility(View.GONE);

        return visible;
    }

    protected String getLanguage() {

        return GalriTraCommon.getLanguage();
    }

    /**
     * Callbacks for tab clicks, carrying the target activity class and title, plus a variant with
     * an int array and a hook for opening a menu dialog.
     */
    public interface OnTabClickListener {
        void onClick(View v, Class<? extends Activity> c, String title);

        void onClick(View v, Class<? extends Activity> c, String title,
                     int[] NowId);

        void openMenu(Dialog menuDialog);
    }

    /**
     * Supplies tab views to an activity; onDestroy here is called from this class's onDestroy.
     */
    public interface TabViewProvider {
        int getActiveTabId();

        int getFirstTabId();

        void setOnTabClickListener(OnTabClickListener listener);

        void initTabViews(Activity activity, String tagString);

        void onDestroy(Activity activity);

    }

    /**
     * Sends an app-view hit to the app tracker, naming the screen from this activity's manifest
     * meta-data key "activitypage" when present.
     */
    public void GoogleAnalyticsCreate() {
        Tracker t = ((StringsApp)getApplication()).getTracker(StringsApp.TrackerName.APP_TRACKER);
        String page = "";
        ActivityInfo activityInfo = null;
        try {
            activityInfo = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (activityInfo != null && activityInfo.metaData != null) {

            page = activityInfo.metaData.getString("activitypage");
        }
        // Without an "activitypage" meta-data entry, the screen name comes from toString, e.g.
        // "com.galritra.FooActivity@1a2b" gives "FooActivity".
        if (page == null || page.isEmpty()){
            String contextString = toString();
            // This parsing relies on the default Object.toString form, class name then "@" then
            // hash; an override without "@" after the last dot would make substring throw.
            page = contextString.substring(contextString.lastIndexOf(".")+1,contextString.indexOf("@"));
        }
        t.setScreenName(page);
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only a back-key press while isExit is set is consumed; every other key, and every key
        // when isExit is false, goes to the superclass.
        if (isExit) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Passing true moves the task back even when this is not its root activity, so the
                // activity stays alive and nothing finishes.
                moveTaskToBack(true);
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        }else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;

    }
    @Override
    public void startActivity(Intent intent) {

        // toActivity and startActivityGeneral go through this override, so they also get the
        // slide-in transition.
        super.startActivity(intent);

        if (!isNostartAnim) {
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }

    }
    @Override
    public void onBackPressed() {

        // The transition is set after super.onBackPressed so it applies to the finishing activity,
        // sliding it out to the right.
        super.onBackPressed();
        if (!isNostartAnim) {
            overridePendingTransition(0,
                    R.anim.base_slide_right_out);
        }

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity's two-argument startActivityForResult delegates here, so the login launch in
        // onStart and toActivityForResult also slide in.
        super.startActivityForResult(intent, requestCode, options);
        if (!isNostartAnim) {
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }
    };
    public void setIsNostartAnim(boolean isNostartAnim) {
        this.isNostartAnim = isNostartAnim;
    }

    /**
     * Only works when the view's layout params carry margins; otherwise the call does nothing.
     * Negative top margins pull content under the padded status bar.
     */
    protected void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static int dipToPx(Context mContext, float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values; for example, 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    protected <T> void toActivity(Class<T> activity) {
        // The generic type only keeps the Class argument typed; the intent uses it as a plain
        // component.
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    protected <T> void toActivityForResult(Class<T> activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        startActivityForResult(intent, requestCode);
    }

    /**
     * @param <E>
     * @param id
     *            The identifier for the view
     * @return The view already cast to <E>
     */
    @SuppressWarnings("unchecked")
    protected final <E extends View> E getView(int id) {
        try {
            // Returns null when the id is not in the current layout, so callers should check
            // before use.
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            Log.e(TAG, "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /**
     * Copies map entries into intent extras by value type: null values are skipped, String and
     * Integer use typed puts, and anything else is cast to Serializable. A non-serializable value
     * throws on that cast, which is caught and printed, so only that entry is dropped and the
     * activity still starts. For example, {"id": 5, "name": "a"} yields an int extra and a String
     * extra.
     */
    public void startActivityGeneral(Class activityClazz,
                                     Map<String, Object> param) {

        Intent intent = new Intent(this, activityClazz);

        if (param != null && !param.isEmpty()) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                Object obj = entry.getValue();

                if (obj != null) {
                    if (obj instanceof String) {
                        intent.putExtra(entry.getKey(),
                                (String) entry.getValue());
                    } else if (obj instanceof Integer) {
                        intent.putExtra(entry.getKey(),
                                (int) (Integer) entry.getValue());
                    } else {
                        try {
                            intent.putExtra(entry.getKey(),
                                    (Serializable) entry.getValue());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        startActivity(intent);
        if(getParent()!=null){
        }
    }

    public int getStatusBarHeight(){
        int result = 0;
        // Reads the platform's own status_bar_height dimension; a lookup that finds nothing
        // returns 0, and the method then returns 0 too.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
