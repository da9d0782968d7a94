/*
 * Shows a menu with three entries, each opening its own screen. On start it asks the server in the
 * background for page 1 of the current user's sample info, which decides whether the second and
 * third entries stay visible. The background task hands back the raw reply or null. On the UI
 * thread the reply is parsed, and an error code or a zero total count hides both entries.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.sample.SampleManager;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

public class MySpecimenActivity extends GalritraBaseSwipeActivity implements View.OnClickListener{
	private Context context;
	
	@Override
	protected void initData() {
		context = this;
	}
	
	@Override
	protected int mainLayout() {
		return R.layout.activity_sample_my;
	}

	@Override
	protected void initView() {
		setNavigationTitle(R.string.sample_mine);
		findViewById(R.id.my_sample_item_1).setOnClickListener(this);
		findViewById(R.id.my_sample_item_2).setOnClickListener(this);
		findViewById(R.id.my_sample_item_3).setOnClickListener(this);
		// The task starts once per initView call, and all three entries stay visible until it
		// returns.
		new GetListTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_sample_item_1:
			startActivity(new Intent(context, MySpecimenRecordActivity.class));
			break;
		case R.id.my_sample_item_2:
			startActivity(new Intent(context, MySpecimenManagerActivity.class));
			break;
		case R.id.my_sample_item_3:
			startActivity(new Intent(context, MySpecimenIssueRecordActivity.class));
			break;
		}
	}
	
	private class GetListTask extends AsyncTask<Object, Object, String>{
		int page = 1;
        @Override
        protected String doInBackground(Object... params) {
            try {
				// Any exception from the call is printed and becomes a null result, so every
				// failure reaches onPostExecute as null.
				String returnStr = GalriTraCommon.getGalriTraInfo().GetMySampleInfo(page, getLoginInfo().userID,0);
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
        }

		@Override
        protected void onPostExecute(String resultStr){
			hideProgressDialog();
			// A null or empty reply changes nothing, so all three entries remain visible.
			if(!StringHelper.isNullOrEmpty(resultStr))
			{
				OstateEntity<SampleManager> returnValue = OstateEntity.getOstateEntity(resultStr, new SampleManager());
				if(returnValue.code != 0){
					if(!StringHelper.isNullOrEmpty(returnValue.message))
					{
						showToast(returnValue.message);
					}
					hideGive();
				}else{
					// Only a non-null result with a non-zero total count keeps the entries; that
					// branch is empty, so the view is left as it is.
					if(returnValue.obj != null && returnValue.obj.getAllCount() != 0){
					}else{
						hideGive();
					}
				}
			}
		}
	}
	
	/**
	 * Hides the second and third menu entries, leaving only the first one reachable.
	 */
	private void hideGive(){
		findViewById(R.id.my_sample_item_2).setVisibility(View.GONE);
		findViewById(R.id.my_sample_item_3).setVisibility(View.GONE);
	}
}
