package com.galritra.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * A reminder dot at the top right of a target view: hidden until show(), hidden again by hide().
 */
public class AnotherBadgeView extends BadgeView {

	public AnotherBadgeView(Context context, View target) {
		super(context);
		setTargetView(target);
		setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
	}

	/** horizontal is the margin from the target's right edge, vertical from its top. */
	public void setBadgeMargin(int horizontal, int vertical) {
		setBadgeMargin(0, vertical, horizontal, 0);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
