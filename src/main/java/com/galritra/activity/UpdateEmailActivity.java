/*
 * Lets a logged-in user change the email address on their profile. The field is prefilled from the
 * saved login info, and a clear button shows only while the field has text. Confirm checks the
 * network, shows a progress dialog and sends the text on a worker thread through the profile-edit
 * call with the "email" tag. The worker posts 1900 or 1901 to a Handler on the main thread. On
 * success the handler returns the address to the caller, saves it in the login info, refreshes the
 * settings tab and closes. ostateNomalEntity is written by the worker before it posts and is read
 * by the handler afterwards.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class UpdateEmailActivity extends SwipeBackActivity{
	
	private TextView TitleName;
	private EditText PhoneEdit;
	private ImageView TitleRightbtn;
	private ImageButton DelPhone;
	private Button confirmbtn;
	private LinearLayout linearLayout;
	private Context mContext = this;
	/**
	 * Holds the response to the most recent edit request; it is only valid once the worker thread
	 * has posted its message.
	 */
	private OstateNomalEntity ostateNomalEntity;
	/**
	 * Created as a field during activity construction, so its messages run on the main thread,
	 * where the views and dialogs may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1900:
				if(ostateNomalEntity.code == 0){
					Intent intent = getIntent();
            		setResult(RESULT_OK,intent);
            		// Both the returned extra and the saved login take the field's text at the
            		// time the message is handled.
            		intent.putExtra("email", PhoneEdit.getText().toString());
            		getLoginInfo().userEmail = PhoneEdit.getText().toString();
            		GalriTraCommon.saveLoginResult(UpdateEmailActivity.this, getLoginInfo());
            		hideProgressDialog();
            		// points awarded or not, the screen confirms and closes
					showToast(R.string.remark_friend_success);
					StringsApp.getInstance().updateSettingTab();
					finish();
            		
				} else {
					hideProgressDialog();
					showToast(ostateNomalEntity.message);
				}
				break;
			// This case covers both a non-zero server code and an GalriTraException, so the server's
			// own message is not shown here.
			case 1901:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_update);
		initview();
		// Prefills only when an address is already saved; otherwise the field stays empty and the
		// clear button keeps its layout visibility.
		if (!StringHelper.isNullOrEmpty(getLoginInfo().userEmail)) {
			PhoneEdit.setText(getLoginInfo().userEmail);
			DelPhone.setVisibility(View.VISIBLE);
		}
	}
	
	public void initview(){
		TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
		TitleName.setText(getString(R.string.advice_email));
		PhoneEdit = (EditText) findViewById(R.id.phome_edit);
		TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);
		TitleRightbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DelPhone = (ImageButton) findViewById(R.id.del_phone);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setText(getString(R.string.gallery_button_text));
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GalritraCenter.getInstance().helper.hidekeybo(PhoneEdit);
			}
		});
		PhoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text, even a single space, counts as non-empty and shows the clear button.
				if ("".equals(PhoneEdit.getText().toString())) {
					DelPhone.setVisibility(View.GONE);
				} else {
					DelPhone.setVisibility(View.VISIBLE);
				}
			}
		});
		DelPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneEdit.setText("");
			}
		});
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network the method returns before any dialog or thread is created.
				if (GalriTraCommon.verifyNetwork(UpdateEmailActivity.this)== false) {
					showToast(R.string.network_error);
					return;
				} else {
					showProgressDialog(getString(R.string.footer_loading_text));
					// The network call runs off the main thread; its result reaches the UI only
					// through the handler messages.
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
									// Only the email value and the "email" tag are filled; the
									// other profile arguments are empty strings. The text is sent
									// as typed, with no format check, and an empty field is sent
									// too.
									String sJson = GalriTraCommon.getGalriTraInfo().O2OEditProfileNew(getLoginInfo(), PhoneEdit.getText().toString(), "", "", "", "", "", "", "email");
				                    ostateNomalEntity = new OstateNomalEntity(sJson);
				                    if (ostateNomalEntity == null || ostateNomalEntity.code != 0) {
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
			}
		});
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
}
