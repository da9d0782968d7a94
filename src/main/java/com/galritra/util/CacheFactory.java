/*
 * Holds lazily created singletons for an image cache and an HTTP cache, both built with the same
 * capacity, expiration and concurrency settings and with disk caching enabled. Creation uses
 * double-checked locking on one shared lock object. The HTTP cache must be created through
 * initHttpCacheInstance before getHttpCacheInstance returns anything but null.
 */
package com.galritra.util;

import android.content.Context;

import com.github.droidfu.cachefu.HttpCache;
import com.github.droidfu.cachefu.ImageCache;

public class CacheFactory
{
	/**
	 * Volatile, so a thread that sees it non-null outside the lock also sees the fully set-up
	 * cache.
	 */
	private static volatile ImageCache mImageCacheInstance;

	private final static Object LOCK_OBJECT = new Object();

	private static final int IMAGE_CACHE_CAPACITY = 3;
	private static final long IMAGE_CACHE_EXPIRATION = 1440L;
	private static final int IMAGE_CACHE_MAX_CONCURRENT = 5;

	private static HttpCache mHttpCacheInstance;

	public static ImageCache getImageCacheInstance(Context ctx)
	{
		if (mImageCacheInstance == null)
		{
			synchronized (LOCK_OBJECT)
			{
				// Rechecked inside the lock so two threads racing past the first check build only
				// one cache.
				if (mImageCacheInstance == null)
				{
					ImageCache cache = new ImageCache(IMAGE_CACHE_CAPACITY,
							IMAGE_CACHE_EXPIRATION, IMAGE_CACHE_MAX_CONCURRENT);
					cache.enableDiskCache(ctx, 0);
					// Published only after enableDiskCache, so no thread sees the cache half
					// configured.
					mImageCacheInstance = cache;
				}
			}
		}

		return mImageCacheInstance;
	}

	public static HttpCache initHttpCacheInstance(Context ctx)
	{
		if (mHttpCacheInstance == null)
		{
			synchronized (LOCK_OBJECT)
			{
				if (mHttpCacheInstance == null)
				{
					mHttpCacheInstance = new HttpCache(IMAGE_CACHE_CAPACITY,
							IMAGE_CACHE_EXPIRATION, IMAGE_CACHE_MAX_CONCURRENT);
					mHttpCacheInstance.enableDiskCache(ctx, 0);
				}
			}
		}

		return mHttpCacheInstance;
	}
	
	public static HttpCache getHttpCacheInstance(){
		return mHttpCacheInstance;
	}
}
