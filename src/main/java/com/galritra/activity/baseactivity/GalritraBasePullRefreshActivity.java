/*
 * Pages a list through a pull-to-refresh view. Pull-down reloads from page 1, pull-up appends the
 * next page, and one reload starts as soon as setup ends. Each load runs a GetDataTask, which
 * calls the subclass getDataHttp off the main thread and hands the text to parserData. A zero code
 * merges objs into the shared dataList, calls setData and advances page; the task then switches
 * the state view between content and empty and sets the pull mode. initView must run before
 * initVoid, because the listeners are attached to the view that initView finds.
 */
package com.galritra.activity.baseactivity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.galritra.R;
import com.galritra.entity.OstateEntityList;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;
import com.galritra.view.MultiStateView.ViewState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新和加载更多基类
 */
public abstract class GalritraBasePullRefreshActivity<T, V extends View, P extends PullToRefreshBase<V>> extends
        GalritraBaseSwipeActivity {
    protected P pullToRefreshView;
    protected MultiStateView multiStateView;
    /**
     * Next page to request: starts at 1, is set to 1 when a fresh load starts, and rises by one
     * after each accepted response.
     */
    protected int page = 1;
    protected final int pageSize = 10;
     /**
      * Every item loaded so far. Only an accepted fresh load clears it; each accepted response
      * appends to it.
      */
     protected List<T> dataList = new ArrayList<T>();;


    @Override
    protected void initView() {
        try {
            // Both views are looked up by fixed ids, so the layout from mainLayout() must hold
            // R.id.pull_list; the cast to P is unchecked. The later null checks let the state view
            // be absent.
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
                setGetDataTask(true );
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
                setGetDataTask(false );
            }
        });
        setGetDataTask(true );
        initMultiStateView();
    }

    protected Mode refreshMode() {
        return Mode.BOTH;
    }

    protected void setGetDataTask(boolean isClean) {
        // Offline, no task runs and page is not reset. A toast is shown and the refresh is completed.
        if (GalriTraCommon.verifyNetwork(this)) {
            new GetDataTask(isClean).execute();
        }else{
            showToast(R.string.network_error);
            pullToRefreshView.onRefreshComplete();
        }
    }

    protected void initMultiStateView() {
        if (multiStateView != null) {
            // Sets the message shown while the list is empty.
            EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(ViewState.EMPTY));
            emptyView.getEmptyText().setText(getResources().getString(R.string.record_msg));
        }
    }

    /**
     * 显示没有更多数据，子类重写数据
     */
    protected void showNotMore() {

    }
    /**
     * 获取数据异步
     */
    protected class GetDataTask extends AsyncTask<Object, Object, String> {
        private Boolean isClean;
        private int prevPage;
        private boolean failed;

        /**
         * The old page is saved before a fresh load resets it, so the page can be put back if the
         * response is not accepted.
         */
        public GetDataTask(boolean isClean) {
            this.isClean = isClean;
            prevPage = page;
            if (isClean) {
                page = 1;
            }
        }
        /**
         * Leaves page and prevPage alone; with isClean false, prevPage is never read.
         */
        public GetDataTask() {
            this.isClean = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String result = null;
            try {
                // getDataHttp runs here, off the main thread, after the constructor has set page,
                // so a fresh load sees page 1. An exception marks the task failed and returns
                // null.
                result = getDataHttp();
            } catch (Exception e) {
                failed = true;
            	e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String content) {
        	OstateEntityList<T> entityList = null;
            // Null or empty text skips parsing, so entityList stays null.
            if (!StringHelper.isNullOrEmpty(content)) {
                try {
                    // parserData runs on the main thread. A null result or a nonzero code leaves
                    // dataList and page unchanged. An exception from parsing, merging or setData
                    // is caught before page++, so page does not advance.
                    entityList = parserData(content);
                    if (entityList != null && entityList.code == 0) {
                        if(isClean){
                            dataList.clear();
                        }
                        dataList.addAll(entityList.objs);
                        setData(isClean);
                        page++;
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                    hideProgressDialog();
                }
            }
            // A fresh load that did not replace the list leaves the page where the list is.
            if (isClean && (entityList == null || entityList.code != 0)) {
                // Example: with pages 1 to 3 loaded, page is 4; the fresh load set it to 1, and
                // this puts back 4.
                page = prevPage;
            }
            if(dataList.size()>0){//有数据
                if (multiStateView !=null) {
                    multiStateView.setViewState(ViewState.CONTENT);
                }
            }else{//无数据
                if (multiStateView !=null) {
                    multiStateView.setViewState(ViewState.EMPTY);
                }
            }
            // An empty append, or one the server refused, turns off pull-up until the next pull-down
            // completes; one that could not be fetched keeps it. Any other result sets BOTH,
            // overriding what refreshMode() returned.
            if(!isClean&&!failed&&(entityList==null || entityList.objs.size()<=0)){
                showNotMore();
                pullToRefreshView.setMode(Mode.PULL_FROM_START);
            }else{
                pullToRefreshView.setMode(Mode.BOTH);
            }
            pullToRefreshView.onRefreshComplete();
            hideProgressDialog();
        }
    }

    /**
     * Called after dataList has been updated; isClean tells whether the list was replaced or
     * appended to.
     */
    protected abstract void setData(boolean isClean);

    /**
     * 获取从网络上获取数据
     *
     * @throws Exception
     */
    protected abstract String getDataHttp() throws Exception;

    /**
     * 解析数据
     */
    protected abstract OstateEntityList parserData(String content);

}
