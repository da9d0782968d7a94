package com.galritra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galritra.camera.CameraManager;

/**
 * The overlay of the QR scanner, laid over the camera preview: it darkens everything outside the
 * framing rectangle (CameraManager's, in screen coordinates), marks the rectangle's corners and runs
 * a scan line down it. Once a code is decoded, drawResultBitmap shows the decoded frame in the
 * rectangle; drawViewfinder goes back to scanning.
 */
public class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xB0000000;
	private static final int FRAME_COLOR = Color.rgb(0x00, 0xC8, 0x53);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private final Rect target = new Rect();
	private final int cornerLength;
	private final int cornerWidth;
	private final int lineStep;
	private Bitmap resultBitmap;
	private int lineTop = -1;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (16 * density);
		cornerWidth = (int) (4 * density);
		lineStep = Math.max(1, (int) (3 * density));
	}

	/** Back to scanning: drops the shown result and starts the scan line again. */
	public void drawViewfinder() {
		resultBitmap = null;
		lineTop = -1;
		invalidate();
	}

	/** Shows the decoded frame in the framing rectangle and stops the scan line. */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/** The framing rectangle in this view's coordinates; false when there is none yet. */
	private boolean findFrame() {
		CameraManager manager = CameraManager.get();
		Rect onScreen = manager == null ? null : manager.getFramingRect();
		if (onScreen != null) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			frame.set(onScreen);
			frame.offset(-location[0], -location[1]);
		} else {
			int side = getWidth() * 5 / 8;
			int left = (getWidth() - side) / 2;
			int top = (getHeight() - side) / 2;
			frame.set(left, top, left + side, top + side);
		}
		return frame.width() > 0 && frame.height() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || !findFrame()) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setAlpha(255);
		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			paint.setAlpha(0xA0);
			target.set(frame);
			canvas.drawBitmap(resultBitmap, null, target, paint);
			return;
		}

		paint.setColor(FRAME_COLOR);
		// Corner marks.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// The scan line runs down the rectangle and starts again at its top.
		if (lineTop < frame.top || lineTop >= frame.bottom - cornerWidth) {
			lineTop = frame.top;
		} else {
			lineTop += lineStep;
		}
		canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + cornerWidth / 2, paint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
