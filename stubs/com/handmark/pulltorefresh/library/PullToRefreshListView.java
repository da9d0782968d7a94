/*
 * Stand-in for the Android-PullToRefresh fork (com.handmark.pulltorefresh.library), not served by any
 * registry. Working code written from the project's callers:
 * a ListView that can be pulled to refresh. As in the library, the list has a header row of its own (where the
 * library keeps its loading row), so the rows of the adapter start at click position 1 (the app's item click handlers
 * read their data at position - 1).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		// The inner list answers to android.R.id.list, as ListActivity-style code expects.
		list.setId(android.R.id.list);
		// The place of the library's loading row inside the list: an empty header that cannot be selected.
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}
}
