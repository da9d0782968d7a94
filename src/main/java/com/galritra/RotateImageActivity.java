/*
 * Decodes the picture scaled down and shows it above a bar of four buttons built in code. Each
 * turn rotates the in-memory bitmap, while mDegrees tracks the net turn. On save, a net turn of 0
 * returns the original path untouched; any other turn writes the current bitmap as a JPEG and
 * returns that file. A picture that cannot be decoded ends the screen with RESULT_CANCELED and a
 * toast.
 */
package com.galritra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galritra.constant.StringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user turn a picture (extra "path") by quarter turns before it is used. Returns
 * RESULT_OK with "path": the same file when it was not turned, otherwise a turned copy in the
 * photo cache.
 */
public class RotateImageActivity extends OChatBaseActivity implements View.OnClickListener {

	/**
	 * Upper bound, in pixels, for the longer side after decoding.
	 */
	private static final int MAX_SIDE = 1280;

	private String mPath;
	private Bitmap mBitmap;
	/**
	 * Net rotation, kept in 0..359; only 0 counts as unturned.
	 */
	private int mDegrees = 0;
	private ImageView mImageView;
	private Button mLeftBtn, mRightBtn, mOkBtn, mCancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra("path");
		// decode also returns null when the file is missing or is not an image, so those cases
		// take the same cancel path.
		mBitmap = mPath == null ? null : decode(mPath);
		if (mBitmap == null) {
			showToast(R.string.operate_failed);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		mImageView = new ImageView(this);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setImageBitmap(mBitmap);
		root.addView(mImageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bar = new LinearLayout(this);
		mCancelBtn = addButton(bar, getString(R.string.cancel));
		mLeftBtn = addButton(bar, "\u21BA");
		mRightBtn = addButton(bar, "\u21BB");
		mOkBtn = addButton(bar, getString(R.string.save));
		root.addView(bar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Button addButton(LinearLayout bar, String text) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(this);
		bar.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return b;
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftBtn) {
			rotate(-90);
		} else if (v == mRightBtn) {
			rotate(90);
		} else if (v == mCancelBtn) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == mOkBtn) {
			String result = mDegrees == 0 ? mPath : save();
			if (result == null) {
				showToast(R.string.operate_failed);
				return;
			}
			Intent data = new Intent();
			data.putExtra("path", result);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void rotate(int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Each turn builds a new bitmap from the current one, so turns add up on the image itself
		// rather than on the view.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
		// Adding 360 before the modulo keeps the value non-negative. From 0, a left turn gives (0
		// - 90 + 360) % 360 = 270, and a right turn after it gives (270 + 90 + 360) % 360 = 0, so
		// save is skipped and the original path is returned.
		mDegrees = (mDegrees + degrees + 360) % 360;
		mImageView.setImageBitmap(mBitmap);
	}

	private String save() {
		File dir = new File(StringConstants.PHOTOCACHEPATH);
		// If the photo cache folder cannot be created, the app's private cache directory is used
		// instead.
		if (!dir.exists() && !dir.mkdirs())
			dir = getCacheDir();
		// The time-stamped name keeps repeated saves from overwriting each other.
		File file = new File(dir, "rotate_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The saved copy holds the downscaled bitmap at quality 90, not the original
			// resolution.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
	}

	/** Decodes the picture scaled down so that its longer side is at most MAX_SIDE. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// The sample size doubles until the longer side fits. For 4000x3000 the steps are 4000/1 =
		// 4000, then 4000/2 = 2000, then 4000/4 = 1000, which is within 1280, so sample 4 decodes
		// about 1000x750. An unreadable file leaves both sizes at -1, the loop never runs, and the
		// second decode returns null.
		while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}
}
