package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image as high as it is wide, its picture cropped to the centre. */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public SquareCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
