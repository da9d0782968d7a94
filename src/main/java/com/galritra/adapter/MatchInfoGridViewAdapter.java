/*
 * getView inflates release_image_layout only for a new cell, hides its delete mark, and tags the
 * cell with its picture view; every bind then either loads the address at that position through
 * the shared ImageLoader or clears the cell. Entries may be of any type: their toString, trimmed,
 * is the address.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

/**
 * A grid of pictures given by their addresses (a match's or a company's images); blank entries
 * are shown as empty cells.
 */
public class MatchInfoGridViewAdapter extends BaseAdapter {
	private List<?> images;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MatchInfoGridViewAdapter(Context context, List<?> images) {
		this.images = images;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.release_image_layout, parent, false);
			convertView.findViewById(R.id.delet).setVisibility(View.GONE);
			image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		Object url = images.get(position);
		// An entry of spaces only, such as "  ", trims to length 0 and counts as blank.
		if (url == null || url.toString().trim().length() == 0) {
			// The cell may be recycled from a picture that is still loading; cancelling keeps that
			// load from filling this blank cell later.
			imageLoader.cancelDisplayTask(image);
			image.setImageDrawable(null);
		} else {
			imageLoader.displayImage(url.toString().trim(), image, ImageOptionsBuilder.getInstance().getNomalOptions());
		}
		return convertView;
	}
}
