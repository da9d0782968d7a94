/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps two
 * positions in step with the pager through PageListener. currentPosition and currentPositionOffset
 * come from scrolling and drive the sliding indicator and the strip's own scroll. selectedPosition
 * comes from page selection and drives the tab text colour. setViewPager must be called before
 * tabs appear; it registers the listener and calls notifyDataSetChanged, which must be called
 * again whenever the adapter's pages or titles change.
 */
package com.galritra.view.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of its pager, titled by the adapter's page titles. A tab
 * click shows its page; the indicator line under the tabs follows the pager's scrolling, the
 * current tab's text takes the indicator colour, and the row scrolls to keep the current tab in
 * view. With shouldExpand the tabs share the width equally. Paging events go on to the listener
 * given by setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PageListener pageListener = new PageListener();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private int tabCount;
	private int currentPosition;
	private int selectedPosition;
	private float currentPositionOffset;
	private int indicatorHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabTextColor = Color.DKGRAY;
	private boolean shouldExpand;
	private boolean textAllCaps = true;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to at least the strip's width, so expanded tabs can share
		// the whole width.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator and dividers would never
		// be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (16 * density);
		indicatorPaint.setColor(Color.rgb(0xFF, 0x66, 0x66));
		dividerPaint.setColor(Color.LTGRAY);
		dividerPaint.setStrokeWidth(Math.max(1, density));
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Detaches from a previous pager so its scrolling no longer moves this strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/** Rebuilds the tabs from the adapter's pages and titles. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		// With no pager this is -1, so no tab is coloured as selected.
		selectedPosition = pager == null ? -1 : pager.getCurrentItem();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
		if (pager != null) {
			currentPosition = pager.getCurrentItem();
		}
		// Posted because tab left edges are only known after the rebuilt tabs are laid out; before
		// that every getLeft is 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
		invalidate();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pager != null) {
					pager.setCurrentItem(position);
				}
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Inserting at position keeps each child's index equal to its page index, which onDraw,
		// scrollToChild and the click listener rely on.
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		int selected = selectedPosition;
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tab.setAllCaps(textAllCaps);
				// The selected tab's text takes the indicator colour, so setIndicatorColor
				// restyles the tabs as well.
				tab.setTextColor(i == selected ? indicatorPaint.getColor() : tabTextColor);
				tab.setSelected(i == selected);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Guards against calls before tabs exist or during a rebuild, when the position may be
		// past the last child.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(position);
		// Centres the tab in the strip: with tab left 400, tab width 100, strip width 300 and
		// offset 0, target = 400 - 100 = 300, showing 300..600 with the tab at 400..500. Early
		// tabs give a negative target, which is clamped to 0.
		int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
		scrollTo(Math.max(0, target), 0);
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		updateTabStyles();
		invalidate();
	}

	/**
	 * Takes pixels, unlike the constructor's default of 3 dp.
	 */
	public void setIndicatorHeight(int heightPx) {
		this.indicatorHeight = heightPx;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
		invalidate();
	}

	public void setDividerPadding(int paddingPx) {
		this.dividerPadding = paddingPx;
		invalidate();
	}

	public void setAllCaps(boolean textAllCaps) {
		this.textAllCaps = textAllCaps;
		updateTabStyles();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Only existing tabs are updated here; addTab reads the flag for tabs built later.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The child count check skips drawing while notifyDataSetChanged has removed the tabs but
		// not yet re-added them all.
		if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() < tabCount) {
			return;
		}
		int height = getHeight();
		// Indicator under the current tab, sliding towards the next one while the pager scrolls.
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// The offset runs from 0 to 1 as the next page slides in; the last page has no next tab to
		// blend towards.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of the two tabs' edges: with offset 0.25, current left 0 and next left
			// 200, left = 50.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
		// One divider on the right edge of each tab but the last, inset by dividerPadding at top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			float x = tabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, dividerPadding, x, height - dividerPadding, dividerPaint);
		}
	}

	/**
	 * The only listener this strip registers on the pager; each callback updates the strip first
	 * and then forwards the same event to delegatePageListener.
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The offset in pixels is the same fraction of the current tab's width, so the
				// strip scrolls in step with the pager.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, snaps to the pager's item with no partial offset, so the
			// indicator rests exactly under one tab.
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection only recolours the text; the indicator already follows onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
