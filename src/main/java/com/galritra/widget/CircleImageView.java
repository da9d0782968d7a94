/*
 * Clips the image drawn by the superclass to a circle centred in the view, with a radius of half
 * the shorter side. The mark is drawn after the clip is restored, so it is not cut off.
 */
package com.galritra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A remote image (see AsyncImageView) cut to a circle; with setShowRZ(true) a small certified mark
 * shows at its lower right.
 */
public class CircleImageView extends AsyncImageView {
	private final Path clip = new Path();
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setShowRZ(boolean RZtag) {
		// Redraws so that the mark appears or disappears at once.
		super.setShowRZ(RZtag);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (getShowRZ()) {
			// For a 100×60 view the radius is 30, so the mark has a radius of 7.5, centred 21 px
			// right of and 21 px below the centre.
			float r = radius / 4f;
			markPaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
			canvas.drawCircle(getWidth() / 2f + radius * 0.7f, getHeight() / 2f + radius * 0.7f, r, markPaint);
		}
	}
}
