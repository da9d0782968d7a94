/*
 * Base activity for WebView screens that lets page JavaScript drive native features: opening
 * profile, chat, gallery, camera, scanner and share screens, playing audio, and uploading
 * pictures. onCreate registers three common bridge objects (errHtmlApi, htmlApi, toFriend) and
 * then calls the subclass hook addJavascriptInterface(), where the other inner bridge classes can
 * be registered. Bridge methods run on a WebView background thread, so most of them throttle
 * through the shared clickTime field and hand UI work to handler, whose handleMessage runs on the
 * main thread. Results of screens started for a result, and of uploads, come back through
 * onActivityResult or handler and are pushed into the page by loading javascript: URLs such as
 * GetImagePaths. mReceiver is registered in onResume and unregistered in onPause to finish room
 * joins started by JoinRoom.
 */
package com.galritra.activity.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.galritra.CaptureActivity;
import com.galritra.MovieActivity;
import com.galritra.MovieByUriActivity;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.BeFriendTask;
import com.galritra.action.GetRoomProductTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.BirthActivity;
import com.galritra.activity.MyCategoryActivity;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.GalritraLaunchMainActivity;
import com.galritra.activity.ShakeFriendActivity;
import com.galritra.activity.UpdateEmailActivity;
import com.galritra.activity.UpdatePhone;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.cominfo.CertificationADActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.integral.IntegralLotteryRecordActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.specimen.center.SpecimenApplyGetActivity;
import com.galritra.activity.wallet.MyWalletMainActivity;
import com.galritra.activity.wallet.MyWalletResetPasswordActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.entity.ChatOrder;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.ProductNew;
import com.galritra.entity.Room;
import com.galritra.global.FeatureFunction;
import com.galritra.global.MD5;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.PlatformActionSimpleListener;
import com.galritra.internet.InternetMainActivity;
import com.galritra.net.GalriTraException;
import com.galritra.util.BitmapHelper;
import com.galritra.util.LogHelper;
import com.galritra.util.Palyer;
import com.galritra.util.RxBus;
import com.galritra.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS基类
 *
 */
public abstract class WebBaseJsActivity extends WebBaseActivity {

    /**
     * Two kinds of codes are declared here: Message.what values that handler switches on, and
     * request codes that onActivityResult switches on; UPDARE_IMAGE (5907) is used in both
     * switches. Within one switch each value must stay unique, and handler also uses the bare
     * literals 1200 to 1204, so new codes must avoid those as well.
     */
    public  static final int WEBORDERCHANGE = 4666;//订单点击状态改变
    public  static final int ISNOSCROLL = 4599;//webDemand中View的滚动
    /**
     * Sent by toShowPhotos; the handler opens OrderImageBrowse under REQUESTCODE_SHOW_PHOTOS, and
     * that result rewrites the page's image list through EditImagePaths.
     */
    public static final int TO_SHOW_PHOTOS = 4777;//点击图片浏览显示大图
    public static final int REQUESTCODE_SHOW_PHOTOS = 4778;//点击图片浏览后调回WEB重设图片
    public static final int SHANGQUAN_CHANGE_HANDLER = 6333;//上拳首页刷新事件
    /**
     * Sent by errHtmlApi.refresh; the handler reloads mLoadUrl, the page URL held by the base
     * class.
     */
    private static final int HANDLER_REFLASH = 5911;//错误重新请求
    public static final int GO_TO_SHAKEVIEW = 6444;//摇一摇跳转
    /**
     * GO_TO_SHARE carries only the text to share; on KitKat and later the handler asks the page
     * for an image and re-posts the work as GO_TO_SHARE_WITH_IMAGE with a two-element String array
     * of text and image URL.
     */
    public static final int GO_TO_SHARE = 6555;//分享
    public static final int GO_TO_SHARE_WITH_IMAGE = 6556;//分享
    /**
     * Carries the return value of the score call made by ShareAddScore after a share completes.
     */
    public static final int ADDSCORE = 10010;//分享加积分
    private static final int GO_TO_CHATMAIN = 5941;
    private static final int GO_TO_CHATMAIN_SINGLE = 5943;
    /**
     * Request code for the three-image gallery picker opened by GetCamera_PostBuying; its result
     * passes each picked path to GetImagePaths one call at a time.
     */
    private static final int GALLERY_MORE_POSTBUYINGREQUESTACTIVITY = 4;//快速询盘
    private static final int GALLERY_MORE = 5906;//下单页面相册调用
    /**
     * Shared request code of the four editors opened by UpdateProfile; a RESULT_OK return makes
     * the page run reload().
     */
    private static final int UPDATEPROFILE_RESULT_CODE_KEY = 3;//响应更新信息返回
    /**
     * Request code of the desk-number scan in JsInterfaceApi; the scanned text reaches the page
     * through GetDeskNo.
     */
    private static final int CAPTUREACTIVITY_RESULT_CODE_KEY = 2;//扫描桌号返回



    private static final int GALLERY_MORE_OVERVIEW = 5;//参展商后台相册调用
    /**
     * Used as a request code by HtmlApi.toGallery and as a message code after a camera or crop
     * upload; both paths end in a GetImagePaths call.
     */
    private static final int UPDARE_IMAGE = 5907;//上传图片后加载进去
    private static final int LOAD_HOME = 1111;
    private static final int UPDATE_PRODUCT = 6;//更新产品
    /**
     * Protected so subclasses can send it. With a null obj the handler steps back through web
     * history and finishes the activity only when no history is left; with a URL obj it loads that
     * URL instead.
     */
    protected static final int HANDLER_HTMLAPI_BACK = 5910;//拦截js = back事件
    private static final int OVERVIEWACTIVITY_TO_CHATACTIVITY_SQ = 5508;
    /**
     * Hides loadView; sent by both hideProgressBar and closeLoadView.
     */
    private static final int HALDLER_HIDEPROGRESSBAR = 1;
    /**
     * Values of the type argument of the submit bridges: 1 opens the camera, 2 the gallery picker;
     * any other value opens nothing.
     */
    private static final int SUbMIT_TYPE_GALLERY = 2;
    private static final int SUbMIT_TYPE_CAMERA = 1;
    /**
     * Result of the crop screen started by startPhotoZoom; the cropped bitmap is saved under
     * TEMP_FILE_NAME and uploaded.
     */
    private static final int PROFILE_GET_BITMAP_REQUEST = 5905;//相片裁切后返回
    /**
     * Result of the camera started by getImageFromCamera; the full-size photo at mPhotoPath is
     * scaled and uploaded.
     */
    private static final int PROFILE_PHOTO_CAMERA_REQUEST = 5900;//摄像机返回
    /**
     * Written by getImageFromCamera just before the camera starts and read when
     * PROFILE_PHOTO_CAMERA_REQUEST returns, so nothing may change it in between.
     */
    private String mPhotoPath;

    private File mPhotoFile;
    /**
     * Image cap for the two-argument submit of GetCamera_OrderWeb; a haveCount of 6 or more opens
     * nothing.
     */
    private static final int IMAGE_MAXCOUNT = 6;
    /**
     * Local file last prepared for upload, either the scaled camera photo or the saved crop; the
     * upload threads read it.
     */
    private String mImageFilePath;
    /**
     * Server path returned by the last successful upload; the UPDARE_IMAGE handler case inserts it
     * into GetImagePaths. Starts as an empty string.
     */
    private String mStrPath = "";
    /**
     * Selection state shared with GalleryMoreActivity: sent as GALLERYMOREACTIVITY_IMAGE_EXIST
     * when a picker opens and replaced by the map the picker returns, so the next picker receives
     * what was chosen before.
     */
    private Serializable mImageMaps = new HashMap<>();
    /**
     * Cropped bitmap; the previous one is recycled before a new crop result replaces it, so at
     * most one is held.
     */
    private Bitmap mBitmap;
    /**
     * File name used both for the saved crop and for the camera path that doChoose checks, inside
     * the OChat folder of external storage.
     */
    private static final String TEMP_FILE_NAME = "header.jpg";
    private String roomName;
    /**
     * Room id set by JoinRoom and read by mReceiver when the join succeeds, to send the join
     * message and open that room.
     */
    private String room_Id;
    private String productId;
    private int Type;
    /**
     * Result of the latest user lookup, written on worker threads by the chat bridges and read by
     * handler cases 1200, 1202 and 1204. Each lookup overwrites it, so a handler case reads
     * whatever lookup finished last.
     */
    private LoginResult loginResult;
    /**
     * Voice player, created on the first toPlayVoice call, reused afterwards, and stopped in
     * onDestroy.
     */
    Palyer palyer;
    /**
     * Time of the last accepted bridge call in milliseconds. All bridge objects share it, so a
     * call to one bridge throttles the others too: with MaxClickTime 1000, calls at 0, 800 and
     * 1200 ms run the first and third and drop the second.
     */
    private long clickTime = 0L;
    private int MaxClickTime = 1000;
    protected boolean isFinishWhenToOrderActivity = false;






    /**
     * Image cap for GetCamera_PostBuying; the gallery is allowed IMAGE_SEC_MAXCOUNT minus the
     * count already on the page.
     */
    private static final int IMAGE_SEC_MAXCOUNT = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bridges are added only after the base onCreate has run. The common ones go in first and
        // the subclass hook second, so a subclass that reuses one of these JavaScript names
        // replaces the common object, since WebView keeps one object per name.
        super.onCreate(savedInstanceState);
        setJavascriptInterface();
        addJavascriptInterface();
    }
    /**
     * 公用JS交互接口
     */
    private void setJavascriptInterface() {
        //设置错误页面webView的交互接口
        mWebView.addJavascriptInterface(new ErrHtmlApi(), "errHtmlApi");
        //设置OChat页面webview的交互接口
        mWebView.addJavascriptInterface(new HtmlApi(), "htmlApi");

        // The other inner bridge classes are not registered in this class; subclasses can add them
        // in addJavascriptInterface().
        mWebView.addJavascriptInterface(new ToFrendInfo(), "toFriend");
    }

    /**
     * Called once from onCreate after the three common bridges exist; implementations register
     * their page-specific objects on mWebView here.
     */
    protected abstract void addJavascriptInterface();


    /**
     * 传递好友用户名，跳转到公司资料页
     *
     */
    protected class ToFrendInfo {
        /**
         * Opens the company-info screen for the given user name, throttled by clickTime. The
         * user's own name returns at once with no toast and without refreshing clickTime; a null
         * or empty name shows no_manager, and a missing network shows network_error.
         */
        @android.webkit.JavascriptInterface
        public void tofriend(final String userName) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                if (GalriTraCommon.verifyNetwork(WebBaseJsActivity.this) == true) {
                    if (userName != null && userName.equals(getLoginInfo().userName)) {
                        return;
                    }
                    if (StringHelper.isNullOrEmpty(userName)){
                        showToast(R.string.no_manager);
                    }else {
                        Intent intent = new Intent(WebBaseJsActivity.this, CompInfoActivity.class);
                        intent.putExtra("userName", userName);
                        startActivity(intent);
                        hideProgressDialog();
                    }
                } else {
                    showToast(R.string.network_error);
                    hideProgressDialog();
                }
                clickTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * 更新个人资料
     *
     */
    protected class UpdateProfile {
        /**
         * Each UpdateProfile method opens one editor under UPDATEPROFILE_RESULT_CODE_KEY, so
         * onActivityResult cannot tell which editor returned and answers any RESULT_OK with
         * javascript:reload().
         */
        @android.webkit.JavascriptInterface
        public void updateEmail() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(WebBaseJsActivity.this,
                        UpdateEmailActivity.class);
                startActivityForResult(intent, UPDATEPROFILE_RESULT_CODE_KEY);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void updatePhone() {

            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(WebBaseJsActivity.this,
                        UpdatePhone.class);
                startActivityForResult(intent, UPDATEPROFILE_RESULT_CODE_KEY);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void updateCategory() {

           if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(WebBaseJsActivity.this,
                        MyCategoryActivity.class);
                startActivityForResult(intent, UPDATEPROFILE_RESULT_CODE_KEY);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void updateBirth() {

          if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(WebBaseJsActivity.this,
                        BirthActivity.class);
                startActivityForResult(intent, UPDATEPROFILE_RESULT_CODE_KEY);
                clickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 进行扫码，并回传桌号
     *
     */
    protected class JsInterfaceApi {
        /**
         * Unlike the scanning methods of OverviewApi and HtmlApi, this one passes isRegister 2 and
         * waits for a result, so the scanned desk number comes back to the page through GetDeskNo.
         */
        @android.webkit.JavascriptInterface
        public void scanning() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent it = new Intent(mContext, CaptureActivity.class);
                it.putExtra("isRegister", 2);
                startActivityForResult(it, CAPTUREACTIVITY_RESULT_CODE_KEY);
                clickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 点击资料跳转到资料页
     *
     */
    protected class ToProfile {
        @android.webkit.JavascriptInterface
        public void toprofile() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // 2400 is a bare request code; onActivityResult answers a RESULT_OK return with
                // javascript:reloadpage().
                Intent it = new Intent(mContext, O2OProfileActivity.class);
                startActivityForResult(it, 2400);
                clickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 提供展会询盘进相册方法
     *
     */
    protected class GetCamera_PostBuying {
        @android.webkit.JavascriptInterface
        public void submit(int type, int haveCount) {
            // The throttle and the count are checked together: a haveCount of 3 or more opens
            // nothing. For haveCount 1 the gallery may add 3 - 1 = 2 images.
            if (System.currentTimeMillis() - clickTime > MaxClickTime
                    && haveCount < IMAGE_SEC_MAXCOUNT) {
                // The camera path returns through PROFILE_PHOTO_CAMERA_REQUEST, which uploads the
                // photo and sends one server path to GetImagePaths.
                if (type == SUbMIT_TYPE_CAMERA) {
                    getImageFromCamera();
                } else if (type == SUbMIT_TYPE_GALLERY) {
                    Intent intent = new Intent(WebBaseJsActivity.this,
                            GalleryMoreActivity.class);
                    intent.putExtra(
                            "OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
                            IMAGE_SEC_MAXCOUNT - haveCount);
                    intent.putExtra(
                            "GALLERYMOREACTIVITY_IMAGE_EXIST",// 标记已经有多少图片
                            mImageMaps);
                    startActivityForResult(intent,
                            GALLERY_MORE_POSTBUYINGREQUESTACTIVITY);
                }
            }
            // clickTime is refreshed here even when the call was refused, so calls kept under one
            // second apart keep being refused.
            clickTime = System.currentTimeMillis();
        }
    }

    /**
     * Id passed by the three-argument submit; it stays set afterwards and is sent as the second
     * GetImagePaths argument by the GALLERY_MORE and GALLERY_MORE_OVERVIEW results.
     */
    private String ImageUserId;

    /**
     * 提供WEB快速询盘回调的接口
     *
     */
    public class GetCamera_OrderWeb {
        /**
         * Allows up to IMAGE_MAXCOUNT images: with haveCount 4 the picker may add 6 - 4 = 2.
         * clickTime is refreshed whenever the throttle passed, even when haveCount was too high to
         * open anything.
         */
        @android.webkit.JavascriptInterface
        public void submit(int type, int haveCount) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {

                Log.i("WebJsLog", "进入1");
                if (haveCount < IMAGE_MAXCOUNT) {
                    if (type == SUbMIT_TYPE_CAMERA) {
                        getImageFromCamera();
                    } else if (type == SUbMIT_TYPE_GALLERY) {
                        Log.i("WebJsLog", "相册1");
                        Intent intent = new Intent(WebBaseJsActivity.this,
                                GalleryMoreActivity.class);
                        intent.putExtra(
                                "OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
                                IMAGE_MAXCOUNT - haveCount);
                        intent.putExtra(
                                "GALLERYMOREACTIVITY_IMAGE_EXIST",// 标记已经有多少图片
                                mImageMaps);
                        startActivityForResult(intent, GALLERY_MORE);
                    }
                }
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * Always opens the gallery, whatever type is, and passes haveCount itself as the allowed
         * count rather than subtracting it from a cap; the id is kept in ImageUserId for the
         * result.
         */
        @android.webkit.JavascriptInterface
        public void submit(int type, int haveCount, String id) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {

                Intent intent = new Intent(WebBaseJsActivity.this,
                        GalleryMoreActivity.class);
                intent.putExtra(
                        "OVERVIEWACTIVITY_KEY_IMAGE_COUNT", haveCount);
                intent.putExtra(
                        "GALLERYMOREACTIVITY_IMAGE_EXIST",// 标记已经有多少图片
                        mImageMaps);
                ImageUserId = id;
                startActivityForResult(intent, GALLERY_MORE);
                clickTime = System.currentTimeMillis();
            }
        }
    }



    /**
     * 概览页面交互接口
     *
     */

    public class OverviewApi {
        /**
         * Checks the top activity of the running task. If it is the overview screen, this page
         * loads a login URL built from the URL-encoded user name, the get32MD5Str value of the
         * stored password and the language; otherwise the main activity is brought back with
         * CLEAR_TOP on its home tab.
         */
        @android.webkit.JavascriptInterface
        public void toHome() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
                String shortClassName = info.topActivity.getClassName();
                if("com.galritra.activity.OverviewActivity".equals(shortClassName)) {
                    String url = "http://oc.shop.example/home/qstrlogin?name="
                                + Uri.encode(getLoginInfo().userName)
                                + "&str="
                                + new MD5().get32MD5Str(getLoginInfo().password)
                                + "&lang="
                                + GalriTraCommon.getLanguage();
                    // loadUrl has to run on the main thread and bridge methods do not, so the URL
                    // travels to handler as LOAD_HOME.
                    Message message = new Message();
                    message.obj = url;
                    message.what = LOAD_HOME;
                    handler.sendMessage(message);
                }else{
                    Intent intent = new Intent(WebBaseJsActivity.this, GalritraLaunchMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "home");
                    startActivity(intent);//回到首页
                }
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * ToChat and ToProfile only refresh clickTime, which blocks other bridge calls for the
         * next second and does nothing else.
         */
        @android.webkit.JavascriptInterface
        public void ToChat() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void ToPavilion() {

            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // REORDER_TO_FRONT brings an existing pavilion activity forward instead of
                // stacking a new copy.
                Intent intent = new Intent(WebBaseJsActivity.this,ExperiencePavilionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void ToProfile() {

           if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void ToBusiness() {
        }

        @android.webkit.JavascriptInterface
        public void scanning() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent it = new Intent(mContext, CaptureActivity.class);
                startActivity(it);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void call(String phone){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent  intent=new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * Looks the user up on a worker thread, then the handler finishes the work: code 0 sends
         * 1200 (befriend and open chat unless it is the user's own account), any other code sends
         * 1202 (show the server's error text), and an exception or a missing network sends 1201
         * (network_error).
         */
        @android.webkit.JavascriptInterface
        public void chat(String username) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                if (GalriTraCommon.verifyNetwork(WebBaseJsActivity.this) == true) {
                    if (!StringHelper.isNullOrEmpty(username)) {
                        showProgressDialog(getString(R.string.footer_loading_text));
                        final String userName = username;
                        new Thread() {
                            @SuppressWarnings("unused")
                            public void run() {
                                try {
                                    loginResult = GalriTraCommon.getGalriTraInfo().searchName(userName);
                                    if(loginResult.mState.code==0){
                                        handler.sendEmptyMessage(1200);
                                    }else{
                                        handler.sendEmptyMessage(1202);
                                    }
                                } catch (GalriTraException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(1201);
                                }
                            };
                        }.start();
                    } else {
                        hideProgressDialog();
                        showToast(R.string.no_manager);
                    }
                } else {
                    handler.sendEmptyMessage(1201);
                }
                clickTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Opens the gallery in text-and-image send mode, marked by the SendTextandImageActivity extra;
     * no result is awaited.
     */
    protected class sendImage {
        @android.webkit.JavascriptInterface
        public void tosendImage() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext,
                        GalleryMoreActivity.class);
                intent.putExtra("SendTextandImageActivity", "SendTextandImageActivity");
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }
    }
    /**
     * Opens the video screen marked with the sendmvie extra; no result is awaited.
     */
    protected class sendVideo {
        @android.webkit.JavascriptInterface
        public void tosendVideo() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext,
                        MovieActivity.class);
                intent.putExtra("sendmvie", "sendmvie");
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * 错误重新请求触发方法
     *
     */
    private class ErrHtmlApi {
        //重新请求
        @android.webkit.JavascriptInterface
        public void refresh() {
            // Not throttled, so a retry works even right after another bridge call; the reload
            // itself runs in handler on the main thread.
            Message msg = new Message();
            msg.what = HANDLER_REFLASH;
            handler.sendMessage(msg);
        }
        /**
         * 启动系统设置界面
         */
        @android.webkit.JavascriptInterface
        public void setting() {
            // Not throttled; opens the system Settings screen.
            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(mIntent);
        }
    }


    /**
     * Main bridge exposed to pages as htmlApi. Most methods are throttled by clickTime, while
     * closeLoadView, chatOrder, vote, voteChange, the right-button, orderchange, isNoScroll, toast
     * and changeView methods run on every call.
     */
    private class HtmlApi {
        @android.webkit.JavascriptInterface
        public void toShakeView() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                handler.sendEmptyMessage(GO_TO_SHAKEVIEW);
                clickTime = System.currentTimeMillis();
            }
        }
        @android.webkit.JavascriptInterface
        public void showByUrl(String url, String name) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")){
                    url = "http://" + url;
                }
                Intent it=new Intent(WebBaseJsActivity.this,ShowByGetUrlAndNameActivity.class);
                it.putExtra("name",name);
                it.putExtra("url", url);
                startActivity(it);
                clickTime = System.currentTimeMillis();
            }
        }
        @android.webkit.JavascriptInterface
        public void showCamera(){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent it=new Intent(WebBaseJsActivity.this,InternetMainActivity.class);
                // SINGLE_TOP reuses InternetMainActivity when it is already on top instead of
                // starting another.
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void closeLoadView(){
            // Same effect as hideProgressBar but not throttled, so the page can always close the
            // loading view.
            handler.sendEmptyMessage(HALDLER_HIDEPROGRESSBAR);
        }

        @android.webkit.JavascriptInterface
        public void tofriend(final String userName) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                if (GalriTraCommon.verifyNetwork(WebBaseJsActivity.this) == true) {
                    // Unlike ToFrendInfo.tofriend, the user's own name opens
                    // CertificationADActivity rather than being ignored; clickTime is not
                    // refreshed on that path.
                    if (userName != null && userName.equals(getLoginInfo().userName)) {
                        startActivity(new Intent(WebBaseJsActivity.this, CertificationADActivity.class));
                        return;
                    }
                    if (StringHelper.isNullOrEmpty(userName)){
                        Toast.makeText(WebBaseJsActivity.this,getString(R.string.no_manager),Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(WebBaseJsActivity.this, CompInfoActivity.class);
                        intent.putExtra("userName", userName);
                        startActivity(intent);
                        hideProgressDialog();
                    }
                } else {
                    Toast.makeText(WebBaseJsActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void toGallery(int i) {
            // i is passed as the number of images the picker may return; the UPDARE_IMAGE result
            // joins the returned paths with commas into one GetImagePaths call.
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext,
                        GalleryMoreActivity.class);
                intent.putExtra(
                        "OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
                        i);
                startActivityForResult(intent, UPDARE_IMAGE);
                clickTime = System.currentTimeMillis();

            }
        }

        @android.webkit.JavascriptInterface
        public void showInput(){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // toggleSoftInput shows the keyboard when hidden and hides it when shown, so a
                // second accepted call undoes the first.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                /*切换软键盘*/
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void colseInput(){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                // Hiding needs the window token of the focused view; with no focus the call is
                // skipped and the keyboard stays as it is.
                if(inputManager!=null && ((Activity)mContext).getCurrentFocus()!=null){
                    inputManager.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void toPlayVoice(final String url){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // The player is created lazily and reused; playUrl runs on a new thread so the
                // bridge thread returns at once.
                if(palyer == null){
                    palyer = new Palyer();
                }
                new Thread(){
                    public void run() {
                        super.run();
                        palyer.playUrl(url);
                    }
                }.start();

                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void toStopVoice(String type){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // Type "1" pauses and "2" resumes playback; any other value, or no player yet,
                // does nothing apart from refreshing clickTime.
                if(palyer != null && "1".equals(type)){
                    palyer.pause();
                }else if(palyer != null && "2".equals(type)){
                    palyer.play();
                }
                clickTime = System.currentTimeMillis();
            }
        }


        /**
         * 登录事件，当未登录时可从这里发起登录请求
         *
         */
        @android.webkit.JavascriptInterface
        public void Login() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(WebBaseJsActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 关闭当前Activity
         *
         */
        @android.webkit.JavascriptInterface
        public void close() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // finish() is throttled too, so a close within a second of another bridge call is
                // dropped; payresult goes through this method.
                finish();
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 返回事件
         */
        @android.webkit.JavascriptInterface
        public void back() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                // back(url) checks clickTime again, but it has not been refreshed yet, so the
                // inner check passes as well and a null URL is sent: the handler then steps back
                // in history or finishes.
                back(null);
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 返回事件,带返回Url数据
         */
        @android.webkit.JavascriptInterface
        public void back(String url) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Message msg = new Message();
                msg.what = HANDLER_HTMLAPI_BACK;
                // With a URL the handler loads it instead of stepping back.
                msg.obj = url;
                handler.sendMessage(msg);
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 隐藏顶部加载条
         */
        @android.webkit.JavascriptInterface
        public void hideProgressBar() {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {

                Message msg = new Message();
                msg.what = HALDLER_HIDEPROGRESSBAR;
                handler.sendMessage(msg);
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 弹出分享窗进行分享
         *
         * @param content
         *            发送的内容
         */
        @android.webkit.JavascriptInterface
        public void share(String title,String content) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Message msg = new Message();
                msg.what = GO_TO_SHARE;
                // Only content reaches the handler; title is not forwarded.
                msg.obj = content;
                handler.sendMessage(msg);
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 弹出分享窗进行分享
         *
         * @param content
         *            发送的内容
         */
        @android.webkit.JavascriptInterface
        public void share(String content) {
            // Goes through the two-argument share, so it is throttled the same way.
            share("share",content);
        }

        @android.webkit.JavascriptInterface
        public void movieByUri(String uri) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext,
                        MovieByUriActivity.class);
                intent.putExtra("uriPath", uri);
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void scanning(){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent it = new Intent(mContext, CaptureActivity.class);
                startActivity(it);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void JoinRoom(String roomId){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                /**Init DB*/
                SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
                // The room is looked up in the local RoomTable on the bridge thread: a known room
                // opens at once through GO_TO_CHATMAIN, an unknown one is joined by broadcasting
                // the invite action with this user as the only member, and mReceiver opens it
                // after CHAT_EVENT_JOIN_ROOM_SUCCESS.
                RoomTable table = new RoomTable(db);
                Room room = table.query(roomId);
                // Stored before either path so mReceiver can find the room when the join succeeds.
                room_Id = roomId;
                if (room == null) {
                    // The progress dialog is posted to the main thread; mReceiver hides it on join
                    // success or on a create or invite failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog(getString(R.string.refreshloading));
                        }
                    });
                    Intent intent = new Intent("com.galritra.o2o.invite_muc_action_for_event");
                    intent.putExtra("groupname",roomId);
                    List<Login> userList = new ArrayList<>();
                    userList.add(GalriTraCommon.getLoginResult(StringsApp.getInstance()));
                    intent.putExtra("userlist",(Serializable)userList);
                    sendBroadcast(intent);
                }else{
                    Message message = new Message();
                    message.what = GO_TO_CHATMAIN;
                    message.obj = roomId;
                    handler.sendMessage(message);
                }
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void chat(String username, String productId){
            // Stores productId, then on a worker thread looks up the seller and loads the product.
            // On success it sends the product as a chat message, opens the chat and finishes this
            // activity; a failed lookup hides the dialog and shows the server's error text if
            // there is one, and any exception, a JSON error included, shows operate_failed.
            if(System.currentTimeMillis() - clickTime>MaxClickTime){
                WebBaseJsActivity.this.productId = productId;
                if (GalriTraCommon.verifyNetwork(WebBaseJsActivity.this) == true) {
                    if (!StringHelper.isNullOrEmpty(username)) {
                        final String userName = username;
                        final String productID = productId;
                        new AsyncTask<Object, Object, Intent>(){

                            @Override
                            protected Intent doInBackground(Object... params) {
                                try {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog(getString(R.string.refreshloading));
                                        }
                                    });
                                    loginResult = GalriTraCommon.getGalriTraInfo().searchName(userName);
                                    String jsonString = GalriTraCommon.getGalriTraInfo().GetProductByID(productID);
                                    // The product response must hold a data object, whose text is
                                    // what ProductNew parses; a missing key throws into the
                                    // operate_failed branch.
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    ProductNew temproduct = new ProductNew(jsonObject.getJSONObject("data").toString());
                                    // All three must hold before the message is sent: state code
                                    // 0, a login object, and a non-empty uid.
                                    if (loginResult.mState.code == 0 && loginResult.mLogin != null
                                            && StringHelper.isNullOrEmpty(loginResult.mLogin.uid) == false) {
                                        SendMsgHelper helper = new SendMsgHelper(mContext);
                                        helper.sendNewProductMsg(loginResult.mLogin.uid, 0, temproduct);
                                        Intent intent = new Intent(mContext, ChatMainActivity.class);
                                        intent.putExtra("data", loginResult.mLogin);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                            }
                                        });
                                        if (StringHelper.isNullOrEmpty(loginResult.mState.errorMsg) == false) {
                                            // 显示错误原因
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(loginResult.mState.errorMsg);
                                                }
                                            });

                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            showToast(R.string.operate_failed);
                                        }
                                    });
                                }
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(Intent o) {
                                super.onPostExecute(o);
                            }
                        }.execute();
                    } else {
                        showToast(R.string.no_manager);
                    }
                } else {
                    handler.sendEmptyMessage(1201);
                }
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void chat(String username) {
            // Looks the user up on a worker thread and opens a one-to-one chat through
            // GO_TO_CHATMAIN_SINGLE. A failed lookup, a null result or a result without a login
            // shows nothing; only a missing network gives feedback, through 1201.
            if(System.currentTimeMillis() - clickTime > MaxClickTime){
                if (GalriTraCommon.verifyNetwork(WebBaseJsActivity.this) == true) {
                    if (!StringHelper.isNullOrEmpty(username)) {
                        final String userName = username;
                        new AsyncTask<Object, Object, LoginResult>() {
                            @Override
                            protected LoginResult doInBackground(Object... params) {
                                LoginResult mLoginResult = null;
                                try {
                                    mLoginResult = GalriTraCommon.getGalriTraInfo().searchName(userName);
                                } catch (GalriTraException e) {
                                    e.printStackTrace();
                                }
                                return mLoginResult;
                            }

                            @Override
                            protected void onPostExecute(LoginResult result) {
                                if(result!=null){
                                    if(result!=null&&result.mLogin!=null){
                                        Message message = new Message();
                                        message.what = GO_TO_CHATMAIN_SINGLE;
                                        message.obj = result.mLogin;
                                        handler.sendMessage(message);
                                    }
                                }

                            }
                        }.execute();
                    } else {
                        showToast(R.string.no_manager);
                    }
                } else {
                    handler.sendEmptyMessage(1201);
                }
                clickTime = System.currentTimeMillis();
            }
        }

        /**
         * 翻译选择
         * @param username
         */
        @android.webkit.JavascriptInterface
        public void translator(String username){
            // The name is logged before the throttle check; chooseTranslator is empty here, so
            // only subclasses that override it give this call an effect.
            Log.e("chooseTranslator1", username);
            if(System.currentTimeMillis() - clickTime > MaxClickTime){
                chooseTranslator(username);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void chatOrder(String userName, String Json){
            Log.d("chatOrder", "userName: " + userName + "Json  : " + Json);
            // Not throttled, and an empty userName does nothing. The seller lookup runs on a
            // worker thread; when it finds a uid, the order message built by ChatOrder from the
            // page's JSON is sent on the main thread. Lookup failures are only logged.
            if(!StringHelper.isNullOrEmpty(userName)){
                //商家名字存在
                new AsyncTask<Object, Object, Intent>() {

                    @Override
                    protected Intent doInBackground(Object... params) {
                        try {
                            LoginResult result = GalriTraCommon.getGalriTraInfo().searchName(userName);
                            if(result != null && result.mLogin != null && !StringHelper.isNullOrEmpty(result.mLogin.uid)){
                                //发送订单
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SendMsgHelper helper = new SendMsgHelper(mContext);
                                        helper.sendOrderMsg(result.mLogin.uid, 0, new ChatOrder(Json));
                                    }
                                });
                            }
                        } catch (GalriTraException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
            }
        }

        @android.webkit.JavascriptInterface
        public void vote(String roomId){
            // Sends a system message to the room and sets RESULT_OK, so the screen that started
            // this one receives that result when this one finishes.
            SendMsgHelper helper = new SendMsgHelper(mContext);
            helper.sendOutSystemMessage(roomId, 1, 10, null);
            setResult(RESULT_OK);
        }

        @android.webkit.JavascriptInterface
        public void voteChange() {
            setResult(RESULT_OK);
        }
        @android.webkit.JavascriptInterface
        public void hideRightBtn(){
            // 8 and 0 are the values of View.GONE and View.VISIBLE.
            setNavRightBtnVisibility(8);
        }
        @android.webkit.JavascriptInterface
        public void showRightBtn(){
            setNavRightBtnVisibility(0);
        }

        @android.webkit.JavascriptInterface
        public void payresult(String orderID){
            Log.e("payresult", "payresult");
            // Notifies order-list listeners through RxBus, then calls close(), which is throttled:
            // if another bridge call ran in the last second the screen stays open.
            RxBus.getDefault().send("orderList");
            close();
        }

        //积分抽奖
        @android.webkit.JavascriptInterface
        public void toLotteryRecord() {
            Log.e("toLottery", "toLotteryRecord");
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext,
                        IntegralLotteryRecordActivity.class);
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }

        //切换免费样品编辑地址
        @android.webkit.JavascriptInterface
        public void GetMyAdressInfo(String id){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext, SpecimenApplyGetActivity.class);
                intent.putExtra("id",id);
                // The three extras are copied from the intent that opened this screen, then this
                // screen finishes so the address editor takes its place.
                intent.putExtra("SampleDetail",getIntent().getSerializableExtra("SampleDetail"));
                intent.putExtra("comInfo",getIntent().getSerializableExtra("comInfo"));
                intent.putExtra("SampleID",getIntent().getSerializableExtra("SampleID"));
                startActivity(intent);
                finish();
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void gotowallet(){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext, MyWalletMainActivity.class);
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void gotoresetpw(){
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Intent intent = new Intent(mContext, MyWalletResetPasswordActivity.class);
                startActivity(intent);
                clickTime = System.currentTimeMillis();
            }
        }


        @android.webkit.JavascriptInterface
        public void toSettingTab() {
        }

        @android.webkit.JavascriptInterface
        public void toShowPhotos(String paths,String i) {
            if (System.currentTimeMillis() - clickTime > MaxClickTime) {
                Message message = new Message();
                message.what = TO_SHOW_PHOTOS;
                message.obj = paths;
                // i must be a decimal integer; anything else throws NumberFormatException before
                // the message is sent and before clickTime is refreshed.
                message.arg1 = Integer.parseInt(i);
                handler.sendMessage(message);
                clickTime = System.currentTimeMillis();
            }
        }

        @android.webkit.JavascriptInterface
        public void orderchange(String ss) {
            // Not throttled; the handler stores ss under notice in the webfile preferences and
            // then broadcasts BROADCast_To_Loadjs.
            Message message = new Message();
            message.what = WEBORDERCHANGE;
            message.obj = ss;
            handler.sendMessage(message);
        }

        @android.webkit.JavascriptInterface
        public void isNoScroll(boolean isNoscroll) {

            Message message = new Message();
            message.what = ISNOSCROLL;
            // The flag travels boxed in obj and is unboxed in the handler.
            message.obj = isNoscroll;
            handler.sendMessage(message);
        }

        @android.webkit.JavascriptInterface
        public void webShowToast(String toast) {
            showToast(toast);
        }

        @android.webkit.JavascriptInterface
        public void weblogin() {
            showToast(R.string.web_login_success);
        }

        @android.webkit.JavascriptInterface
        public void changeView(String i) {
            Message message = new Message();
            message.what = SHANGQUAN_CHANGE_HANDLER;
            // i must parse as an int, otherwise NumberFormatException is thrown on the bridge
            // thread and nothing is sent.
            message.arg1 = Integer.parseInt(i);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only after a toPlayVoice call, so it may be null here.
        if(palyer!=null){
            palyer.stop();
        }
    }

    @Override
    protected void initLoadView() {
        super.initLoadView();
        // The title-bar back button follows the same HANDLER_HTMLAPI_BACK path with no URL, so it
        // walks web history before finishing.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_HTMLAPI_BACK);
            }
        });
    }

    /**
     * 点击拍摄，跳转到摄像机
     */
    private void getImageFromCamera() {
        // Creates an empty file named by getPhotoFileName in the camera folder and hands its Uri
        // to the camera as EXTRA_OUTPUT, so the full-size photo is written to that file. Any
        // exception, file creation included, shows operate_failed instead of opening the camera.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mPhotoPath = "mnt/sdcard/DCIM/Camera/" + getPhotoFileName();
            mPhotoFile = new File(mPhotoPath);

            if(!mPhotoFile.exists()){
                mPhotoFile.createNewFile();
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            startActivityForResult(intent, PROFILE_PHOTO_CAMERA_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
            // Posted because callers are bridge methods running off the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.operate_failed);
                }
            });
        }
    }




    private AlertDialog dialog;

    /**
     * Finishes room joins started by JoinRoom: a create or invite failure hides the dialog and
     * shows operate_failed; a join success hides it and continues only when the broadcast's
     * userlist has exactly one entry whose uid is this user's.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.galritra.o2o.galritra_action_create_failed")){//申请队列报错
                hideProgressDialog();
                showToast(getString(R.string.operate_failed));
            }
            else if(action.equals("com.galritra.o2o.com_galritra_invited_failed_action")){//加入失败
                hideProgressDialog();
                showToast(getString(R.string.operate_failed));
            }
            else if (action.equals("CHAT_EVENT_JOIN_ROOM_SUCCESS")) {//加入事件成功
                hideProgressDialog();
                try {
                    // The list arrives as a Serializable and is cast without a check; a wrong type
                    // or a missing field is caught below and only logged.
                    List<Login> logins = (List<Login>) intent
                            .getSerializableExtra("userlist");
                    if (logins != null) {
                        if (logins.size() == 1){
                            Login login = logins.get(0);
                            if(login.uid.equals(GalriTraCommon.getUid(mContext))){
                                SendMsgHelper sendMsgHelper = new SendMsgHelper(StringsApp.getInstance());
                                JSONObject object = new JSONObject();
                                try {
                                    // Subtype 5 with the user's name forms the system message sent
                                    // to room_Id before the room opens; GetRoomProductTask then
                                    // runs for the same room.
                                    object.put("subtype", 5);
                                    object.put("uname", GalriTraCommon.getLoginResult(StringsApp.getInstance()).userName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sendMsgHelper.sendOutSystemMessage(object.toString(),room_Id,1);
                                Message message = new Message();
                                message.what = GO_TO_CHATMAIN;
                                message.obj = room_Id;
                                handler.sendMessage(message);
                                GetRoomProductTask task = new GetRoomProductTask(mContext,room_Id);
                                task.execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Created in a field initializer without a Looper argument, so it is bound to the main thread
     * the activity is built on; bridge methods and worker threads send their UI work here.
     */
    protected Handler handler = new Handler() {
        @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_HTMLAPI_BACK:
                    if (msg.obj != null) {
                        mWebView.loadUrl((String) msg.obj);
                    } else {
                        // Steps back while web history exists; only an empty history finishes the
                        // activity.
                        if (mWebView.canGoBack()) {
                            isGoBack = true;
                            setBackTitle();
                            mWebView.goBack();
                        } else {
                            finish();
                        }
                    }
                    break;
                case HALDLER_HIDEPROGRESSBAR:
                    if (loadView != null) {
                        // When isLoadOnlyFirst is false, isHideProgressBar is reset each time
                        // loadView is hidden.
                        if(!isLoadOnlyFirst){//非首次加载
                            isHideProgressBar = false;
                        }
                        loadView.setVisibility(View.INVISIBLE);
                    }
                    break;

                case ISNOSCROLL:
                    boolean isNoscroll = (Boolean) msg.obj;
                    // Only SwipeBackWebActivity supports this; for any other subclass the cast
                    // fails and the exception is ignored, so the message has no effect.
                    try {
                        ((SwipeBackWebActivity) mContext).setIsNoScroll(isNoscroll);
                    } catch (Exception e) {

                    }
                    break;
                case TO_SHOW_PHOTOS:
                    String obj = (String) msg.obj;
                    if (obj != null) {
                        // Single quotes are stripped before splitting on commas: "'a.jpg','b.jpg'"
                        // with arg1 1 gives [a.jpg, b.jpg] and opens the browser on b.jpg.
                        obj = obj.replace("'", "");
                        String[] imgurls = obj.split(",");
                        int currentItem = msg.arg1;
                        Intent intent = new Intent(mContext, OrderImageBrowse.class);
                        intent.putExtra("imgurls", imgurls);
                        intent.putExtra("CurrentItem", currentItem);
                        startActivityForResult(intent, REQUESTCODE_SHOW_PHOTOS);
                    }
                    break;
                case WEBORDERCHANGE:
                    String ss = (String) msg.obj;
                    // The text is saved before the broadcast, so receivers of BROADCast_To_Loadjs
                    // can read it from the webfile preferences.
                    GalritraCenter.getInstance().sharedHelper.putString("webfile","notice",ss);
                    Intent webintent = new Intent();
                    webintent.setAction("BROADCast_To_Loadjs");
                    sendBroadcast(webintent);
                    break;
                case SHANGQUAN_CHANGE_HANDLER:
                    int arg1 = msg.arg1;
                    break;
                //OChat网页加载
                case LOAD_HOME:
                    mWebView.loadUrl((String) msg.obj);
                    break;

                case HANDLER_REFLASH:
                    mWebView.loadUrl(mLoadUrl);
                    break;
                case UPDARE_IMAGE:
                    hideProgressDialog();
                    // Closes the dialog opened before the upload and sends the server path of the
                    // last upload to the page.
                    mWebView.loadUrl("javascript:GetImagePaths('" + mStrPath
                            + "')");
                    break;
                case OVERVIEWACTIVITY_TO_CHATACTIVITY_SQ:
                    Intent intent = new Intent(WebBaseJsActivity.this,CompInfoActivity.class);
                    intent.putExtra("userName", loginResult.mLogin);
                    intent.putExtra("types", Type);
                    startActivity(intent);
                    hideProgressDialog();
                    break;
                case GO_TO_CHATMAIN:
                    Intent chatintent = new Intent(WebBaseJsActivity.this,ChatMainActivity.class);
                    // A room chat passes the room id with isRoom 1 and isOwner 0, while a
                    // one-to-one chat passes a Login under data instead.
                    chatintent.putExtra("room",(String) msg.obj);
                    chatintent.putExtra("isRoom", 1);
                    chatintent.putExtra("isOwner", 0);
                    startActivity(chatintent);
                    break;
                case GO_TO_CHATMAIN_SINGLE:
                    Login login = (Login) msg.obj;
                    Intent intent_single = new Intent(mContext,ChatMainActivity.class);
                    intent_single.putExtra("data",login);
                    startActivity(intent_single);
                    break;
                case 1200:
                    hideProgressDialog();
                    // A chat with the user's own account is refused; otherwise a BeFriendTask for
                    // the other uid starts before the chat opens.
                    if (getLoginInfo().uid.equals(loginResult.mLogin.uid) == false) {
                        new BeFriendTask(loginResult.mLogin.uid).execute();
                        Intent it_chat = new Intent(mContext, ChatMainActivity.class);
                        it_chat.putExtra("data", loginResult.mLogin);
                        startActivity(it_chat);
                    }else{
                        showToast(R.string.can_not_chat_mine);
                    }
                    break;
                case 1201:
                    showToast(R.string.network_error);
                    hideProgressDialog();
                    break;
                case 1202:
                    // The server's error text is shown only when the result, its state and the
                    // message all exist; the dialog is hidden in both branches.
                    if(loginResult!=null&&loginResult.mState!=null&&loginResult.mState.errorMsg!=null){
                        showToast(""+loginResult.mState.errorMsg);
                        hideProgressDialog();
                        break;
                    }
                    hideProgressDialog();
                    break;
                case 1203:
                    // Clears the current user's entry, keyed by userID, in the first-login
                    // preferences; MODE_MULTI_PROCESS lets other processes of the app see the
                    // change.
                    SharedPreferences.Editor ed_ = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS).edit();
                    ed_.putBoolean(getLoginInfo().userID, false);
                    ed_.commit();
                    break;
                case 1204:
                    hideProgressDialog();
                    // Starts the Intent carried in obj unless the looked-up user is the current
                    // one.
                    if (getLoginInfo().uid.equals(loginResult.mLogin.uid) == false) {
                        startActivity((Intent) msg.obj);
                    }else{
                        showToast(R.string.can_not_chat_mine);
                    }
                    break;
                case GO_TO_SHAKEVIEW:
                    Intent shakeintent = new Intent(mContext,ShakeFriendActivity.class);
                    startActivity(shakeintent);
                    break;
                case GO_TO_SHARE:
                    String content = (String) msg.obj;
                    // From KitKat the page is asked for getShareImg(). evaluateJavascript returns
                    // a JSON value, so a JavaScript null arrives as the text null and a string
                    // arrives in double quotes, which are stripped; the result is re-posted with
                    // the text as GO_TO_SHARE_WITH_IMAGE.
                    if(GalritraCenter.getInstance().helper.getAndroidSDKVersion() >= android.os.Build.VERSION_CODES.KITKAT){
                        mWebView.evaluateJavascript("getShareImg()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                String img_url;
                                if(value.equals("null")){
                                    img_url = "";
                                }else{
                                    img_url = value.replace("\"", "");
                                }
                                Message msg = new Message();
                                String[] values = new String[]{content,img_url};
                                msg.obj = values;
                                msg.what = GO_TO_SHARE_WITH_IMAGE;
                                handler.sendMessage(msg);
                            }
                        });
                    }else{
                        // Older versions share without an image. Text starting with http is shared
                        // as both link and text; otherwise it is split at http and the link
                        // rebuilt as "http" plus the part after the first http. For "Nice shop: "
                        // followed by a marker link, the text becomes "Nice shop:" trimmed and cut
                        // by one character to "Nice shop".
                        if (content.startsWith("http")) {
                            GalritraCenter.getInstance().helper.shareinfo(content, content);
                        } else {
                            String[] str = content.split("http");
                            if (str.length >= 2) {
                                // Content with one of the three marker paths is shared with the
                                // shortened text and earns no score; other content is shared
                                // whole, and a completed share calls ShareAddScore with type 12.
                                // Content without any http is shared with an empty link.
                                if(content.toLowerCase().contains("app/download")||
                                        content.toLowerCase().contains("http://oc.shop.example/dynamic/dynamicdetail")||
                                        content.toLowerCase().contains("http://oc.shop.example/showroom/expshare")){
                                    GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), str[0].trim().substring(0, str[0].trim().length() - 1));
                                }else{
                                    GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), content,null,null,new PlatformActionSimpleListener(){
                                        @Override
                                        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                                            //分享成功获得积分
                                            ShareAddScore("12"); //12 app好友分享到第三方
                                        }
                                    });
                                }
                            } else {
                                GalritraCenter.getInstance().helper.shareinfo("", content);
                            }
                        }
                    }

                    break;
                case GO_TO_SHARE_WITH_IMAGE:
                    String[] values = (String[]) msg.obj;
                    // Same rules as GO_TO_SHARE, with the page's image URL, or an empty string,
                    // passed as the extra argument.
                    String content_img = values[0];
                    String value = values[1];
                    if (content_img.startsWith("http")) {
                        GalritraCenter.getInstance().helper.shareinfo(content_img, content_img,value);
                    } else {
                        String[] str = content_img.split("http");
                        if (str.length >= 2) {
                            if(content_img.toLowerCase().contains("app/download")||
                                    content_img.toLowerCase().contains("http://oc.shop.example/dynamic/dynamicdetail")||
                                    content_img.toLowerCase().contains("http://oc.shop.example/showroom/expshare")){
                                GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), str[0].trim().substring(0, str[0].trim().length() - 1),value);
                            }else{
                                GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), content_img,value,null,new PlatformActionSimpleListener(){
                                    @Override
                                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                                        //分享成功获得积分
                                        ShareAddScore("12"); //12 app好友分享到第三方
                                    }
                                });
                            }
                        } else {
                            GalritraCenter.getInstance().helper.shareinfo("", content_img,value);
                        }
                    }
                    break;
                case ADDSCORE:
                    if (!msg.obj.toString().equals("0")) {
                    }
                    break;
            }
        }
    };

    /**
     * Lists the actions mReceiver handles; it is registered in onResume and removed in onPause, so
     * broadcasts that arrive while the screen is paused are not received.
     */
    private void registRecever(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galritra.o2o.galritra_action_create_failed");
        filter.addAction("CHATMAINPRODUCT_ACTIVITY_CREAT_SUCCESS");
        filter.addAction("CHAT_EVENT_JOIN_ROOM_SUCCESS");
        filter.addAction("com.galritra.o2o.com_galritra_invited_failed_action");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with registRecever in onResume, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        registRecever();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case CAPTUREACTIVITY_RESULT_CODE_KEY:
                if (resultCode == RESULT_OK) {
                    //此处的 RESULT_OK 是系统自定义得一个常量

                    String value = data.getStringExtra(
                            "RESULT_VALUE_KEY");
                    // JSONObject.quote turns the scanned text into a valid JavaScript string
                    // literal, escaping quotes and backslashes: a"b becomes "a\"b".
                    mWebView.loadUrl("javascript:GetDeskNo(" + JSONObject.quote(value) + ")");

                }
                break;
            case UPDATEPROFILE_RESULT_CODE_KEY:
                if(resultCode == RESULT_OK){
                    mWebView.loadUrl("javascript:reload()");
                }
                break;

            case UPDATE_PRODUCT:
                if (resultCode == RESULT_OK) {
                    mWebView.loadUrl("javascript:reloadpage()");
                }
            // Request code of toprofile; a RESULT_OK return reloads the page through reloadpage().
            case 2400:
                if (resultCode == RESULT_OK) {
                    mWebView.loadUrl("javascript:reloadpage()");
                }
                break;
            case GALLERY_MORE_POSTBUYINGREQUESTACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    mImageMaps = data
                            .getSerializableExtra("GALLERYMOREACTIVITY_IMAGE_EXIST");
                    String[] str = data
                            .getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");
                    // Each picked path gets its own GetImagePaths call, so two images mean two
                    // calls.
                    for (int i = 0; i < str.length; i++) {
                        mWebView.loadUrl("javascript:GetImagePaths('" + str[i]
                                + "')");
                    }
                }
                break;
            case REQUESTCODE_SHOW_PHOTOS:
                if (resultCode == RESULT_OK && data != null) {
                    String[] mImageUrls = data.getStringArrayExtra("ORDERIMAGEBROWSE_IMAGEURLS");
                    if (mImageUrls != null) {
                        // Returned URLs are re-joined with commas, so [a, b, c] gives a,b,c, and
                        // the page replaces its list through EditImagePaths.
                        String paths = "";
                        for (int i = 0; i < mImageUrls.length; i++) {
                            if (i != mImageUrls.length - 1) {
                                paths += mImageUrls[i] + ",";
                            } else {
                                paths += mImageUrls[i];
                            }
                        }
                        mWebView.loadUrl("javascript:EditImagePaths('" + paths + "')");
                    }
                }
                break;
            case PROFILE_PHOTO_CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The photo file first goes through BitmapHelper.sanxingRotate, then
                    // scalePicture writes a copy at most 1024 px on its longer side. The upload
                    // runs on a worker thread; success sends UPDARE_IMAGE, which closes the dialog
                    // and gives mStrPath to GetImagePaths, and failure sends 1201.
                    BitmapHelper.sanxingRotate(mPhotoPath);
                    File mFile = new File(mPhotoPath);

                    mImageFilePath = scalePicture(mPhotoPath, mFile);
                    showProgressDialog(getString(R.string.footer_loading_text));
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                mStrPath = GalriTraCommon.getGalriTraInfo()
                                        .updataImage(mImageFilePath);
                                handler.sendEmptyMessage(UPDARE_IMAGE);
                            } catch (GalriTraException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1201);
                            }
                        }
                    }.start();
                }
                break;
            case PROFILE_GET_BITMAP_REQUEST:
                if (resultCode == RESULT_OK) {

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop arrives inline as the data extra because startPhotoZoom asks
                        // for return-data; the old bitmap is recycled and the old temp file
                        // deleted before the new one is saved.
                        if (mBitmap != null && !mBitmap.isRecycled()) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        mBitmap = (Bitmap) extras.getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File file = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/OChat/" + TEMP_FILE_NAME);
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap,
                                TEMP_FILE_NAME);
                    }
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                mStrPath = GalriTraCommon.getGalriTraInfo().updataImage(mImageFilePath);
                                // Only a non-empty server path updates the page; a failed upload
                                // is only logged.
                                if (StringHelper.isNullOrEmpty(mStrPath) == false) {
                                    handler.sendEmptyMessage(UPDARE_IMAGE);
                                }
                            } catch (GalriTraException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            case GALLERY_MORE:
                if (resultCode == RESULT_OK && data != null) {
                    mImageMaps = data
                            .getSerializableExtra("GALLERYMOREACTIVITY_IMAGE_EXIST");
                    String[] str = data
                            .getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");
                    // Paths are joined with commas into one call that also carries ImageUserId:
                    // [a, b] with id 7 runs GetImagePaths('a,b','7').
                    String strImage = "";
                    for (int i = 0; i < str.length; i++){
                        if(i == str.length -1){
                            strImage += str[i];
                        }else{
                            strImage += str[i] + ",";
                        }
                    }
                    mWebView.loadUrl("javascript:GetImagePaths('"+ strImage+ "','"+ImageUserId+"')");
                }
                break;

            case GALLERY_MORE_OVERVIEW:
                if (resultCode == RESULT_OK && data != null) {
                    mImageMaps = data
                            .getSerializableExtra("GALLERYMOREACTIVITY_IMAGE_EXIST");

                    String[] str = data
                            .getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");
                    for (int i = 0; i < str.length; i++) {
                        // Each path gets its own call, with ImageUserId as a second argument only
                        // when it is set.
                        if(StringHelper.isNullOrEmpty(ImageUserId)){
                            mWebView.loadUrl("javascript:GetImagePaths('" + str[i] + "')");
                        }else{
                            mWebView.loadUrl("javascript:GetImagePaths('" + str[i] + "','"+ImageUserId+"')");
                        }
                    }


                }
                break;
            case UPDARE_IMAGE:
                if (resultCode == RESULT_OK) {
                    String[] str = data
                            .getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");
                    // Same comma joining as GALLERY_MORE but without an id: [a, b] runs
                    // GetImagePaths('a,b').
                    String strurl = "";
                    for (int i = 0; i < str.length; i++) {
                        if(i == str.length -1){
                            strurl += str[i];
                        }else{
                            strurl += str[i] + ",";
                        }
                    }
                    mWebView.loadUrl("javascript:GetImagePaths('" + strurl + "')");
                }
                break;
        }
    }

    /**
     * 处理图片，执行裁切
     *
     * @param data
     *            触发器
     * @param isGallery
     *            相册或相机方式拿到的照片
     */
    private void doChoose(boolean isGallery, Intent data) {
        // Gallery results, and camera results that carry data, go through originalImage; a camera
        // result without data falls back to the temp file in the OChat folder, cropped only if its
        // extension, taken from the first dot in the path, is a picture type.
        if (isGallery) {
            originalImage(data, isGallery);
        } else {
            if (data != null) {
                originalImage(data, isGallery);
            } else {//相机
                String path = Environment.getExternalStorageDirectory()
                        + "/OChat/" + TEMP_FILE_NAME;
                String extension = path.substring(path.indexOf("."),
                        path.length());
                if (FeatureFunction.isPic(extension) == true) {
                    startPhotoZoom(Uri.fromFile(new File(path)));
                }
            }
        }
    }
    /**
     * 读取原图，并得到填充剪切图片的data
     *
     * @param data
     *            原图
     * @param isGallery
     *            相册返回图片为true
     */
    private void originalImage(Intent data, Boolean isGallery) {
        Uri uri = data.getData();
        // A Uri with an authority, such as a content Uri, is cropped directly; one without is
        // treated as a file path and checked by the extension after its last dot, which for
        // /a.b/pic.png is .png.
        if(!TextUtils.isEmpty(uri.getAuthority())){
            startPhotoZoom(data.getData());
        }else{
            LogHelper.d("may","path="+uri.getPath());
            String path = uri.getPath();
            String extension = path.substring(path.lastIndexOf("."),
                    path.length());
            if (FeatureFunction.isPic(extension) == true) {
                startPhotoZoom(uri);
            }
        }
    }

    /**
     * 截图
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a square 1:1 crop scaled to 180 by 180 and returned inline
        // through return-data, answered under PROFILE_GET_BITMAP_REQUEST.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PROFILE_GET_BITMAP_REQUEST);
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, so names read IMG_, an eight-digit date, an underscore,
        // the 24-hour time to the second, then .jpg; two photos in the same second get the same
        // name and the existing file is reused.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    public Bitmap getSmallBitmap(String filePath) {
        // Two passes: the first reads only the size, the second decodes with the sample size
        // chosen for a 480 by 800 target.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Each ratio is rounded and the smaller one wins, so neither side falls far below its
        // target: a 1920 by 2560 image gives width ratio 4 and height ratio round(3.2) = 3, so the
        // sample is 3. Images within both limits keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 照片按比例缩放
     *
     * @param filename
     *            文件名称
     * @param mFile
     *            文件对象
     */
    private String scalePicture(String filename, File mFile) {
        String mImageFilePath = "";
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename,
                    opt);
            int picWidth = opt.outWidth;
            int picHeight = opt.outHeight;
            int width = 1024;
            opt.inSampleSize = 1;
            // The sample is the longer side divided by 1024 with integer division: a 4000 by 3000
            // photo gives 3, which the decoder may round down to a power of two, decoding 2000 by
            // 1500.
            if (picWidth > picHeight) {
                if (picWidth > width) {
                    opt.inSampleSize = picWidth / width;
                }
            } else {
                if (picHeight > width) {
                    opt.inSampleSize = picHeight / width;
                }
            }
            opt.inJustDecodeBounds = false;
            Bitmap bitmap1 = BitmapFactory.decodeFile(filename,
                    opt);
            int afterwidth = bitmap1.getWidth();
            int afterheight = bitmap1.getHeight();
            float con = 1f;
            // The decoded image is scaled again so its longer side is at most 1024: for 2000 by
            // 1500, con is 1024 / 2000 = 0.512, giving 1024 by 768. Any exception makes the method
            // return the empty string.
            int i = afterwidth > afterheight ? afterwidth : afterheight;
            if (i > width) {
                con = (float) width / i;
            }
            bitmap1 = Bitmap.createScaledBitmap(bitmap1,
                    (int) (afterwidth * con),
                    (int) (afterheight * con), true);
            mImageFilePath = FeatureFunction.saveTempBitmap(bitmap1,
                    mFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mImageFilePath;
    }

    /**
     * 选择翻译
     * @param username
     */
    protected void chooseTranslator(String username) {
    }

    private void ShareAddScore(final String type) {
        new Thread() {
            public void run() {
                try {
                    Message message = new Message();
                    message.what = ADDSCORE;
                    // The score call runs on its own thread; its result goes to handler as
                    // ADDSCORE, and any exception is only logged.
                    message.obj = GalriTraCommon.getGalriTraInfo()
                            .ShareAddScore(getLoginInfo().userID, type);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
