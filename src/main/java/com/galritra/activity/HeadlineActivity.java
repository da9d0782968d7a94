/*
 * Lists news headlines page by page from GalriTraCommon.getGalriTraInfo().getHeadLine and opens a
 * row's LinkPath in NewsWebActivity when it is tapped. Fetches run on worker threads that parse
 * the "data" JSON array into News objects and post them to handler, which touches NewsList and the
 * views on the main thread. initDate loads the first page with FIRST_IN messages and attaches the
 * adapter only then; later pulls go through getNews with UPDATE_NEWS. pageNum is shared by both
 * paths and names the page the next fetch asks for.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.web.NewsWebActivity;
import com.galritra.adapter.NewsAdapter;
import com.galritra.entity.News;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadlineActivity extends OChatBaseActivity {

	private PullToRefreshListView HeadList;
	private int pageNum = 1 ;
	private NewsAdapter adapter;
	private List<News> NewsList = new ArrayList<News>();
	private final int UPDATE_NEWS = 1 ;
	private final int NO_NEWS = 2 ;
	private final int COMPLETE_NEWS = 3 ;
	public final int FIRST_IN = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_line_layout);
		setNavigationTitle(getString(R.string.head_line));
		showProgressDialog(getString(R.string.footer_loading_text));
		initView();
		initDate();
	}
	
	/**
	 * Every outcome of this first fetch ends in a FIRST_IN message, including an empty response or
	 * a parse error. That message hides the progress dialog from onCreate and attaches the
	 * adapter. Without a network the dialog is hidden here instead.
	 */
	public void initDate() {
		if (GalriTraCommon.verifyNetwork(HeadlineActivity.this)){
			new Thread() {
				public void run() {
					super.run();
					try {
						String result = GalriTraCommon.getGalriTraInfo().getHeadLine(String.valueOf(pageNum));
						if (!StringHelper.isNullOrEmpty(result)) {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("data");
							List<News> page = new ArrayList<News>();
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++){
										News item = new News(array.getJSONObject(i));
										page.add(item);
									}
								} else {
									handler.sendEmptyMessage(COMPLETE_NEWS);
								}
								handler.obtainMessage(FIRST_IN, page).sendToTarget();
						} else {
							handler.sendEmptyMessage(NO_NEWS);
							handler.obtainMessage(FIRST_IN, new ArrayList<News>()).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(FIRST_IN, new ArrayList<News>()).sendToTarget();
					}

				};
			}.start();
		} else {
			hideProgressDialog();
			Toast.makeText(HeadlineActivity.this,getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

	public void initView() {
		HeadList = (PullToRefreshListView) findViewById(R.id.head_line_list);
		adapter = new NewsAdapter(HeadlineActivity.this, NewsList);
		HeadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent(HeadlineActivity.this, NewsWebActivity.class);
				// The pull-to-refresh list counts its header row, so position 1 is NewsList index
				// 0.
				intent.putExtra("LinkPath", NewsList.get(position-1).LinkPath);
				startActivity(intent);
			}
			
		});
		HeadList.setMode(PullToRefreshBase.Mode.BOTH);
		HeadList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 and drops the items shown so far before fetching
				// again.
				pageNum = 1 ;
				NewsList.clear() ;
				adapter.notifyDataSetChanged();
				getNews() ;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number advances before the fetch and is not stepped back when the fetch
				// fails or returns nothing.
				pageNum++ ;
				getNews();
			}
			
		});
	}

	public void getNews() {
		if(GalriTraCommon.verifyNetwork(HeadlineActivity.this))
		{
			new Thread(){
				public void run() {
					super.run();
					try {
						String result = GalriTraCommon.getGalriTraInfo().getHeadLine(String.valueOf(pageNum));
						if (!StringHelper.isNullOrEmpty(result)) {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("data");
							List<News> page = new ArrayList<News>();
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									News item = new News(array.getJSONObject(i));
									page.add(item);
								}
							} else {
								handler.sendEmptyMessage(COMPLETE_NEWS);
							}
							handler.obtainMessage(UPDATE_NEWS, page).sendToTarget();
						}else{
							// A null or empty response sends only NO_NEWS, which stops the refresh
							// indicator itself.
							handler.sendEmptyMessage(NO_NEWS);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failed fetch or parse still sends UPDATE_NEWS with an empty page, so
						// the dialog and refresh indicator are cleared.
						handler.obtainMessage(UPDATE_NEWS, new ArrayList<News>()).sendToTarget();
					}
				}
			}.start();
		} else {
			Toast.makeText(HeadlineActivity.this,getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
		}

	/**
	 * Runs on the main thread and adds the page a worker thread read (msg.obj) to NewsList, so the
	 * list is told of each change as it is made.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_NEWS:
				NewsList.addAll((List<News>) msg.obj);
				adapter.notifyDataSetChanged();
				hideProgressDialog();
				HeadList.onRefreshComplete();
				break;
			case NO_NEWS:
				hideProgressDialog();
				HeadList.onRefreshComplete();
				Toast.makeText(HeadlineActivity.this,
						HeadlineActivity.this.getString(R.string.no_news),
						Toast.LENGTH_LONG).show();
				break ;
			// COMPLETE_NEWS does not end the refresh; the UPDATE_NEWS or FIRST_IN message sent
			// right after it does.
			case COMPLETE_NEWS:
				hideProgressDialog();
				Toast.makeText(HeadlineActivity.this, getString(R.string.no_news), Toast.LENGTH_LONG).show();
				break;
			case FIRST_IN:
				hideProgressDialog();
				NewsList.addAll((List<News>) msg.obj);
				// Attaching the adapter here, after the items are added, is what first fills the
				// list; before this the list view has no adapter.
				HeadList.setAdapter(adapter);
				break;
			}
		}

	};

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
}
