/*
 * Draws raw video frames onto a surface. A frame arrives as a byte array in a Message sent to the
 * view's handler, which copies it into an RGB_565 bitmap of the size set by setPlaySize, locks the
 * surface canvas, paints the bitmap through draw, then posts the canvas and recycles the bitmap.
 * The bitmap and canvas fields live only for one message, and surfaceDestroyed drops any bitmap
 * left over.
 */
package com.galritra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MovieSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private Bitmap bitmap = null;
	private SurfaceHolder mySurfaceHolder;
	private Paint paint;

	private byte[] nativePixels;
	private ByteBuffer buffer;

	private int displayWidth;
	private int displayHeight;
	 Canvas canvas = null; 

	/**
	 * Handler() binds to the looper of the thread that constructs the view, so frames are drawn on
	 * that thread one message at a time.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.getData() == null)
				return;
			Log.i("handleMessage", "handleMessage================");
			try {
				// A missing key yields null, which throws on the next line and ends in the catch
				// block without drawing.
				nativePixels = msg.getData().getByteArray("buffer");
				Log.i("inred", nativePixels.toString());
				buffer = ByteBuffer.wrap(nativePixels);
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if (bitmap == null || bitmap.isRecycled()) {
					// RGB_565 uses two bytes per pixel, so the array must hold at least
					// width*height*2 bytes, e.g. 640x480 needs 614400. Until setPlaySize is called
					// the size is 0 and creation throws.
					bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.RGB_565);
				}
				((Buffer) buffer).rewind();
				bitmap.copyPixelsFromBuffer(buffer);
				canvas = mySurfaceHolder.lockCanvas();
				if (canvas != null)
					MovieSurfaceView.this.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
 
				Log.e("inred", "rtspVideoView1 Exception " + e.getLocalizedMessage());
			} finally {
				try {
					if (canvas != null)
						mySurfaceHolder.unlockCanvasAndPost(canvas); 
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("inred", "rtspVideoView2 Exception " + e.getLocalizedMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("inred", "rtspVideoView3 Exception " + e.getLocalizedMessage());
				}
				// Cleared so the next message never unlocks a canvas it did not lock.
				canvas = null;
			}
		}
	};

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				// A null source rect takes the whole bitmap and scales it into the display-size
				// rectangle at the top-left corner.
				canvas.drawBitmap(bitmap, null,
						new Rect(0, 0,
								displayWidth, displayHeight),
						paint);
			} catch (Exception e) {
			}
		}
		System.gc();
	}

	public void setPlaySize(int DisplayWidth, int DisplayHeight) {
		this.displayWidth = DisplayWidth;
		this.displayHeight = DisplayHeight;
	}

	public Handler getVideoHandler() {
		return handler;
	}

	public MovieSurfaceView(Context context) {
		super(context);
	}

	public MovieSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MovieSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This constructor, also reached from the two-argument one, gets the holder, registers the
		// callback and creates the paint; the one-argument constructor leaves them null.
		mySurfaceHolder = getHolder();
		mySurfaceHolder.addCallback(this);
		paint = new Paint();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int heigh) {
		Log.i("surfaceChanged", "width :" + width + " heigh: " + heigh);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surfaceCreated", "execute surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		Log.i("surfaceDestroyed", "execute surfaceDestroyed");
	}

}
