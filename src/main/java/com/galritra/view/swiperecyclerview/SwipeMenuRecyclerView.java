package com.galritra.view.swiperecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A RecyclerView whose rows can carry swipe menus. With a SwipeMenuCreator set, each new row of an
 * adapter that asks for it (BaseSwipeMultiItemQuickAdapter) gets the menus the creator fills for
 * its view type: dragging the row left reveals its right menu, dragging it right its left menu;
 * released past half the menu it opens, else it closes. Only one row is open at a time, and a
 * tap on an open row's content or a scroll of the list closes it. A click on a menu button goes to
 * the OnSwipeMenuItemClickListener with the row (to close it), the row's adapter position, the
 * button's position in its menu and the menu's direction. Each button's content description is its
 * text, so it can be found by that text.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    /** The direction of the menu on a row's left. */
    public static final int LEFT_DIRECTION = 1;
    /** The direction of the menu on a row's right. */
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator mSwipeMenuCreator;
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;
    private SwipeRow mOpenRow;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.mSwipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.mSwipeMenuItemClickListener = listener;
    }

    /**
     * Puts a new row's content into a row with the menus the creator gives for viewType; returns
     * the content itself when there is no creator or both menus are empty.
     */
    View createSwipeRow(View content, int viewType) {
        if (mSwipeMenuCreator == null) {
            return content;
        }
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        mSwipeMenuCreator.onCreateMenu(left, right, viewType);
        if (left.getMenuItems().isEmpty() && right.getMenuItems().isEmpty()) {
            return content;
        }
        return new SwipeRow(this, content, left, right);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            closeOpenRow(null);
        }
    }

    private void closeOpenRow(SwipeRow except) {
        if (mOpenRow != null && mOpenRow != except) {
            mOpenRow.smoothCloseMenu();
        }
    }

    void onMenuItemClick(SwipeRow row, int menuPosition, int direction) {
        if (mSwipeMenuItemClickListener != null) {
            mSwipeMenuItemClickListener.onItemClick(row, getChildAdapterPosition(row), menuPosition, direction);
        }
    }

    /**
     * A row: its content over a menu on each side (laid out just off the content's left and right
     * edges); the row scrolls sideways to reveal a menu.
     */
    static class SwipeRow extends ViewGroup implements Closeable {
        private static final long SETTLE_DURATION = 200;

        private final SwipeMenuRecyclerView recycler;
        private final View content;
        private final LinearLayout leftMenu;
        private final LinearLayout rightMenu;
        private final int touchSlop;
        private ValueAnimator settle;
        private float downX, downY, lastX;
        private boolean dragging;
        private boolean tapClosesMenu;

        SwipeRow(SwipeMenuRecyclerView recycler, View content, SwipeMenu left, SwipeMenu right) {
            super(content.getContext());
            this.recycler = recycler;
            this.content = content;
            this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            int width = contentParams == null ? LayoutParams.MATCH_PARENT : contentParams.width;
            int height = contentParams == null ? LayoutParams.WRAP_CONTENT : contentParams.height;
            RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(width, height);
            if (contentParams instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) contentParams;
                rowParams.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            setLayoutParams(rowParams);
            leftMenu = createMenuView(left, LEFT_DIRECTION);
            rightMenu = createMenuView(right, RIGHT_DIRECTION);
            addView(leftMenu);
            addView(rightMenu);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        private LinearLayout createMenuView(SwipeMenu menu, final int direction) {
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            menuView.setGravity(Gravity.CENTER_VERTICAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                LinearLayout button = new LinearLayout(getContext());
                button.setOrientation(LinearLayout.VERTICAL);
                button.setGravity(Gravity.CENTER);
                if (item.getBackgroundRes() != 0) {
                    button.setBackgroundResource(item.getBackgroundRes());
                }
                if (item.getImageRes() != 0) {
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(item.getImageRes());
                    button.addView(image);
                }
                if (item.getText() != null) {
                    TextView text = new TextView(getContext());
                    text.setText(item.getText());
                    text.setTextColor(item.getTextColor());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    text.setGravity(Gravity.CENTER);
                    button.addView(text);
                    button.setContentDescription(item.getText());
                }
                final int menuPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recycler.onMenuItemClick(SwipeRow.this, menuPosition, direction);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
            }
            return menuView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            leftMenu.measure(unspecified, exactHeight);
            rightMenu.measure(unspecified, exactHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
            rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
        }

        boolean isMenuOpen() {
            return getScrollX() != 0;
        }

        @Override
        public void smoothCloseMenu() {
            settleTo(0);
        }

        /** Shuts the menu at once (a recycled row shows a new item closed). */
        void closeMenu() {
            if (settle != null) {
                settle.cancel();
                settle = null;
            }
            scrollTo(0, 0);
            if (recycler.mOpenRow == this) {
                recycler.mOpenRow = null;
            }
        }

        /** Slides the row open on one side: RIGHT_DIRECTION shows the right menu. */
        void smoothOpenMenu(int direction) {
            settleTo(direction == RIGHT_DIRECTION ? rightMenu.getMeasuredWidth() : -leftMenu.getMeasuredWidth());
        }

        private void settleTo(final int target) {
            if (settle != null) {
                settle.cancel();
            }
            if (target != 0) {
                recycler.closeOpenRow(this);
                recycler.mOpenRow = this;
            } else if (recycler.mOpenRow == this) {
                recycler.mOpenRow = null;
            }
            if (getScrollX() == target) {
                return;
            }
            settle = ValueAnimator.ofInt(getScrollX(), target);
            settle.setDuration(SETTLE_DURATION);
            settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            settle.start();
        }

        private int clampScroll(float scrollX) {
            return (int) Math.max(-leftMenu.getMeasuredWidth(), Math.min(rightMenu.getMeasuredWidth(), scrollX));
        }

        /** Whether (x, y) in this row's coordinates falls on the content, not on a menu. */
        private boolean onContent(float x) {
            float contentX = x + getScrollX();
            return contentX >= 0 && contentX < getWidth();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                recycler.closeOpenRow(this);
                if (settle != null) {
                    settle.cancel();
                }
                // A tap on the content of an open row closes the menu instead of reaching the row.
                tapClosesMenu = isMenuOpen() && onContent(ev.getX());
                return tapClosesMenu;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    beginDrag(ev);
                    return true;
                }
                break;
            }
            return false;
        }

        private boolean startsDrag(MotionEvent ev) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                return false;
            }
            // Dragging left needs a right menu (or an open left one), and the other way round.
            return dx < 0 ? rightMenu.getChildCount() > 0 || getScrollX() < 0
                    : leftMenu.getChildCount() > 0 || getScrollX() > 0;
        }

        private void beginDrag(MotionEvent ev) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (!tapClosesMenu) {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    beginDrag(ev);
                }
                if (dragging) {
                    scrollTo(clampScroll(getScrollX() - (ev.getX() - lastX)), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    int scrollX = getScrollX();
                    if (scrollX > 0 && scrollX > rightMenu.getMeasuredWidth() / 2) {
                        smoothOpenMenu(RIGHT_DIRECTION);
                    } else if (scrollX < 0 && -scrollX > leftMenu.getMeasuredWidth() / 2) {
                        smoothOpenMenu(LEFT_DIRECTION);
                    } else {
                        smoothCloseMenu();
                    }
                    return true;
                }
                if (tapClosesMenu) {
                    tapClosesMenu = false;
                    smoothCloseMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    smoothCloseMenu();
                }
                break;
            }
            if (tapClosesMenu) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
    }
}
