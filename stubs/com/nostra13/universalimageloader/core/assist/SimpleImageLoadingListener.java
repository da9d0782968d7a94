/*
 * Stand-in for Universal Image Loader's old core.assist.SimpleImageLoadingListener (UIL up to 1.9.1;
 * the served 1.9.5 keeps it only as core.listener.SimpleImageLoadingListener). Working code: the same
 * listener under its old name, so the two callers that import the old package use the 1.9.5 one.
 */
package com.nostra13.universalimageloader.core.assist;

public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
