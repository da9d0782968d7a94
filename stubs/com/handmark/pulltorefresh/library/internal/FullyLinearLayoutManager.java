/*
 * Stand-in for the Android-PullToRefresh fork (com.handmark.pulltorefresh.library), not served by any
 * registry. Working code written from the project's callers: a LinearLayoutManager that, when its
 * RecyclerView is not given an exact size (e.g. inside a ScrollView), measures every item so the list
 * takes its full length instead of one screen.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
		setAutoMeasureEnabled(false);
	}

	public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		setAutoMeasureEnabled(false);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		boolean vertical = getOrientation() == VERTICAL;

		int width = 0;
		int height = 0;
		int count = state.getItemCount();
		for (int i = 0; i < count; i++) {
			View child = recycler.getViewForPosition(i);
			if (child == null) {
				continue;
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int childWidthSpec = vertical
					? ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width)
					: ViewGroup.getChildMeasureSpec(unspecified, 0, lp.width);
			int childHeightSpec = vertical
					? ViewGroup.getChildMeasureSpec(unspecified, 0, lp.height)
					: ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (vertical) {
				height += childHeight;
				width = Math.max(width, childWidth);
			} else {
				width += childWidth;
				height = Math.max(height, childHeight);
			}
			recycler.recycleView(child);
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolve(width, widthMode, widthSize), resolve(height, heightMode, heightSize));
	}

	private static int resolve(int wanted, int mode, int size) {
		if (mode == View.MeasureSpec.EXACTLY) {
			return size;
		}
		if (mode == View.MeasureSpec.AT_MOST) {
			return Math.min(wanted, size);
		}
		return wanted;
	}
}
