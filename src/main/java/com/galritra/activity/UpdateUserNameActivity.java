/*
 * Lets a logged-in user change their account name on the server. The field starts with the current
 * name, and a text watcher enables the confirm button and shows the clear button only while the
 * field has text. Confirm starts a worker thread that calls updateUserName with the field text and
 * the user ID, stores the reply in result and posts 1900 or 1901 to handler on the main thread. On
 * code 0 the new name goes into the login info, the shared preferences and the saved login result,
 * and the screen finishes with RESULT_OK.
 */
package com.galritra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.SharedPreferencesHelper;
import com.galritra.util.StringHelper;

public class UpdateUserNameActivity extends SwipeBackActivity {

	private TextView TitleName;
	private EditText userNameEdit;
	private ImageView TitleRightbtn;
	private LinearLayout linearLayout;
	private ImageButton delUserName;
	private Button confirmbtn;
	private SharedPreferencesHelper sharedHelper = GalritraCenter.getInstance().sharedHelper;
	/**
	 * Written by the worker thread before it posts 1900 and read by handler afterwards, so it is
	 * non-null whenever 1900 arrives.
	 */
	private GalriTraState result;

	@Override
	protected boolean isLoginRequired() {
		// onCreate and the worker thread both read getLoginInfo() for the name and user ID, so a
		// logged-in user is needed.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.phone_update);
		initview();
		if (!StringHelper.isNullOrEmpty(getLoginInfo().userName)) {
			// setText fires the watcher added in initview, so a non-empty name also enables
			// confirm.
			userNameEdit.setText(getLoginInfo().userName);
			delUserName.setVisibility(View.VISIBLE);
		}

	}

	public void initview() {
		TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
		TitleName.setText(getString(R.string.register_form_label_username));
		userNameEdit = (EditText) findViewById(R.id.phome_edit);
		TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);
		TitleRightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateUserNameActivity.this.finish();
			}
		});
		delUserName = (ImageButton) findViewById(R.id.del_phone);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setText(getString(R.string.gallery_button_text));
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalritraCenter.getInstance().helper.hidekeybo(userNameEdit);

			}
		});

		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field disables confirm, so an empty name is never sent.
				if (TextUtils.isEmpty(s.toString())) {
					confirmbtn.setEnabled(false);
				} else {
					confirmbtn.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = userNameEdit.getText().toString();
				if ("".equals(input)) {
					delUserName.setVisibility(View.GONE);
				} else {
					delUserName.setVisibility(View.VISIBLE);
				}
			}
		});
		delUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing goes through the watcher, which disables confirm and hides this button.
				userNameEdit.setText("");
			}
		});
		confirmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GalriTraCommon.verifyNetwork(UpdateUserNameActivity.this)) {
					showProgressDialog(getString(R.string.footer_loading_text));
					new Thread() {
						public void run() {
							super.run();
							try {
								result = GalriTraCommon.getGalriTraInfo()
										.updateUserName(
												userNameEdit.getText().toString(),
												getLoginInfo().userID);
								// A null reply is treated like a thrown GalriTraException: both
								// post 1901.
								if (null != result) {
									handler.sendEmptyMessage(1900);
								} else {
									handler.sendEmptyMessage(1901);
								}

							} catch (GalriTraException e) {
								handler.sendEmptyMessage(1901);
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					showToast(R.string.network_error);
				}
			}
		});

	}

	/**
	 * Created without a Looper argument while the activity is built on the main thread, so
	 * handleMessage may touch views and dialogs.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1900:
				// 1900 only means the server answered; code 0 is success, and any other code shows
				// the server's errorMsg and keeps the screen open.
				if (result.code == 0) {
					getLoginInfo().userName = userNameEdit.getText().toString();
					// Stores the name under "username" in "remenber_shared" and persists the
					// updated login info, so later reads see the new name.
					sharedHelper.putString("remenber_shared", "username",
							getLoginInfo().userName);
					GalriTraCommon.saveLoginResult(UpdateUserNameActivity.this,
							getLoginInfo());
					hideProgressDialog();
					showToast(R.string.remark_friend_success);
					UpdateUserNameActivity.this.setResult(RESULT_OK);
					UpdateUserNameActivity.this.finish();
				} else {
					hideProgressDialog();
					showToast(result.errorMsg);
				}
				break;

			case 1901:
				// One generic failure toast covers both a thrown exception and a null reply.
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);

				break;

			default:
				break;
			}
		}

	};

}
