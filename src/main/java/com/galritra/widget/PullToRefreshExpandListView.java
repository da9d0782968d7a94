/*
 * Catches a downward drag that starts while the list is at its top and turns it into the header's
 * height, pushing the list down under the header. onInterceptTouchEvent decides when to take the
 * gesture. onTouchEvent maps the pull to a height and a state. setState updates the header's text
 * and spinner and tells the listener. The header's height is stored in its layout params. Direct
 * sets cancel any running fold, while foldTo animates the height. The two touch handlers share
 * downY and pulling.
 */
package com.galritra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritra.R;

/**
 * An expandable list (getList) under a pull-to-refresh header. Pulled down while the list is at its
 * top, the header opens with the pull; released beyond the header's height it refreshes, else it
 * folds away. The listener hears every state change: STATE_DONE (0, header folded),
 * STATE_PULL_TO_REFRESH (1), STATE_RELEASE_TO_REFRESH (2) and STATE_REFRESHING (3). refresh starts
 * a refresh from code; onRefreshComplete ends one.
 */
public class PullToRefreshExpandListView extends LinearLayout {
	public static final int STATE_DONE = 0;
	public static final int STATE_PULL_TO_REFRESH = 1;
	public static final int STATE_RELEASE_TO_REFRESH = 2;
	public static final int STATE_REFRESHING = 3;

	/** Hears the refresh states of the list. */
	public interface OnChangeStateListener {
		void onChangeState(PullToRefreshExpandListView container, int state);
	}

	private final ExpandableListView mListView;
	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	/**
	 * Serves both as the header's open height while refreshing and as the height the halved pull
	 * must reach before a release starts a refresh.
	 */
	private final int mRefreshHeight;
	private final int touchSlop;
	private OnChangeStateListener mListener;
	private int mState = STATE_DONE;
	private ValueAnimator mFold;
	private float downY;
	private boolean pulling;

	public PullToRefreshExpandListView(Context context) {
		this(context, null);
	}

	public PullToRefreshExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setIndeterminate(true);
		mHeaderProgress.setVisibility(View.GONE);
		int progressSize = mRefreshHeight / 2;
		mHeader.addView(mHeaderProgress, new LayoutParams(progressSize, progressSize));
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setPadding(progressSize / 2, 0, 0, 0);
		mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The header starts at height 0, which is folded; the list takes all the remaining space
		// through its weight.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ExpandableListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public ExpandableListView getList() {
		return mListView;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		this.mListener = listener;
	}

	/** Opens the header and refreshes, as if pulled and released. */
	public void refresh() {
		// Returns early while a refresh is running, so the header is left as it is, open or still
		// animating.
		if (mState == STATE_REFRESHING) {
			return;
		}
		setHeaderHeight(mRefreshHeight);
		setState(STATE_REFRESHING);
	}

	/** Ends a refresh: the header folds away. */
	public void onRefreshComplete() {
		// The state becomes DONE before the fold starts, so the listener hears DONE while the
		// header is still open; it then shrinks over 200 ms.
		setState(STATE_DONE);
		foldTo(0);
	}

	private void setState(int state) {
		// Repeated states are dropped. Every move event calls this, yet the listener only hears
		// real changes.
		if (mState == state) {
			return;
		}
		mState = state;
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			mHeaderText.setText("\u2193"); // pull further
			break;
		case STATE_RELEASE_TO_REFRESH:
			mHeaderText.setText("\u2191"); // release
			break;
		case STATE_REFRESHING:
			mHeaderText.setText(R.string.refreshloading);
			break;
		default:
			break;
		}
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Cancels a running fold first, so that its later updates cannot overwrite the height
		// being set now.
		if (mFold != null) {
			mFold.cancel();
			mFold = null;
		}
		applyHeaderHeight(height);
	}

	private void applyHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// A negative height comes from dragging back above the starting point; it is clamped to 0.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private void foldTo(int height) {
		if (mFold != null) {
			mFold.cancel();
		}
		// The animation starts from the current height, so a fold begun part-way continues from
		// where the header is.
		mFold = ValueAnimator.ofInt(getHeaderHeight(), height);
		mFold.setDuration(200);
		mFold.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mFold.start();
	}

	/** Whether the list shows its first row at its top (or is empty). */
	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// Compares against the top padding, so a list with top padding still counts as at its top
		// when its first row touches that padding.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture only after the finger has moved down by more than the touch slop
			// while the list is at its top. Resetting downY there makes the header grow from 0
			// rather than jump by the slop.
			if (mState != STATE_REFRESHING && ev.getY() - downY > touchSlop && isListAtTop()) {
				pulling = true;
				downY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The header follows half the pull, so it feels heavy.
			int height = (int) ((ev.getY() - downY) / 2);
			setHeaderHeight(height);
			// At density 2 the threshold is 112 px. A 250 px pull gives 125, which is RELEASE; 200
			// px gives 100, which is PULL; dragging back to or above downY gives 0 or less, which
			// is DONE.
			setState(height >= mRefreshHeight ? STATE_RELEASE_TO_REFRESH
					: height > 0 ? STATE_PULL_TO_REFRESH : STATE_DONE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A release beyond the threshold animates the header back to exactly mRefreshHeight,
			// since it may be taller, and starts the refresh. Any shorter pull folds away.
			if (mState == STATE_RELEASE_TO_REFRESH) {
				foldTo(mRefreshHeight);
				setState(STATE_REFRESHING);
			} else {
				setState(STATE_DONE);
				foldTo(0);
			}
			return true;
		}
		// Other actions during a pull, such as an extra pointer, are consumed as well, so the list
		// never receives them.
		return true;
	}
}
