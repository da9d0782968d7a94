package com.galritra.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.GetHostTask;
import com.galritra.activity.login.LoginActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.constant.StringConstants;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.HttpLostSolve;
import com.galritra.util.StringHelper;

/**
 * The launcher. It asks the maintenance service whether the system is up (HttpLostSolve opens
 * the maintenance screen itself when it is not), picks the fastest host, and then goes on:
 * first run -> intro, not signed in -> login, signed in -> the cached splash ad or the main
 * screen. Routing starts the background upgrade check (once per program start).
 */
public class WelcomeActivity extends OChatBaseActivity {

	/** HttpLostSolve sends this when the system is not under maintenance. */
	private static final int MSG_SYSTEM_OK = 7;

	private boolean mRouted = false;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SYSTEM_OK && !isFinishing()) {
				findHost();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsTitleCool(false);
		super.onCreate(savedInstanceState);
		setIsNostartAnim(true);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.WHITE);
		TextView name = new TextView(this);
		name.setText(R.string.ochat_app_name);
		name.setTextSize(24);
		name.setTextColor(Color.DKGRAY);
		root.addView(name, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		new Thread() {
			@Override
			public void run() {
				new HttpLostSolve(WelcomeActivity.this).httpLost(mHandler);
			}
		}.start();
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	private void findHost() {
		new GetHostTask() {
			@Override
			public void onSuccess(String ip) {
				route();
			}

			@Override
			public void onFaild() {
				// The configured host stays in use.
				route();
			}
		}.execute();
	}

	private void route() {
		if (mRouted || isFinishing())
			return;
		mRouted = true;
		StringsApp.getInstance().startUpgradeCheck();
		GalritraCenter center = GalritraCenter.getInstance();
		Intent intent;
		if (!center.sharedHelper.getBoolean("galritra", StringConstants.FRISTINSTALL)) {
			intent = new Intent(this, SplashActivity.class);
		} else if (GalriTraCommon.getLoginResult(this) == null) {
			intent = new Intent(this, LoginActivity.class);
		} else if (!StringHelper.isNullOrEmpty(center.sharedHelper.getString(
				"http_cache", StringConstants.GET_WELCOME_ADVERTISEMENTS))) {
			intent = new Intent(this, WelcomeAdvermentActivity.class);
		} else {
			intent = new Intent(this, GalritraLaunchMainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
