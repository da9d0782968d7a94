/*
 * Lets the signed-in user change the phone number held in their cached login record. onCreate
 * loads that record and pre-fills the field with its Phone. The nav right button rejects blank
 * input, then posts a loading message and calls doneEdit, which sends the edit request on a worker
 * thread. The worker hands every outcome back to the main thread as a code on mHandler. On success
 * it also updates and saves the login, sets the activity result, and the handler then closes the
 * screen; other outcomes show a toast.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.O2OLoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

public class O2OProfileEditActivity extends OChatBaseActivity implements View.OnClickListener{
	private Context mContext;
	private Login mLogin;
	
	private EditText TelEdit;
	
	/**
	 * Codes: 11112 shows a progress dialog with the text in msg.obj; 11113 is success; 11818 means
	 * the server rejected the edit; 11306 means no network; 11307 means the request threw.
	 * doneEdit sends 11307 as an empty message, so obj is null and the timeout text is shown.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11112:
				String message = (String)msg.obj;
				showProgressDialog( message );
				break;
			case 11113:
				hideProgressDialog();
				showToast( R.string.remark_friend_success );
				finish();
				break;
			case 11818:
				hideProgressDialog();
				showToast(getString(R.string.remark_friend_failed));
				break;
			case 11306:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			case 11307:
				hideProgressDialog();
                String error = (String) msg.obj;
                if (error == null || error.equals("")) {
                	error = getString(R.string.timeout);
                }

	   		 	showToast(error);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_o2_oprofile_edit);
		
		initComponent();
		setNavigationTitle();
	}
	
	private void initComponent() {
		// The worker thread writes into this same object on success, so it is shared with that
		// thread.
		mLogin = GalriTraCommon.getLoginResult(mContext);
		TelEdit = (EditText)findViewById(R.id.Tel);
	}

	private void setNavigationTitle() {
		// Must run after initComponent, because it reads both TelEdit and mLogin.
		setNavigationTitle(R.string.profile_full_Tel_edit);
		TelEdit.setHint(R.string.profile_edit_text_Tel);
		TelEdit.setText(mLogin.Phone);
		setNavRightBtnImageRes(R.drawable.done_icon);
		setNavRightBtnVisibility(View.VISIBLE);
	}

	@Override
	protected void onNavRightBtnClick() {
		String phone = TelEdit.getText().toString().trim();
		// The text is trimmed first, so a field holding only spaces counts as empty.
		if (phone.equals(""))
		{
			showToast(R.string.profile_input_Tel);
		}
		else
		{
			hideSoftInput();
			Message message = new Message();
			message.obj =  getString(R.string.add_more_loading);
			message.what = 11112;
			// The progress dialog is queued before doneEdit runs, so the 11306 and 11307 paths
			// must also hide it.
			mHandler.sendMessage(message);
			doneEdit(phone);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	private void doneEdit(final String phone) {
		if(GalriTraCommon.verifyNetwork(mContext)){
			Thread thead = new Thread(){
				@Override
				public void run() {
					try {
						// Only the phone argument carries user input; every other field is passed
						// as null or an empty string.
						O2OLoginResult o2ologinResult = GalriTraCommon.getGalriTraInfo().O2OEditProfile(mLogin, null, phone, "", "", "","", "", "");
						// Success needs a non-null result, a non-null mState and code 0; anything
						// else is reported as 11818.
						if (o2ologinResult!=null && o2ologinResult.mState!=null && o2ologinResult.mState.code == 0) {
							// login and mLogin are the same object, so both the in-memory record
							// and the saved copy get the server's values.
							Login login = mLogin;
							login.Phone = o2ologinResult.o2OLogin.Phone;
							login.Fancy = o2ologinResult.o2OLogin.Fancy;
							login.FaceImage = o2ologinResult.o2OLogin.FaceImage;
							GalriTraCommon.saveLoginResult(mContext, login);
							GalriTraCommon.setUid(mLogin.uid);
							GalriTraCommon.setUserId(mLogin.userID);
							Intent intent = new Intent();
							// The new phone is returned to the caller under the extra key
							// "whatsup".
							intent.putExtra( "whatsup", phone );
							// setResult is called before 11113 is queued, so the result is already
							// set when the handler calls finish.
							setResult(RESULT_OK, intent);
							mHandler.sendEmptyMessage(11113);
						} else {
							mHandler.sendEmptyMessage(11818);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				};
			};
			thead.start();
		}else{
			// No thread is started here; the handler only hides the dialog shown earlier and shows
			// a network error toast.
			mHandler.sendEmptyMessage(11306);
		}
	}
}
