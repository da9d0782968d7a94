/*
 * Draws a list of strings as a vertical wheel with the selected row in the middle and scrolls it
 * by touch. A drag adds to offset, and settle moves whole rows of it into the selected index,
 * reporting each new index through selecting; on release the remainder rounds to the nearest row,
 * offset returns to zero and endSelect reports the result.
 */
package com.galritra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of texts: dragging it up or down moves the selection (selecting reports it while the
 * finger moves); on release it settles on the row in the middle and reports it with endSelect.
 */
public class ScrollerNumberPicker extends View {
	private static final int SHOW_COUNT = 5;

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	private float offset;
	private float downY;
	private int lastReported = -1;
	private OnSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScrollerNumberPicker(Context context) {
		super(context);
		init();
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		// Clamps the old index into the new list; an empty list yields 0.
		selected = Math.max(0, Math.min(selected, this.data.size() - 1));
		invalidate();
	}

	public void setDefault(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	private float rowHeight() {
		float h = getHeight() / (float) SHOW_COUNT;
		// Before layout the height is 0, so rows use 40 dp.
		return h > 0 ? h : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five 40 dp rows, e.g. 400 px at density 2; resolveSize keeps this within the
		// parent's limit.
		int height = (int) (SHOW_COUNT * 40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// Counting from the current index, selecting fires only when the index changes during
			// the drag.
			lastReported = selected;
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - downY;
			downY = event.getY();
			settle(false);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle(true);
			offset = 0;
			invalidate();
			if (listener != null) {
				// Reported on every release or cancel, even when the index did not change.
				listener.endSelect(selected, data.get(selected));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves whole rows of offset into the selection; on release the rest rounds to the nearest row. */
	private void settle(boolean release) {
		float row = rowHeight();
		// Example with 80 px rows: a drag of 170 px moves 2 rows and leaves 10; on release 50 px
		// rounds to 1 row. Dragging down gives a positive offset and so a lower index.
		int steps = release ? Math.round(offset / row) : (int) (offset / row);
		if (steps != 0) {
			selected = Math.max(0, Math.min(data.size() - 1, selected - steps));
			// Removes the steps even when the index is clamped at an end, so after each move less
			// than one row remains.
			offset -= steps * row;
			if (!release && listener != null && lastReported != selected) {
				lastReported = selected;
				listener.selecting(selected, data.get(selected));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = rowHeight();
		float centerY = getHeight() / 2f + offset;
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + (i - selected) * row;
			if (y < -row || y > getHeight() + row) {
				continue;
			}
			paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent centres the glyphs vertically on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
