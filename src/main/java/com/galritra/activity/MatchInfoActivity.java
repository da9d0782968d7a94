/*
 * Lists the user's opportunities page by page. getInfo fetches page pageNum on a new thread and
 * posts the result to the handler. On the main thread, the handler replaces the list for page 1,
 * appends later pages, and steps pageNum back when a later page is empty or fails. Deleting and
 * pinning also run on threads and report through the same handler, and a pin reloads from page 1.
 * Voice notes download on a two-thread pool, with downVoiceList allowing one download per address;
 * the pool is shut down in onDestroy.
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
import com.galritra.adapter.MatchInfoAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.control.ReaderImpl;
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The "matches" session: the opportunities I published, pages of 5 from the server, each with its
 * count of matching entries. Tapping one opens its matches (MatchInfoOtherActivity), which may
 * delete or pin it; a row can also be deleted here. Opening a row clears its "new match" mark.
 */
public class MatchInfoActivity extends SwipeBackActivity {

	private static final int REQ_MATCH_DETAIL = 1;
	/**
	 * Handler message codes, set as msg.what by the worker threads below.
	 */
	private static final int GET_INFO = 1;
	private static final int GET_WRONG_INFO = 2;
	private static final int DEL_SUCC = 3;
	private static final int DEL_FAILD = 4;
	private static final int UP_SUCC = 5;
	private static final int UP_FAILD = 6;
	private static final int LOAD_FAILD = 7;

	private MyListView matchInfoListView;
	private PullToRefreshScrollView scollView;
	private MultiStateView multiStateView;
	private MatchInfoAdapter adapter;
	/**
	 * Backs the adapter and is changed only on the main thread, in the handler or the item click.
	 */
	private final List<SendInfo> sendInfoList = new ArrayList<SendInfo>();
	/**
	 * The 1-based page to fetch next. A pull up increments it before the request, and the handler
	 * rolls it back when no page arrives.
	 */
	private int pageNum = 1;
	/**
	 * URLs of voice downloads in progress; each is added before its task starts and removed in
	 * both callbacks.
	 */
	private final Set<String> downVoiceList = new HashSet<String>();
	/**
	 * Runs at most two voice downloads at once; further ones wait in its queue.
	 */
	private final ExecutorService voiceExecutor = Executors.newFixedThreadPool(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_other_info_layout);
		setNavigationTitle(R.string.match_msg);
		initView();
		showProgressDialog(getString(R.string.footer_loading_text));
		getInfo();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	private void initView() {
		matchInfoListView = (MyListView) findViewById(R.id.match_info_list);
		scollView = (PullToRefreshScrollView) findViewById(R.id.match_info_scoll);
		multiStateView = (MultiStateView) findViewById(R.id.multistateview);
		EmptyDataView emptyDataView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
		emptyDataView.getEmptyText().setText(getResources().getString(R.string.no_match_1));

		adapter = new MatchInfoAdapter(this, sendInfoList) {
			@Override
			public void deleInfo(SendInfo sendInfo) {
				deleteInfo(sendInfo);
			}

			@Override
			public void downvoice(int i) {
				downVoice(i);
			}

			@Override
			public void SetOpportunityOwnerTop(SendInfo sendInfo) {
				setOwnerTop(sendInfo);
			}
		};
		matchInfoListView.setAdapter(adapter);
		matchInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= sendInfoList.size())
					return;
				SendInfo info = sendInfoList.get(position);
				// The "new match" mark of this opportunity is seen now.
				if (info.isUnread) {
					info.isUnread = false;
					// The cleared mark is also saved under the user ID and the opportunity ID, not
					// only in the row object.
					GalritraCenter.getInstance().sharedHelper.putMultiBoolean(
							getLoginInfo().userID, info.getOpportunityID(), false);
					adapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(MatchInfoActivity.this, MatchInfoOtherActivity.class);
				intent.putExtra("GetOpportunityList", info);
				startActivityForResult(intent, REQ_MATCH_DETAIL);
			}
		});
		// Pulling down reloads from page 1; pulling up asks for the next page.
		scollView.setMode(PullToRefreshBase.Mode.BOTH);
		scollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNum = 1;
				getInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNum++;
				getInfo();
			}
		});
	}

	/**
	 * Fetches page pageNum of my opportunities on a worker thread; the result goes to the handler.
	 */
	private void getInfo() {
		if (!GalriTraCommon.verifyNetwork(this)) {
			hideProgressDialog();
			scollView.onRefreshComplete();
			showToast(R.string.network_error);
			return;
		}
		if (getLoginInfo() == null) {
			// Not signed in: the login screen opens; nothing to list.
			hideProgressDialog();
			scollView.onRefreshComplete();
			return;
		}
		final String userID = getLoginInfo().userID;
		// The page is copied into a final local and sent back as arg1, so the handler knows which
		// page the list belongs to.
		final int page = pageNum;
		new Thread() {
			@Override
			public void run() {
				List<SendInfo> list = null;
				try {
					list = GalriTraCommon.getGalriTraInfo().GetMyOpportunityPageList(userID, "" + page);
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_FAILD);
					return;
				}
				// An empty or missing list is reported as GET_WRONG_INFO, separately from a failed
				// request.
				if (list == null || list.size() == 0)
					handler.sendEmptyMessage(GET_WRONG_INFO);
				else
					handler.sendMessage(handler.obtainMessage(GET_INFO, page, 0, list));
			}
		}.start();
	}

	private final Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO:
				hideProgressDialog();
				scollView.onRefreshComplete();
				// Page 1 replaces the rows and any later page appends to them. A refresh returning
				// 5 rows leaves 5, and a following page 2 with 5 rows makes 10.
				if (msg.arg1 == 1)
					sendInfoList.clear();
				sendInfoList.addAll((List<SendInfo>) msg.obj);
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				adapter.notifyDataSetChanged();
				break;
			case GET_WRONG_INFO:
				hideProgressDialog();
				scollView.onRefreshComplete();
				// On the first page, an empty reply means there are no opportunities at all, so
				// the list is cleared and the empty view is shown.
				if (pageNum == 1) {
					sendInfoList.clear();
					adapter.notifyDataSetChanged();
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				} else {
					// No further page: stay on the last page that had entries.
					pageNum--;
				}
				break;
			case LOAD_FAILD:
				hideProgressDialog();
				scollView.onRefreshComplete();
				// A failed later page is rolled back, so the next pull up asks for the same page
				// again; page 1 stays at 1.
				if (pageNum > 1)
					pageNum--;
				showToast(R.string.network_error);
				break;
			case DEL_SUCC:
				hideProgressDialog();
				// Removes the row by the same SendInfo object the thread sent.
				sendInfoList.remove(msg.obj);
				adapter.notifyDataSetChanged();
				if (sendInfoList.isEmpty())
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				break;
			case UP_SUCC:
				hideProgressDialog();
				// Pinning changes the order, so the list is reloaded from the first page.
				pageNum = 1;
				getInfo();
				break;
			case DEL_FAILD:
			case UP_FAILD:
				hideProgressDialog();
				// The server's error text is shown only when there is one; otherwise the failure
				// gives no message.
				if (msg.obj != null && !StringHelper.isNullOrEmpty(msg.obj.toString()))
					showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void deleteInfo(final SendInfo info) {
		if (!GalriTraCommon.verifyNetwork(this)) {
			showToast(R.string.network_error);
			return;
		}
		showProgressDialog(getString(R.string.footer_loading_text));
		final String userID = getLoginInfo().userID;
		new Thread() {
			@Override
			public void run() {
				GalriTraState state = null;
				try {
					state = GalriTraCommon.getGalriTraInfo().DeleteOpportunity(info.getOpportunityID(), userID);
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
				if (state != null && state.code == 0)
					handler.sendMessage(handler.obtainMessage(DEL_SUCC, info));
				else
					handler.sendMessage(handler.obtainMessage(DEL_FAILD, state == null ? null : state.errorMsg));
			}
		}.start();
	}

	private void setOwnerTop(final SendInfo info) {
		if (!GalriTraCommon.verifyNetwork(this)) {
			showToast(R.string.network_error);
			return;
		}
		showProgressDialog(getString(R.string.footer_loading_text));
		final String userID = getLoginInfo().userID;
		new Thread() {
			@Override
			public void run() {
				GalriTraState state = null;
				try {
					state = GalriTraCommon.getGalriTraInfo().SetOpportunityOwnerTop(info.getOpportunityID(), userID, "1");
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
				if (state != null && state.code == 0)
					handler.sendMessage(handler.obtainMessage(UP_SUCC, info));
				else
					handler.sendMessage(handler.obtainMessage(UP_FAILD, state == null ? null : state.errorMsg));
			}
		}.start();
	}

	/**
	 * Downloads the voice note of row i into the audio folder (a file named after its address);
	 * when done the row plays the local file. One download per address at a time.
	 */
	private void downVoice(final int i) {
		if (i < 0 || i >= sendInfoList.size())
			return;
		final SendInfo info = sendInfoList.get(i);
		final String url = info.getAudios();
		// Nothing happens without external storage, without an http address, or while the same
		// address is already downloading. After a success the row holds a local path, which no
		// longer starts with http, so it is not downloaded again.
		if (!FeatureFunction.checkSDCard() || StringHelper.isNullOrEmpty(url)
				|| !url.startsWith("http") || downVoiceList.contains(url))
			return;
		downVoiceList.add(url);
		File voiceDir = ReaderImpl.getAudioPath(getBaseContext());
		// The local name is FeatureFunction.generator(url) in the audio folder, the same name
		// AudioPlay builds for a URL.
		String localPath = new File(voiceDir, FeatureFunction.generator(url)).getAbsolutePath();
		VoiceTask<File> voiceTask = new VoiceTask<File>(Utility.getHttpClient(this),
				new SyncBasicHttpContext(new BasicHttpContext()), new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						downVoiceList.remove(url);
						// The row's audio address becomes the path of the downloaded file.
						info.setAudios(t.getPath());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						downVoiceList.remove(url);
					}
				});
		// Runs on voiceExecutor, so up to two downloads proceed in parallel.
		voiceTask.executeOnExecutor(voiceExecutor, new HttpGet(url), localPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The matches screen deleted or pinned the opportunity: show the list as it is now.
		if (requestCode == REQ_MATCH_DETAIL && resultCode == RESULT_OK && data != null
				&& (data.getBooleanExtra("isremove", false) || data.getBooleanExtra("isgotop", false))) {
			showProgressDialog(getString(R.string.footer_loading_text));
			pageNum = 1;
			getInfo();
		}
	}

	@Override
	protected void onDestroy() {
		// shutdownNow drops queued voice downloads and interrupts running ones when the screen
		// goes away.
		voiceExecutor.shutdownNow();
		super.onDestroy();
	}
}
