package com.galritra.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the back camera for the QR scanner: opens it onto the preview surface, hands single
 * preview frames to the decoder, runs auto focus, and knows the framing rectangle (the part of
 * the screen the viewfinder shows and the decoder reads).
 */
public final class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MAX_FRAME_WIDTH = 720;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private Point previewSize;

	public static void init(Application application) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(application);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				camera.release();
				camera = null;
				throw e;
			}
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			previewSize = size != null ? new Point(size.width, size.height) : screenSize();
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with arg1/arg2 the frame's width
	 * and height and obj the NV21 bytes.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					if (handler != null && data != null) {
						Message message = handler.obtainMessage(what, previewSize.x,
								previewSize.y, data);
						message.sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Focuses once and then sends what to handler.
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera cam) {
						if (handler != null)
							handler.sendEmptyMessageDelayed(what, 1500L);
					}
				});
			} catch (RuntimeException e) {
				Log.w(TAG, "auto focus failed", e);
			}
		}
	}

	/**
	 * The viewfinder rectangle in screen coordinates: a centred square of 5/8 of the screen width.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			Point screen = screenSize();
			int width = screen.x * 5 / 8;
			if (width < MIN_FRAME_WIDTH)
				width = MIN_FRAME_WIDTH;
			else if (width > MAX_FRAME_WIDTH)
				width = MAX_FRAME_WIDTH;
			int left = (screen.x - width) / 2;
			int top = (screen.y - width) / 2;
			framingRect = new Rect(left, top, left + width, top + width);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in preview-frame coordinates. The preview is landscape and shown
	 * turned by 90 degrees, so screen x maps to frame y.
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = new Rect(getFramingRect());
			Point screen = screenSize();
			Point preview = previewSize != null ? previewSize : screen;
			rect.left = rect.left * preview.y / screen.x;
			rect.right = rect.right * preview.y / screen.x;
			rect.top = rect.top * preview.x / screen.y;
			rect.bottom = rect.bottom * preview.x / screen.y;
			framingRectInPreview = new Rect(rect.top, rect.left, rect.bottom, rect.right);
			framingRectInPreview.intersect(0, 0, preview.x, preview.y);
		}
		return framingRectInPreview;
	}

	private Point screenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
