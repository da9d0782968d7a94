/*
 * Shows the app's about screen: a version label, a row that opens the usage agreement in an in-app
 * web page, and a row that asks the server for a newer build. The check runs on a worker thread
 * that posts a form request, parses the JSON reply and reports back through mHandler using the
 * integer message codes. The handler copies the latest version, installed version and remark into
 * fields that showUpdateNotice then reads. Accepting an update goes through downloadFileApk, which
 * prefers the DownLoadService manager and otherwise falls back to a plain HttpURLConnection
 * download in downloadAPK; both paths launch the package installer and finish the activity.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.constant.StringConstants;
import com.galritra.download.DownLoadListener;
import com.galritra.download.DownLoadManager;
import com.galritra.download.DownLoadService;
import com.galritra.download.dbcontrol.bean.SQLDownLoadInfo;
import com.galritra.entity.AppUpgradeInfo;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;
import com.galritra.widget.DownloadDialog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class O2OAboutActivity extends SwipeBackActivity implements View.OnClickListener {

    private final static String TAG = O2OAboutActivity.class.getSimpleName();
    /**
     * Values for Message.what passed from worker threads to mHandler. The DOWNLOADING_ERROR code
     * is also used for version-check and no-network failures, with a String in obj.
     */
    private static final int SHOW_APP_UPGRADE_DIALOG = 1;
    private static final int HIDE_APP_UPGRADE_DIALOG_SUCCESS = 2;
    private static final int HIDE_APP_UPGRADE_DIALOG_FAILED = 3;
    private static final int HIDE_APP_UPGRADE_DIALOG_SET_FILE_SIZE = 4;
    private static final int HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING = 5;
    private static final int HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR = 6;
    private static final int HIDE_APP_UPGRADE_DIALOG_SUCCESS_NOT_UPDATE = 7;
    private static final int HIDE_APP_UPGRADE_DIALOG_NWTWORK_FAILED = 8;
    private TextView mVersionText;
    private RelativeLayout checkLayout;
    private RelativeLayout agreementLayout;
    private AppUpgradeInfo mNewVersionInfo;
    /**
     * latestVersion, currentVersion and latestVersionMessage are filled only by the handler's
     * HIDE_APP_UPGRADE_DIALOG_SUCCESS case and read when building dialog titles.
     */
    private int latestVersion = 0;
    private int currentVersion = 0;
    private String latestVersionMessage = "";
    /**
     * Set on the check thread from the reply's DownloadURL before the applicability test, so it
     * holds the server's URL even when no update is offered. Both download paths and the dialog
     * link read it.
     */
    private String mDownloadUrl = "";
    /**
     * Created in checkVersion, the only route that leads to a download. Shared by both download
     * paths and by the handler's size, progress and error cases.
     */
    private DownloadDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initComponent, because initComponent looks up views in it.
        setContentView(R.layout.o2o_about_page);
        initComponent();
        setNavigationTitle(R.string.about_nav_title);
    }

    private void initComponent() {
        mVersionText = (TextView) findViewById(R.id.version);

        try {
            // GET_META_DATA is needed so that appInfo.metaData holds the manifest's meta-data
            // entries read below.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Always empty here, so the label ends right after the version text.
            String isFormalServers = "";
            // A manifest meta-data value named appversionname takes precedence; for example, a
            // value of 2.1 yields the app name followed by " v2.1". Without that key, the version
            // name comes from FeatureFunction.getAppVersionName.
            if (appInfo.metaData.containsKey("appversionname")) {
                mVersionText.setText(getString(R.string.ochat_app_name) + String.format(" v%s", appInfo.metaData.getString("appversionname"))+ isFormalServers);
            } else {
                mVersionText.setText(getString(R.string.ochat_app_name) + " v" + FeatureFunction.getAppVersionName(this) + isFormalServers);
            }
        }catch (Exception ex){
            showToast(ex.toString());
        }
        checkLayout = (RelativeLayout)findViewById(R.id.check_layout);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        agreementLayout = (RelativeLayout)findViewById(R.id.agreement_layout);
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(O2OAboutActivity.this, ShowByGetUrlAndNameActivity.class);
                // The agreement page receives the current app language as its lang query
                // parameter.
                intent.putExtra("url", "http://service.example/UseAgreement/Index?lang=" + GalriTraCommon.getLanguage());
                startActivity(intent);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled. Every other id is ignored.
        if (v.getId() == R.id.backbtn) {
            finish();
        }
    }
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Reads the installed build number from the appversion meta-data, queues the "checking" dialog
     * and starts the background request with that number. If the key is absent, no check runs, but
     * progressDialog is still recreated.
     */
    public void checkVersion() {

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData.containsKey("appversion")) {
                Message message = new Message();
                message.arg1 = appInfo.metaData.getInt("appversion");

                message.what = SHOW_APP_UPGRADE_DIALOG;
                // Queued rather than shown directly, so showProgressDialog runs on the UI thread
                // after this method returns.
                mHandler.sendMessage(message);

                // The worker thread compares the server's VersionNum against this same number.
                checkAppUpgrade(appInfo.metaData.getInt("appversion"));
            }
        }catch (Exception ex){
            showToast(ex.toString());
        }

        // Built after the thread starts, but every reply is handled later on this same UI thread's
        // queue. Each check therefore replaces the previous dialog before any handler case can use
        // it.
        progressDialog = new DownloadDialog(this, R.style.Dialog_Fullscreen);
        progressDialog.setCancelable(false);
    }

    /**
     * Built during activity construction on the UI thread, so it handles messages there. Every UI
     * change requested by the worker threads goes through this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_APP_UPGRADE_DIALOG:

                    showProgressDialog(getString(R.string.app_version_check_out));
                    break;

                case HIDE_APP_UPGRADE_DIALOG_SUCCESS:
                    hideProgressDialog();

                    // obj carries the boxed IsMust flag, which decides whether declining the
                    // update also closes this screen.
                    boolean isUpdate = (Boolean)msg.obj;
                    latestVersion = msg.arg1;
                    currentVersion = msg.arg2;
                    // The remark travels in the message bundle because arg1 and arg2 are already
                    // used for the two version numbers.
                    latestVersionMessage = msg.getData().getString("remark");
                    showUpdateNotice(isUpdate);
                    break;
                case HIDE_APP_UPGRADE_DIALOG_SUCCESS_NOT_UPDATE:
                    hideProgressDialog();
                    showToast(R.string.has_been_last_version);
                    break;
                case HIDE_APP_UPGRADE_DIALOG_FAILED:

                    hideProgressDialog();

                    break;
                case HIDE_APP_UPGRADE_DIALOG_SET_FILE_SIZE: {
                    // arg1 is the HTTP content length, which HttpURLConnection reports as -1 when
                    // the server sends none. Progress restarts at zero for each download.
                    progressDialog.setMax(msg.arg1);
                    progressDialog.setProgress(0);

                }
                break;
                case HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING: {
                   progressDialog.setProgress( msg.arg1);

                }
                break;
                case HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR: {
                    hideProgressDialog();
                    // The progress dialog is hidden too, because this code also reports failures
                    // in the middle of a download, not only during the check.
                    progressDialog.hide();
                    showToast((String) msg.obj);
                }
                break;
                case HIDE_APP_UPGRADE_DIALOG_NWTWORK_FAILED: {
                    hideProgressDialog();
                }
                break;
            }
        }
    };

    /**
     * Runs the version request on a new thread. On the normal path it ends by posting one of three
     * results: SUCCESS when an applicable newer build exists, SUCCESS_NOT_UPDATE otherwise, or the
     * error code with a text.
     */
    private void checkAppUpgrade(final int version) throws IOException {

        new Thread() {
            public void run() {
                try {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();

                    // getActiveNetworkInfo returns null when no default network exists. In that
                    // case no request is made, and the no-network text is reported through the
                    // error case.
                    if (info != null) {
                        HttpPost httppost = new HttpPost("http://service.example/Service/GetLatestVersion");

                        HttpClient httpclient = new DefaultHttpClient();
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("lan",
                                GalriTraCommon.getLanguage()));
                        // The request body is the form field lan set to the current app language,
                        // encoded as UTF-8.
                        HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
                        httppost.setEntity(httpentity);
                        InputStream in = null;
                        BufferedReader reader = null;
                        try {
                            org.apache.http.HttpResponse response = httpclient.execute(httppost);
                            in = response.getEntity().getContent();
                            reader = new BufferedReader(new InputStreamReader(in));
                            StringBuffer strBuffer = new StringBuffer();
                            String line = null;
                            // Lines are joined with no separator; the JSON parser does not need
                            // the line breaks.
                            while ((line = reader.readLine()) != null) {
                                strBuffer.append(line);
                            }

                            String result = strBuffer.toString();
                            Log.e("result", result.toString());

                                // The reply must be an object whose data member holds UserIds,
                                // VersionNum, IsMust, DownloadURL, Remark and VersionType. A
                                // missing key or wrong type throws and is reported as an error
                                // toast by the inner catch.
                                JSONObject root = new JSONObject(result);

                                JSONObject versioninfo = root.getJSONObject("data");
                                JSONArray userIds = versioninfo.getJSONArray("UserIds");
                                int newversion = versioninfo.getInt("VersionNum");
                                boolean needUpdate = false;
                                // Only IsMust equal to 1 marks a forced update. Any other number
                                // leaves needUpdate false.
                                if (versioninfo.getInt("IsMust") == 1)
                                    needUpdate = true;
                                mDownloadUrl = versioninfo.getString("DownloadURL");
                                String remark = versioninfo.getString("Remark");
                                String versionType = versioninfo.getString("VersionType");
                                List<String> userId = new ArrayList<String>();
                                for (int i = 0; i < userIds.length(); i++) {
                                    userId.add(userIds.getString(i));
                                }

                            // type "1" applies to everyone, type "2" only to the listed users
                            if("1".equals(versionType) || ( "2".equals(versionType) && userId.indexOf(getLoginInfo().userID) >= 0)) {

                                // Example: installed 12 and server 13 sends SUCCESS with arg1 13
                                // and arg2 12. A server value of 12 or lower sends
                                // SUCCESS_NOT_UPDATE, which shows the already-latest toast.
                                if (newversion > version) {
                                    Message message = new Message();
                                    message.arg1 = newversion;
                                    message.arg2 = version;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("remark", remark);
                                    message.setData(bundle);
                                    message.obj = needUpdate;
                                    message.what = HIDE_APP_UPGRADE_DIALOG_SUCCESS;
                                    mHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = HIDE_APP_UPGRADE_DIALOG_SUCCESS_NOT_UPDATE;
                                    mHandler.sendMessage(message);
                                }
                            }else{
                                // Reached for any VersionType other than 1 or 2, or for type 2
                                // when the logged-in user's id is not in UserIds. The user sees
                                // the same toast as when no newer build exists.
                                Message message = new Message();
                                message.what = HIDE_APP_UPGRADE_DIALOG_SUCCESS_NOT_UPDATE;
                                mHandler.sendMessage(message);
                            }


                        } catch (Exception e) {
                            String error = e.getMessage();
                            Message errorMessage = new Message();
                            errorMessage.obj = error;
                            errorMessage.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR;
                            mHandler.sendMessage(errorMessage);
                        } finally {
                            // The reader is closed before the stream it wraps. A failure while
                            // closing escapes to the outer catch and posts another error message.
                            if (reader != null)
                                reader.close();
                            if (in != null)
                                in.close();
                        }
                    } else {
                        Message errorMessage = new Message();
                        errorMessage.obj = getString(R.string.network_can_not_use);
                        errorMessage.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR;
                        mHandler.sendMessage(errorMessage);
                    }
                } catch (Exception e) {
                    // Catches failures outside the request itself, such as building the form
                    // entity or closing the streams.
                    String error = e.getMessage();
                    Message errorMessage = new Message();
                    errorMessage.obj = error;
                    errorMessage.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR;
                    mHandler.sendMessage(errorMessage);
                }
            }
        }.start();
    }

    /**
     * Builds the upgrade prompt through AlertDialogUtil. The confirm action checks for Wi-Fi
     * before downloading, the link opens the download URL externally, and needUpdate decides
     * whether the decline action only closes the prompt or also finishes this activity.
     */
    private void showUpdateNotice(boolean needUpdate) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first and filled afterwards by AlertDialogUtil with the title,
        // remark, URL and listeners chosen below.
        dialog.show();

        View.OnClickListener showProgressListener = new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
                downloadFileApk();
           }
       };
        View.OnClickListener noUpdateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();;
                finish();
            }
        };

        // On Wi-Fi the download starts at once. Otherwise the prompt is replaced by a
        // non-cancelable warning whose confirm action still downloads. Its other action is chosen
        // by the forced flag: forced ends the process, optional just closes the warning.
        View.OnClickListener showwifinotic = new View.OnClickListener() {
           @Override
           public void onClick(View v) {

                   if (GalriTraCommon.isWifi(O2OAboutActivity.this)) {
                            dialog.dismiss();
                            downloadFileApk();
                   } else {
                       dialog.dismiss();
                       final AlertDialog dialog1 = new AlertDialog.Builder(O2OAboutActivity.this).create();
                       dialog1.setCancelable(false);
                       dialog1.show();
                       View.OnClickListener finishListener_nowifi = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               dialog1.dismiss();;
                               // Ends the whole process, not just this screen.
                               System.exit(0);
                               finish();
                           }
                       };
                       View.OnClickListener goUpdateListener = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               dialog1.dismiss();
                               downloadFileApk();
                           }
                       };

                       // Shadows the outer noUpdateListener so that it dismisses dialog1, the
                       // warning, instead of the first prompt.
                       View.OnClickListener noUpdateListener = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               dialog1.dismiss();
                           }
                       };
                       if(needUpdate) {
                           AlertDialogUtil.setWirteAlertDialog(dialog1, getString(R.string.not_wifi), null, getString(R.string.not_wifi), goUpdateListener, finishListener_nowifi, needUpdate);
                       } else {
                           AlertDialogUtil.setWirteAlertDialog(dialog1, getString(R.string.not_wifi), null, getString(R.string.not_wifi), goUpdateListener, noUpdateListener, needUpdate);
                       }
                   }

           }
        };
        // Hands the download URL to any app that handles ACTION_VIEW for it. The prompt is left
        // open.
        View.OnClickListener text2_listenler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(mDownloadUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
        };
        // Fills the string's placeholder with the latest version number, so a latestVersion of 13
        // puts 13 into the title.
        String title = String.format(getString(R.string.app_version_update_remind), "" + latestVersion);
        if (needUpdate) {
           AlertDialogUtil.setWirteAlertDialog(dialog,title,latestVersionMessage,mDownloadUrl,showwifinotic,finishListener,text2_listenler ,needUpdate);
        } else {
            AlertDialogUtil.setWirteAlertDialog(dialog,title,latestVersionMessage,mDownloadUrl,showwifinotic,noUpdateListener,text2_listenler ,needUpdate);
      }

    }
/**
 * Download manager obtained from DownLoadService. It stays null until the service has created one.
 */
DownLoadManager manager;
    /**
     * Starts the managed download. If the service has not yet produced a manager, the service is
     * started and the lookup is retried once, 50 ms later on the UI thread. If the manager is
     * still missing then, download() falls back to downloadAPK.
     */
    private void downloadFileApk() {

        if(manager == null) {
            manager = DownLoadService.getDownLoadManager();
        }

        if(manager == null){


            startService(new Intent(this,DownLoadService.class));
            Handler handler=new Handler();
            Runnable run=new Runnable() {
                @Override
                public void run() {
                    manager = DownLoadService.getDownLoadManager();
                    download();
                }
            };
            // Only a single retry is made; the delay gives the started service a chance to set up
            // its manager first.
            handler.postDelayed(run, 50);
        }else{
            download();
        }


    }

    private void download(){
        // Falls back to the plain HTTP download when no manager is available.
        if(manager == null){
            downloadAPK();
            return;
        }

        // Selects the manager's user before the task is added and started.
        manager.changeUser("luffy");

        // Lets the manager continue a partially downloaded file instead of restarting it.
        manager.setSupportBreakpoint(true);

        String title = String.format(getString(R.string.app_version_update_remind), "" + latestVersion);

        progressDialog.setMessage(title);

        progressDialog.show();
// 添加一个下载任务

        String taskId = StringHelper.getMd5(mDownloadUrl);

        // Saves the file as GalriTra.apk under StringConstants.APKDOWNPATH, the same place
        // onSuccess opens.
        manager.addTask(taskId, mDownloadUrl,"GalriTra.apk",StringConstants.APKDOWNPATH);

// 根据任务id，设置所需要监听的任务
        manager.setSingleTaskListener(taskId, new DownLoadListener() {
            @Override
            public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
                progressDialog.setMax((int)sqlDownLoadInfo.getFileSize());
            }

            @Override
            public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                progressDialog.setProgress((int)sqlDownLoadInfo.getDownloadSize());
                // Both the maximum and the current progress are set on every progress callback,
                // using the sizes from the download info.
                progressDialog.setMax((int)sqlDownLoadInfo.getFileSize());
            }

            @Override
            public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {

            }

            @Override
            public void onError(String message, SQLDownLoadInfo sqlDownLoadInfo) {
                Message errorMessage = new Message();
                errorMessage.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR;
                errorMessage.obj = message;
                // For one specific error text, the task is removed from the manager before the
                // error is shown.
                if("转移文件失败".equals(message)){
                    manager.deleteTask(sqlDownLoadInfo.getTaskID());
                }
                mHandler.sendMessage(errorMessage);
            }

            @Override
            public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
                // Must match the file name and folder given to addTask, or the installer opens a
                // missing file.
                File file = new File(StringConstants.APKDOWNPATH,"GalriTra.apk");
                Intent intent = new Intent();
                // The installer is launched with FLAG_ACTIVITY_NEW_TASK, and this screen finishes
                // right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                startActivity(intent);
                progressDialog.dismiss();
                finish();
            }
        });

// 开启任务
        manager.startTask(taskId);
    }

    /**
     * Downloads the package directly with HttpURLConnection on a new thread, reporting size and
     * progress to mHandler, then opens the installer.
     */
    private void downloadAPK() {

        // Replaces the %1$s placeholder by hand; with latestVersion 13, the placeholder becomes
        // 13.
        String title = getString(R.string.app_version_update_remind).replaceAll("%1\\$s", ""
                + latestVersion);

        progressDialog.setMessage(title);
        progressDialog.show();

        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    String apkurl = mDownloadUrl;
                    URL url = new URL(apkurl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Caching is disabled so the package is fetched from the server.
                    conn.setUseCaches(false);
                    conn.connect();
                    is = conn.getInputStream();

                    // The file goes to a GalritraChatFile folder in external storage, not to
                    // APKDOWNPATH.
                    String savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/GalritraChatFile";
                    File filePath = new File(savePath);
                    // mkdir creates only this one folder level; its parent, the storage root, must
                    // already exist.
                    if (!filePath.exists()) {
                        filePath.mkdir();
                    }
                    File apkFile = new File(savePath, "GalriTra.apk");
                    // Any earlier package is deleted so the new download starts from an empty
                    // file.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    Message message = new Message();
                    // The size is posted before any bytes are written, so the bar's maximum is set
                    // before progress messages arrive.
                    message.arg1 = conn.getContentLength();
                    message.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_SIZE;
                    mHandler.sendMessage(message);
                    fos = new FileOutputStream(apkFile);

                    byte[] buffer = new byte[4096];

                    int len = 0;
                    int pos = 0;
                    // Each read of up to 4096 bytes posts the running total. Reads of 4096, 4096
                    // and 1808 bytes post 4096, 8192 and 10000.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        pos += len;
                        Message messagePOS = new Message();
                        messagePOS.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING;
                        messagePOS.arg1 = pos;
                        mHandler.sendMessage(messagePOS);
                    }
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    progressDialog.dismiss();
                    finish();
                } catch (Exception e) {
                    String error = e.getMessage();
                    Message errorMessage = new Message();
                    errorMessage.what = HIDE_APP_UPGRADE_DIALOG_SET_FILE_DOWNLOADING_ERROR;
                    // The exact class is compared, so subclasses of these exceptions fall through
                    // to the raw message. HttpURLConnection throws FileNotFoundException, for
                    // instance, when the server answers 404.
                    if (FileNotFoundException.class == e.getClass()) {
                        errorMessage.obj = getString(R.string.install_data_not_exist);
                    } else if (EOFException.class == e.getClass()) {
                        errorMessage.obj = getString(R.string.connect_server_error_wait);
                    } else {
                        errorMessage.obj = error;
                    }
                    mHandler.sendMessage(errorMessage);
                } finally {
                    // Streams are closed and the connection released on both paths; close errors
                    // are ignored.
                    try {
                        if (fos != null)
                            fos.close();
                        if (is != null)
                            is.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (Exception e2) {
                    }
                }
            };
        }.start();
    }

}
