/*
 * Rows come from the shared ImageLoader instance: getView inflates image_item_layout only when no
 * view is recycled, hides the layout's other cells once, and keeps the picture view as the row's
 * tag. Each bind then hands the address at that position to displayImage with the normal options.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.AsyncImageView;

import java.util.List;

/**
 * The company's office pictures, one per row; getItem gives the picture's address.
 */
public class ComEvnAdapter extends BaseAdapter {
	private List<String> images;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ComEvnAdapter(Context context, List<String> images) {
		this.images = images;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never calls getItem or getView for it.
		return images == null ? 0 : images.size();
	}

	@Override
	public String getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AsyncImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item_layout, parent, false);
			// Only the picture cell of the layout is used: no add cell, no delete mark.
			convertView.findViewById(R.id.first_item).setVisibility(View.GONE);
			convertView.findViewById(R.id.delet).setVisibility(View.GONE);
			convertView.findViewById(R.id.last_item).setVisibility(View.VISIBLE);
			image = (AsyncImageView) convertView.findViewById(R.id.env_image);
			// A recycled row keeps both its tag and the visibilities set above, so neither the
			// lookups nor the hiding need to be repeated.
			convertView.setTag(image);
		} else {
			image = (AsyncImageView) convertView.getTag();
		}
		imageLoader.displayImage(images.get(position), image, ImageOptionsBuilder.getInstance().getNomalOptions());
		return convertView;
	}
}
