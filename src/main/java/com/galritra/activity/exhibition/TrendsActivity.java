/*
 * Shows one exhibition hall's feed of dynamics in a pull-to-refresh list, with a header that holds
 * a banner image pager and a tappable notice bar. Every load runs GetListTask, which requests one
 * page for the hall id from the intent using the shared page counter. Its onPostExecute replaces
 * the rows when page is 1, otherwise appends them, and then advances page. Pull-down, an OK result
 * from TrendsEditActivity and the first onResume reload from page 1, while pull-up fetches the
 * next page. The isRrefreshBtn flag is set when the notice bar is tapped, sent with the request,
 * and cleared after a non-empty page arrives.
 */
package com.galritra.activity.exhibition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.GalritraMainAdapter;
import com.galritra.adapter.TrendAdapter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.Trends;
import com.galritra.entity.sample.SampleDetailImgFragMent;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendsActivity extends GalritraBaseSwipeActivity {
	
	/**
	 * Request code for TrendsEditActivity; onActivityResult matches it, and an OK result reloads
	 * from page 1.
	 */
	private static final int EDIT_REQUEST_CODE = 3210;
	
	private List<Trends> datas;
	private View footerView;
	private TrendAdapter adapter;
	
	private String hallId;
	/**
	 * 1-based page to request next. It is reset to 1 for a full reload and incremented only after
	 * a non-empty page, so an empty response leaves it unchanged and the next pull-up asks for the
	 * same page again.
	 */
	private int page;
	
	private PullToRefreshListView listView;
	
	private Context context;
	private ListView lv;
	
	/**
	 * 是否刷新按钮,默认不是 
	 */
	private boolean isRrefreshBtn = false;
	
	private TextView tipText;
	private View tipLayout;
	
	/**
	 * Lets only the first onResume start a load automatically; later resumes rely on pulls or on
	 * the edit result.
	 */
	private boolean isGetdata = true;
	
	private NoScrollViewPager viewPager;
	private GalritraMainAdapter imgAdapter;
	private TextView aboutMeText;
	private List<GalritraBaseFragment> fragMents;

	@Override
	protected int mainLayout() {
		return R.layout.activity_trends;
	}

	@Override
	protected void initData() {
		context = this;
		fragMents = new ArrayList<GalritraBaseFragment>();
		datas = new ArrayList<Trends>();
		hallId = this.getIntent().getStringExtra("id");
		page = 1;
	}

	protected void initHeader() {
		setNavigationTitle(getString(R.string.trends_title));
		setNavRightBtnImageRes(R.drawable.icon_edit);
		setNavRightBtnVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onNavRightBtnClick() {
		
		Intent intent = new Intent(context,TrendsEditActivity.class);
		intent.putExtra("id", hallId);
		startActivityForResult(intent, EDIT_REQUEST_CODE);
	}

	@Override
	protected void initView() {
		initHeader();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header view scrolls with the rows because it is added to the list as a header view
		// rather than placed above it.
		View view = inflater.inflate(R.layout.activity_trends_in_scroll, null);
		
		// Footer shown when a page comes back empty; onPostExecute adds and removes it.
		footerView = inflater.inflate(R.layout.view_load_all_bottom, null);
		
		viewPager = (NoScrollViewPager) view.findViewById(R.id.activity_trends_view_pager);
		listView = (PullToRefreshListView) findViewById(R.id.activity_trends_list);
		lv = listView.getRefreshableView();
		listView.getRefreshableView().addHeaderView(view);
		
		tipLayout = findViewById(R.id.activity_trends_tip_layout);
		tipText = (TextView) findViewById(R.id.activity_trends_tip_text);
		tipLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the coming refresh as started from the notice bar; the flag stays true
				// until a load returns rows.
				isRrefreshBtn = true;
				listView.setRefreshing();
			}
		});
		
		imgAdapter = new GalritraMainAdapter(((FragmentActivity)context).getSupportFragmentManager(), fragMents);
		viewPager.setAdapter(imgAdapter);
		viewPager.setOffscreenPageLimit(fragMents.size());
		
		// One empty image page so the pager is not blank before banners arrive; the first
		// non-empty load clears and rebuilds the list of pages.
		SampleDetailImgFragMent f = new SampleDetailImgFragMent();
		fragMents.add(f);
		imgAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initVoid() {
		
		adapter = new TrendAdapter(context,datas);
		listView.setAdapter(adapter);
		adapter.setListView(listView.getRefreshableView());
		
		// BOTH enables both gestures: pull-down reloads from page 1, pull-up loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Reset so the result replaces the list instead of being appended.
				page = 1;
				new GetListTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page already points past the last page loaded, because onPostExecute increments
				// it after each non-empty result.
				new GetListTask().execute();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isGetdata){
			new GetListTask().execute();
			isGetdata = false;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK){
				
				page = 1;
				new GetListTask().execute();
			}
			break;

		}
	}
	
	/**
	 * Returns null on an exception or a null response, so onPostExecute handles both as an empty
	 * result and only ends the refresh.
	 */
	private class GetListTask extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... params) {
			try {
				// page and isRrefreshBtn are read on the worker thread when the task runs, not
				// when it is created.
				String s = GalriTraCommon.getGalriTraInfo().GetHallDynamicInfo(hallId, GalriTraCommon.getUserId(context), page,isRrefreshBtn);
				if(s != null)
					return s;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.chat_group_loading));
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// Empty result: the current rows stay as they are.
			if(StringHelper.isNullOrEmpty(result)){
				listView.onRefreshComplete();
				return;
			}
			OstateNomalEntity entity = new OstateNomalEntity(result);
			// A non-zero code is a server-side failure; its message is shown if present and the
			// list is left unchanged.
			if(entity.code != 0){
				if(!StringHelper.isNullOrEmpty(entity.message))
					showToast(entity.message);
				listView.onRefreshComplete();
				return;
			}
			try {
				JSONObject object = entity.data;
				JSONArray ar = object.optJSONArray("DynamicInfo");
				Trends[] templist = JSONHelper.parseArray(ar, Trends.class);
				if(templist != null && templist.length > 0){
					
					// A first page replaces the list and drops the footer, since more pages may
					// follow.
					if(page == 1){
						datas.clear();
						lv.removeFooterView(footerView);
					}
					datas.addAll(Arrays.asList(templist));
					adapter.notifyDataSetChanged();
					
					// page advances only when rows were received.
					page ++;
					isRrefreshBtn = false;
					// 展馆轮播图片
					String bannerImgs = object.optJSONObject("HallInfo")
							.optString("HallImg");

					// Banner pages are rebuilt on every non-empty load, later pages included. For
					// example, "a.jpg,b.jpg" gives two image pages.
					fragMents.clear();

					if(!StringHelper.isNullOrEmpty(bannerImgs)){
						String[] path = bannerImgs.split(",");
						for(String imgPath : path){
							SampleDetailImgFragMent f = new SampleDetailImgFragMent();
							f.setData(imgPath);
							fragMents.add(f);
						}
					}
					imgAdapter.notifyDataSetChanged();
					
					
					// 展馆通知
					int count = object.optInt("DynamicCount");
					
					tipText.setText(String.format(getString(R.string.trends_notce_count),
							count));
					// The notice bar is hidden when the count is 0.
					tipLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
				}else{
					// Removing before adding keeps a single footer after repeated empty pages; on
					// page 1 the list is also emptied.
					lv.removeFooterView(footerView);
					lv.addFooterView(footerView);
					if(page == 1){
						datas.clear();
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			listView.onRefreshComplete();
		}
	}
}
