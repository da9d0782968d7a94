/*
 * Gives each picture the image loader finishes loading a short fade-in; the length is read once,
 * when the listener is made, from the platform's medium animation time.
 */
package com.galritra.ilistener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Fades a picture in when the image loader has loaded it into its view.
 */
public class ImageAnimationListener extends SimpleImageLoadingListener {

	private final int duration;

	public ImageAnimationListener(Context context) {
		this.duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Failed loads and views other than ImageView get no animation.
		if (loadedImage == null || !(view instanceof ImageView)) {
			return;
		}
		// Alpha runs from 0 to 1, so the view starts transparent and turns opaque.
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(duration);
		view.startAnimation(fadeIn);
	}
}
