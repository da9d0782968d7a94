/*
 * Adds a list adapter to the pull-refresh base. initData obtains the adapter from getAdapter
 * before the base runs initView, so setAdapter receives it. Item clicks are forwarded to
 * onlistItemClick, and setData refreshes the adapter after dataList changes.
 */
package com.galritra.fragment.basefragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.galritra.adapter.velocity.VelocityBaseAdapter;

public abstract class GalritraBasePullRefreshListFragment<T, V extends AbsListView, P extends PullToRefreshAdapterViewBase<V>> extends GalritraBasePullRefreshFragment<T, V, P> {
	protected VelocityBaseAdapter adapter;

	@Override
	protected void initView(View layoutview) {
		super.initView(layoutview);
		pullToRefreshView.setAdapter(adapter);
	}

	protected void initVoid(){
		super.initVoid();
		// ColorDrawable(0) is fully transparent, which removes the pressed-row highlight.
		pullToRefreshView.getRefreshableView().setSelector(new ColorDrawable(0));
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onlistItemClick(parent,view,position,id);
			}
		});
    }

	@Override
	protected void onlistItemClick(AdapterView<?> parent, View view, int position, long id){
		super.onlistItemClick(parent,view,position,id);

	}

	
	@Override
	protected void initData() {
		adapter = getAdapter();
	}

	/***
	 * 获取适配器
	 * @return
	 */
	protected abstract VelocityBaseAdapter getAdapter();
	
	@Override
    protected void setData(){
		adapter.notifyDataSetChanged();
	}
	
	
	
}
