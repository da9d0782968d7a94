/*
 * Extends the paging base for adapter-backed lists. getAdapter() builds the adapter during
 * initData, before the layout exists, and initView attaches it to the refresh view. Each accepted
 * load only tells the adapter that its data changed, and item clicks go to onlistItemClick.
 */
package com.galritra.activity.baseactivity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.galritra.adapter.velocity.VelocityBaseAdapter;

/**
 * 下拉刷新和加载更多基类 ListView
 *
 *
 * @param <T>
 *            适配器实体类型
 * @param <V>
 *            列表控件
 * @param <P>
 *            下拉刷新列表
 */
public abstract class GalritraBasePullRefreshListActivity<T, V extends AbsListView, P extends PullToRefreshAdapterViewBase<V>>
		extends GalritraBasePullRefreshActivity<T, V, P> {

	protected VelocityBaseAdapter adapter;

	@Override
	protected void initView() {
		super.initView();
		((PullToRefreshAdapterViewBase<?>) pullToRefreshView).setAdapter(adapter);
	}

	@Override
	protected void initVoid() {
		super.initVoid();
		((PullToRefreshAdapterViewBase<?>) pullToRefreshView).getRefreshableView().setSelector(new ColorDrawable(0x00000000));
		((PullToRefreshAdapterViewBase<?>) pullToRefreshView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onlistItemClick(parent, view, position, id);
			}
		});
	}

	/**
	 * ListView Item 点击事件，子类重写
	 */
	protected void onlistItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void initData() {
		adapter = getAdapter();
	}

	protected abstract VelocityBaseAdapter getAdapter();

	@Override
	protected void setData(boolean isClean) {
			// Only notifies the adapter. dataList is not passed to it here, so the adapter must
			// already refer to the items it should show.
			adapter.notifyDataSetChanged();
	}
}
