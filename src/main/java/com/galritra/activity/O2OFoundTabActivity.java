/*
 * Shows a discovery screen of tiles, each opening another screen, plus a check on every resume
 * that shows or hides one tile. onCreate binds the views and starts a GetBusinessZoneTask, which
 * onActivityResult reruns for request code 1. onResume starts a thread that stores the server's
 * answer in CheckIsOpenCYD and posts CYD. The handler then reads that field on the main thread to
 * set the tile's visibility. All tile and button clicks go through one onClick that switches on
 * the view id.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.CaptureActivity;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.action.GetBusinessZoneTask;
import com.galritra.activity.oconnect.ShowOconnectListMain;
import com.galritra.activity.web.HelpActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class O2OFoundTabActivity extends OChatBaseActivity implements View.OnClickListener {

	private View mSaoyisaolayout;
	private View mGalritraIntegrallayout;
	private View mProductsneedlayout;
	private View mFuwulayout;
	private ImageView leftImage;
	private ImageView rightImage;
	private TextView sendText;
	private GalritraCenter center = GalritraCenter.getInstance();
	private TextView TitleText;
	private Context mContext;

	private RelativeLayout relativeLayout;
	private LinearLayout right;
	/**
	 * Written by the worker thread in CheckIsOpenCYD() and read by the handler on the main thread
	 * after CYD arrives.
	 */
	private String CheckIsOpenCYD; 
	private TextView galritraIntegrallayout_tv;
	private TextView fuwu_text_layout;
	/**
	 * Created with the activity on the main thread, so the visibility and toast calls run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CYD:
				// A null or empty answer leaves the tile's visibility as it was; only the exact
				// string "true" shows it, and anything else hides it.
				if (!StringHelper.isNullOrEmpty(CheckIsOpenCYD)) {
					if (CheckIsOpenCYD.equals("true")) {
						galritraIntegrallayout_tv.setVisibility(View.VISIBLE);
						mGalritraIntegrallayout.setVisibility(View.VISIBLE);
						
					}else{
						galritraIntegrallayout_tv.setVisibility(View.GONE);
						mGalritraIntegrallayout.setVisibility(View.GONE);
					}
				}
				break;
			case NO_NEW_VERSION:
				showToast(R.string.no_version);
				break;
			case 11306:
				showToast(R.string.network_error);
				break;
			// This code carries a String in obj; null or empty falls back to the timeout text.
			case 11307:
				String strError = (String) msg.obj;
				if (strError == null || strError.equals("")) {
					strError = getString(R.string.timeout);
				}
				showToast(strError);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_o2_ofound_tab);
		isExit = true;
		initComponent();
		initTabViews();
		// Loads business zones for the current uid; onActivityResult repeats this for request code
		// 1.
		GetBusinessZoneTask getBusinessZoneTask = new GetBusinessZoneTask(this, GalriTraCommon.getUid(this));
		getBusinessZoneTask.execute();
	}
  
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen refreshes whether the tile is
		// shown.
		CheckIsOpenCYD();
	}

	private void initComponent() {
		right = (LinearLayout) findViewById(R.id.right_press);
		right.setOnClickListener(this);
		rightImage = (ImageView) findViewById(R.id.image_right);
		right.setVisibility(View.GONE);
		rightImage.setBackgroundResource(R.drawable.new_help);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.left_press);
		leftImage = (ImageView) findViewById(R.id.left_code);
		leftImage.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CaptureActivity.class);
				startActivity(it);
			}
		});

		sendText = (TextView) findViewById(R.id.sendt_text);
		sendText.setVisibility(View.VISIBLE);
		sendText.setVisibility(View.GONE);
		TitleText = (TextView) findViewById(R.id.title_text);
		TitleText.setText(getString(R.string.found_nav_title));
		mFuwulayout = findViewById(R.id.fuwu_layout);
		mFuwulayout.setOnClickListener(this);
		fuwu_text_layout = (TextView) findViewById(R.id.fuwu_text_layout);
		// The service tile is made visible only for the "zh" language; otherwise it keeps the
		// visibility set in the layout.
		if (GalriTraCommon.getLanguage().equals("zh")) {
			mFuwulayout.setVisibility(View.VISIBLE);
			fuwu_text_layout.setVisibility(View.VISIBLE);
		}
		
		mSaoyisaolayout = (RelativeLayout) findViewById(R.id.saoyisaolayout);
		mSaoyisaolayout.setOnClickListener(this);

		mGalritraIntegrallayout = (RelativeLayout) findViewById(R.id.galritraIntegrallayout);
		mGalritraIntegrallayout.setOnClickListener(this);


		mProductsneedlayout = (RelativeLayout) findViewById(R.id.productsneedlayout);
		mProductsneedlayout.setOnClickListener(this);

		galritraIntegrallayout_tv =(TextView) findViewById(R.id.galritraIntegrallayout_tv);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.saoyisaolayout:// 移动体验馆
			// Each tile records an operation code through putOperationToSp before navigating; this
			// tile and the next differ only in that code and the "Type" extra.
			center.helper.putOperationToSp("600101");
			Intent saoyisao = new Intent(mContext, ShowOconnectListMain.class);
			saoyisao.putExtra("Type", "Experience pavilion");
			startActivity(saoyisao);
			break;
		case R.id.galritraIntegrallayout://体验带
			center.helper.putOperationToSp("600201");
			Intent galritraIntegrallayout = new Intent(mContext, ShowOconnectListMain.class);
			galritraIntegrallayout.putExtra("Type", "belt");
			startActivity(galritraIntegrallayout);
			break;
		case R.id.productsneedlayout:// 扫码
			center.helper.putOperationToSp("600401");
			Intent productsneedlayout = new Intent(mContext, CaptureActivity.class);
			startActivity(productsneedlayout);
			break;
		case R.id.fuwu_layout:
			Intent intent = new Intent(mContext, WaimaoFirstActivity.class);
			startActivity(intent);
			break;
		case R.id.right_press:
			//帮助
			Intent help = new Intent(mContext, HelpActivity.class);
			startActivity(help);
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1 reloads business zones; other results are ignored.
		case 1:
			GetBusinessZoneTask getBusinessZoneTask = new GetBusinessZoneTask(this, GalriTraCommon.getUid(this));
			getBusinessZoneTask.execute();
			break;
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	// 是否开启存养带
	private void CheckIsOpenCYD() {
		// A GalriTraException is only logged, leaving the field at its previous value, which may
		// still be null.
		new Thread() {
			public void run() {
				try {
					CheckIsOpenCYD = GalriTraCommon.getGalriTraInfo().CheckIsOpenCYD();
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
				// Posted whether or not the request succeeded, so the handler always runs its null
				// and empty check.
				mHandler.sendEmptyMessage(CYD);
			};
		}.start();
	}
	
	/**
	 * These codes share mHandler's switch with 11306 and 11307, so they must stay distinct from
	 * them.
	 */
	public final static int CYD = 1001;
	public final static int SHOW_UPGRADE_DIALOG = 10001;
	public final static int NO_NEW_VERSION = 11315;
}
