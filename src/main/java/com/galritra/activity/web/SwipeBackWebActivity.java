package com.galritra.activity.web;

import android.os.Bundle;

import com.galritra.activity.SwipeBackActivity;

/**
 * A web page (with the app's JavaScript bridge) that closes with a swipe from the left edge, like
 * the SwipeBackActivity screens. The page can switch the gesture off while it needs horizontal
 * drags itself (setIsNoScroll).
 */
public abstract class SwipeBackWebActivity extends WebBaseJsActivity {

	private SwipeBackActivity.SwipeBackLayout mSwipeBackLayout;
	private boolean mNoScroll = false;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = SwipeBackActivity.SwipeBackLayout.attach(this);
			mSwipeBackLayout.setNoScroll(mNoScroll);
		}
	}

	/**
	 * true stops the swipe-to-close gesture, false allows it again.
	 */
	public void setIsNoScroll(boolean isNoScroll) {
		mNoScroll = isNoScroll;
		if (mSwipeBackLayout != null)
			mSwipeBackLayout.setNoScroll(isNoScroll);
	}
}
