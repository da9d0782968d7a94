package com.galritra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a short video with the back camera: the camera preview fills the view, with a progress
 * bar of the recording time under it. record starts recording to a new MP4 file in the cache; the
 * recording stops at finishRecord or when the maximum time (setmRecordMaxTime, seconds) is
 * reached, and then the listener hears onRecordFinish. After that getmVecordFile is the video,
 * getmVecordPrintScreen a JPEG of its first frame (null when none could be taken) and getTimeCount
 * its length in milliseconds.
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {
	private static final String TAG = MovieRecorderView.class.getSimpleName();
	private static final int TICK = 100;

	/** Hears the end of a recording. */
	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private final SurfaceView mSurfaceView;
	private final ProgressBar mProgressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private OnRecordFinishListener mOnRecordFinishListener;
	private File mVecordFile;
	private File mVecordPrintScreen;
	private int mRecordMaxTime = 10;
	private int mTimeCount;
	private int mVideoWidth = 640;
	private int mVideoHeight = 480;
	private boolean recording;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			mTimeCount += TICK;
			mProgressBar.setProgress(mTimeCount);
			if (mTimeCount >= mRecordMaxTime * 1000) {
				finishRecord();
			} else {
				handler.postDelayed(this, TICK);
			}
		}
	};

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(mRecordMaxTime * 1000);
		mProgressBar.setVisibility(View.INVISIBLE);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Sizes the preview to the screen's width at the camera's 4:3 picture, shown upright (so it is
	 * 4/3 of the width high).
	 */
	public void fitPreviewToScreenWidth() {
		int width = getResources().getDisplayMetrics().widthPixels;
		LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
		lp.height = width * mVideoWidth / mVideoHeight;
		lp.weight = 0;
		mSurfaceView.setLayoutParams(lp);
	}

	/** The longest recording, in seconds. */
	public void setmRecordMaxTime(int seconds) {
		this.mRecordMaxTime = seconds;
		mProgressBar.setMax(seconds * 1000);
	}

	public void setProgressVisable(boolean visible) {
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** Empties the progress bar for the next recording. */
	public void redoProgress() {
		mProgressBar.setProgress(0);
	}

	/** The length of the last recording, in milliseconds. */
	public int getTimeCount() {
		return mTimeCount;
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	public File getmVecordPrintScreen() {
		return mVecordPrintScreen;
	}

	/** (Re)opens the back camera and starts its preview on this view's surface. */
	public void initCamera() throws IOException {
		freeCameraResource();
		Camera camera = Camera.open();
		if (camera == null) {
			throw new IOException("no camera");
		}
		mCamera = camera;
		mCamera.setDisplayOrientation(90);
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters != null && parameters.getPreviewSize() != null) {
			mVideoWidth = parameters.getPreviewSize().width;
			mVideoHeight = parameters.getPreviewSize().height;
		}
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Starts recording; the listener hears when it has stopped. */
	public void record(OnRecordFinishListener listener) {
		if (recording) {
			return;
		}
		this.mOnRecordFinishListener = listener;
		mTimeCount = 0;
		mVecordPrintScreen = null;
		mProgressBar.setProgress(0);
		try {
			if (mCamera == null) {
				initCamera();
			}
			mVecordFile = new File(recordDir(), "video_" + System.currentTimeMillis() + ".mp4");
			startRecorder(mVecordFile);
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "record failed", e);
			releaseRecorder();
			mVecordFile = null;
			if (mOnRecordFinishListener != null) {
				mOnRecordFinishListener.onRecordFinish();
			}
			return;
		}
		recording = true;
		handler.postDelayed(tick, TICK);
	}

	private File recordDir() {
		File dir = getContext().getExternalCacheDir();
		if (dir == null) {
			dir = getContext().getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	private void startRecorder(File file) throws IOException {
		mMediaRecorder = new MediaRecorder();
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(file.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (IOException e) {
				Log.e(TAG, "camera reconnect failed", e);
			}
		}
	}

	/** Stops a running recording, takes its first frame and tells the listener; else does nothing. */
	public void finishRecord() {
		if (!recording) {
			return;
		}
		recording = false;
		handler.removeCallbacks(tick);
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any data was written: the file holds no video.
			Log.e(TAG, "stop failed", e);
			mVecordFile.delete();
			mVecordFile = null;
		}
		releaseRecorder();
		mVecordPrintScreen = savePrintScreen(mVecordFile);
		if (mOnRecordFinishListener != null) {
			mOnRecordFinishListener.onRecordFinish();
		}
	}

	private File savePrintScreen(File video) {
		if (video == null || !video.exists()) {
			return null;
		}
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(),
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (frame == null) {
			return null;
		}
		File file = new File(video.getParentFile(), video.getName().replace(".mp4", ".jpg"));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (IOException e) {
			Log.e(TAG, "print screen failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		try {
			initCamera();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "camera failed", e);
			freeCameraResource();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (recording) {
			finishRecord();
		}
		freeCameraResource();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (recording) {
			recording = false;
			handler.removeCallbacks(tick);
			releaseRecorder();
		}
		freeCameraResource();
		super.onDetachedFromWindow();
	}
}
