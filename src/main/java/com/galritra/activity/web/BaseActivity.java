package com.galritra.activity.web;

import com.galritra.activity.SwipeBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the picture screens beside the web pages (GalleryMoreActivity): a swipe-back screen
 * with the shared image loader at hand.
 */
public abstract class BaseActivity extends SwipeBackActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
