/*
 * Extends the web fragment with JavaScript bridges that let page scripts open native screens,
 * start a chat lookup, reload after an error and receive picked gallery images. initView registers
 * three bridge objects under the names errHtmlApi, toFriend and htmlApi, then lets the subclass
 * add its own. Bridge methods run on the WebView's JavaScript thread, and several post messages to
 * handler, whose cases start activities or reload the page. Many bridge methods share clickTime as
 * a debounce, and the gallery pick returns through onActivityResult, which hands the chosen image
 * URLs back to the page.
 */
package com.galritra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.galritra.MovieByUriActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.ShakeFriendActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public abstract class WebBaseJsFragment extends WebBaseFragment {
    private static final int GO_TO_CHATMAIN_SINGLE = 4499;
    private static final int GO_TO_USERINFO = 4399;
    public static final int GO_TO_SHAKEVIEW = 6444;
    private static final int HANDLER_REFLASH = 5911;
    private static final int ISNOSCROLL = 4599;
    private static final int ISORDERNOSCROLL = 4600;
    /**
     * Request code for the gallery screen; onActivityResult matches it to hand the picked images
     * to the page.
     */
    private static final int UPDARE_IMAGE = 5907;
    private final int UPDATE_ORDER = 5908;
    /**
     * Time of the last accepted bridge action, shared by HtmlApi and ToFrendInfo, so one accepted
     * tap blocks every debounced method for the window.
     */
    private long clickTime = 0;
    /**
     * Debounce window in milliseconds; a call is accepted only when strictly more than this has
     * passed. Example: accepted at 5000, a call at 6000 (difference 1000) is ignored and one at
     * 6001 is accepted.
     */
    private int MaxClickTime = 1000;
    /**
     * Maps message codes from the bridges and the chat lookup to UI actions; 1201 is the failure
     * code that shows the network-error toast and hides the progress dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1201:
                    StringsApp.getInstance().showToast(R.string.network_error);
                    WebBaseJsFragment.this.hideProgressDialog();
                    break;
                case GO_TO_USERINFO:
                    // msg.obj carries the user name, which the profile screen receives under the
                    // extra userName.
                    String userName = (String) msg.obj;
                    Intent intent = new Intent(WebBaseJsFragment.this.getActivity(),
                            CompInfoActivity.class);
                    intent.putExtra("userName", userName);
                    WebBaseJsFragment.this.startActivity(intent);
                    break;
                case GO_TO_CHATMAIN_SINGLE:
                    WebBaseJsFragment.this.hideProgressDialog();
                    // msg.obj is the Login found by the chat lookup and goes on under the extra
                    // data; the progress dialog that chat showed is dismissed first.
                    Login login = (Login) msg.obj;
                    Intent intent_single = new Intent(WebBaseJsFragment.this.getActivity(),
                            ChatMainActivity.class);
                    intent_single.putExtra("data", login);
                    WebBaseJsFragment.this.startActivity(intent_single);
                    break;
                case HANDLER_REFLASH:
                    // Reloads the configured URL rather than the current page; the error page's
                    // refresh bridge sends this code.
                    WebBaseJsFragment.this.mWebView.loadUrl(WebBaseJsFragment.this.mLoadUrl);
                    break;
                case GO_TO_SHAKEVIEW:
                    WebBaseJsFragment.this.startActivity(new Intent(WebBaseJsFragment.this
                            .getActivity(), ShakeFriendActivity.class));
                    break;
            }
        }
    };

    /**
     * Bridge registered as htmlApi; its methods are called from page scripts.
     */
    private class HtmlApi {
        @JavascriptInterface
        public void toGallery(int max) {
            // Uses request code UPDARE_IMAGE so onActivityResult can pass the picked image URLs
            // back to the page; max becomes the image count extra.
            if (System.currentTimeMillis() - WebBaseJsFragment.this.clickTime > ((long) WebBaseJsFragment.this.MaxClickTime)) {
                Intent intent = new Intent(WebBaseJsFragment.this.getActivity(), GalleryMoreActivity.class);
                intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", max);
                WebBaseJsFragment.this.startActivityForResult(intent, WebBaseJsFragment.UPDARE_IMAGE);
                WebBaseJsFragment.this.clickTime = System.currentTimeMillis();
            }
        }

        @JavascriptInterface
        public void toShakeView() {
            if (System.currentTimeMillis() - WebBaseJsFragment.this.clickTime > ((long) WebBaseJsFragment.this.MaxClickTime)) {
                // Starts the shake screen through handler instead of directly from the bridge
                // thread.
                WebBaseJsFragment.this.handler.sendEmptyMessage(WebBaseJsFragment.GO_TO_SHAKEVIEW);
                WebBaseJsFragment.this.clickTime = System.currentTimeMillis();
            }
        }

        @JavascriptInterface
        public void updateOrderInfo() {
            WebBaseJsFragment.this.handler.sendEmptyMessage(5908);
        }

        @JavascriptInterface
        public void showByUrl(String url, String name) {
            Log.e("inred", "url=" + url);
            if (System.currentTimeMillis() - WebBaseJsFragment.this.clickTime > ((long) WebBaseJsFragment.this.MaxClickTime)) {
                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent it = new Intent(WebBaseJsFragment.this.getActivity(), ShowByGetUrlAndNameActivity.class);
                it.putExtra("name", name);
                it.putExtra("url", url);
                WebBaseJsFragment.this.startActivity(it);
                WebBaseJsFragment.this.clickTime = System.currentTimeMillis();
            }
        }

        @JavascriptInterface
        public void isNoScroll(boolean b) {
            Message message = new Message();
            message.what = WebBaseJsFragment.ISNOSCROLL;
            message.obj = Boolean.valueOf(b);
            WebBaseJsFragment.this.handler.sendMessage(message);
        }

        @JavascriptInterface
        public void isNoOrderScroll(boolean b) {
            Message message = new Message();
            message.what = WebBaseJsFragment.ISORDERNOSCROLL;
            message.obj = Boolean.valueOf(b);
            WebBaseJsFragment.this.handler.sendMessage(message);
        }

        @JavascriptInterface
        public void movieByUri(String uri) {
            if (System.currentTimeMillis() - WebBaseJsFragment.this.clickTime > ((long) WebBaseJsFragment.this.MaxClickTime)) {
                Intent intent = new Intent(WebBaseJsFragment.this.getActivity(), MovieByUriActivity.class);
                intent.putExtra("uriPath", uri);
                WebBaseJsFragment.this.startActivity(intent);
                WebBaseJsFragment.this.clickTime = System.currentTimeMillis();
            }
        }

        @JavascriptInterface
        public void chat(String userName) {
            // A call inside the debounce window returns without touching clickTime; any later call
            // updates clickTime at the end, even when it stops at the network check or at an empty
            // name.
            if (System.currentTimeMillis() - WebBaseJsFragment.this.clickTime <= ((long) WebBaseJsFragment.this.MaxClickTime)) {
                return;
            }
            // No network posts the failure code and an empty name shows the no_manager toast;
            // otherwise a progress dialog is shown and searchName runs in an AsyncTask, whose
            // onPostExecute posts either the found Login or the failure code.
            if (GalriTraCommon.verifyNetwork(WebBaseJsFragment.this.getActivity())) {
                if (StringHelper.isNullOrEmpty(userName)) {
                    StringsApp.getInstance().showToast(R.string.no_manager);
                } else {
                    WebBaseJsFragment.this.showProgressDialog(WebBaseJsFragment.this.getActivity().getResources().getString(R.string.footer_loading_text));
                    new AsyncTask<Object, Object, LoginResult>() {
                        protected LoginResult doInBackground(Object... params) {
                            LoginResult resultInfo = null;
                            try {
                                return GalriTraCommon.getGalriTraInfo().searchName(userName);
                            } catch (GalriTraException e) {
                                e.printStackTrace();
                                return resultInfo;
                            }
                        }

                        protected void onPostExecute(LoginResult result) {
                            if (result != null && result.mLogin != null) {
                                Message msg = new Message();
                                msg.what = WebBaseJsFragment.GO_TO_CHATMAIN_SINGLE;
                                msg.obj = result.mLogin;
                                WebBaseJsFragment.this.handler.sendMessage(msg);
                            } else {
                                WebBaseJsFragment.this.handler.sendEmptyMessage(1201);
                            }
                        }
                    }.execute();
                }
            } else {
                WebBaseJsFragment.this.handler.sendEmptyMessage(1201);
            }
            WebBaseJsFragment.this.clickTime = System.currentTimeMillis();
        }
    }

    /**
     * Bridge registered as errHtmlApi: refresh reloads the configured URL through handler, and
     * setting opens the system settings screen by its action string.
     */
    private class ErrHtmlApi {
        private ErrHtmlApi() {
        }

        @JavascriptInterface
        public void refresh() {
            Message msg = new Message();
            msg.what = WebBaseJsFragment.HANDLER_REFLASH;
            WebBaseJsFragment.this.handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setting() {
            WebBaseJsFragment.this.startActivity(new Intent("android.settings.SETTINGS"));
        }
    }

    /**
     * Bridge registered as toFriend; opens the profile screen of the named user through handler.
     */
    protected class ToFrendInfo {
        protected ToFrendInfo() {
        }

        @JavascriptInterface
        public void tofriend(String userName) {
            if (System.currentTimeMillis() - WebBaseJsFragment.this.clickTime <= ((long) WebBaseJsFragment.this.MaxClickTime)) {
                return;
            }
            if (GalriTraCommon.verifyNetwork(WebBaseJsFragment.this.getActivity())) {
                // A name equal to the logged-in user's name returns at once without updating
                // clickTime, so tapping one's own name does nothing; a null name falls through to
                // the no_manager toast.
                if (!(userName == null || !userName.equals(WebBaseJsFragment.this.getLoginInfo().userName))) {
                    return;
                }
                if (StringHelper.isNullOrEmpty(userName)) {
                    Toast.makeText(WebBaseJsFragment.this.getActivity(), WebBaseJsFragment.this.getString(R.string.no_manager), Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.what = GO_TO_USERINFO;
                    message.obj = userName;
                    WebBaseJsFragment.this.handler.sendMessage(message);
                }
            } else {
                // Without network the toast is shown here and clickTime is still updated below.
                Toast.makeText(WebBaseJsFragment.this.getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }
            WebBaseJsFragment.this.clickTime = System.currentTimeMillis();
        }
    }

    protected abstract void addJavascriptInterface();

    /**
     * super.initView must run first so mWebView exists; the built-in bridges are registered before
     * the subclass's addJavascriptInterface runs.
     */
    protected void initView(View layoutView) {
        super.initView(layoutView);
        setJavascriptInterface();
        addJavascriptInterface();
    }

    private void setJavascriptInterface() {
        // These names are the global objects that page scripts call, such as errHtmlApi.refresh().
        this.mWebView.addJavascriptInterface(new ErrHtmlApi(), "errHtmlApi");
        this.mWebView.addJavascriptInterface(new ToFrendInfo(), "toFriend");
        this.mWebView.addJavascriptInterface(new HtmlApi(), "htmlApi");
    }

    /**
     * Only UPDARE_IMAGE with RESULT_OK is handled: the returned URL array is joined with commas
     * and passed to the page's GetImagePaths function inside single quotes. Example: a, b and c
     * become GetImagePaths('a,b,c'), and an empty array passes an empty string.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDARE_IMAGE:
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    String[] imageUrls = data.getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");
                    String strurl = "";
                    for (int i = 0; i < imageUrls.length; i++) {
                        if (i == imageUrls.length - 1) {
                            strurl = strurl + imageUrls[i];
                        } else {
                            strurl = strurl + imageUrls[i] + ",";
                        }
                    }
                    this.mWebView.loadUrl("javascript:GetImagePaths('" + strurl + "')");
                    break;
                }
                break;
        }
    }
}
