/*
 * Stand-in for droid-fu's cachefu (com.github.droidfu.cachefu), never published to a registry.
 * Working code: the cache of byte arrays under URL keys that ImageCache and HttpCache share.
 */
package com.github.droidfu.cachefu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

abstract class BytesCache extends AbstractCache<String, byte[]> {

	BytesCache(String name, int initialCapacity, long expirationInMinutes, int maxConcurrentThreads) {
		super(name, initialCapacity, expirationInMinutes, maxConcurrentThreads);
	}

	@Override
	protected String getFileNameForKey(String url) {
		return hashFileName(url);
	}

	@Override
	protected byte[] readValueFromDisk(File file) throws IOException {
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			throw new IOException("cache file too large: " + file);
		}
		byte[] data = new byte[(int) length];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					throw new IOException("cache file shrank while read: " + file);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	@Override
	protected void writeValueToDisk(File file, byte[] value) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(value);
		} finally {
			out.close();
		}
	}
}
