/*
 * Lets the user change their own nickname in a chat room and save it on the server. onCreate reads
 * the room name and current nickname from the launching intent and prefills the field. Save hands
 * non-empty text to Task, which calls the server off the main thread and reads the "state" object
 * from its JSON reply. On code 0 the new nickname goes back to the caller as the activity result
 * and the screen closes.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

public class ChangeRoomNickNameActivity extends SwipeBackActivity {

	private Context mContext;
	
	private EditText text;
	private View view;
	
	private String roomNickName;
	
	private String mRoomName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.chat_group_name);
		setNavigationTitle(R.string.chat_name);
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
		// If either extra is absent its field stays null; a missing nickname just leaves the field
		// empty.
		mRoomName = getIntent().getStringExtra("mRoomName");
		roomNickName = getIntent().getStringExtra("roomNickName");
		if (!StringHelper.isNullOrEmpty(roomNickName)) {
			text.setText(roomNickName);
		}
	}

	@Override
	protected void onNavRightBtnClick() {
		String nickName = text.getText().toString();
		// Empty text is ignored: no request is sent, no message is shown, and the screen stays
		// open.
		if (!StringHelper.isNullOrEmpty(nickName)) {
			// Set before the task starts because doInBackground sends this field and onPostExecute
			// returns it to the caller.
			roomNickName = nickName;
			Task task = new Task();
			task.execute();
		}
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	
	
	
	
	
	private class Task extends AsyncTask<Object,Object,GalriTraState>{

		@Override
		protected GalriTraState doInBackground(Object... params) {
			// Stays null if the call throws, the reply is not valid JSON, or "state" is missing or
			// null; onPostExecute then only hides the dialog.
			GalriTraState state = null;
			try {
				String resoult = GalriTraCommon.getGalriTraInfo().updateRoomUserMarkName(mRoomName, GalriTraCommon.getUid(StringsApp.getInstance()), roomNickName);
				try {
					JSONObject json = new JSONObject(resoult);
					    if (!json.isNull("state")) {
					    	state =  new GalriTraState(json.getJSONObject("state"));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (GalriTraException e) {
				e.printStackTrace();
			}
			return state;

		}
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.footer_loading_text));
		}
		@Override
		protected void onPostExecute(GalriTraState result) {
			hideProgressDialog();
			// Only code 0 counts as success; any other state shows its error text, or nothing if
			// that text is empty.
			if (result!= null && result.code == 0) {
				Intent intent = new Intent();
				intent.putExtra("roomNickName", roomNickName);
				setResult(RESULT_OK, intent);
				finish();
				
			} else if(result!= null && !StringHelper.isNullOrEmpty(result.errorMsg)){
				showToast(result.errorMsg);
			}
		}
	}
}
