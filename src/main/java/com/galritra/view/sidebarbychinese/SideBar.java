/*
 * Draws the letters in equal vertical slots and maps a touch's y position to a slot index. Each
 * move into a new slot updates the chosen index, calls both listeners if set and shows the letter
 * in textDialog. Lifting or cancelling clears the choice and hides textDialog. Callers match the
 * reported index or letter against entries ordered by PinyinComparator.
 */
package com.galritra.view.sidebarbychinese;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters A to Z and "#" in a column; touching or dragging over it reports the letter under
 * the finger (and its index in letters) and shows it in the given text view until the finger lifts.
 */
public class SideBar extends View {
	/**
	 * Order matters: both drawing and touch mapping take a letter's slot from its index here.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public interface OnTouchingLetterChangedListener2 {
		void onTouchingLetterChanged(int index, String s);
	}

	private OnTouchingLetterChangedListener listener;
	private OnTouchingLetterChangedListener2 listener2;
	private TextView textDialog;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setOnTouchingLetterChangedListener2(OnTouchingLetterChangedListener2 listener) {
		this.listener2 = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height: a height of 540 gives 20 px per letter.
		float singleHeight = getHeight() / (float) letters.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			float x = getWidth() / 2f - paint.measureText(letters[i]) / 2f;
			// The baseline sits three quarters down each slot, so the text roughly centres in it.
			canvas.drawText(letters[i], x, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch at y = 130 in a height of 540 gives 130 / 540 * 27 = 6.5, cast to 6, which is
		// "G". The cast truncates towards zero, so a y just above the top still maps to 0.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Listeners fire only when the slot changes, not on every move within one letter.
			if (index != choose && index >= 0 && index < letters.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				if (listener2 != null) {
					listener2.onTouchingLetterChanged(index, letters[index]);
				}
				if (textDialog != null) {
					textDialog.setText(letters[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Consuming every event, including the down, keeps the whole drag coming to this view.
		return true;
	}
}
