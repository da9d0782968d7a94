/*
 * Stand-in for droid-fu's cachefu (com.github.droidfu.cachefu), never published to a registry.
 * Working code written from the project's callers: images kept as their encoded bytes under their
 * URL, in memory and on disk, decoded on request at about the size the caller shows them.
 */
package com.github.droidfu.cachefu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCache extends BytesCache {

	public ImageCache(int initialCapacity, long expirationInMinutes, int maxConcurrentThreads) {
		super("ImageCache", initialCapacity, expirationInMinutes, maxConcurrentThreads);
	}

	/**
	 * The image stored under url, decoded with the largest power-of-two reduction that keeps it at
	 * least targetWidth x targetHeight (no reduction when a target is 0 or less); null when none is
	 * stored or the bytes are no image.
	 */
	public Bitmap getBitmap(String url, int targetWidth, int targetHeight) {
		byte[] data = get(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int sampleSize = 1;
		if (targetWidth > 0 && targetHeight > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
			while (bounds.outWidth / (sampleSize * 2) >= targetWidth
					&& bounds.outHeight / (sampleSize * 2) >= targetHeight) {
				sampleSize *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
