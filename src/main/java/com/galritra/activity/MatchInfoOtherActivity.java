/*
 * Shows one opportunity, passed in the "GetOpportunityList" intent extra, as the first row,
 * followed by pages of related entries fetched from the server. Worker threads make each server
 * call and post a message code to handler, which runs on the main thread and updates sengInfoList,
 * the empty or content state and pull-to-refresh paging. After each loaded page, rows whose audio
 * is an http URL are downloaded to local files on a shared pool. Two maps of URLs track these
 * downloads: one for those in flight and one for those finished. Delete and pin-to-top requests
 * come from the adapter's callbacks and close the screen with a result on success, while tapping a
 * later row fetches that user and opens chat.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.NewMatchInfoAdapter;
import com.galritra.control.ReaderImpl;
import com.galritra.entity.Login;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.SendInfo;
import com.galritra.global.AjaxCallBack;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.global.VoiceTask;
import com.galritra.net.GalriTraException;
import com.galritra.net.Utility;
import com.galritra.util.StringHelper;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;
import com.galritra.widget.MyListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfoOtherActivity extends SwipeBackActivity{
	private MyListView matchInfoListView;
	private PullToRefreshScrollView scollView;
	/**
	 * Backs the adapter: row 0 is the intent's SendInfo, followed by the fetched pages in order.
	 */
	private List<SendInfo> sengInfoList=new ArrayList<SendInfo>();
	/**
	 * Holds the last fetched page; the worker thread writes it and the handler reads it on
	 * GTE_INFO.
	 */
	private List<SendInfo> tempInfoList=new ArrayList<SendInfo>();
	private MultiStateView multiStateView;
	/**
	 * The 1-based page to request. Pull-down resets it to 1, pull-up adds one, and an empty or
	 * failed page rolls it back.
	 */
	private int pageNum=1;
	private final int GTE_INFO=1;
	private final int GTE_WRONG_INFO=2;
	private final int DEL_SUCC=3;
	private final int DEL_FAILD=4;
	private final int UP_SUCC=5;
	private final int UP_FAILD=6;
	private final int GET_USERINFO=7;
	private final int GET_NO_USERINFO=8;
	private final int GTE_INFO_FAILD=9;
	NewMatchInfoAdapter adapter;
	/**
	 * URLs whose download is running, so a second downVoice pass does not start them again.
	 */
	private List<String> downVoiceList = new ArrayList<String>();
	/**
	 * Maps a finished download's URL to its local file path, so rebuilt rows get the file without
	 * downloading again.
	 */
	private Map<String, String> downVoiceCompliteMap = new HashMap<String,String>();
	/**
	 * Static, so the pool outlives a single screen; it is created on first use.
	 */
	private static Executor executor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_other_info_layout);
		initView();
		// The handler hides this dialog once the first page succeeds, comes back empty or fails.
		showProgressDialog(getString(R.string.footer_loading_text));
		getInfo();
		setNavigationTitle(R.string.match_msg);
	}
	
	private void initView(){
		// The passed-in opportunity is row 0 before any fetch, so the list starts with one row.
		sengInfoList.add((SendInfo)getIntent().getSerializableExtra("GetOpportunityList"));
		matchInfoListView = (MyListView)findViewById(R.id.match_info_list);
		scollView = (PullToRefreshScrollView)findViewById(R.id.match_info_scoll);
		multiStateView= (MultiStateView)findViewById(R.id.multistateview);
		initMultiStateView();
		adapter = new NewMatchInfoAdapter(this, sengInfoList){
			public void deleInfo(SendInfo info) {
				MatchInfoOtherActivity.this.deleInf(info);
			};
			public void SetOpportunityOwnerTop(SendInfo info) {
				MatchInfoOtherActivity.this.OpportunityOwnerTop(info);
			};

			@Override
			public void downvoice(int position) {
				MatchInfoOtherActivity.this.downVoice(position);
			}
		};
		adapter.setIsmine(false);
		matchInfoListView.setAdapter(adapter);
		matchInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int idx, long arg3) {
				// Row 0 is the opportunity itself, so it is skipped; tapping row 2, for example,
				// looks up sengInfoList.get(2)'s user name.
				if(idx>0){
					getUserinfo(sengInfoList.get(idx).getUserName());
				}
			}
		});
		
	}
	
	private void initMultiStateView() {
		EmptyDataView emptyDataView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
		emptyDataView.getEmptyText().setText(getResources().getString(R.string.no_match_1));
	}
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	/**
	 * Fetches page pageNum on a worker thread and reports through handler. A null or empty result
	 * is reported as GTE_WRONG_INFO, a failed request (or none, with no network) as GTE_INFO_FAILD,
	 * and tempInfoList is replaced as a whole on each call.
	 */
	public void getInfo(){
		if(GalriTraCommon.verifyNetwork(this)){
		// The opportunity's ID selects which related entries are paged.
		final SendInfo sendInfo=(SendInfo) getIntent().getSerializableExtra("GetOpportunityList");
		final String id=sendInfo.getOpportunityID();
		new Thread(){
			public void run() {
				super.run();
				try {
					// The page goes to the server as a string, e.g. "3" when pageNum is 3.
					tempInfoList=GalriTraCommon.getGalriTraInfo().GetOpportunityList(id, getLoginInfo().userID, ""+pageNum);
					if(tempInfoList==null||tempInfoList.size()==0){
						handler.sendEmptyMessage(GTE_WRONG_INFO);
					}else{
						handler.sendEmptyMessage(GTE_INFO);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GTE_INFO_FAILD);
				}
			};
			
		}.start();
		}else{
			handler.sendEmptyMessage(GTE_INFO_FAILD);
		}
	}
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GTE_INFO:
				hideProgressDialog();
				// Page 1 rebuilds the list from row 0, so a pull-down refresh does not duplicate
				// rows.
				if(pageNum == 1){
					sengInfoList.clear();
					sengInfoList.add((SendInfo)getIntent().getSerializableExtra("GetOpportunityList"));
				}
				if(pageNum==1&&tempInfoList.size()==0){
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}else{
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					// Pulling in both directions is enabled only after a page with content has
					// loaded; before that the scroll view keeps its layout mode.
					scollView.setMode(PullToRefreshBase.Mode.BOTH);
					scollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							pageNum = 1;
							getInfo();
						}
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							pageNum++;
							getInfo();
							
						}
					});
				}
				// Appended after any reset: page 1 gives [opportunity, page 1 rows], and page 2
				// adds its rows after those.
				sengInfoList.addAll(tempInfoList);
				adapter.notifyDataSetChanged();
				scollView.onRefreshComplete();
				// Restarts the audio pass over every row; rows in flight or already local are
				// skipped inside downVoice(int).
				downVoice();
				break;
			case GTE_WRONG_INFO:
				// An empty first page shows the empty view, while an empty later page keeps the
				// content. pageNum 3 coming back empty drops to 2, so the next pull-up asks for 3
				// again.
				if(pageNum == 1){
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}else{
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
				if(pageNum>1)  pageNum--;
				hideProgressDialog();
				scollView.onRefreshComplete();
				break;
			case GTE_INFO_FAILD:
				// A page that failed to load is not counted, so the next pull-up asks for it again.
				if(pageNum>1)  pageNum--;
				hideProgressDialog();
				scollView.onRefreshComplete();
				showToast(R.string.network_error);
				break;
			// The caller gets isremove=true and this screen closes.
			case DEL_SUCC:		//删除成功
				hideProgressDialog();
				Intent delIntent = new Intent();
				delIntent.putExtra("isremove", true);
				setResult(RESULT_OK, delIntent);
				finish();
				break;
			case DEL_FAILD:
				hideProgressDialog();
				showToast((String) msg.obj);
				break;
			// The caller gets isgotop=true and row 0, the opportunity, back in the result.
			case UP_SUCC:  //置顶成功
				hideProgressDialog();
				Intent upIntent = new Intent();
				upIntent.putExtra("isgotop", true);
				upIntent.putExtra("GetOpportunityList",(Serializable)sengInfoList.get(0));
				setResult(RESULT_OK, upIntent);
				finish();
				break;
			case UP_FAILD:
				hideProgressDialog();
				showToast((String) msg.obj);
				break;
			case GET_USERINFO:
				hideProgressDialog();
				try {
					// Expects a JSON object with a "data" object. Chat opens only when the parsed
					// uid is non-empty; a parse error is only logged, since the dialog is already
					// hidden.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					JSONObject obData = jsonObject.getJSONObject("data");
					Login mLogin = new Login(obData);
					if(!StringHelper.isNullOrEmpty(mLogin.uid)){
						Intent intent=new Intent(MatchInfoOtherActivity.this,ChatMainActivity.class);
						intent.putExtra("data", mLogin);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case GET_NO_USERINFO:
				hideProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Asks the server to delete the given opportunity for the logged-in user. With no network it
	 * only shows a toast and starts no thread.
	 */
	public void deleInf(final SendInfo infoList){
		if(GalriTraCommon.verifyNetwork(this)){
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread(){
			public void run() {
				try {
					GalriTraState galriTraState=GalriTraCommon.getGalriTraInfo().DeleteOpportunity(infoList.getOpportunityID(), getLoginInfo().userID);
					Message delMessage = new Message();
					// A server code of 0 means success. Any other code carries errorMsg, which
					// DEL_FAILD shows.
					if(galriTraState.code==0){
						delMessage.what = DEL_SUCC;
						delMessage.obj = infoList;
						handler.sendMessage(delMessage);
					}else{
						delMessage.what = DEL_FAILD;
						delMessage.obj = galriTraState.errorMsg;
						handler.sendMessage(delMessage);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					// An exception carries the network_error text, so DEL_FAILD shows it like a
					// server message.
					handler.sendMessage(handler.obtainMessage(DEL_FAILD, getString(R.string.network_error)));
				}
				super.run();
			}
		}.start();
		}else{
			showToast(R.string.network_error);
		}
	}
	
	/**
	 * Asks the server to pin the given opportunity to the top, passing "1", and follows the same
	 * result path as deleInf.
	 */
	public void OpportunityOwnerTop(final SendInfo infoList){
		if(GalriTraCommon.verifyNetwork(this)){
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread(){
			public void run() {
				try {
					GalriTraState galriTraState=GalriTraCommon.getGalriTraInfo().SetOpportunityOwnerTop(infoList.getOpportunityID(), getLoginInfo().userID, "1");
					Message upMessage = new Message();
					// As with delete, code 0 is success; otherwise errorMsg reaches the UP_FAILD
					// toast.
					if(galriTraState.code==0){
						upMessage.what = UP_SUCC;
						upMessage.obj = infoList;
						handler.sendMessage(upMessage);
					}else{
						upMessage.what = UP_FAILD;
						upMessage.obj = galriTraState.errorMsg;
						handler.sendMessage(upMessage);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(UP_FAILD, getString(R.string.network_error)));
				}
				super.run();
			}
		}.start();
	}else{
		showToast(R.string.network_error);
	}
	}

	/**
	 * Works only when FeatureFunction.checkSDCard() returns true and the row's audio starts with
	 * "http". A row already rewritten to a local path is passed over, and a URL finished before
	 * only has its path copied into the row.
	 */
	private synchronized void downVoice(final int i){
		final SendInfo sendInfo = sengInfoList.get(i);
			if(FeatureFunction.checkSDCard() && !StringHelper.isNullOrEmpty(sendInfo.getAudios()) && sendInfo.getAudios().startsWith("http")){
				final String url = sendInfo.getAudios();
				if(downVoiceList.contains(url)){						//正在下载
	
				}else{
					if(downVoiceCompliteMap.containsKey(url)){			//已经下载
						String localPath = downVoiceCompliteMap.get(url);
						sengInfoList.get(i).setAudios(localPath);
					}else{												//开始下载
						downVoiceList.add(url);
						File voicePath = ReaderImpl.getAudioPath(getBaseContext());
						// The local file name comes from FeatureFunction.generator(url), placed in
						// the audio directory from ReaderImpl.
						String njUrl =  FeatureFunction.generator(url);
						final String voicePath2 = new File(voicePath, njUrl).getAbsolutePath();
						HttpGet request = new HttpGet(url);
						DefaultHttpClient httpCient =  Utility.getHttpClient(MatchInfoOtherActivity.this);
						
						VoiceTask<File> voiceTask = new VoiceTask<File>(
								httpCient, new SyncBasicHttpContext(
										new BasicHttpContext()),
								new AjaxCallBack<File>() {
									@Override
									public void onSuccess(File t) {
										super.onSuccess(t);
										
										// The rows that hold this URL when the download finishes
										// get the local file; a refresh may have rebuilt the list
										// since it started.
										for(SendInfo row : sengInfoList){
											if(url.equals(row.getAudios())){
												row.setAudios(t.getPath());
											}
										}
										adapter.notifyDataSetChanged();
										// Moving the URL from in-flight to finished lets later
										// passes reuse the file instead of downloading it again.
										downVoiceList.remove(url);
										downVoiceCompliteMap.put(url, t.getPath());
									}
		
									@Override
									public void onFailure(Throwable t, String strMsg) {
										super.onFailure(t, strMsg);
										// Only the in-flight mark is dropped, so the next
										// downVoice pass tries this URL again.
										downVoiceList.remove(url);
									}
								});
							// A new factory is built on every call, but it is only used when the
							// shared pool is first created.
							ThreadFactory threadFactory = new ThreadFactory() {
								private final AtomicInteger mCount = new AtomicInteger(
										1);
		
								public Thread newThread(Runnable r) {
									Thread thread = new Thread(
											r,
											"FinalHttp #"
													+ mCount.getAndIncrement());
									thread.setPriority(Thread.NORM_PRIORITY - 1);
									return thread;
								}
		
							};
							// Download threads are named "FinalHttp #1", "#2" and so on, and run
							// one step below normal priority. One pool of five, shared by every
							// instance of this screen, runs the downloads.
							if(executor == null){
								executor = Executors.newFixedThreadPool(
										5, threadFactory);
							}
							// The request and the target path are handed to the task, which
							// reports through the callback above.
							voiceTask.executeOnExecutor(executor, request,voicePath2);
					}
				}
			}
	}
	
	/**
	 * Runs downVoice(int) for every row in order; handler calls it after each loaded page.
	 */
	private synchronized void downVoice(){
		if(sengInfoList != null){
			for(int i=0;i<sengInfoList.size();i++){
				downVoice(i);
			}
		}
	}
	/**
	 * 获取单个用户详细信息
	 */
	public void getUserinfo(final String username){
		// An empty response or any exception sends GET_NO_USERINFO, which only hides the dialog.
		if(GalriTraCommon.verifyNetwork(this)){
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread(){
				public void run() {
					super.run();
					try {
						String jsonStr = GalriTraCommon.getGalriTraInfo().getUserinfo(username,"",getLoginInfo().userID);
						if(!StringHelper.isNullOrEmpty(jsonStr)){
							Message msg = new Message();
							msg.obj = jsonStr;
							msg.what = GET_USERINFO;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(GET_NO_USERINFO);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(GET_NO_USERINFO);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			showToast(R.string.network_error);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.deletBrocast();
	}
}
