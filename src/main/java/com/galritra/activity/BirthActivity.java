/*
 * Lets the user pick a birth date and save it to their account. initView presets the picker from
 * the stored login record. The confirm button sends the chosen date to the server on a background
 * thread, and the handler field then either shows a failure toast or saves the date. On success
 * the date is also written back to the stored login and returned to the caller as the "birth"
 * extra.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class BirthActivity extends  SwipeBackActivity{
	private Context mContext = this;
	private Button confirmbtn;
	private String bitrh;
	private DatePicker date;
	private OstateNomalEntity ostateNomalEntity;
	private LinearLayout linearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o2o_birth_layout);
		setNavigationTitle(getString(R.string.birth_title));
		initView();
	}
	
	
	
	private void initView() {
		date=(DatePicker) this.findViewById(R.id.date);
		Login login = getLoginInfo();
		// The stored date is split as year-month-day. The text month is 1-based but the picker's
		// month is 0-based, so "1990-03-05" becomes init(1990, 2, 5). With no stored date the
		// picker starts at 1 January 1970.
		if(!StringHelper.isNullOrEmpty(login.BirthDay)){
			String info = login.BirthDay;
			String[] singyear = info.split("-");
			date.init(Integer.parseInt(singyear[0]), Integer.parseInt(singyear[1])-1, Integer.parseInt(singyear[2]), null);
		}else{
			date.init(1970, 0, 1, null);
		}
		confirmbtn=(Button)findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus first commits any value still being typed into the picker's
				// fields before it is read.
				date.clearFocus();
				showProgressDialog(getString(R.string.footer_loading_text));
				int year = date.getYear();
				// The month is turned back into 1-based text with no zero padding, so 5 March 1990
				// becomes "1990-3-5". The split in initView reads this back the same way.
				int month = date.getMonth()+1;
				int day = date.getDayOfMonth();
				bitrh = year +"-"+ month +"-"+ day;
				// The server call runs off the UI thread and reports back through the handler:
				// 1600 on code 0, 1601 otherwise (a failed request with a failure text).
				new Thread(){
					@Override
					public void run(){
						super.run();
						try {
							ostateNomalEntity = new OstateNomalEntity(GalriTraCommon.getGalriTraInfo().updateBirth(getLoginInfo().userID, bitrh));
							if(ostateNomalEntity != null && ostateNomalEntity.code ==0){
								handler.sendEmptyMessage(1600);
							}else{
								handler.sendEmptyMessage(1601);
							}
						} catch (GalriTraException e) {
							e.printStackTrace();
							ostateNomalEntity = new OstateNomalEntity(null);
							ostateNomalEntity.message = getString(R.string.remark_friend_failed);
							handler.sendEmptyMessage(1601);
						}
					}
				}.start();
				
			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GalritraCenter.getInstance().helper.hidekeybo(date);
			}
		});

	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	/**
	 * The handler is built when the activity is constructed, so handleMessage runs on that
	 * thread's looper and may touch the views the worker thread cannot.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1601:
				hideProgressDialog();
				// This text comes either from the server's reply or from the failure text set in
				// the catch block.
				showToast(ostateNomalEntity.message);
				break;
			case 1600:
				// The "birth" extra goes onto the same Intent object that was
				// passed to setResult.
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				intent.putExtra("birth", bitrh);
				// The in-memory login is updated and then persisted, so initView and other screens
				// see the new date later.
				getLoginInfo().BirthDay = bitrh;
				GalriTraCommon.saveLoginResult(BirthActivity.this, getLoginInfo());
				setResult(RESULT_OK, getIntent());
				hideProgressDialog();
				// The screen closes and shows a success toast, points awarded or not.
				finish();
				// Code after finish() still runs, so the settings tab is refreshed and the toast
				// is shown as the screen closes.
				StringsApp.getInstance().updateSettingTab();
				showToast(R.string.remark_friend_success);
				break;
			default:
				break;
			}
		}
	};
}
