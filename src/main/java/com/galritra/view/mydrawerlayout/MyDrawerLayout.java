/*
 * Slides drawer children in from their side over the content, each drawer on its own. A drawer's
 * position is an offset from 0 (off its edge) to 1 (fully in), kept in offsets and applied as a
 * horizontal translation. openDrawer and closeDrawer animate that offset with a ValueAnimator;
 * touch can drag an open drawer towards its edge and then lets it settle open or closed. Every
 * movement goes through setOffset, which reports the slide. Every finished movement goes through
 * settled, which keeps openDrawers, fires opened and closed only on a real change, and returns the
 * state to idle once nothing moves.
 */
package com.galritra.view.mydrawerlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A drawer layout that holds any number of drawers on each side, stacked in child order: every
 * child with a left/right (start/end) android:layout_gravity is a drawer that slides in over the
 * children before it; the others are the content. Drawers open and close by code (openDrawer,
 * closeDrawer) with a short slide, and an open drawer can be dragged back towards its edge to close
 * it, except a drawer set by setDisCaptureView. The listener hears each drawer's slide offset,
 * its opening and closing, and the drag state.
 */
public class MyDrawerLayout extends FrameLayout {
	/**
	 * States passed to onDrawerStateChanged: idle when no drawer moves, dragging while a finger
	 * moves one, and settling while an animation runs.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	/**
	 * Milliseconds for a slide across the whole width; shorter slides take their share of it.
	 */
	private static final long SLIDE_DURATION = 250;

	/** Hears the drawers of a MyDrawerLayout. */
	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	/**
	 * The current offset of each drawer; a drawer not yet in the map counts as 0, closed.
	 */
	private final Map<View, Float> offsets = new HashMap<View, Float>();
	/**
	 * Drawers that have settled fully open; a drawer leaves the set as soon as it starts to close
	 * or is dragged.
	 */
	private final Set<View> openDrawers = new HashSet<View>();
	/** Where each drawer last came to rest (0 closed, 1 open). */
	private final Map<View, Float> settledOffsets = new HashMap<View, Float>();
	private final Set<View> disCaptureViews = new HashSet<View>();
	/**
	 * At most one running animation per drawer; the state goes back to idle only when this map is
	 * empty and no drag is under way.
	 */
	private final Map<View, ValueAnimator> animators = new HashMap<View, ValueAnimator>();
	private final int touchSlop;
	private DrawerListener mListener;
	private int mState = STATE_IDLE;

	private View dragView;
	private float downX, downY;
	private float dragStartOffset;
	private boolean dragging;

	public MyDrawerLayout(Context context) {
		this(context, null);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDrawerListener(DrawerListener listener) {
		this.mListener = listener;
	}

	/** The drawer may no longer be dragged closed by touch (it still closes by code). */
	public void setDisCaptureView(View view) {
		disCaptureViews.add(view);
	}

	public void removeDisCaptureView(View view) {
		disCaptureViews.remove(view);
	}

	public void openDrawer(View drawerView) {
		slideTo(checkDrawer(drawerView), 1f);
	}

	public void closeDrawer(View drawerView) {
		slideTo(checkDrawer(drawerView), 0f);
	}

	/** True once the drawer has fully opened, until it starts to close. */
	public boolean isDrawerOpen(View drawerView) {
		return openDrawers.contains(drawerView);
	}

	private boolean isDrawerView(View child) {
		// Only direct children with FrameLayout layout parameters can be drawers.
		if (child == null || child.getParent() != this || !(child.getLayoutParams() instanceof LayoutParams)) {
			return false;
		}
		// Start and end are resolved against the layout direction, so a start drawer sits on the
		// left in left-to-right layouts and on the right in right-to-left ones.
		int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
				getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
	}

	private View checkDrawer(View view) {
		if (!isDrawerView(view)) {
			// openDrawer and closeDrawer reject any view that is not a drawer.
			throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
		}
		return view;
	}

	private boolean isRightDrawer(View drawer) {
		int gravity = Gravity.getAbsoluteGravity(((LayoutParams) drawer.getLayoutParams()).gravity,
				getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return gravity == Gravity.RIGHT;
	}

	private float getOffset(View drawer) {
		Float offset = offsets.get(drawer);
		return offset == null ? 0f : offset;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A closed drawer is hidden as soon as it is added; its translation is computed again in
		// onLayout, once its width is known.
		if (isDrawerView(child)) {
			applyOffset(child, getOffset(child));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A layout can change a drawer's width, so each translation is recomputed from the stored
		// offset.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child)) {
				applyOffset(child, getOffset(child));
			}
		}
	}

	/** Places the drawer: 0 is wholly off its edge (and hidden), 1 wholly in. */
	private void applyOffset(View drawer, float offset) {
		offsets.put(drawer, offset);
		// Width 300 at offset 0.25 leaves 225 px off screen: a translation of −225 for a left
		// drawer and +225 for a right one.
		float hidden = (1 - offset) * drawer.getWidth();
		drawer.setTranslationX(isRightDrawer(drawer) ? hidden : -hidden);
		// At offset 0 the drawer is INVISIBLE, so a closed drawer draws nothing.
		drawer.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void setOffset(View drawer, float offset) {
		// Unchanged offsets are dropped so that the listener hears each value once.
		if (offset == getOffset(drawer)) {
			return;
		}
		applyOffset(drawer, offset);
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, offset);
		}
	}

	private void setState(int state) {
		if (mState != state) {
			mState = state;
			if (mListener != null) {
				mListener.onDrawerStateChanged(state);
			}
		}
	}

	private void slideTo(final View drawer, final float target) {
		// Any running slide is cancelled first; its end listener sees the cancel and skips
		// settling, so only the newest target settles.
		ValueAnimator running = animators.remove(drawer);
		if (running != null) {
			running.cancel();
		}
		// A closing drawer counts as not open from the moment it starts to close.
		if (target == 0f) {
			openDrawers.remove(drawer);
		}
		float from = getOffset(drawer);
		// The drawer is already at the target, so there is no animation, but settled still runs to
		// bring the state and the open set up to date.
		if (from == target) {
			settled(drawer, target);
			return;
		}
		setState(STATE_SETTLING);
		final ValueAnimator animator = ValueAnimator.ofFloat(from, target);
		// Duration scales with distance: a slide from 0.4 to 1 takes 0.6 × 250 = 150 ms.
		animator.setDuration((long) (SLIDE_DURATION * Math.abs(target - from)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset(drawer, (Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator calls onAnimationEnd after a cancel as well; this flag keeps a
			// cancelled slide from settling at its old target.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				// Removed before settled runs, so settled can see an empty map and go idle.
				animators.remove(drawer);
				// Sets the exact target in case the last update stopped short of it; setOffset
				// ignores the call if the drawer is already there.
				setOffset(drawer, target);
				settled(drawer, target);
			}
		});
		animators.put(drawer, animator);
		animator.start();
	}

	private void settled(View drawer, float offset) {
		Float before = settledOffsets.put(drawer, offset);
		// A first settle at 1 counts as a move but a first settle at 0 does not, so a drawer that
		// was never open reports no close.
		boolean moved = before == null ? offset != 0f : before != offset;
		if (offset == 1f) {
			openDrawers.add(drawer);
			if (moved && mListener != null) {
				mListener.onDrawerOpened(drawer);
			}
		} else if (offset == 0f) {
			openDrawers.remove(drawer);
			if (moved && mListener != null) {
				mListener.onDrawerClosed(drawer);
			}
		}
		// While other drawers still animate or a finger is dragging, the state stays as it is.
		if (animators.isEmpty() && !dragging) {
			setState(STATE_IDLE);
		}
	}

	/** The topmost open drawer under (x, y) that may be dragged, or null. */
	private View findDraggableDrawer(float x, float y) {
		// Children are scanned from last to first, so the drawer drawn on top is found first.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (!isDrawerView(child) || getOffset(child) <= 0) {
				continue;
			}
			// The drawer's visible left edge adds its translation, since getLeft does not include
			// it.
			float left = child.getLeft() + child.getTranslationX();
			if (x >= left && x < left + child.getWidth() && y >= child.getTop() && y < child.getBottom()) {
				// A blocked drawer on top shields the drawers below it: none of them is dragged by
				// this touch.
				return disCaptureViews.contains(child) ? null : child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			dragView = findDraggableDrawer(downX, downY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragView != null && !dragging) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// A drag starts only towards the drawer's own edge, past the touch slop, and more
				// sideways than vertical. With a slop of 8, a left drawer moved by dx −20, dy 5
				// starts dragging, while dx +20 does not.
				boolean towardsEdge = isRightDrawer(dragView) ? dx > 0 : dx < 0;
				if (towardsEdge && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					startDragging(ev.getX());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragView = null;
			break;
		}
		// Once dragging, the rest of the gesture is taken away from the children.
		return dragging || super.onInterceptTouchEvent(ev);
	}

	private void startDragging(float x) {
		dragging = true;
		// The drag is measured from where it started, so the drawer does not jump by the slop
		// distance.
		downX = x;
		ValueAnimator running = animators.remove(dragView);
		if (running != null) {
			running.cancel();
		}
		// A dragged drawer is not open again until it settles at 1.
		openDrawers.remove(dragView);
		dragStartOffset = getOffset(dragView);
		// Keeps ancestors from taking the gesture away in the middle of a drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		setState(STATE_DRAGGING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no child took the touch, later events arrive here without passing through
		// onInterceptTouchEvent, so its drag detection is run by hand. Returning true keeps the
		// rest of the gesture coming while a drawer is under the finger.
		if (!dragging && dragView != null) {
			onInterceptTouchEvent(ev);
			if (!dragging) {
				super.onTouchEvent(ev);
				return true;
			}
		}
		if (!dragging || dragView == null) {
			return super.onTouchEvent(ev);
		}
		// A width of at least 1 avoids dividing by zero for an unmeasured drawer.
		int width = Math.max(1, dragView.getWidth());
		float dx = ev.getX() - downX;
		// Moving towards the edge lowers the offset. A left drawer 300 wide dragged from 1 with dx
		// −90 gets 1 − 90/300 = 0.7; a right drawer gets the same with dx +90.
		float offset = dragStartOffset - (isRightDrawer(dragView) ? dx : -dx) / width;
		offset = Math.max(0f, Math.min(1f, offset));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setOffset(dragView, offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View drawer = dragView;
			// The drag is ended before slideTo runs, so settled can return the state to idle.
			dragging = false;
			dragView = null;
			// Released at under half open, the drawer closes; otherwise it opens again, so 0.7
			// slides back to 1.
			slideTo(drawer, offset < 0.5f ? 0f : 1f);
			break;
		}
		return true;
	}
}
