/*
 * Stand-in for the TUTK IOTC camera SDK (com.tutk.IOTC, a native P2P device SDK), not served by any
 * registry. Plain stand-in: the view that shows a camera's video. It
 * listens to the attached camera and draws each frame it receives; with no device here no frame ever
 * arrives, and the view stays blank.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Monitor extends SurfaceView implements IRegisterIOTCListener {

	private Camera camera;
	private int avChannel = -1;

	public Monitor(Context context) {
		this(context, null);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		this.camera = camera;
		this.avChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public void deattachCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera = null;
			avChannel = -1;
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera != this.camera || avChannel != this.avChannel || bmp == null) {
			return;
		}
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
		} finally {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
