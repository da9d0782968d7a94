/*
 * Generic base for pull-to-refresh screens that fetch pages through a task object. Pull-down, or
 * the first lazyLoad, starts a clean task that requests page 1, and pull-up requests the page held
 * in page. The task calls the subclass's getDataHttp and parses the text with parserData. It then
 * appends the items to dataList, calls setData and advances page. Finally it picks the content or
 * empty state and decides whether pull-up stays enabled.
 */
package com.galritra.fragment.basefragment;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galritra.R;
import com.galritra.entity.OstateEntityList;
import com.galritra.global.AsyncTask;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class GalritraBasePullRefreshFragment<T, V extends View, P extends PullToRefreshBase<V>> extends GalritraBaseFragment {
	protected MultiStateView multiStateView;
	/**
	 * Next page to request; it starts at 1 and grows by one after each page that parses.
	 */
	protected int page=1;
	protected final int pageSize=10;
	protected List<T> dataList=new ArrayList<T>();
	protected LoadMoreListener loadMoreListener;
	protected P pullToRefreshView;
    @Override
    protected void initView(View layoutview) {
        multiStateView = (MultiStateView) getView(R.id.multistateview);
       pullToRefreshView=(P)getView(R.id.pull_list);
       pullToRefreshView.setMode(refreshMode());
    }

    protected void initVoid(){
    	pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<V>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
				setGetDataTask(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
				setGetDataTask(false);
			}
		});
    	
    	initMultiStateView();
    }
    protected void onlistItemClick(AdapterView<?> parent, View view, int position, long id){
    	
    }
    protected void lazyLoad(){
    	setGetDataTask(true);
    }
    protected PullToRefreshBase.Mode refreshMode(){
    	return PullToRefreshBase.Mode.BOTH;
    }
	protected void setGetDataTask(boolean isClean) {
		new GetDataTask(isClean).execute();
	}
	/****
	 * 多状态视图
	 */
	protected void initMultiStateView(){
		EmptyDataView emptyView=new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
		emptyView.getEmptyText().setText(getResources().getString(R.string.record_msg));
	}
	/****
	 * 设置数据
	 */
	protected abstract void setData();
	/**
	 * 请求网络事件
	 * 
	 * @return
	 * @throws GalriTraException
	 */
	protected abstract String getDataHttp() throws GalriTraException;

	protected abstract OstateEntityList parserData(String result);

	protected class GetDataTask extends AsyncTask<Object, Object, String> {
		private Boolean isClean;
		private int prevPage;
		private boolean failed;
		
		public GetDataTask(boolean isClean) {
			this.isClean = isClean;
			// The page before a refresh is kept so that a refresh returning nothing can restore
			// it.
			prevPage = page;
			if (isClean) {
				page = 1;
			}
		}
		public GetDataTask() {
			this.isClean =false;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.footer_loading_text));
		};

		@Override
		protected String doInBackground(Object... arg0)
				throws UnsupportedEncodingException {
			// Any exception becomes a null result and is recorded, so onPostExecute keeps pull-up.
			String result = null;
			try {
				result = getDataHttp();
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			// result成功时为返回数据
			pullToRefreshView.onRefreshComplete();
			OstateEntityList<T> data = null;
			if (!StringHelper.isNullOrEmpty(result)) {
				try {
					data = parserData(result);
					// A null parse result leaves dataList and page untouched.
					if (data != null) {
						if (isClean) {
							dataList.clear();
						}
						dataList.addAll(data.objs);
						setData();
						page++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideProgressDialog();
				}
			}
			// Example: with page 3, a refresh sets page to 1; if it yields no data, page goes back
			// to 3 and the next pull-up still asks for page 3.
			if (isClean && data == null) {
				page = prevPage;
			}
			if(dataList.size()>0){
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}else{
				multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
			}
			
			// Pull-up stays on after a refresh, a failed request, or a page with items. A parsed
			// page with no items, or a response that is empty or parses to null, turns pull-up off
			// and calls showNotMore.
			if(isClean||failed||(data!=null&&data.objs!=null&&data.objs.size()>0)){
				pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				showNotMore();
				pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			if(loadMoreListener!=null){
				loadMoreListener.loadMoreSuccess();
			}
			hideProgressDialog();
		}

	}
	/**
	 * Hook called when pull-up is turned off; it does nothing here.
	 */
	public void showNotMore() {
	}
	public interface LoadMoreListener{
		/***
		 * 加载更多回调
		 */
		void loadMoreSuccess();
	}
}
