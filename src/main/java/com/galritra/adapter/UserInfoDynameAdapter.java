/*
 * Shows categoryList as tags. getCount caps the number shown at the inherited maxCount, and
 * getViewHolder fills a choose_item_layout row with the category name for each position below that
 * count.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.Category;
import com.galritra.view.dynamicloadingview.DynamicLoadingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a user's profile as word tags in a DynamicLoadingLayout (no delete mark).
 */
public class UserInfoDynameAdapter extends DynamicLoadingAdapter {
	private Context context;
	private List<Category> categoryList = new ArrayList<Category>();

	public UserInfoDynameAdapter(Context context) {
		// Starts with the empty list; setCategoryList fills it later.
		this.context = context;
	}

	public UserInfoDynameAdapter(Context context, List<Category> categoryList) {
		this.context = context;
		if (categoryList != null) {
			this.categoryList = categoryList;
		}
	}

	/** Shows these categories instead (the adapter must be in its layout already). */
	public void setCategoryList(List<Category> categoryList) {
		// A null list clears the tags.
		this.categoryList = categoryList == null ? new ArrayList<Category>() : categoryList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A maxCount of zero or less shows all; e.g. maxCount 3 with five categories shows three,
		// and with two categories shows two.
		if (maxCount > 0 && maxCount < categoryList.size()) {
			return maxCount;
		}
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.choose_item_layout);
		holder.setText(R.id.cat_name, categoryList.get(position).CategoryName);
		holder.findViewById(R.id.del_image).setVisibility(View.GONE);
		return holder;
	}
}
