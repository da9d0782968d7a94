/*
 * Stand-in for the Android-PullToRefresh fork (com.handmark.pulltorefresh.library), not served by any
 * registry. Working code written from the project's callers:
 * a RecyclerView that can be pulled to refresh at its first and last item (this fork's addition).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshRecycleView extends PullToRefreshBase<RecyclerView> {

	public PullToRefreshRecycleView(Context context) {
		super(context);
	}

	public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshRecycleView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshRecycleView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return new RecyclerView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		RecyclerView.Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.getItemCount() == 0 || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		return mRefreshableView.getChildAdapterPosition(first) == 0
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		RecyclerView.Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.getItemCount() == 0 || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return mRefreshableView.getChildAdapterPosition(last) == adapter.getItemCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
