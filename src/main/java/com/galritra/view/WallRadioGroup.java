/*
 * Places the group's visible buttons in rows, left to right, wrapping to a new row when the next
 * button with its margins would pass the inner right edge. onMeasure sums the tallest button of
 * each row into the height, and onLayout repeats the same walk with the final width to position
 * each button.
 */
package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A radio group that lays its buttons out left to right and starts a new row where a button no
 * longer fits.
 */
public class WallRadioGroup extends RadioGroup {

	public WallRadioGroup(Context context) {
		super(context);
	}

	public WallRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// An unspecified width never wraps, keeping all buttons in one row.
			maxWidth = Integer.MAX_VALUE;
		}
		int innerWidth = maxWidth == Integer.MAX_VALUE ? maxWidth : maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The first button of a row stays there even if wider than the row. Example with 300
			// px inner width and 120 px buttons: the third would end at 360, so it starts a second
			// row.
			if (x > 0 && x + w > innerWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			widest = Math.max(widest, x);
			rowHeight = Math.max(rowHeight, h);
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// An exact width is kept; otherwise the widest row plus padding, capped by the offered
		// size.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int innerRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap test as onMeasure, counted from the left padding.
			if (x > getPaddingLeft() && x + w > innerRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
