/*
 * Draws the drawable through one Matrix. fit sets a base scale that shows the whole picture
 * centred, and scale tracks zoom relative to that fit, from 1 to MAX_SCALE. Pinches and double
 * taps go through zoomBy and drags through onScroll; each changes the same matrix and then calls
 * apply, which centres or clamps it. A new drawable or a size change resets to the fit.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed with two fingers (1x to 4x),
 * dragged while zoomed, and toggled between fit and 2x with a double tap.
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float baseScale = 1f;
	/**
	 * Zoom relative to the fitted size: 1 means fitted, and baseScale holds the absolute factor.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					// Scroll distances are the old position minus the new one, so negating them
					// moves the picture with the finger.
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f)
					fit();
				else
					zoomBy(2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// fit returns early while the view has no size; onSizeChanged fits again once it has one.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, parents such as pagers cannot take the drag.
		if (scale > 1f)
			getParent().requestDisallowInterceptTouchEvent(true);
		// Always consumes the event so both detectors see whole gestures.
		return true;
	}

	/** Centres the picture at the largest size that shows it whole. */
	private void fit() {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// A 2000x1000 picture in a 1000x1000 view gives min(0.5, 1) = 0.5, so it is drawn 1000x500
		// and moved down 250 px.
		baseScale = Math.min(w / dw, h / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((w - dw * baseScale) / 2f, (h - dh * baseScale) / 2f);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float fx, float fy) {
		// At scale 3, a pinch factor of 2 targets 6, is clamped to 4, and the matrix gets 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, fx, fy);
		apply();
	}

	/** Keeps the picture from leaving gaps at the edges while zoomed. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			float dx = 0, dy = 0;
			int w = getWidth(), h = getHeight();
			// On an axis where the picture is smaller than the view it is centred; where it is
			// larger, a gap is closed, so r.left=50 shifts it by -50.
			if (r.width() <= w)
				dx = (w - r.width()) / 2f - r.left;
			else if (r.left > 0)
				dx = -r.left;
			else if (r.right < w)
				dx = w - r.right;
			if (r.height() <= h)
				dy = (h - r.height()) / 2f - r.top;
			else if (r.top > 0)
				dy = -r.top;
			else if (r.bottom < h)
				dy = h - r.bottom;
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}
}
