package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A message list that keeps its last message in sight when it is shrunk (e.g. by the soft keyboard)
 * while the reader was at the bottom; its scroll listener tells it where the reader is.
 */
public class IosMessageListView extends ListView {
	private boolean atBottom = true;

	public IosMessageListView(Context context) {
		super(context);
	}

	public IosMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Scroll listener that records whether the last row is in sight; subclasses call super. */
	public class IosOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			atBottom = totalItemCount == 0 || firstVisibleItem + visibleItemCount >= totalItemCount;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h < oldh && atBottom && getCount() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					setSelection(getCount() - 1);
				}
			});
		}
	}
}
