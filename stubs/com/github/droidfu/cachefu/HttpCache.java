/*
 * Stand-in for droid-fu's cachefu (com.github.droidfu.cachefu), never published to a registry.
 * Working code written from the project's callers: HTTP response bodies kept under their URL, in
 * memory and on disk.
 */
package com.github.droidfu.cachefu;

public class HttpCache extends BytesCache {

	public HttpCache(int initialCapacity, long expirationInMinutes, int maxConcurrentThreads) {
		super("HttpCache", initialCapacity, expirationInMinutes, maxConcurrentThreads);
	}
}
