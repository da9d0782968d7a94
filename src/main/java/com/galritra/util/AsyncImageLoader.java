/*
 * Fetches images by URL on a shared background thread pool, decodes them to a target size, keeps a
 * JPEG-compressed copy in a process-wide image cache, and delivers results to callbacks on the
 * thread that created the loader. Instances come from newInstance, which takes the cache from
 * CacheFactory, and all loaders share that one static cache. The one-argument loadBitmap serves
 * cache hits at once and queues misses, while the overload with a load type always queues a
 * download. Worker failures are logged and turned into onImageLoadFailed calls posted through the
 * handler.
 */
package com.galritra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.github.droidfu.cachefu.ImageCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader
{
	private static final String TAG = AsyncImageLoader.class.getSimpleName();
	/**
	 * One cached pool serves every loader instance; it creates threads on demand and reuses idle
	 * ones, so many queued misses can run in parallel.
	 */
	private static final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * 4096 bytes, used both as the BufferedOutputStream size and as the chunk size in copyStream.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so callbacks run on
	 * that thread; create loaders on the UI thread if callbacks touch views.
	 */
	private final Handler handler = new Handler();
	private int mTargetWidth;
	private int mTargetHeight;
	/**
	 * Static, so setCache on any instance replaces the cache seen by every loader.
	 */
	private static ImageCache mCache;

	public ImageCache getCache()
	{
		return mCache;
	}

	public synchronized void setCache(ImageCache aCache)
	{
		mCache = aCache;
	}

	public static AsyncImageLoader newInstance(int aTargetWidth, int aTargetHeight, Context aContext)
	{
		return new AsyncImageLoader(aTargetWidth, aTargetHeight, CacheFactory.getImageCacheInstance(aContext));
	}

	private AsyncImageLoader(int aTargetWidth, int aTargetHeight, ImageCache aCache)
	{
		mTargetWidth = aTargetWidth;
		mTargetHeight = aTargetHeight;

		setCache(aCache);
	}

	public void clear()
	{
		// Goes to the shared cache, so it affects all loader instances, not just this one.
		mCache.clearMemoryCache();
	}

	/**
	 * Returns the cached bitmap if present. Otherwise the image is loaded in
	 * the background, the callback is notified on the handler thread, and
	 * null is returned.
	 */
	public Bitmap loadBitmap(String aImageUrl, final ImageCallback aCallback)
	{
		final String imageUrl = aImageUrl;
		Bitmap resultBitmap = null;
		// On a hit no callback is fired; the caller must use the returned bitmap.
		if (mCache.containsKey(aImageUrl))
			resultBitmap = mCache.getBitmap(aImageUrl, mTargetWidth, mTargetHeight);
		else
			executorService.submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// This call checks the cache again, so a load of the same URL that
						// finished in the meantime is served without a download.
						Bitmap theBitmap = loadImageFromUrl(imageUrl);
						if (theBitmap != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									aCallback.onImageLoaded(theBitmap, imageUrl);
								}
							});
						}
						else
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									aCallback.onImageLoadFailed(imageUrl);
								}
							});
						}
					}
					catch (Exception e)
					{
						// Network and decode errors arrive here wrapped in RuntimeException, so
						// each queued task ends with exactly one posted callback.
						Log.w(TAG, e.toString(), e);

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								aCallback.onImageLoadFailed(imageUrl);
							}
						});
					}
				}
			});

		return resultBitmap;
	}

	/**
	 * Always returns null; failures are logged and reported through onImageLoadFailed.
	 */
	public Bitmap loadBitmap(final int aLoadType, final String aImageUrl, final ImageCallback aCallback)
	{
		// No cache lookup happens first, and loadImageFromUrl(int, String) downloads even when the
		// URL is cached.
		executorService.submit(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Bitmap theBitmap = loadImageFromUrl(aLoadType, aImageUrl);
					if (theBitmap != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								aCallback.onImageLoaded(theBitmap, aImageUrl);

							}
						});
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								aCallback.onImageLoadFailed(aImageUrl);
							}
						});
					}
				}
				catch (Exception e)
				{
					Log.w(TAG, e.toString(), e);

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							aCallback.onImageLoadFailed(aImageUrl);
						}
					});
				}
			}
		});

		return null;
	}

	protected Bitmap loadImageFromUrl(int index, String aImageUrl)
	{
		InputStream theStream = null;
		OutputStream theOutStream = null;
		Bitmap theResult;
		try
		{

			theStream = new URL(aImageUrl).openStream();

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			// Writes are buffered before reaching dataStream, which is why the flush below must
			// run before toByteArray or the last partial buffer would be lost.
			theOutStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);

			copyStream(theStream, theOutStream);
			theOutStream.flush();

			final byte[] data = dataStream.toByteArray();
			theResult = BitmapHelper.decodeByteArray(data, mTargetWidth, mTargetHeight);
			// The containsKey check keeps an entry another worker stored first instead of
			// overwriting it.
			if (theResult != null && !mCache.containsKey(aImageUrl))
			{
				// The scaled, decoded bitmap is re-encoded rather than storing the downloaded
				// bytes, so cache hits return the smaller JPEG version.
				mCache.put(aImageUrl, toBytes(theResult));

			}

			return theResult;

		}
		catch (Exception e)
		{
			Log.w(TAG, "Fetch image from internet failed.", e);

			throw new RuntimeException(e);
		}
		finally
		{
			// Close failures are only logged, so they never replace the returned bitmap or the
			// thrown exception.
			try
			{
				if (theStream != null)
				{
					theStream.close();
				}

				if (theOutStream != null)
				{
					theOutStream.close();
				}
			}
			catch (IOException e)
			{
				Log.w(TAG, "Close stream failed", e);
			}
		}
	}

	protected Bitmap loadImageFromUrl(String aImageUrl)
	{
		InputStream theStream = null;
		OutputStream theOutStream = null;
		Bitmap theResult;
		// A hit skips the network entirely and decodes from the cache at the target size.
		if (mCache.containsKey(aImageUrl))
			return mCache.getBitmap(aImageUrl, mTargetWidth, mTargetHeight);
		else
		{
			try
			{

				theStream = new URL(aImageUrl).openStream();

				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				theOutStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);

				copyStream(theStream, theOutStream);
				theOutStream.flush();

				final byte[] data = dataStream.toByteArray();
				theResult = BitmapHelper.decodeByteArray(data, mTargetWidth, mTargetHeight);
				if (theResult != null && !mCache.containsKey(aImageUrl))
				{
					mCache.put(aImageUrl, toBytes(theResult));

				}

			}
			catch (Exception e)
			{
				Log.w(TAG, "Fetch image from internet failed.", e);

				throw new RuntimeException(e);
			}
			finally
			{
				try
				{
					if (theStream != null)
					{
						theStream.close();
					}

					if (theOutStream != null)
					{
						theOutStream.close();
					}
				}
				catch (IOException e)
				{
					Log.w(TAG, "Close stream failed", e);
				}
			}
		}
		return theResult;
	}

	private byte[] toBytes(Bitmap aBitmap)
	{
		ByteArrayOutputStream theStream = null;
		try
		{
			theStream = new ByteArrayOutputStream();
			// JPEG at quality 70 is lossy and has no alpha channel, so transparent areas do not
			// survive the round trip through the cache.
			aBitmap.compress(Bitmap.CompressFormat.JPEG, 70, theStream);
			return theStream.toByteArray();
		}
		finally
		{
			if (theStream != null)
			{
				try
				{
					theStream.close();
				}
				catch (IOException e)
				{
					Log.w(TAG, "Close stream failed", e);
				}
			}
		}
	}

	private void copyStream(InputStream aInputStream, OutputStream aOutputStream) throws IOException
	{
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// read returns -1 at end of stream, and only the bytes actually read are written; a
		// 10,000-byte body copies as 4096, 4096 and 1808 bytes.
		while ((read = aInputStream.read(b)) != -1)
		{
			aOutputStream.write(b, 0, read);
		}
	}

	/**
	 * Both methods are called on the handler thread, once per queued load.
	 */
	public interface ImageCallback
	{
		public void onImageLoaded(Bitmap aBitmap, String aImageUrl);

		public void onImageLoadFailed(String aLoadLinkUrl);
	}
}
