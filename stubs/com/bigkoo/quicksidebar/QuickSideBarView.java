/*
 * Stand-in for Android-QuickSideBar (com.bigkoo.quicksidebar), no longer served by any registry.
 * Working code written from the project's callers: a narrow bar that draws its letters one under the
 * other and reports the letter under the finger while it is touched.
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickSideBarView extends View {

	private static final String[] DEFAULT_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnQuickSideBarTouchListener mListener;
	private List<String> mLetters = new ArrayList<String>(Arrays.asList(DEFAULT_LETTERS));
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTextColor = Color.GRAY;
	private final int mTextColorChoose = Color.BLACK;

	public QuickSideBarView(Context context) {
		this(context, null);
	}

	public QuickSideBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
		mListener = listener;
	}

	public void setLetters(List<String> letters) {
		mLetters = new ArrayList<String>(letters);
		mChoose = -1;
		invalidate();
	}

	private float itemHeight() {
		return mLetters.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mLetters.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < mLetters.size(); i++) {
			mPaint.setColor(i == mChoose ? mTextColorChoose : mTextColor);
			mPaint.setFakeBoldText(i == mChoose);
			float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
			canvas.drawText(mLetters.get(i), x, centerY - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters.isEmpty()) {
			return false;
		}
		float y = event.getY();
		float itemHeight = itemHeight();
		int index = itemHeight <= 0 ? 0 : (int) ((y - getPaddingTop()) / itemHeight);
		index = Math.max(0, Math.min(mLetters.size() - 1, index));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onLetterTouching(true);
				}
				choose(index);
				return true;
			case MotionEvent.ACTION_MOVE:
				choose(index);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mChoose = -1;
				invalidate();
				if (mListener != null) {
					mListener.onLetterTouching(false);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void choose(int index) {
		if (index == mChoose) {
			return;
		}
		mChoose = index;
		invalidate();
		if (mListener != null) {
			float itemHeight = itemHeight();
			mListener.onLetterChanged(mLetters.get(index), index, getPaddingTop() + itemHeight * index + itemHeight / 2f);
		}
	}
}
