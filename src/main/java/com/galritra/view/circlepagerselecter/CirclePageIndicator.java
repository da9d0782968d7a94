/*
 * Draws one outlined dot per page of a bound ViewPager and a filled dot on the current page.
 * setViewPager registers the view as the pager's page-change listener. The scroll and selection
 * callbacks then record the page and scroll fraction, redraw, and pass each event on to the
 * optional listener. getCount feeds both onMeasure and onDraw, so the dots follow the pager's
 * adapter. notifyDataSetChanged is needed after the adapter's count changes so that the width is
 * measured again.
 */
package com.galritra.view.circlepagerselecter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of its pager, centred in the view: the dots are outlined and a
 * filled dot sits on the current page, sliding between dots while the pager scrolls. It listens to
 * the pager itself and passes every paging event on to the listener given by
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A radius of 3 density-independent pixels: at density 2 each dot has a 6 px radius and a
		// 2 px outline.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 3);
		strokePaint.setColor(Color.LTGRAY);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	/** The number of dots: the page count of the pager's adapter, 0 without pager or adapter. */
	public int getCount() {
		// With no bound pager the view measures to its padding plus one pixel of width and draws
		// nothing.
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, so this view is not added to it as a listener
		// twice.
		if (mViewPager == view) {
			return;
		}
		// A pager without an adapter is refused up front, since the dot count is read from the
		// adapter.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Unregisters from the previous pager so that its paging no longer moves these dots.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// Starts from the pager's current page; the stored scroll fraction keeps its old value
		// until the next scroll callback.
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// The page is recorded here as well as on the pager, so the next draw puts the filled dot
		// on item.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count, and with it the measured width, may have changed, so a new layout pass
		// is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page at the left of the scroll and positionOffset the fraction towards
		// the next one; onDraw adds the two to place the filled dot between dots.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// A selected page has no scroll fraction, so the filled dot sits exactly on its dot.
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Scroll state changes do not move the dots; they are only passed on.
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Dots are 2·radius wide with a 2·radius gap between them. For 3 dots of radius 6 px that
		// is 36 + 24 + 1 = 61 px plus padding; the extra pixel makes up for the fraction the int
		// cast drops.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * radius * 2 + 1);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centres are 4·radius apart, one dot diameter plus the same gap that onMeasure allows
		// for.
		float spacing = 4 * radius;
		float rowWidth = (count - 1) * spacing;
		// left is the centre of the first dot, placed so that the row is centred between the
		// paddings. For example, width 100 with no padding and 3 dots of radius 6 gives spacing
		// 24, row width 48, left 26 and centres 26, 50 and 74.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, strokePaint);
		}
		// The page plus its scroll fraction places the filled dot between dots: page 1 at 0.5
		// draws it at 26 + 1.5 × 24 = 62. The clamp keeps it on the last dot when the stored page
		// lies past the end, as after the adapter shrinks.
		float current = Math.min(mCurrentPage + mPageOffset, count - 1);
		canvas.drawCircle(left + current * spacing, cy, radius, fillPaint);
	}
}
