package com.galritra.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote pictures into list rows: the picture is fetched on a worker thread and set on the
 * view when the view still shows that address; fetched pictures are kept in a buffer by address.
 */
public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final HashMap<String, Bitmap> mImageBuffer = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader() {
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageBuffer;
	}

	/**
	 * @param progressBar shown while loading, may be null
	 * @param defaultImage drawable shown until the picture arrives (0 = none)
	 * @param isBackground set the picture as the view's background instead of its content
	 * @param isCache keep the picture in the buffer
	 */
	public void getBitmap(final Context context, final ImageView imageView, final ProgressBar progressBar,
			final String url, int defaultImage, final boolean isBackground, final boolean isCache) {
		if (imageView == null || url == null || url.length() == 0) {
			return;
		}
		imageView.setTag(url);
		Bitmap cached;
		synchronized (mImageBuffer) {
			cached = mImageBuffer.get(url);
		}
		if (cached != null) {
			show(imageView, cached, isBackground);
			return;
		}
		if (defaultImage != 0) {
			if (isBackground) {
				imageView.setBackgroundResource(defaultImage);
			} else {
				imageView.setImageResource(defaultImage);
			}
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null && isCache) {
					synchronized (mImageBuffer) {
						mImageBuffer.put(url, bitmap);
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						if (bitmap != null && url.equals(imageView.getTag())) {
							show(imageView, bitmap, isBackground);
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static void show(ImageView imageView, Bitmap bitmap, boolean isBackground) {
		if (isBackground) {
			imageView.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(
					imageView.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
