/*
 * Drives SMS code verification for a phone number from the intent extras, for registration or,
 * when 'ActivityTag' is 'XG', for changing the stored phone. onCreate strips a leading '+' from
 * the country code, then calls initViews before requesting a code through QustMessageTask; that
 * order matters because initViews sets context, which the empty-phone toast needs. A countdown on
 * handler keeps the resend button disabled, and the confirm button accepts only a four-character
 * code. CheckCodeTask verifies the code. On success the XG path updates the phone on a background
 * thread via resultHandler, while the default path opens ChooseCategoryRegisterActivity.
 */
package com.galritra.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;

/**
 * 安全验证
 */
public class SafeVerifyByHtmlActivity extends OChatBaseActivity implements View.OnClickListener, Handler.Callback{
	private Button reGetBtn;
	private Button nextStepBtn;
	private EditText codeEditText;
	private TextView phoneText;

	private LoginResult Result;
	
	private TextView noCodeText;
	
	/**
	 * The runnable shows values 60 down to 0, so resend unlocks after 61 one-second ticks.
	 */
	private static final int TIME = 60;

	private static final int MESSAGE_UPDATE_PHRO_SUCCESS = 1600;
	private static final int MESSAGE_UPDATE_PHRO_FAILED = 1601;

	/**
	 * Created with the activity on the main thread, so posted runnables may touch views.
	 */
	private Handler handler = new Handler(this);
	private int timeLast;
	
	private String phone = "13000000000";
	private String code = "86";
	
	private String ActivityTag;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_verify);

		setNavigationTitle(getString(R.string.sec_regist_title));
		
		 phone = getIntent().getStringExtra("regist_return_countyphone");
		 code = getIntent().getStringExtra("regist_return_countypcode");
		 
		// Kept without '+' because the texts below prepend '(+' and the server calls take it bare.
		if ( code.startsWith("+")){
			code = code.substring(1);
		}
		
		initViews();
		sendSaveVerify(code, phone);
	}

	private void getSafeVerify() {
		
	}

	private void initViews() {

		reGetBtn =  (Button) findViewById(R.id.reget_btn);
		nextStepBtn =  (Button) findViewById(R.id.next_step_btn);
		codeEditText =  (EditText) findViewById(R.id.code_edittext);
		phoneText = (TextView) findViewById(R.id.phone_textview);
		noCodeText = (TextView) findViewById(R.id.not_code_text);

		
		//Tag:XG  普通修改手机
		 if(getIntent().getStringExtra("ActivityTag") != null){
		    ActivityTag = getIntent().getStringExtra("ActivityTag");
		 } 
		 else {
			 // A launch without the extra counts as registration ('ZC'); only 'XG' changes title
			 // and button text and hides the no-code link.
			 ActivityTag = "ZC";
		 }
		
		reGetBtn.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		noCodeText.setOnClickListener(this);
		
		if(ActivityTag.equals("XG")){
			setNavigationTitle(getString(R.string.sec_regist_title).replace("(2/3)", ""));
			nextStepBtn.setText(R.string.Confirmbtn);
			noCodeText.setVisibility(View.GONE);
		}
		
		reGetBtn.setText(String.format(getString(R.string.resent_message_sent),""));
		// For example, code '86' and phone '13000000000' give '(+86)13000000000'.
		phoneText.setText(String.format(getString(R.string.message_sent), "(+"+code+")"+ phone));
		
		reGetBtn.setEnabled(false);
		timeLast = TIME;
		handler.post(timeRunnable);
		
		nextStepBtn.setEnabled(false);
		
		codeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Exactly four characters enable the button; three or five disable it again.
				if(codeEditText.getText().toString().length() == 4){
					nextStepBtn.setEnabled(true);
				} else {
					nextStepBtn.setEnabled(false);
				}
			}
		});
		
		context = this;
		
		
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reget_btn: // 重新获取
			// The button is only clickable once the countdown ended, so posting again starts a
			// fresh 60-second chain.
			reGetBtn.setEnabled(false);
			timeLast = TIME;
			handler.post(timeRunnable);
			//重新获取验证码
			sendSaveVerify(code, phone);
			break;
		case R.id.next_step_btn:
			// All whitespace is removed first, so '130 0000 0000' is sent as '13000000000'.
			new CheckCodeTask(code, phone.trim().replaceAll("\\s*", ""), codeEditText.getText().toString()).execute();
			break;
		default:
			break;
		}
	}

	private Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Each tick shows the value, decrements it and reposts itself a second later. Once
			// timeLast drops below 0, the plain label returns and the button is enabled.
			if(timeLast >= 0) {
				reGetBtn.setText(String.format(getString(R.string.resent_message_sent),"("+timeLast+")"));
				timeLast--;
				handler.postDelayed(this, 1000);
			} else {
				reGetBtn.setText(String.format(getString(R.string.resent_message_sent),""));
				reGetBtn.setEnabled(true);
			}
		}
	};

	/**
	 * Receives the XG update outcome so the dialog, storage and toast work happens on the main
	 * thread.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_PHRO_SUCCESS:
				hideProgressDialog();
				Login login=getLoginInfo();
				// These come straight from the extras, so the stored code keeps any leading '+'
				// that the code field dropped.
				login.Phone=getIntent().getStringExtra("regist_return_countyphone");
				login.phonesymbol=getIntent().getStringExtra("regist_return_countypcode");
				GalriTraCommon.saveLoginResult(SafeVerifyByHtmlActivity.this,login);
				SafeVerifyByHtmlActivity.this.finish();
				showToast(R.string.remark_friend_success);
				break;
			case MESSAGE_UPDATE_PHRO_FAILED:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean handleMessage(Message msg) {

		// Returning false consumes nothing; handler is used only for posted runnables.
		return false;
	}

	/** 发送验证码 */
	private void sendSaveVerify(String code, String phone) {
		phone = phone.trim().replaceAll("\\s*", "");
		checkPhoneNum(phone, code);
	}
	
	/**
	 * An empty number after cleaning shows a toast and sends no request.
	 */
	private void checkPhoneNum(String phone,String code) {
		
		if(code.startsWith("+")) {
			code = code.substring(1);
		}
		if(TextUtils.isEmpty(phone)) {
			int resId = R.string.smssdk_write_mobile_phone;
			if(resId > 0) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			return ;
		}
		//获取验证码
		new QustMessageTask(code, phone).execute();
	}
	
	
	private class QustMessageTask extends AsyncTask<Object, Object, String> {

		private String code;
		private String phone;

		protected QustMessageTask(String code, String phone) {
			this.code = code;
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.footer_loading_text));
		}

		@Override
		protected String doInBackground(Object... params) throws UnsupportedEncodingException {
			try {
				// A GalriTraException is printed and yields null, which onPostExecute ignores
				// after hiding the dialog.
				return GalriTraCommon.getGalriTraInfo().SMSSendMsg(code, phone,"Android-EditPhoneNumber");
			} catch (GalriTraException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!TextUtils.isEmpty(result)) {
				try {
					OstateNomalEntity ment = new OstateNomalEntity(result);
					// Code 0 means sent; any other code shows the server message only if it is
					// non-empty.
					if (ment.code == 0) {
						showToast(String.format(getString(R.string.message_sent), "(+"+code+")"+ phone));
					} else {
						if (!TextUtils.isEmpty(ment.message)) {
							showToast(ment.message.toString());
						}
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	private class CheckCodeTask extends AsyncTask<Object, Object, String> {

		private String code;
		private String phone;
		private String safeCode;

		protected CheckCodeTask(String code, String phone, String safeCode) {
			this.code = code;
			this.phone = phone;
			this.safeCode = safeCode;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.footer_loading_text));
		}

		@Override
		protected String doInBackground(Object... params) throws UnsupportedEncodingException {
			try {
				return GalriTraCommon.getGalriTraInfo().SMSCheckCode(code, phone, safeCode);
			} catch (GalriTraException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A null or empty response, as after a GalriTraException, is reported as a wrong code.
			if (!StringHelper.isNullOrEmpty(result)) {
				OstateNomalEntity ment = new OstateNomalEntity(result);
				if (ment.code == 0) {
					
					if(ActivityTag.equals("XG")){
						
						showProgressDialog(getString(R.string.footer_loading_text));
						// The update call blocks, so it runs on its own thread; any exception is
						// reported as failure.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Result = GalriTraCommon.getGalriTraInfo().updatePhoe(getLoginInfo().userID,getIntent().getStringExtra("regist_return_countyphone"),getIntent().getStringExtra("regist_return_countypcode"));
									if (Result.mState.code==0){
										resultHandler.sendEmptyMessage(MESSAGE_UPDATE_PHRO_SUCCESS);
									}else{
										resultHandler.sendEmptyMessage(MESSAGE_UPDATE_PHRO_FAILED);
									}
								} catch (Exception e) {
									e.printStackTrace();
									resultHandler.sendEmptyMessage(MESSAGE_UPDATE_PHRO_FAILED);
								}
							}
						}.start();
					} else {
						// The registration flow goes on to the category step with the extras it was given.
						Intent intent = new Intent(SafeVerifyByHtmlActivity.this, ChooseCategoryRegisterActivity.class);
						intent.putExtras(getIntent());
						startActivity(intent);
					}
				} else {
					// A rejected code looks up its text by resource name, and the toast appears
					// only for a positive id.
					int resId = com.mob.tools.utils.R.getStringRes(
							context, "smssdk_virificaition_code_wrong");
					if (resId > 0) {
						showToast(resId);
					}
				}
				
			} else {
				int resId = R.string.smssdk_virificaition_code_wrong;
				if (resId > 0) {
					showToast(resId);
				}
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown from reposting itself or touching views after destruction.
		handler.removeCallbacks(timeRunnable);
	}

	
}
