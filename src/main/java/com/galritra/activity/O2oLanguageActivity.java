/*
 * Lets the user pick the app language from a list. When started with isFromLogin true, a tapped
 * row is applied locally at once. Otherwise a worker thread turns the row position into a language
 * code and sends it with the current user id through changeAppLang. The thread reports back
 * through handler: failure shows a toast. Success applies the language through StringsApp,
 * broadcasts the row position, and opens either LoginActivity or GalritraLaunchMainActivity,
 * chosen by the "lan" extra.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.login.LoginActivity;
import com.galritra.adapter.LanguageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

/**
 * 语言切换
 */
public class O2oLanguageActivity extends SwipeBackActivity  {

private TextView TitleText;
private RelativeLayout ImageRight;
private Spinner mSpinnerSelectLanguageChange;
private ListView ChooseLanList;
private String mlan;

private ImageView rightImageBtn;
private GalritraCenter center;

private static final  String TAG = O2oLanguageActivity.class.getSimpleName();
//是否为登录选择语言
private boolean isFromLogin = false;
public static final String CAHNGE_LANGUAGE_ACTION 	= "CAHNGE_LANGUAGE_ACTION";

/**
 * Message codes for handler; on success the tapped row position travels in arg1.
 */
private final int LANGUAGECHANGESUCCESS = 137;
private final int LANGUAGECHANGEFAIL = 153;
private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
    	super.handleMessage(msg);
    	// Runs for every message, including the isFromLogin path where no dialog was shown.
    	hideProgressDialog();
    	switch (msg.what) {
		case LANGUAGECHANGESUCCESS:
			int i = msg.arg1;
			languageChange(i);
			// A non-empty "lan" extra first finishes all activities through StringsApp and then
			// opens LoginActivity. Otherwise the main launch screen is started on top, with
			// nothing finished.
			String userId = getIntent().getStringExtra("lan");
			if(!StringHelper.isNullOrEmpty(userId)){//登录
        		StringsApp.getInstance().finishAll(true);
        		Intent intent = new Intent(O2oLanguageActivity.this,LoginActivity.class);
        		startActivity(intent);
            }else{
            	Intent intent = new Intent(O2oLanguageActivity.this, GalritraLaunchMainActivity.class);
	  			startActivity(intent);
            }
			break;
		case LANGUAGECHANGEFAIL:
			showToast(R.string.operate_failed);
			break;
		default:
			break;
		}
    }
};

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.language_chang);
	isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
	center = GalritraCenter.getInstance();
	// The current language is handed to LanguageAdapter when the list is built.
	mlan = GalriTraCommon.getLanguage();
	initContentView();
        	ChooseLanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
				public void onItemClick(AdapterView<?> adapterView,View view,final int i,long id) {
        			// The login path skips the server call and posts success with the row position
        			// straight away.
        			if (isFromLogin) {
        				Message msg = new Message();
            			msg.what = LANGUAGECHANGESUCCESS;
            			msg.arg1 = i;
            			handler.sendMessage(msg);
					}else{
						showProgressDialog(getString(R.string.add_more_loading));
						new Thread(new Runnable() {
							@Override
							public void run() {
								String languange = "";
								// Row positions must stay in the same order as the adapter's rows;
								// for example, row 1 sends "en" and row 8 sends "fa". Any position
								// past 8 leaves the code empty, and that empty code is still sent.
								switch (i) {
								case 0:
									languange = "zh";
									break;
								case 1:
									languange = "en";
									break;
								case 2:
									languange = "ru";
									break;
								case 3:
									languange = "ar";
				            		break;
				            	case 4:
									languange = "vn";
				            		break;
				            	case 5:
									languange = "de";
				            		break;
				            	case 6:
									languange = "pl";
				            		break;
				            	case 7:
									languange = "br";
				            		break;
				            	case 8:
									languange = "fa";
				            		break;
								default:
									break;
								}
								boolean success = false;
		        				try {
		        					// A thrown GalriTraException leaves success false, so it is
		        					// handled like a refused change.
		        					success = GalriTraCommon.getGalriTraInfo().changeAppLang(GalriTraCommon.getUserId(O2oLanguageActivity.this), languange);
								} catch (GalriTraException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								if (success) {
									msg.what = LANGUAGECHANGESUCCESS;
									msg.arg1= i;
									handler.sendMessage(msg);	
								}else{
									msg.what = LANGUAGECHANGEFAIL;
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
        		}
        	});
}

protected void initContentView() {
	TitleText = (TextView) findViewById(R.id.nav_header_title);
	TitleText.setText(getString(R.string.language_change));
	
	ImageRight = (RelativeLayout) findViewById(R.id.nav_header_right_btn);
	// The right header button is made visible, but onNavRightBtnClick does nothing here.
	ImageRight.setVisibility(View.VISIBLE);

	rightImageBtn = (ImageView) findViewById(R.id.nav_header_right_btn_image);

	ChooseLanList = (ListView) findViewById(R.id.language_change);
	LanguageAdapter adapter = new LanguageAdapter(this,mlan);
	ChooseLanList.setAdapter(adapter);
}

@Override
protected void onNavRightBtnClick() {
}

@Override
protected boolean isLoginRequired() {
	return false;
}

protected void languageChange(int position) {
	// The row position, not the language code, goes to StringsApp and is broadcast as the int
	// extra "Language".
	StringsApp.getInstance().languageChange(position, true);
	Intent intent = new Intent("LANGUAGEACTIVITY_CHANG_LANGUAGE_FORSERVICES");
	intent.putExtra("Language", position);
	sendBroadcast(intent);
}

}
