/*
 * Main screen with a web page that signs in through a query URL built from the stored login, a
 * publish button and a scan button. A click on publish asks the server on a background thread
 * whether the user may publish. A message to the handler then either opens the send screen or
 * shows a notice. During creation, updateShangquan starts a business zone task and up to three
 * uploads on separate threads: first-login device info, a saved crash log, and stored operation
 * codes. Results come back as numbered messages to the shared handler, which also clears the
 * first-login flag.
 */
package com.galritra.activity.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.CaptureActivity;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.GetBusinessZoneTask;
import com.galritra.activity.NewSendInfoActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OperationRecord;
import com.galritra.global.MD5;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

public class ShowNewGalritraMainActivity extends OChatBaseActivity implements View.OnClickListener {
	private WebView fabu_web;
	private LinearLayout fabu_btn;
	private Context context = this;
	private TextView fabu_btn_tx;
	private String sxTag;
	private String type = "WIFI";
	private GalritraCenter center = GalritraCenter.getInstance();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			// Message 0 carries the getsx result in sxTag: the text true records operation 100101
			// and opens the send screen, any other non-empty value shows a one-button notice, and
			// a null or empty value does nothing more.
			if (msg.what == 0) {
				if (!TextUtils.isEmpty(sxTag)) {
					if (sxTag.equals("true")) {
						center.helper.putOperationToSp("100101");
						startActivity(new Intent(context,NewSendInfoActivity.class));

					} else {
						final AlertDialog deldialog = new AlertDialog.Builder(
								context).create();
						deldialog.show();
						AlertDialogUtil.setOneButAndNotitle(deldialog,
								getResources().getString(R.string.sxtsdialog),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										deldialog.dismiss();
									}
								});
					}
				}

			} else if (msg.what == 1203) {
				// 第一次登陆保存信息成功
				SharedPreferences preference = StringsApp.getInstance()
						.getSharedPreferences(
								"fist_login_share_prefrences",
								Context.MODE_MULTI_PROCESS);
				// Storing false under the user's ID makes updateShangquan skip the first-login
				// upload on later launches.
				SharedPreferences.Editor ed_ = preference.edit();
				// 刷新登陆 标示
				ed_.putBoolean(getLoginInfo().userID, false);
				ed_.commit();
			} else if (msg.what == 2) {
				showToast(R.string.network_error);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isExit = true;
		setContentView(R.layout.new_galritra_main_layout);
		super.onCreate(savedInstanceState);
		setNavBackBtnVisibility(View.GONE);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.towcode);
		setNavigationTitle(R.string.main_title);
		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_FRIEND_SUCCSS");
		// This starts the business zone task and background uploads before the web view is set up.
		updateShangquan();
		initView();

	}

	private void initView() {
		fabu_web = (WebView) findViewById(R.id.fabu_web);

		// Every link is loaded inside this WebView rather than handed to another app.
		fabu_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		fabu_web.loadUrl(getLoginUrl());

		fabu_btn = (LinearLayout) findViewById(R.id.fabu_btn);
		fabu_btn.setOnClickListener(this);
		fabu_btn_tx = (TextView) findViewById(R.id.fabu_btn_tx);
		// The button background is swapped only when the language is zh.
		if (GalriTraCommon.getLanguage().equals("zh"))
			fabu_btn_tx.setBackgroundResource(R.drawable.icon_1_1_1);

	}

	private String getLoginUrl() {
		// The page signs in from the query string: the user name is URI-encoded, the password goes
		// through get32MD5Str, and the current language is added.
		return "http://oc.shop.example/home/qstrlogin?name="
				+ Uri.encode(getLoginInfo().userName) + "&str="
				+ new MD5().get32MD5Str(getLoginInfo().password) + "&lang="
				+ GalriTraCommon.getLanguage() + "&todynamic=1";
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen clears the NewSharingCount flag and asks the app to refresh
		// the found tab.
		SharedPreferences shared = StringsApp.getInstance()
				.getSharedPreferences("FOUNDTAB_ACTIVITY_SHAREPREFRENCE",
						Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("NewSharingCount", false);
		editor.commit();
		StringsApp.getInstance().updateFoundTab();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fabu_btn:
			getsx();
			break;
		}
	}

	private void getsx() {
		// The dialog stays up until the handler gets message 0 or 2.
		showProgressDialog(getString(R.string.add_more_loading));
		new Thread() {
			@Override
			public void run() {
				try {
					// sxTag is written on this thread and read by the handler only after message 0
					// arrives.
					sxTag = GalriTraCommon.getGalriTraInfo().MyOpportunityIsUpperLimit(getLoginInfo().userID);
					handler.sendEmptyMessage(0);
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	protected void onNavRightBtnClick() {
		// Opens CaptureActivity and records operation 100201 for the statistics upload.
		Intent it = new Intent(this, CaptureActivity.class);
		startActivity(it);
		center.helper.putOperationToSp("100201");
	}

	private void updateShangquan() {
		GetBusinessZoneTask getBusinessZoneTask = new GetBusinessZoneTask(this,GalriTraCommon.getUid(this));
		getBusinessZoneTask.execute();
		SharedPreferences preference = StringsApp.getInstance()
				.getSharedPreferences("fist_login_share_prefrences",
						Context.MODE_MULTI_PROCESS);
		// A missing key or a failed read counts as a first login.
		boolean isFirstLogin = true;
		try {
			isFirstLogin = preference.getBoolean(getLoginInfo().userID, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;
		// The screen size is written as width*height, e.g. 1080*1920, and sent with both the
		// first-login info and the statistics.
		final String fen = width + "*" + height;
		// 第一次登陆加载信息
		if (isFirstLogin) {
			try {
				//检查WIFi
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connManager.getActiveNetworkInfo();
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {

					type = "WIFI";

				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

					type = "GPRS";

				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			new Thread() {

				@Override
				public void run() {
					super.run();
					try {
						GalriTraCommon.getGalriTraInfo().FirstLoginUpdataInfo(
								getLoginInfo().userID, fen,
								android.os.Build.VERSION.RELEASE, type);
						// Only a successful upload posts 1203, which clears the first-login flag,
						// so a failed upload is tried again on the next launch.
						handler.sendEmptyMessage(1203);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}

				}
			}.start();

		}
		initTabViews();
		// 获取崩溃日志
		SharedPreferences preference1 = StringsApp.getInstance()
				.getSharedPreferences("erromessg",
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed_ = preference1.edit();
		final String Erro = preference1.getString(
				"erromessg", "");
		// The crash text is uploaded only when the network is available, and it is cleared before
		// the thread starts, so each stored log is sent at most once, whatever the upload result.
		if (!StringHelper.isNullOrEmpty(Erro)
				&& GalriTraCommon.verifyNetwork(this)) {
			ed_.putString("erromessg", "");
			ed_.commit();
			new Thread() {

				@Override
				public void run() {
					super.run();
					try {
						GalriTraCommon.getGalriTraInfo().CatchException(
								getLoginInfo().userID, Erro);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		// This marks the install as seen, and the flag is written only the first time.
		if (!center.sharedHelper.getBoolean("galritra", "firstinstall")) {
			center.sharedHelper.putBoolean("galritra", "firstinstall", true);
		}
		// 上传统计数据
		final OperationRecord record = center.helper.getOperationFromSP();
		// Pending operation codes, such as 100101 and 100201 saved above, are cleared from storage
		// before the upload thread sends them with the screen size.
		if (record != null) {
			final String operations = record.getOperation();
			center.helper.clearOperationFromSP();
			new Thread() {

				@Override
				public void run() {
					super.run();
					try {
						GalriTraCommon.getGalriTraInfo().saveStatistics(
								getLoginInfo().userID, operations, fen);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
