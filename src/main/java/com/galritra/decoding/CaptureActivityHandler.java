/*
 * Runs a three-state scan loop across two threads. This handler runs on the main looper and owns
 * the state and the camera calls, while a private looper thread owns the ZXing reader and decodes
 * one frame per request. Each frame is requested as a one-shot callback delivered to the decode
 * thread's handler, and the outcome comes back here as a succeeded or failed message. A miss at
 * once requests the next frame, while a hit parks the loop in SUCCESS until R.id.restart_preview
 * arrives. Auto focus repeats by itself while in PREVIEW, and quitSynchronously moves to DONE,
 * ends the decode looper and drops queued loop messages.
 */
package com.galritra.decoding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galritra.CaptureActivity;
import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.join.ChooseStoreTopActivity;
import com.galritra.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop of CaptureActivity: asks the camera for one preview frame at a time, lets a
 * decode thread read it with ZXing, reports a hit to the activity (handleDecode) and otherwise
 * asks for the next frame. It also carries out the lookups the activity starts for scanned
 * numbers (R.id.search_product_detail) and user names (R.id.is_exist_username), and restarts the
 * scanning on R.id.restart_preview.
 */
public final class CaptureActivityHandler extends Handler {
	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	/**
	 * The decode thread receives MSG_DECODE and MSG_QUIT; this handler receives the other three.
	 */
	static final int MSG_AUTO_FOCUS = 0x5101;
	static final int MSG_DECODE = 0x5102;
	static final int MSG_DECODE_SUCCEEDED = 0x5103;
	static final int MSG_DECODE_FAILED = 0x5104;
	static final int MSG_QUIT = 0x5105;

	/**
	 * PREVIEW means a frame and focus cycle is running; SUCCESS means the last frame decoded and
	 * the loop waits for a restart; DONE is set by quitSynchronously.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode pass its guard and request the first
		// frame and focus.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == MSG_AUTO_FOCUS) {
			// The focus callback posts this message again about 1.5 s after focusing, so focusing
			// repeats only until a hit or quit changes the state.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == MSG_DECODE_SUCCEEDED) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, decodeThread.lastBitmap);
		} else if (message.what == MSG_DECODE_FAILED) {
			// Each missed frame asks for exactly one more, so only one frame request is
			// outstanding at a time.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
		} else if (message.what == R.id.search_product_detail) {
			// obj: the product id found for the scanned number
			Intent intent = new Intent(activity, ChooseStoreTopActivity.class);
			intent.putExtra("productID", String.valueOf(message.obj));
			activity.startActivity(intent);
			activity.finish();
		} else if (message.what == R.id.is_exist_username) {
			// arg1 1: a user of that name exists; obj: the scanned name, or the failure text of a lookup that failed
			if (message.arg1 == 1) {
				Intent intent = new Intent(activity, CompInfoActivity.class);
				intent.putExtra("userName", String.valueOf(message.obj));
				activity.startActivity(intent);
				activity.finish();
			} else {
				Toast.makeText(activity, String.valueOf(message.obj), Toast.LENGTH_SHORT).show();
				restartPreviewAndDecode();
			}
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		// Stopping the preview also clears the pending one-shot frame callback, so no new frame
		// reaches the decode thread.
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), MSG_QUIT);
		quit.sendToTarget();
		try {
			// Waits at most 500 ms for the decode looper to end; results it posted before that are
			// removed below.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
		removeMessages(MSG_AUTO_FOCUS);
	}

	/**
	 * The SUCCESS guard keeps a restart during PREVIEW from stacking a second frame request, and
	 * makes a restart after DONE do nothing.
	 */
	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}

	/**
	 * Decodes preview frames off the main thread.
	 */
	private static final class DecodeThread extends Thread {
		private final CaptureActivityHandler resultHandler;
		private final MultiFormatReader reader = new MultiFormatReader();
		private Handler handler;
		private final Object lock = new Object();
		/**
		 * Written on the decode thread before the success message is sent and read on the main
		 * thread when that message is handled; volatile makes the write visible there.
		 */
		volatile Bitmap lastBitmap;

		DecodeThread(CaptureActivityHandler resultHandler, Vector<BarcodeFormat> formats,
				String characterSet) {
			this.resultHandler = resultHandler;
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// EnumSet.copyOf throws on an empty collection, so an empty list falls back to the
			// fixed format set, as null does.
			if (formats == null || formats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
						BarcodeFormat.DATA_MATRIX, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
						BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.CODE_128,
						BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
						BarcodeFormat.ITF, BarcodeFormat.RSS_EXPANDED));
			} else {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(formats));
			}
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			reader.setHints(hints);
		}

		/**
		 * Blocks until run has created the handler; if interrupted while waiting, it returns the
		 * field as it is, which can still be null.
		 */
		Handler getHandler() {
			synchronized (lock) {
				while (handler == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				return handler;
			}
		}

		@Override
		public void run() {
			Looper.prepare();
			synchronized (lock) {
				// Created after Looper.prepare, so it binds to this thread's looper and decoding
				// runs here.
				handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == MSG_DECODE) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						} else if (message.what == MSG_QUIT) {
							Looper.myLooper().quit();
						}
					}
				};
				lock.notifyAll();
			}
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			try {
				// Reads the whole frame, with the width and height CameraManager sent as arg1 and
				// arg2, not only the framing rectangle.
				source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
						false);
				rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// nothing found in this frame
			} catch (RuntimeException e) {
				Log.w(TAG, "decode failed", e);
			} finally {
				// Clears the reader's state between frames, after hits and misses alike.
				reader.reset();
			}
			if (rawResult != null) {
				// source is always set when rawResult is; this thumbnail is the bitmap
				// handleDecode receives.
				int[] pixels = source.renderThumbnail();
				lastBitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
				Message.obtain(resultHandler, MSG_DECODE_SUCCEEDED, rawResult).sendToTarget();
			} else {
				Message.obtain(resultHandler, MSG_DECODE_FAILED).sendToTarget();
			}
		}
	}
}
