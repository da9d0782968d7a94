package com.galritra.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galritra.constant.StringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps chat and product images in the app's photo folder (StringConstants.PHOTOPATH), each under
 * a file name made from its URL, so an image can be found locally by its URL.
 */
public class SaveReadLocalImg {
	private static final String TAG = "SaveReadLocalImg";

	/**
	 * The local file name of an image URL: the last part of its path (without the query).
	 */
	public static String getFilename(String url) {
		if (url == null)
			return "";
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0)
			name = Integer.toHexString(url.hashCode());
		return name;
	}

	private static File getFile(String url) {
		return new File(StringConstants.PHOTOPATH, getFilename(url));
	}

	/**
	 * Downloads the image at url into the photo folder in the background, unless it is there
	 * already.
	 */
	public static void saveBitmap(final String url) {
		if (url == null || getFile(url).exists())
			return;
		new Thread() {
			@Override
			public void run() {
				download(url);
			}
		}.start();
	}

	private static void download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null)
				saveBitmap(bitmap, url);
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap failed: " + url, e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Saves the bitmap as the local copy of the image at url.
	 */
	public static void saveBitmap(Bitmap bitmap, String url) throws IOException {
		File file = getFile(url);
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		FileOutputStream out = new FileOutputStream(file);
		try {
			Bitmap.CompressFormat format = url.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
