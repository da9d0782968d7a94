/*
 * Lists the current user's issuance records page by page, in a pull-to-refresh list that loads
 * more when pulled from the end. The shared fields samples and page tie the parts together. The
 * adapter gets the samples list once; each GetListTask fetches the page held in page, appends the
 * parsed records and advances page only when records arrived. Every finished task calls
 * onRefreshComplete, whether the reply failed, was empty or parsed, so the pull indicator is
 * always released.
 */
package com.galritra.activity.specimen.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.sample.SampleGiveAdapter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.sample.Sample;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MySpecimenIssueRecordActivity extends GalritraBaseSwipeActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private SampleGiveAdapter adapter;
    private List<Sample> samples;
    private int page;
    private Activity context;
	
	@Override
	protected int mainLayout() {
		return R.layout.activity_sample;
	}
	
	@Override
	protected void initData() {
	    context = this;
	    samples =  new ArrayList<Sample>();
	    // Paging starts at 1, and page 1 is the only value that clears the list before adding.
	    page = 1;
	}
	
	protected void initHeader(){
	    setNavigationTitle(getString(R.string.sample_give));
	}

	@Override
	protected void initView() {
	    initHeader();
	    listView = (PullToRefreshListView)findViewById(R.id.activity_sample_listview);
	    adapter = new SampleGiveAdapter(context);
	    adapter.setData(samples);
	    listView.setAdapter(adapter);
	    // Only pulling from the end is enabled, which matches the paging below, where a pull-up
	    // loads the next page.
	    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	    listView.setOnItemClickListener(this);
	    // The rule view is hidden because this screen reuses the general sample list layout.
	    findViewById(R.id.activity_sample_rule).setVisibility(View.GONE);
	}
	
	@Override
    protected void initVoid() {
		// The first page is requested before the refresh listener is attached.
		new GetListTask().execute();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetListTask().execute();
            }
        });
    }
	
	private class GetListTask extends AsyncTask<Object, Object, String>{

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Exceptions are printed and become a null result, handled in onPostExecute like
                // an empty reply.
                String returnStr = GalriTraCommon.getGalriTraInfo().GetIssuanceRecord(page, getLoginInfo().userID);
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
                OstateNomalEntity returnValue = new OstateNomalEntity(resultStr);
                if(returnValue.code != 0){
                    if(!StringHelper.isNullOrEmpty(returnValue.message))
                    {
                        showToast(returnValue.message);
                    }
                    listView.onRefreshComplete();
                }else{
                    try {
                        // Records are read from the "MySendSampleInfo" array of the reply data. A
                        // parse exception is printed and leaves the list unchanged.
                        Sample[] tempList = JSONHelper.parseArray(returnValue.data.optJSONArray("MySendSampleInfo"), Sample.class);
                        if(tempList != null && tempList.length > 0){
                            // Page 1 replaces the list, and later pages append to it. For example,
                            // after pages 1 and 2 have loaded, page is 3, and the next pull-up
                            // appends page 3's records.
                            if(page == 1){
                                samples.clear();
                            }
                            samples.addAll(Arrays.asList(tempList));
                            adapter.notifyDataSetChanged();
                            // page advances only when the reply held records, so a page that came
                            // back empty is requested again on the next pull.
                            page++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listView.onRefreshComplete();
                }
            }else{
                listView.onRefreshComplete();
            }
        }
    }
	
	 @Override
	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    }
}
