/*
 * Lets a logged-in user set their sex to male ("1") or female ("2"). The radio buttons start from
 * the "sex" int extra, and confirm takes the value from whichever button is checked. It sends the
 * value on a worker thread that posts 1900 or 1901 to a main-thread handler. On 1900 the handler
 * stores the value as an int in the saved login, returns it as a result extra and closes. On 1901
 * it shows the server's message, or a network error when there is none.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.O2OLoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

public class UpdateSexActivity extends OChatBaseActivity implements View.OnClickListener{

	private RadioButton menBtn,womenBtn;
	private Button confirmbtn;
	/**
	 * Starts as "0", but confirm always overwrites it with "1" or "2", so parseInt in the handler
	 * sees only those.
	 */
	private String sex = "0";
	private O2OLoginResult result;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1900:
				hideProgressDialog();
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				intent.putExtra("sex", sex);
				Login login = getLoginInfo();
				login.sex = Integer.parseInt(sex);
				GalriTraCommon.saveLoginResult(UpdateSexActivity.this, login);
				finish();
				Toast.makeText(UpdateSexActivity.this, getString(R.string.remark_friend_success), Toast.LENGTH_SHORT).show();
				break;
			case 1901:
				hideProgressDialog();
				// After an exception, result keeps what an earlier request left, or null on the
				// first try, which shows the network error.
				if (result != null && result.mState != null) {
					Toast.makeText(UpdateSexActivity.this, result.mState.errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					showToast(R.string.network_error);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_sex_layout);
		setNavigationTitle(getString(R.string.sex_title));
		initView();
	}
	
	public void initView(){
		menBtn = (RadioButton) findViewById(R.id.men_btn);
		menBtn.setOnClickListener(this);
		womenBtn = (RadioButton) findViewById(R.id.women_btn);
		womenBtn.setOnClickListener(this);
		// Any other value, including the default 0 when the extra is absent, leaves both buttons
		// unchecked.
		if (getIntent().getIntExtra("sex",0) == 1) {
			menBtn.setChecked(true);
		} else if (getIntent().getIntExtra("sex",0) == 2){
			womenBtn.setChecked(true);
		}
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(this);
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmbtn:
			if (GalriTraCommon.verifyNetwork(UpdateSexActivity.this)== false) {
				showToast(R.string.network_error);
				return;
			} else {
				showProgressDialog(getString(R.string.footer_loading_text));
				// With neither button checked, confirm sends "2".
				if (menBtn.isChecked()) {
					sex = "1";
				} else {
					sex = "2";
				}
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
								result = GalriTraCommon.getGalriTraInfo().O2OEditProfile(getLoginInfo(), "", "", sex, "", "", "", "", "sex");
								// A null result or a non-zero state code both post 1901.
								if (result == null || result.mState.code != 0) {
									handler.sendEmptyMessage(1901);
								}else{
									handler.sendEmptyMessage(1900);
								}
							} catch (GalriTraException e) {
								handler.sendEmptyMessage(1901);
								e.printStackTrace();
							}
					}
				}.start();
			}
			break;
		case R.id.men_btn:
			// These clicks only track the selection; the value sent is decided again on confirm.
			if (menBtn.isChecked()) {
				sex = "1";
			}
			break;
		case R.id.women_btn:
			if (womenBtn.isChecked()) {
				sex = "2";
			}
			break;
		}
	}
}
