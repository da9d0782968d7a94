/*
 * Stand-in for the Android-PullToRefresh fork (com.handmark.pulltorefresh.library), not served by any
 * registry. Working code written from the project's callers: the base of the list widgets. It tells the
 * pull gesture when the list is scrolled to its first or last item, and reports the last item coming
 * into view to an OnLastItemVisibleListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private boolean mLastItemVisible;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context, mode);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	/** Sets the adapter of the list inside. */
	@SuppressWarnings("unchecked")
	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) mRefreshableView).setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mRefreshableView.setOnItemLongClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/** The list's own scroll listener stays with this widget; this one is told every scroll event too. */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setEmptyView(View emptyView) {
		mRefreshableView.setEmptyView(emptyView);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLastItemVisibleListener != null) {
			mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Told once the list comes to rest with its last item in view.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null
				&& mLastItemVisible) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// At the start when the first item is in view and not scrolled under the top edge.
		if (mRefreshableView.getFirstVisiblePosition() == 0) {
			View first = mRefreshableView.getChildAt(0);
			return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// At the end when the last item is in view and not scrolled under the bottom edge.
		int lastIndex = mRefreshableView.getCount() - 1;
		int lastVisible = mRefreshableView.getLastVisiblePosition();
		if (lastVisible == lastIndex) {
			View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
			return last == null
					|| last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
		}
		return false;
	}
}
