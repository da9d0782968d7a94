/*
 * Pull-to-refresh base that loads pages through RxJava subscriptions. setGetDataTask checks the
 * network, then asks the subclass's getDataHttp for a subscription, which compositeSubscription
 * holds until onDestroy. Subclasses deliver results through setAction and errors through
 * setThrowable. setAction merges a successful page into dataList, calls setData, advances page,
 * and sets the empty or content state and the pull mode.
 */
package com.galritra.fragment.basefragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galritra.R;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class RxBasePullRefreshFragment<T, V extends View, P extends PullToRefreshBase<V>> extends GalritraBaseFragment {
	protected MultiStateView multiStateView;
	/**
	 * Next page to request; for a refresh setAction sets it to 1 and then adds one per merged
	 * page, so after a refresh it is 2.
	 */
	protected int page=1;
	protected final int pageSize=10;
	protected List<T> dataList=new ArrayList<T>();
	protected LoadMoreListener loadMoreListener;
	protected P pullToRefreshView;
	/**
	 * Holds every request subscription; onDestroy unsubscribes them all and sets this field to
	 * null.
	 */
	protected CompositeSubscription compositeSubscription = new CompositeSubscription();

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
	@Override
	protected void lazyLoad(){
		setGetDataTask(true);
	}
	protected PullToRefreshBase.Mode refreshMode(){
		return PullToRefreshBase.Mode.BOTH;
	}

	public void setGetDataTask(boolean isClean) {
		// When offline, no request is made: a toast is shown and the refresh is completed. page
		// and dataList stay unchanged.
		if(GalriTraCommon.verifyNetwork(getActivity())) {
			showProgressDialog(getString(R.string.footer_loading_text));
			// getDataHttp reads page 1 for a refresh; page then goes back to the pages loaded, so a
			// refresh that fails leaves the next pull-up asking for the page after them.
			int loadedPage = page;
			if (isClean) {
				page = 1;
			}
			compositeSubscription.add( getDataHttp(isClean));
			page = loadedPage;
		}else{
			pullToRefreshView.onRefreshComplete();
			showToast(R.string.network_error);
		}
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
	protected abstract void setData(boolean isClean);
	/**
	 * 请求网络事件
	 *
	 * @return
	 */
	protected abstract Subscription getDataHttp(boolean isClean);

	protected Action1<ResponseData<List<T>>> setAction(final boolean isClean) {
		return new Action1<ResponseData<List<T>>>() {
			@Override
			public void call(ResponseData<List<T>> data) {
				// result成功时为返回数据
				pullToRefreshView.onRefreshComplete();
				hideProgressDialog();
				try {
					// A page is merged only when data is non-null and state.code is 0; getResponse
					// sees the full response before dataList changes.
					if (data.data!=null&&data.state.code==0) {
						getResponse(data);
						if (isClean) {
							dataList.clear();
							page = 1;
						}
						dataList.addAll(data.data);
						setData(isClean);
						page++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideProgressDialog();
				}
				if(dataList.size()>0){
					if(multiStateView!=null){
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					}
				}else{
					if(multiStateView!=null){
						multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				}
				// A DISABLED mode is left alone, and in that case loadMoreSuccess is not called
				// either.
				if(pullToRefreshView.getMode()!= PullToRefreshBase.Mode.DISABLED) {
					// Example: with page 3, a pull-up that returns an empty list with code 0 still
					// advances page to 4, turns pull-up off and calls showNotMore; a refresh
					// always keeps BOTH.
					if (isClean || (data.data != null && data.data.size() > 0)) {
						pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						showNotMore();
						pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					if (loadMoreListener != null) {
						loadMoreListener.loadMoreSuccess();
					}
				}
			}


		};
	}

	/**
	 * Hook that receives the whole response of a successful page before it is merged; it does
	 * nothing here.
	 */
	protected void getResponse(ResponseData<List<T>> data){

	}

	public void showNotMore() {
	}
	public interface LoadMoreListener{
		/***
		 * 加载更多回调
		 */
		void loadMoreSuccess();
	}

	/**
	 * The error callback completes the refresh, hides the dialog and logs. page and dataList stay
	 * unchanged.
	 */
	protected Action1<Throwable> setThrowable(){
		return new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				pullToRefreshView.onRefreshComplete();
				hideProgressDialog();
				Log.e("throwable",throwable.toString());
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (compositeSubscription != null) {
			compositeSubscription.unsubscribe();
			compositeSubscription = null;
		}
	}
}
