/*
 * Shows how a sample is to be obtained for the id in the intent extra "ReceivedID", and offers a
 * button that opens a chat with a fixed contact stored in the local user table. The fetch runs in
 * an AsyncTask started at the end of initView. On success, fillData picks one of two layouts by
 * the reply's type; on an error code or a missing object the screen closes. Types other than 0 and
 * 1 leave the layout as inflated.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.sample.SampleWay;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

public class MySpecimenGetWayAcitivity extends GalritraBaseSwipeActivity {
	private Context context;
	
	@Override
	protected int mainLayout() {
		return R.layout.activity_sample_get_way;
	}
	
	@Override
	protected void initData() {
		context = this;
	}
	
	private void initHeader() {
		setNavigationTitle(R.string.sample_record_scan_way);
    }
	@Override
	protected void initView() {
		initHeader();
		//在线客服
		findViewById(R.id.activity_sample_way_hiosell).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Reads the contact's row by a fixed uid from the local user table, through the
				// shared DBHelper instance.
				SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
				UserTable userTable = new UserTable(db);
				Login _LoginUserInfo = userTable.query("314152");
				
				// A group id of zero or more marks the contact as a friend before it is handed to
				// the chat screen.
				if (_LoginUserInfo.groupId >= 0) {
					_LoginUserInfo.isFriend = 1;
				}
				//清除会话未读消息数量
				Intent intent_count = new Intent(
						"com.galritra.o2o.galritra_action_reset_session_count");
				// The broadcast is keyed by the contact's uid under "fromid" and is sent before
				// the chat screen opens.
				intent_count.putExtra("fromid", _LoginUserInfo.uid);
				sendBroadcast(intent_count);
				
				Intent intent1 = new Intent(context, ChatMainActivity.class);
				// The whole Login object goes under "data", which needs Login to be Serializable
				// or Parcelable for putExtra to accept it.
				intent1.putExtra("data", _LoginUserInfo);
				startActivity(intent1);
			}
		});
		
		new GetDataTask().execute();
	}
	
	private class GetDataTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params){
            try {
				// Exceptions are printed and become a null result. onPostExecute ignores a null
				// result, so the screen stays open with its inflated layout.
				String returnStr  = GalriTraCommon.getGalriTraInfo().GetMyReceivedMetod(getIntent().getStringExtra("ReceivedID"));
				if (returnStr != null) {
					return returnStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
            showProgressDialog(getString(R.string.chat_group_loading));
        }

		@Override
        protected void onPostExecute(String resultStr){
			hideProgressDialog();
			if(!StringHelper.isNullOrEmpty(resultStr))
			{
				OstateEntity<SampleWay> returnValue = OstateEntity.getOstateEntity(resultStr, new SampleWay());
				if(returnValue.code != 0){
					if(!StringHelper.isNullOrEmpty(returnValue.message))
					{
						showToast(returnValue.message);
					}
					// Closing on an error code also covers the case of a reply with no message.
					finish();
				}else{
					if(returnValue.obj != null) {
						fillData(returnValue.obj);
					}else{
						finish();
					}
				}
			}
		}
	}
	
	private void fillData(SampleWay sampleWay){
		// Each branch sets the visibility of the same group of rows, the time block and the
		// notices, so the result does not depend on what was visible before.
		switch(sampleWay.getType()){
		// Type 0 uses the hall details. The location row shows the hall name, info rows 1 and 3
		// are hidden, and the hall mobile is written into both t2 and t4. The time block shows the
		// hall time with an empty first label.
		case 0:
			((TextView)findViewById(R.id.activity_sample_way_1)).setText(R.string.sample_way_0);
			findViewById(R.id.activity_sample_way_0_location).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_sample_way_0_location)).setText(sampleWay.getHallMethod().getHallName());
			findViewById(R.id.activity_sample_way_info_1).setVisibility(View.GONE);
			findViewById(R.id.activity_sample_way_info_2).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_way_info_3).setVisibility(View.GONE);
			findViewById(R.id.activity_sample_way_info_4).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_sample_way_t2)).setText(sampleWay.getHallMethod().getHallMobile());
			((TextView)findViewById(R.id.activity_sample_way_t4)).setText(sampleWay.getHallMethod().getHallMobile());
			findViewById(R.id.activity_sample_way_time).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_sample_way_time_t1)).setText("");
			((TextView)findViewById(R.id.activity_sample_way_time_t2)).setText(sampleWay.getHallMethod().getHallTime());
			findViewById(R.id.activity_sample_notice_deliever).setVisibility(View.GONE);
			findViewById(R.id.activity_sample_notice_0).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_notice_1).setVisibility(View.GONE);
			break;
		// Type 1 uses the shipping details. All four info rows are filled with name, mobile, post
		// code and address, the time block is hidden and the delivery notice is shown.
		case 1:
			((TextView)findViewById(R.id.activity_sample_way_1)).setText(R.string.sample_way_1);
			findViewById(R.id.activity_sample_way_0_location).setVisibility(View.GONE);
			findViewById(R.id.activity_sample_way_info_1).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_way_info_2).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_way_info_3).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_way_info_4).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_sample_way_t1)).setText(sampleWay.getShippingMethod().getDeliveredName());
			((TextView)findViewById(R.id.activity_sample_way_t2)).setText(sampleWay.getShippingMethod().getDeliveredMobile());
			((TextView)findViewById(R.id.activity_sample_way_t3)).setText(sampleWay.getShippingMethod().getPostCode());
			((TextView)findViewById(R.id.activity_sample_way_t4)).setText(sampleWay.getShippingMethod().getAdress());
			findViewById(R.id.activity_sample_way_time).setVisibility(View.GONE);
			findViewById(R.id.activity_sample_notice_deliever).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_notice_0).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_sample_notice_1).setVisibility(View.GONE);
			break;
		}
	}
}
