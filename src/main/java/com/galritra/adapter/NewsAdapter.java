/*
 * Binds News entries to head_line_item rows. The first four rows carry a hot label, the image is
 * shown only when an image URL is present, and the share icon passes the row's link and title to
 * the shared helper.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.News;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<News> list = new ArrayList<News>();

	public NewsAdapter(Context context, List<News> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter instead of failing.
		return list == null ? 0 : list.size();
	}

	/**
	 * Always returns null; rows read from list directly, so callers get no item or ID from this
	 * adapter.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.head_line_item, null);
			holder.imageView = (AsyncImageView) convertView
					.findViewById(R.id.new_image_show);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.Time = (TextView) convertView.findViewById(R.id.news_time);
			holder.hotText = (TextView) convertView.findViewById(R.id.hot_text);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.share_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions 0 to 3 show the hot label; the else branch resets recycled views.
		if (position < 4) {
			holder.hotText.setVisibility(View.VISIBLE);
		} else {
			holder.hotText.setVisibility(View.GONE);
		}
		// When an entry has no image URL, the image view is hidden so that a recycled row does not
		// show an old picture.
		if (StringHelper.isNullOrEmpty(list.get(position).NewsImage)) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setRemoteImageURL(list.get(position).NewsImage);
		}
		// The listener is set again on every bind so that the captured position matches the row's
		// current entry.
		holder.shareImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				GalritraCenter
						.getInstance()
						.helper
						.shareinfo(list.get(position).LinkPath,
								list.get(position).NewsTitle);
			}
		});
		holder.title.setText(list.get(position).NewsTitle);
		holder.Time.setText(list.get(position).NewsTime);
		return convertView;
	}

	public class ViewHolder {
		AsyncImageView imageView;
		TextView title;
		TextView Time;
		TextView hotText;
		ImageView shareImage;
	}

}
