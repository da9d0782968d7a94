/*
 * Same paging as the AsyncTask base, but the load comes from an RxJava subscription.
 * setGetDataTask shows the dialog, resets page for a fresh load and adds the Subscription returned
 * by getDataHttp(isClean) to compositeSubscription. setAction and setThrowable build the success
 * and error callbacks a subclass can pass when it subscribes. The success callback merges results
 * into dataList, updates the state view and sets the pull mode. onDestroy unsubscribes everything
 * still pending.
 */
package com.galritra.activity.baseactivity;

import android.util.Log;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.galritra.R;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;
import com.galritra.view.MultiStateView.ViewState;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 下拉刷新和加载更多基类
 */
public abstract class RxBasePullRefreshActivity<T, V extends View, P extends PullToRefreshBase<V>> extends
        GalritraBaseSwipeActivity {
    protected P pullToRefreshView;
    protected MultiStateView multiStateView;
    /**
     * Next page to request. It is reset to 1 before the request is made, so a fresh load that
     * fails leaves it at 1.
     */
    protected int page = 1;
    protected final int pageSize = 10;
    protected List<T> dataList = new ArrayList<T>();
    /**
     * Collects each load so onDestroy can cancel them all. onDestroy sets it to null, so no load
     * may start after that.
     */
    protected CompositeSubscription compositeSubscription = new CompositeSubscription();


    @Override
    protected void initView() {
        try {
            pullToRefreshView = (P) getView(R.id.pull_list);
            pullToRefreshView.setMode(refreshMode());
            multiStateView = (MultiStateView) getView(R.id.multistateview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initVoid() {
        // Pull-down starts a load that replaces the list; pull-up starts one that appends.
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
        setGetDataTask(true);
        initMultiStateView();
    }

    protected Mode refreshMode() {
        return Mode.BOTH;
    }

    protected void setGetDataTask(boolean isClean) {
        // Offline, the refresh indicator is closed, a toast is shown, and page is left as it was.
        if (GalriTraCommon.verifyNetwork(this)) {
            showProgressDialog(getString(R.string.footer_loading_text));
            if (isClean) {
                page = 1;
            }
            // getDataHttp runs on the calling thread after page has been reset, so a fresh load
            // reads page 1.
            compositeSubscription.add(getDataHttp(isClean));
        } else {
            pullToRefreshView.onRefreshComplete();
            showToast(R.string.network_error);
        }
    }

    protected void initMultiStateView() {
        if (multiStateView != null) {
            EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(ViewState.EMPTY));
            emptyView.getEmptyText().setText(getResources().getString(R.string.record_msg));
        }
    }

    /**
     * 显示没有更多数据，子类重写数据
     */
    protected void showNotMore() {

    }

    protected Action1<ResponseData<List<T>>> setAction(final boolean isClean) {
        return new Action1<ResponseData<List<T>>>() {
            @Override
            public void call(ResponseData<List<T>> entityList) {
                // The indicator and dialog close first, so they close even if merging the data
                // throws.
                pullToRefreshView.onRefreshComplete();
                hideProgressDialog();
                try {
                    // A response is accepted only when data is non-null and state.code is 0. A
                    // missing state throws inside the try and counts as not accepted.
                    if (entityList.data != null && entityList.state.code == 0) {
                        if (isClean) {
                            dataList.clear();
                        }
                        dataList.addAll(entityList.data);
                        setData(isClean);
                        page++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
                if (dataList.size() > 0) {//有数据
                    if (multiStateView != null) {
                        multiStateView.setViewState(ViewState.CONTENT);
                    }
                } else {//无数据
                    if (multiStateView != null) {
                        multiStateView.setViewState(ViewState.EMPTY);
                    }
                }
                // A DISABLED mode set elsewhere is kept as it is. Otherwise an empty append
                // switches to pull-down only, and any other result goes back to refreshMode().
                // Example: appending 0 items leaves PULL_FROM_START until a later load restores
                // the mode.
                if (pullToRefreshView.getMode() != Mode.DISABLED) {
                    if (!isClean && (entityList.data == null || entityList.data.size() <= 0)) {
                        showNotMore();
                        pullToRefreshView.setMode(Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshView.setMode(refreshMode());
                    }
                }
            }
        };
    }

    /**
     * On error the dialog and the refresh indicator close, and page and dataList stay as they were.
     */
    protected Action1<Throwable> setThrowable() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                pullToRefreshView.onRefreshComplete();
                hideProgressDialog();
                Log.e("throwable", throwable.toString());
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeSubscription != null) {
            // Unsubscribing stops pending callbacks from reaching views of a destroyed screen.
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    /**
     * Called after dataList has been updated; isClean tells whether the list was replaced or
     * appended to.
     */
    protected abstract void setData(boolean isClean);

    /**
     * 获取从网络上获取数据
     */
    protected abstract Subscription getDataHttp(boolean isClean);

}
