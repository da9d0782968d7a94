package com.galritra.util;

import android.graphics.Bitmap;

import com.galritra.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The display options of the image loader for each kind of picture: the placeholder shown while
 * loading, for an empty address and on failure, and how the picture is scaled. Built once each.
 */
public class ImageOptionsBuilder {

	private static ImageOptionsBuilder instance;

	private DisplayImageOptions userOptions;
	private DisplayImageOptions productOptions;
	private DisplayImageOptions oconnectPdtOptions;
	private DisplayImageOptions nomalOptions;
	private DisplayImageOptions comlogeOptions;
	private DisplayImageOptions recommendOptions;
	private DisplayImageOptions oconnectOptions;
	private DisplayImageOptions industrialBeltOptions;
	private DisplayImageOptions largeScaleOptions;
	private DisplayImageOptions nomalScaleOptions;

	private ImageOptionsBuilder() {
	}

	public static synchronized ImageOptionsBuilder getInstance() {
		if (instance == null) {
			instance = new ImageOptionsBuilder();
		}
		return instance;
	}

	private static DisplayImageOptions build(int placeholder, ImageScaleType scaleType) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(scaleType)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	/** Avatars of users. */
	public synchronized DisplayImageOptions getUserOptions() {
		if (userOptions == null) {
			userOptions = build(R.drawable.avatar_default, ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}
		return userOptions;
	}

	/** Product pictures. */
	public synchronized DisplayImageOptions getProductOptions() {
		if (productOptions == null) {
			productOptions = build(R.drawable.img_bg, ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}
		return productOptions;
	}

	/** Product and company pictures of the halls (O-Connect). */
	public synchronized DisplayImageOptions getOconnectPdtOptions() {
		if (oconnectPdtOptions == null) {
			oconnectPdtOptions = build(R.drawable.img_bg, ImageScaleType.EXACTLY);
		}
		return oconnectPdtOptions;
	}

	/** Any other picture. */
	public synchronized DisplayImageOptions getNomalOptions() {
		if (nomalOptions == null) {
			nomalOptions = build(R.drawable.img_bg, ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}
		return nomalOptions;
	}

	/** Company logos. */
	public synchronized DisplayImageOptions getComlogeOptions() {
		if (comlogeOptions == null) {
			comlogeOptions = build(R.drawable.com_logo_bac, ImageScaleType.EXACTLY);
		}
		return comlogeOptions;
	}

	/** Halls recommended on the home tab. */
	public synchronized DisplayImageOptions getRecommendOptions() {
		if (recommendOptions == null) {
			recommendOptions = build(R.drawable.recommend_hall_default_bg, ImageScaleType.EXACTLY);
		}
		return recommendOptions;
	}

	/** Pictures of the halls (O-Connect). */
	public synchronized DisplayImageOptions getOconnectOptions() {
		if (oconnectOptions == null) {
			oconnectOptions = build(R.drawable.recommend_hall_default_bg, ImageScaleType.EXACTLY);
		}
		return oconnectOptions;
	}

	/** Pictures of the industrial belts. */
	public synchronized DisplayImageOptions getIndustrialBeltOptions() {
		if (industrialBeltOptions == null) {
			industrialBeltOptions = build(R.drawable.recommend_hall_default_bg, ImageScaleType.EXACTLY_STRETCHED);
		}
		return industrialBeltOptions;
	}

	/** Pictures shown full size (no down-sampling). */
	public synchronized DisplayImageOptions getLargeScaleOptions() {
		if (largeScaleOptions == null) {
			largeScaleOptions = build(R.drawable.img_bg, ImageScaleType.NONE);
		}
		return largeScaleOptions;
	}

	/** Pictures stretched to fill their view. */
	public synchronized DisplayImageOptions getNomalScaleOptions() {
		if (nomalScaleOptions == null) {
			nomalScaleOptions = build(R.drawable.img_bg, ImageScaleType.EXACTLY_STRETCHED);
		}
		return nomalScaleOptions;
	}
}
