/*
 * Recovers a password by email: the confirm button is enabled only while the email field is
 * non-empty, and a click looks up the user by that email on a worker thread. The reply string is
 * posted to handler on the main thread. It shows a network error for null, a toast for a nonzero
 * code, and otherwise opens EmailForgetPassPhoneActivity with the returned UserID.
 */
package com.galritra.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;

public class EmailForgetPassActivity extends GalritraBaseSwipeActivity{
	private EditText email_edit;
	private static final int EMAIL = 1;
	private Button confirmbtn;
	/**
	 * Keeps the last raw reply; handler reads the reply from the message instead.
	 */
	private String Data;
	private Context context = this;
	
	@Override
	protected void initView() {
		setNavigationTitle(getString(R.string.get_pass));
		email_edit = (EditText) findViewById(R.id.email_edit);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		email_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even a single space, enables the button; the email format is
				// not checked.
				if(TextUtils.isEmpty(s.toString())){
					confirmbtn.setEnabled(false);
				}else{
					confirmbtn.setEnabled(true);
				}
			}
		});
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetUserInfoByEmail(email_edit.getText().toString());
			}
		});
	}
	
	@Override
	protected int mainLayout() {
		return R.layout.email_forget_pass_main;
	}
	
	private void GetUserInfoByEmail(final String email){
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread() {
			public void run() {
				String result = null;
				try {
					// If the call throws, a null reply is sent with this lookup's message. The
					// message is still sent, so the progress dialog is always dismissed.
					result = GalriTraCommon.getGalriTraInfo().GetUserInfoByEmail(email);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Data = result;

				// The reply travels as msg.obj, so handler gets this request's own result rather
				// than reading a shared field.
				handler.obtainMessage(EMAIL, result).sendToTarget();
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EMAIL:
				hideProgressDialog();
				if (msg.obj == null) {
					showToast(R.string.network_error);
					break;
				}
				OstateNomalEntity ostateNomalEntity = new OstateNomalEntity((String) msg.obj);
				// Code 0 means the user was found; the UserID from the reply's data is passed to
				// the next screen.
				if(ostateNomalEntity.code != 0){
					showToast(getString(R.string.email_back_ok));
				}else{
					Intent intent = new Intent(context, EmailForgetPassPhoneActivity.class);
					intent.putExtra("UserID", ostateNomalEntity.data.optString("UserID"));
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
}
