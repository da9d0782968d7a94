/*
 * Stand-in for Android-QuickSideBar (com.bigkoo.quicksidebar), no longer served by any registry.
 * Working code written from the project's callers: the bubble beside the side bar that shows the
 * letter being touched, at the height of that letter.
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuickSideBarTipsView extends RelativeLayout {

	private final TextView mBubble;
	private final int mBubbleSize;

	public QuickSideBarTipsView(Context context) {
		this(context, null);
	}

	public QuickSideBarTipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBubbleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
				context.getResources().getDisplayMetrics());
		mBubble = new TextView(context);
		mBubble.setGravity(Gravity.CENTER);
		mBubble.setTextColor(Color.WHITE);
		mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0xCC666666);
		mBubble.setBackground(background);
		LayoutParams lp = new LayoutParams(mBubbleSize, mBubbleSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mBubble, lp);
	}

	/** Shows letter centred at height y (the height of the letter in the side bar). */
	public void setText(String letter, int position, float y) {
		mBubble.setText(letter);
		float top = y - mBubbleSize / 2f;
		int maxTop = getHeight() - mBubbleSize;
		if (maxTop > 0) {
			top = Math.max(0, Math.min(maxTop, top));
		} else {
			top = Math.max(0, top);
		}
		mBubble.setTranslationY(top);
	}

	public CharSequence getText() {
		return mBubble.getText();
	}
}
