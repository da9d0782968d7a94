/*
 * Puts a SwipeMenuRecyclerView inside PullToRefreshBase with vertical pulling. It decides when a
 * pull may start at the top or at the bottom from the positions of the list's first and last
 * attached children.
 */
package com.galritra.view.swiperecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshSwipeRecycleView extends PullToRefreshBase<SwipeMenuRecyclerView> {


    public PullToRefreshSwipeRecycleView(Context context) {

        super(context);
    }

    public PullToRefreshSwipeRecycleView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public PullToRefreshSwipeRecycleView(Context context, Mode mode) {

        super(context, mode);
    }

    public PullToRefreshSwipeRecycleView(Context context, Mode mode, AnimationStyle style) {

        super(context, mode, style);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {

        return Orientation.VERTICAL;
    }

    protected SwipeMenuRecyclerView createRefreshableView(Context context, AttributeSet attrs) {

        SwipeMenuRecyclerView view = new SwipeMenuRecyclerView(context, attrs);
        return view;
    }

    protected boolean isReadyForPullEnd() {
        // With no children, getChildAt returns null and the check stays false, so an empty list
        // never allows pulling from the end.
        int position = getRefreshableView().getChildCount() - 1;
        View view = getRefreshableView().getChildAt(position);
        boolean isComplete = false;
        if (view != null) {
            isComplete = getRefreshableView().getBottom() >= view.getBottom();
        }
        return isComplete;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View child = getRefreshableView().getChildAt(0);
        boolean isComplete = false;
        // Ready only when the first attached child's top is not above the list's top; an empty
        // list also gives false.
        if (child != null) {
            isComplete = child.getTop() >= getRefreshableView().getTop();
        }
        return isComplete;
    }
}
