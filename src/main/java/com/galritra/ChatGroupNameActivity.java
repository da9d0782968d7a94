/*
 * Renames a chat room on the server. The room name arrives in the launching intent, and save hands
 * non-empty text to Task for a background update call. On code 0 the new name is returned to the
 * caller under "updataName", a success toast shows and the screen closes. Any other code shows the
 * server's error message.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class ChatGroupNameActivity extends SwipeBackActivity {
	private Context mContext;
	
	private EditText text;
	private View view;
	
	private String updataName;
	
	private String mRoomName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.chat_group_name);
		setNavigationTitle(R.string.nick_name_in_room);
		setNavBackBtnText(getString(R.string.cancel));
		setNavRightBtnText(getString(R.string.save));
		
		text = (EditText)findViewById(R.id.change_room_name_textview);
		view = findViewById(R.id.change_room_name_clean);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				text.setText("");
			}
		});
		// If the extra is absent, mRoomName is null.
		mRoomName = getIntent().getStringExtra("mRoomName");
	}

	@Override
	protected void onNavRightBtnClick() {
		String name = text.getText().toString();
		// Empty input is ignored silently, and nothing is sent.
		if (!StringHelper.isNullOrEmpty(name)) {
			updataName = name;
			Task task = new Task();
			task.execute();
		}
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	
	
	
	
	
	private class Task extends AsyncTask<Object,Object,LoginResult>{

		/**
		 * Set only when the server call throws, so onPostExecute can tell a failed call apart from
		 * a null reply.
		 */
		private GalriTraException mError;

		@Override
		protected LoginResult doInBackground(Object... params) {
			LoginResult result = null;
			try {
				// Stays null on GalriTraException, so onPostExecute dismisses the progress
				// dialog and shows the timeout text.
				result = GalriTraCommon.getGalriTraInfo().updateRoomInfo(mRoomName, updataName);
				
			} catch (GalriTraException e) {
				e.printStackTrace();
				mError = e;
			}
			return result;

		}
		@Override
		protected void onPreExecute() {
			showProgressDialog("...");
		}
		@Override
		protected void onPostExecute(LoginResult result) {
			hideProgressDialog();
			
			if (result!= null) {
				// Success here ends the screen, so the toast is shown just before finish().
				if (result.mState.code == 0) {
					Intent intent = new Intent();
					intent.putExtra("updataName", updataName);
					setResult(RESULT_OK, intent);
					showToast(getString(R.string.operation_successfully_completed));
					finish();
				} else {
					showToast(result.mState.errorMsg);
				}
			} else if (mError != null) {
				showToast(getString(R.string.timeout));
			}
			
		}
	}
}
