package com.galritra.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galritra.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages with an indicator at its foot. Cycling (setCycle(true)): the caller's page list
 * holds a copy of the last real page in front and a copy of the first one at the end (C,A,B,C,A for
 * A,B,C); the banner starts on the first real page and, on settling on a copy, jumps to the page
 * it copies, so paging runs round without end. With the wheel on (setWheel(true)) it pages on by
 * itself every setTime milliseconds (5 s by default) while not being dragged. A click on an image
 * reports the info of its real page, that page's index and the image.
 */
public class CycleViewPager extends FrameLayout {
	private static final int DEFAULT_TIME = 5000;

	/** Hears clicks on the banner's images. */
	public interface ImageCycleViewListener {
		void onImageClick(String info, int position, View imageView);
	}

	private final NoScrollViewPager viewPager;
	private final LinearLayout indicatorLayout;
	private final Handler handler = new Handler();
	private final List<View> pages = new ArrayList<View>();
	private List<String> infos = new ArrayList<String>();
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle;
	private boolean isWheel;
	private boolean lineIndicator;
	private int time = DEFAULT_TIME;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private final int dotSize;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (isWheel && pages.size() > 1 && scrollState == ViewPager.SCROLL_STATE_IDLE) {
				int next = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(next < pages.size() ? next : 0, true);
			}
			scheduleWheel();
		}
	};

	public CycleViewPager(Context context) {
		this(context, null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
		viewPager = new NoScrollViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		lp.setMargins(dotSize * 2, dotSize * 2, dotSize * 2, dotSize * 2);
		addView(indicatorLayout, lp);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					jumpFromCopy();
					scheduleWheel();
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					handler.removeCallbacks(wheelRunnable);
				}
			}
		});
	}

	public void setCycle(boolean cycle) {
		this.isCycle = cycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** Shows views as the pages; infos holds one entry per real page, handed to the listener on a click. */
	public void setData(List<ImageView> views, List<String> infos, ImageCycleViewListener listener) {
		this.infos = infos == null ? new ArrayList<String>() : infos;
		this.mImageCycleViewListener = listener;
		setPages(views);
	}

	/** Shows views as the pages. */
	protected void setPages(List<? extends View> views) {
		pages.clear();
		if (views != null) {
			pages.addAll(views);
		}
		for (int i = 0; i < pages.size(); i++) {
			final View page = pages.get(i);
			if (page instanceof ImageView && mImageCycleViewListener != null) {
				page.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getRealPosition(pages.indexOf(v));
						if (mImageCycleViewListener != null && position >= 0 && position < infos.size()) {
							mImageCycleViewListener.onImageClick(infos.get(position), position, v);
						}
					}
				});
			}
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				if (page.getParent() instanceof ViewGroup) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		buildIndicator();
		viewPager.setCurrentItem(isCycle && pages.size() > 2 ? 1 : 0, false);
		updateIndicator();
		scheduleWheel();
	}

	/** The number of real pages (without the two copies of a cycling banner). */
	private int getRealCount() {
		return isCycle && pages.size() > 2 ? pages.size() - 2 : pages.size();
	}

	/** The real page shown at pager position position. */
	private int getRealPosition(int position) {
		int count = getRealCount();
		if (count == 0 || position < 0) {
			return -1;
		}
		if (isCycle && pages.size() > 2) {
			return ((position - 1) % count + count) % count;
		}
		return position;
	}

	/** The real page shown now. */
	private int getCurrentRealPosition() {
		return getRealPosition(viewPager.getCurrentItem());
	}

	private void jumpFromCopy() {
		if (!isCycle || pages.size() <= 2) {
			return;
		}
		int current = viewPager.getCurrentItem();
		if (current == 0) {
			viewPager.setCurrentItem(pages.size() - 2, false);
		} else if (current == pages.size() - 1) {
			viewPager.setCurrentItem(1, false);
		}
	}

	/** Turns paging by itself on or off. */
	public void setWheel(boolean wheel) {
		this.isWheel = wheel;
		scheduleWheel();
	}

	/** The paging interval of the wheel, in milliseconds. */
	public void setTime(int time) {
		this.time = time;
		scheduleWheel();
	}

	private void scheduleWheel() {
		handler.removeCallbacks(wheelRunnable);
		if (isWheel && pages.size() > 1 && time > 0) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	public void setIndicatorCenter() {
		LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(lp);
		indicatorLayout.setVisibility(View.VISIBLE);
	}

	public void setIndicatorGone() {
		indicatorLayout.setVisibility(View.GONE);
	}

	/** Draws the indicator as short lines (true) or as dots (false). */
	protected void setLineIndicator(boolean line) {
		this.lineIndicator = line;
		buildIndicator();
		updateIndicator();
	}

	/** Lets the user page by dragging (the default) or not. */
	protected void setPagingEnabled(boolean enabled) {
		viewPager.setNoScroll(!enabled);
	}

	private void buildIndicator() {
		indicatorLayout.removeAllViews();
		int count = getRealCount();
		if (count <= 1) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View mark = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lineIndicator ? dotSize * 3 : dotSize,
					lineIndicator ? dotSize / 3 : dotSize);
			lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			indicatorLayout.addView(mark, lp);
		}
	}

	private void updateIndicator() {
		int current = getCurrentRealPosition();
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(lineIndicator ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
			shape.setColor(i == current ? Color.WHITE : Color.argb(0x80, 0x80, 0x80, 0x80));
			View mark = indicatorLayout.getChildAt(i);
			mark.setBackground(shape);
			mark.setSelected(i == current);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleWheel();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(wheelRunnable);
		super.onDetachedFromWindow();
	}
}
