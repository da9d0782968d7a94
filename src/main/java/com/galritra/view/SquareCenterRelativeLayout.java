/*
 * Measures a relative layout with its height forced to its width, so it is square.
 */
package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A relative layout as high as it is wide. */
public class SquareCenterRelativeLayout extends RelativeLayout {

	public SquareCenterRelativeLayout(Context context) {
		super(context);
	}

	public SquareCenterRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// E.g. 300 px wide gives the children an exact 300 px height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
	}
}
