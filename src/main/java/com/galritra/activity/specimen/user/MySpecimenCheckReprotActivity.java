/*
 * Shows one read-only report, chosen by the id passed in the intent extra "ReceivedID": a time
 * stamp, four star ratings, a description and a grid of images. initData creates the image list
 * before initView builds the grid adapter over that same list, so fillData only refills the list
 * and notifies the adapter. The fetch runs in an AsyncTask started from initVoid. An error code or
 * a missing object shows any server message and closes the screen.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.DragGridShowViewAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.sample.SampleReport;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;
import com.galritra.view.FiveStarsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MySpecimenCheckReprotActivity extends GalritraBaseSwipeActivity{
	private Context context;
	private FiveStarsView sView_1;
	private FiveStarsView sView_2;
	private FiveStarsView sView_3;
	private FiveStarsView sView_4;
	private TextView textTime;
	private TextView editText;
	private GridView gridView;
	private DragGridShowViewAdapter adapter;
	private List<String> list;
	
	@Override
	protected int mainLayout() {
		return R.layout.activity_sample_check_report;
	}
	
	@Override
	protected void initData() {
		context = this;
		list = new ArrayList<String>();
	}
	
	private void initHeader() {
		setNavigationTitle(R.string.sample_record_scan_report);
    }

	@Override
	protected void initView() {
		initHeader();
		// Each star view is made non-clickable and given the empty-level drawable, so it only
		// displays the score set later in fillData.
		sView_1 = (FiveStarsView)findViewById(R.id.activity_sample_report_start_1);
		sView_1.setCanClick(false);
		sView_1.setStartRes(R.drawable.start_level_null);
		sView_2 = (FiveStarsView)findViewById(R.id.activity_sample_report_start_2);
		sView_2.setCanClick(false);
		sView_2.setStartRes(R.drawable.start_level_null);
		sView_3 = (FiveStarsView)findViewById(R.id.activity_sample_report_start_3);
		sView_3.setCanClick(false);
		sView_3.setStartRes(R.drawable.start_level_null);
		sView_4 = (FiveStarsView)findViewById(R.id.activity_sample_report_start_4);
		sView_4.setCanClick(false);
		sView_4.setStartRes(R.drawable.start_level_null);
		textTime = (TextView)findViewById(R.id.activity_sample_report_text_time);
		editText = (TextView)findViewById(R.id.activity_sample_report_edit); 
		gridView = (GridView)findViewById(R.id.activity_sample_report_grid); 
		initGrid();
	}
	
	private void initGrid(){
		adapter = new DragGridShowViewAdapter(MySpecimenCheckReprotActivity.this, list);
		// Passes a maximum of 16 to the adapter; the list itself is not capped here.
		adapter.setMaxCount(16);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void initVoid() {
		new GetDataTask().execute();
	}
	
	private class GetDataTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params){
            try {
				// A missing "ReceivedID" extra makes getStringExtra return null, which is then
				// passed to the call as the id.
				String returnStr  = GalriTraCommon.getGalriTraInfo().GetExperienceReportDetail(getIntent().getStringExtra("ReceivedID"));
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
			// A null or empty reply, including a failed fetch, leaves the screen open with its
			// fields empty.
			if(!StringHelper.isNullOrEmpty(resultStr))
			{
				OstateEntity<SampleReport> returnValue = OstateEntity.getOstateEntity(resultStr, new SampleReport());
				if(returnValue.code != 0){
					if(!StringHelper.isNullOrEmpty(returnValue.message))
					{
						showToast(returnValue.message);
					}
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
	
	private void fillData(SampleReport sampleReport){
		try {
			// The create time is read as milliseconds since the epoch. A non-numeric value throws,
			// and the time text is cleared instead. The two leading spaces in the pattern separate
			// the label from the date.
			Date date = new Date(Long.valueOf(sampleReport.getCreateTime()));
			SimpleDateFormat df=new SimpleDateFormat("  yyyy-MM-dd HH:mm:ss");
			String str = context.getString(R.string.sample_record_time)+ df.format(date);
			textTime.setText(str);
		}catch(Exception e){
			e.printStackTrace();
			textTime.setText("");
		}
		// The four scores map in order to quality, cost performance, power and local demand.
		sView_1.setLevel(sampleReport.getQualityScore());
		sView_2.setLevel(sampleReport.getCostPerformanceScore());
		sView_3.setLevel(sampleReport.getPowerScore());
		sView_4.setLevel(sampleReport.getLocalDemandScore());
		editText.setText(sampleReport.getReportDescript());
		
		// The list is cleared first, so a repeated fill does not duplicate images.
		list.clear();
		// The image field is a comma-separated string, and empty pieces are skipped: "a,,b,"
		// yields the two entries a and b.
		String[] iStrs = sampleReport.getReportImg().split(",");
		for(String tempStr : iStrs){
			if(!StringHelper.isNullOrEmpty(tempStr))
				list.add(tempStr);
		}
		adapter.notifyDataSetChanged();
	}
}
