/*
 * Lets a logged-in user change their password using three fields: old password, new password and
 * confirmation. Listeners on the fields compare the old entry with the stored login password and
 * the two new entries with each other. They show or hide the mismatch hints and clear icons, and
 * enable the confirm button only when every check passes. Pressing confirm checks length and
 * equality again, then sends the change on a background task. On a non-empty reply, the new
 * password is written into the login info and saved, and the screen closes.
 */
package com.galritra;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;

public class NewChangePassActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText oldEdit,okNewPassEidt,newPassEdit;
	private Button confirmbtn;
	private TextView newPassText,oldPassText;
	private ImageView firstDel,secDel,thridDel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_changepass_layout);
		 setNavigationTitle(R.string.change_password);
		 // initView must run first, because the listeners attached here use the field references
		 // it looks up.
		 initView();
		 viewListen();
		
	}
	private void initView()
	{
		newPassText = (TextView) findViewById(R.id.new_pass_text);
		oldPassText =  (TextView) findViewById(R.id.old_pass_text);
		newPassEdit = (EditText) findViewById(R.id.new_pass_edit);
		okNewPassEidt = (EditText) findViewById(R.id.new_pass_ok_edit);
		okNewPassEidt.setOnClickListener(this);
		oldEdit = (EditText) findViewById(R.id.old_pass_edit);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(this);
		firstDel = (ImageView) findViewById(R.id.first_del);
		firstDel.setOnClickListener(this);
		secDel = (ImageView) findViewById(R.id.sec_del);
		secDel.setOnClickListener(this);
		thridDel = (ImageView) findViewById(R.id.third_del);
		thridDel.setOnClickListener(this);
	}
	private void viewListen() {
		oldEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The old password is checked only when the field loses focus, so typing in it
				// does not change the button until the user leaves the field.
				if (!hasFocus) {
					if (oldEdit.getText().toString().equals(getLoginInfo().password)) {
						oldPassText.setVisibility(View.GONE);
						String newPass = newPassEdit.getText().toString();
						String okPass = okNewPassEidt.getText().toString();
						// The button is enabled only when both new entries are non-empty and
						// equal. For example, "abc123" and "abc123" enable it, while "abc123" and
						// an empty confirmation disable it.
						if (!StringHelper.isNullOrEmpty(newPass) && !StringHelper.isNullOrEmpty(okPass) && newPass.equals(okPass)) {
							confirmbtn.setEnabled(true);
						}else {
							confirmbtn.setEnabled(false);
						}
						
						
					}else {
						oldPassText.setVisibility(View.VISIBLE);
						confirmbtn.setEnabled(false);

					}
					if (StringHelper.isNullOrEmpty(oldEdit.getText().toString())) {
						firstDel.setVisibility(View.GONE);
					}else {
						firstDel.setVisibility(View.VISIBLE);

					}
				}
				
			}
		});
		okNewPassEidt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The comparison runs only once the confirmation reaches or passes the length of
				// the new password, so partial typing leaves the hint alone and keeps the button
				// disabled. For example, with a new
				// password of "abc123" the check first runs at the sixth confirmation character.
				if (newPassEdit.getText().length() <= editable.toString().length()) {
					if (newPassEdit.getText().toString().equals(okNewPassEidt.getText().toString()) && oldEdit.getText().toString().equals(getLoginInfo().password)) {
						newPassText.setVisibility(View.GONE);
						confirmbtn.setEnabled(true);
					}else if(!oldEdit.getText().toString().equals(getLoginInfo().password)){
						oldPassText.setVisibility(View.VISIBLE);
						confirmbtn.setEnabled(false);
					}
					else {
						confirmbtn.setEnabled(false);
						newPassText.setVisibility(View.VISIBLE);
					}
				}else {
					confirmbtn.setEnabled(false);
				}
				// The clear icon is visible only while the confirmation field holds text.
				if (StringHelper.isNullOrEmpty(okNewPassEidt.getText().toString())) {
					thridDel.setVisibility(View.GONE);
				}else {
					thridDel.setVisibility(View.VISIBLE);

				}
				
			}
		});
		newPassEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The match is re-checked only while the confirmation holds text, so with an empty
				// confirmation the button and hint keep their earlier state.
				if (!StringHelper.isNullOrEmpty(okNewPassEidt.getText().toString())) {
					if (newPassEdit.getText().toString().equals(okNewPassEidt.getText().toString()) && oldEdit.getText().toString().equals(getLoginInfo().password)) {
						newPassText.setVisibility(View.GONE);
						confirmbtn.setEnabled(true);
					}else {
						confirmbtn.setEnabled(false);
						newPassText.setVisibility(View.VISIBLE);
					}
				}
				if (StringHelper.isNullOrEmpty(newPassEdit.getText().toString())) {
					secDel.setVisibility(View.GONE);
				}else {
					secDel.setVisibility(View.VISIBLE);

				}
			}
		});
	
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmbtn:
			// The length hint appears only when both entries are shorter than six characters. For
			// example, "abc" with "abcdef" passes this check and goes on to the equality test.
			if (newPassEdit.getText().toString().length() < 6
					&& okNewPassEidt.getText().toString().length() < 6) {
				showToast(R.string.chang_pass_hint);
				return ;
			}
		
			if (newPassEdit.getText().toString()
					.equals(okNewPassEidt.getText().toString())) {
				new AsyncTask<Object, Object, String>() {

					@Override
					protected void onPostExecute(String o) {
						super.onPostExecute(o);
						hideProgressDialog();
						// A null or empty reply, including the null produced by a caught server
						// error, leaves the screen open with no message.
						if (!StringHelper.isNullOrEmpty(o)) {
							showToast(R.string.changepass_succeed);	
							// Updating the stored login password keeps the old-password checks
							// above in line with the changed password.
							getLoginInfo().password = okNewPassEidt.getText().toString();
							GalriTraCommon.saveLoginResult(NewChangePassActivity.this, getLoginInfo());
							finish();
						}
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (GalriTraCommon.verifyNetwork(NewChangePassActivity.this)) {
							showProgressDialog(getString(R.string.changepass_waiting));
						}else {
							showToast(R.string.network_error);
						}
					}

					@Override
					protected String doInBackground(Object... params) throws UnsupportedEncodingException {
						String result;
						try {
							// The server is sent the user name, the old and new field texts and
							// the current language, and only the emptiness of its reply is used.
							result = GalriTraCommon.getGalriTraInfo().ChangePassword(
									getLoginInfo().userName, oldEdit.getText().toString(), newPassEdit.getText().toString(), getLanguage()
							);
						} catch (GalriTraException e) {
							 // A server error yields no result instead of propagating.
							 result = null;
						}
						return result;
					}
					
				}.execute();
			}else {
				showToast(R.string.changepass_pass_disaffinity);
			}
			break;
		// Clearing the new or confirmation field fires its text watcher, which hides that clear
		// icon. The old field has only a focus listener, so its icon updates when focus leaves it.
		case R.id.first_del:
			oldEdit.setText("");
			break;
		case R.id.sec_del:
			newPassEdit.setText("");
			break;
		case R.id.third_del:
			okNewPassEidt.setText("");
			break;
		default:
			break;
		}
		
	}

}
