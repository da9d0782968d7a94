/*
 * Stand-in for the Android-PullToRefresh fork (com.handmark.pulltorefresh.library), not served by any
 * registry. Working code written from the project's callers: a LinearLayout that holds the refreshable
 * view (which takes the children given in a layout file) between a header and a footer loading view,
 * follows a pull gesture past the edge of that view, and calls the refresh listener on release (or when
 * setRefreshing() is called).
 */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The pull distance is the finger's travel divided by this. */
	static final float FRICTION = 2.0f;
	static final int SCROLL_DURATION_MS = 200;
	static final int LOADING_VIEW_HEIGHT_DP = 56;

	public enum Mode {
		/** No pull; only setRefreshing() starts a refresh. */
		DISABLED,
		/** Pull from the top (or left) edge. */
		PULL_FROM_START,
		/** Pull from the bottom (or right) edge. */
		PULL_FROM_END,
		/** Pull from either edge. */
		BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private Mode mMode = Mode.PULL_FROM_START;
	/** The edge being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	T mRefreshableView;
	private LoadingView mHeaderLayout;
	private LoadingView mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private final int mTouchSlop;
	private final int mLoadingViewSize;
	private boolean mIsBeingDragged;
	private float mInitialMotion, mLastMotion, mLastOther;
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingViewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				LOADING_VIEW_HEIGHT_DP, context.getResources().getDisplayMetrics());
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, (AttributeSet) null);
		setMode(mode);
	}

	/** The loading views here have one look, whatever the style. */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL
				? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view is often built from the wrapper's own attributes; the id stays the wrapper's.
		if (mRefreshableView.getId() != View.NO_ID && mRefreshableView.getId() == getId()) {
			mRefreshableView.setId(View.NO_ID);
		}
		mHeaderLayout = new LoadingView(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingView(context, Mode.PULL_FROM_END);

		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		LayoutParams loadingParams = vertical
				? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingViewSize)
				: new LayoutParams(mLoadingViewSize, ViewGroup.LayoutParams.MATCH_PARENT);
		LayoutParams contentParams = vertical
				? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
				: new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		super.addView(mHeaderLayout, -1, loadingParams);
		super.addView(mRefreshableView, -1, contentParams);
		super.addView(mFooterLayout, -1, new LayoutParams(loadingParams));
		updateUIForMode();
	}

	/** Views given to this widget as children (as in a layout file) go into the refreshable view, which holds the content. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(mRefreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("The refreshable view " + mRefreshableView.getClass().getSimpleName() + " holds no other views");
		}
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	// ---- hooks of the concrete widgets ----

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	// ---- public API ----

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final State getState() {
		return mState;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public final boolean isPullToRefreshEnabled() {
		return mMode.permitsPullToRefresh();
	}

	/** Shows the refreshing header and calls the refresh listener, as a completed pull would. */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Starts a refresh from code: the loading view of the current edge is shown (scrolled into view
	 * when doScroll is true) and the refresh listener is called. Does nothing while refreshing.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	/** Ends the refresh: the loading view scrolls away and the widget can be pulled again. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET, true);
		}
	}

	// ---- state ----

	final void setState(State state, boolean doScroll) {
		mState = state;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0, doScroll);
				break;
			case PULL_TO_REFRESH:
				loadingViewFor(mCurrentMode).pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				loadingViewFor(mCurrentMode).releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				onRefreshing(doScroll);
				break;
		}
	}

	private void onRefreshing(boolean doScroll) {
		// A pull keeps the edge it came from; a refresh from code uses the edge of the mode.
		LoadingView view = loadingViewFor(mCurrentMode);
		if (view.getVisibility() == View.VISIBLE) {
			view.refreshing();
			smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mLoadingViewSize : -mLoadingViewSize, doScroll);
		}
		callRefreshListener();
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private LoadingView loadingViewFor(Mode edge) {
		return edge == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void updateUIForMode() {
		// The loading views sit outside the visible area, hidden by negative padding, and are shown
		// by scrolling this layout.
		int start = mMode.showHeaderLoadingLayout() ? -mLoadingViewSize : 0;
		int end = mMode.showFooterLoadingLayout() ? -mLoadingViewSize : 0;
		mHeaderLayout.setVisibility(start != 0 ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(end != 0 ? View.VISIBLE : View.GONE);
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			setPadding(0, start, 0, end);
		} else {
			setPadding(start, 0, end, 0);
		}
		if (!isRefreshing()) {
			mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			scrollToOffset(0);
		}
	}

	// ---- gesture ----

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullStart() || isReadyForPullEnd();
			default:
				return false;
		}
	}

	private float along(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getY() : event.getX();
	}

	private float across(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getX() : event.getY();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotion = mInitialMotion = along(event);
					mLastOther = across(event);
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull()) {
					float diff = along(event) - mLastMotion;
					float otherDiff = across(event) - mLastOther;
					if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(otherDiff)) {
						if (diff >= 1f && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
							mLastMotion = along(event);
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_FROM_START;
						} else if (diff <= -1f && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
							mLastMotion = along(event);
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_FROM_END;
						}
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotion = mInitialMotion = along(event);
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotion = along(event);
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH
							&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
						setState(State.REFRESHING, true);
					} else {
						setState(State.RESET, true);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void pullEvent() {
		int offset;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			offset = Math.round(Math.max(mInitialMotion - mLastMotion, 0) / FRICTION);
		} else {
			offset = Math.round(Math.min(mInitialMotion - mLastMotion, 0) / FRICTION);
		}
		scrollToOffset(offset);
		if (offset != 0) {
			if (mState != State.PULL_TO_REFRESH && mLoadingViewSize >= Math.abs(offset)) {
				setState(State.PULL_TO_REFRESH, false);
			} else if (mState == State.PULL_TO_REFRESH && mLoadingViewSize < Math.abs(offset)) {
				setState(State.RELEASE_TO_REFRESH, false);
			}
		}
	}

	private void scrollToOffset(int offset) {
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			scrollTo(0, offset);
		} else {
			scrollTo(offset, 0);
		}
	}

	private int currentOffset() {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX();
	}

	private void smoothScrollTo(int target, boolean animate) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
		int from = currentOffset();
		if (!animate || from == target) {
			scrollToOffset(target);
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(from, target);
		mScrollAnimator.setDuration(SCROLL_DURATION_MS);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollToOffset((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/** The header or footer: a label and a spinner that shows while refreshing. */
	static class LoadingView extends LinearLayout {
		private final TextView mLabel;
		private final ProgressBar mProgress;
		private final boolean mStart;

		LoadingView(Context context, Mode edge) {
			super(context);
			mStart = edge == Mode.PULL_FROM_START;
			setGravity(Gravity.CENTER);
			setOrientation(LinearLayout.HORIZONTAL);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			mLabel = new TextView(context);
			mLabel.setPadding(16, 0, 16, 0);
			addView(mProgress);
			addView(mLabel);
			reset();
		}

		void reset() {
			mProgress.setVisibility(View.GONE);
			mLabel.setText(mStart ? com.galritra.R.string.pull_to_refresh_pull_label : com.galritra.R.string.pull_to_refresh_from_bottom_pull_label);
		}

		void pullToRefresh() {
			mLabel.setText(mStart ? com.galritra.R.string.pull_to_refresh_pull_label : com.galritra.R.string.pull_to_refresh_from_bottom_pull_label);
		}

		void releaseToRefresh() {
			mLabel.setText(com.galritra.R.string.pull_to_refresh_release_label);
		}

		void refreshing() {
			mProgress.setVisibility(View.VISIBLE);
			mLabel.setText(com.galritra.R.string.pull_to_refresh_refreshing_label);
		}

		CharSequence getLabel() {
			return mLabel.getText();
		}
	}
}
