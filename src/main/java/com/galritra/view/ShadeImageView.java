/*
 * Shows an upload's progress as a translucent white veil drawn from the top of the image down to
 * ctrY, with the percentage printed in the centre while the upload is partway. startUpload starts
 * an UploadImageWithProgress that reports to this view's handler. Progress messages move ctrY up
 * as the percentage grows, and the success message hands its String result to the registered
 * listener.
 */
package com.galritra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galritra.R;
import com.galritra.util.uploadimage.UploadImageWithProgress;

public class ShadeImageView extends ImageView {

	private Paint mRectPaint;
	private Paint mTextPaint;
	private float mWidth;
	private float mHeight;
	/**
	 * Bottom edge of the veil. It stays 0 until the first progress message, so nothing is covered
	 * before then.
	 */
	private float ctrY;
	private float textOffsetY;
	private int progress;
	private UploadSuccessListener upListener;

	public interface UploadSuccessListener {
		public void getRequest(String request);
	}

	public ShadeImageView(Context context) {
		this(context, null);
	}

	public ShadeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mRectPaint.setColor(context.getResources().getColor(
				R.color.white_half));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mTextPaint
				.setColor(context.getResources().getColor(R.color.black_half));
		mTextPaint.setTextSize(60);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The offset from the baseline to the middle of the glyphs. Subtracting it at draw time
		// centres the digits vertically on mHeight / 2.
		textOffsetY = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, mWidth, ctrY, mRectPaint);
		// 0 and 100 are excluded, so the number shows only while the upload is under way.
		if (this.progress > 0 && this.progress < 100) {
			canvas.drawText(this.progress + "", mWidth / 2,
					(mHeight / 2 - textOffsetY), mTextPaint);
		}

	}

	private void setProgress(int progress) {
		// A height of 400 with progress 25 gives ctrY = 400 * 0.75 = 300, so the top 300 pixels
		// stay veiled.
		ctrY = mHeight * (1 - (progress / 100f));
		this.progress = progress;
		invalidate();
	}

	/**
	 * A Handler built without a Looper binds to the thread constructing the view, so setProgress
	 * and the listener call run there, not on the upload's thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 carries the percentage; for UPLOADSUCESS, obj must be a String or the cast throws.
			case UploadImageWithProgress.UPLOADPROGRESS:
				setProgress(msg.arg1);
				break;
			case UploadImageWithProgress.UPLOADSUCESS:
				String request = (String) msg.obj;
				if (upListener != null) {
					upListener.getRequest(request);
				}
				break;
			}
		}

	};

	/**
	 * Each call starts a separate upload that reports to this same handler and veil.
	 */
	public void startUpload(String file) {
		new UploadImageWithProgress(file, handler).start();
	}

	public void setUpListener(UploadSuccessListener listener) {
		this.upListener = listener;
	}

}
