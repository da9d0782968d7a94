package com.galritra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count shown over a target view. setTargetView puts the target into a frame (in the
 * target's place) and the badge on top of it; a count of 0 or less hides the badge.
 */
public class BadgeView extends TextView {
	private boolean ready;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(9));
		setBackgroundDrawable(bg);
		setMinWidth(dip(18));
		setMinHeight(dip(18));
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setVisibility(View.GONE);
		ready = true;
	}

	/** Text set from outside (e.g. "...") shows the badge. */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (ready && text != null && text.length() > 0) {
			setVisibility(View.VISIBLE);
		}
	}

	int dip(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(left, top, right, bottom);
		setLayoutParams(params);
	}

	/** Shows this badge over target: target and badge share a frame in target's place. */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
			return;
		}
		if (target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			frame.setClipChildren(false);
			parent.addView(frame, index, targetParams);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this);
		}
	}
}
