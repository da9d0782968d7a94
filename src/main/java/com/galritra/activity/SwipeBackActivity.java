/*
 * Wraps an activity's window content in a layout that lets a rightward drag from the left edge
 * slide the content off and finish the activity. The activity attaches the layout once in
 * onPostCreate and passes it the no-scroll flag, which the activity also keeps so that a value set
 * before attaching still applies. The layout takes over touches only when an edge drag passes the
 * touch slop. onTouchEvent then moves the content, and on release settle either animates it to the
 * right edge and finishes the activity, or slides it back to zero.
 */
package com.galritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galritra.OChatBaseActivity;

/**
 * Base of the screens that close with a swipe from the left edge. Everything else (header,
 * dialogs, login gate, toasts) comes from OChatBaseActivity. The swipe can be switched off while
 * a child view needs the horizontal gesture (setLayoutIsNoScroll).
 */
public abstract class SwipeBackActivity extends OChatBaseActivity {

	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Kept here so a setLayoutIsNoScroll call made before onPostCreate reaches the layout when it
	 * is created.
	 */
	private boolean mNoScroll = false;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The null check stops a second onPostCreate from wrapping the decor again.
		if (mSwipeBackLayout == null) {
			// Runs after onCreate, so the decor's first child already holds the content given to
			// setContentView.
			mSwipeBackLayout = SwipeBackLayout.attach(this);
			mSwipeBackLayout.setNoScroll(mNoScroll);
		}
	}

	/**
	 * true stops the swipe-to-close gesture, false allows it again.
	 */
	public void setLayoutIsNoScroll(boolean isNoScroll) {
		mNoScroll = isNoScroll;
		if (mSwipeBackLayout != null)
			mSwipeBackLayout.setNoScroll(isNoScroll);
	}

	/**
	 * Wraps the window's content. A drag that starts at the left edge and goes right moves the
	 * content with the finger; released past a third of the width (or flung right) the activity
	 * finishes, otherwise the content slides back.
	 */
	public static class SwipeBackLayout extends FrameLayout {
		/**
		 * Edge band width in dp, converted to pixels with rounding in the constructor: 24 dp at
		 * density 2.0 gives 48 px.
		 */
		private static final int EDGE_DP = 24;
		private final Activity mActivity;
		private final int mTouchSlop;
		private final int mEdgeSize;
		private final int mMinFling;
		private View mContent;
		private boolean mNoScroll = false;
		private boolean mDragging = false;
		private boolean mFromEdge = false;
		private float mDownX, mDownY;
		private VelocityTracker mVelocityTracker;

		public SwipeBackLayout(Activity activity) {
			super(activity);
			mActivity = activity;
			ViewConfiguration vc = ViewConfiguration.get(activity);
			mTouchSlop = vc.getScaledTouchSlop();
			// A fling must be four times the platform minimum, in pixels per second, which matches
			// computeCurrentVelocity(1000).
			mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
			mEdgeSize = (int) (EDGE_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
		}

		/**
		 * If the decor has no child, mContent stays null and the layout ignores swipes.
		 */
		public static SwipeBackLayout attach(Activity activity) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			SwipeBackLayout layout = new SwipeBackLayout(activity);
			View content = decor.getChildAt(0);
			if (content != null) {
				decor.removeView(content);
				layout.addView(content);
				layout.mContent = content;
			}
			decor.addView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return layout;
		}

		public void setNoScroll(boolean noScroll) {
			mNoScroll = noScroll;
			// Switching off mid-drag slides the content back instead of leaving it offset.
			if (noScroll && mDragging)
				settle(false);
		}

		public boolean isNoScroll() {
			return mNoScroll;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// When disabled or empty, FrameLayout's own handling applies, so children get the
			// touches.
			if (mNoScroll || mContent == null)
				return super.onInterceptTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// A down at x=30 with a 48 px band can start a swipe; one at x=60 cannot.
				mFromEdge = mDownX <= mEdgeSize;
				mDragging = false;
				trackStart(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mFromEdge) {
					float dx = ev.getX() - mDownX;
					float dy = Math.abs(ev.getY() - mDownY);
					// The movement must go right, be mostly horizontal and exceed the slop: dx=20,
					// dy=5 with slop 16 starts a drag, while leftward or vertical moves stay with
					// the children.
					if (dx > mTouchSlop && dx > dy) {
						mDragging = true;
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mFromEdge = false;
				break;
			}
			// Returning true takes the rest of the gesture from the child, which gets a cancel,
			// and later events arrive in onTouchEvent.
			return mDragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (mNoScroll || mContent == null || !mFromEdge)
				return super.onTouchEvent(ev);
			if (mVelocityTracker == null)
				mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// Reached without the intercept check when no child took the down, because events
				// then come straight here.
				if (!mDragging && dx > mTouchSlop)
					mDragging = true;
				if (mDragging)
					mContent.setTranslationX(Math.max(0, dx));
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity();
					// On a 1080 px wide layout, a 400 px offset closes because it is more than
					// 360; a shorter drag closes only if it was flung right.
					boolean close = mContent.getTranslationX() > getWidth() / 3f
							|| vx > mMinFling;
					settle(close);
				}
				mFromEdge = false;
				recycleTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging)
					settle(false);
				mFromEdge = false;
				recycleTracker();
				break;
			}
			// Consumes every event of an edge gesture, including the down, so the rest of it keeps
			// coming here.
			return true;
		}

		private void trackStart(MotionEvent ev) {
			recycleTracker();
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
		}

		private void recycleTracker() {
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
		}

		private void settle(final boolean close) {
			// Cleared first so no later event sees a drag while the animation runs.
			mDragging = false;
			if (mContent == null)
				return;
			if (close) {
				mContent.animate().translationX(getWidth()).setDuration(200)
						.withEndAction(new Runnable() {
							@Override
							public void run() {
								// The end action can run after the activity is already finishing;
								// the zero transition drops the window animation because the
								// content has already slid off.
								if (!mActivity.isFinishing()) {
									mActivity.finish();
									mActivity.overridePendingTransition(0, 0);
								}
							}
						}).start();
			} else {
				mContent.animate().translationX(0).setDuration(200).start();
			}
		}
	}
}
