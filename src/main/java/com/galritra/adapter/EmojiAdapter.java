package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galritra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji grid: a cell per emoji name, showing the drawable of that name. The
 * cells are ImageViews, which the grid's click listeners read the emoji from.
 */
public class EmojiAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;
	private int cellSize;

	public EmojiAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names == null ? new ArrayList<String>() : names;
		this.cellSize = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji) * 2;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public String getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		String name = names.get(position);
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			// The app has no art of this name: the cell stays empty.
			imageView.setImageDrawable(null);
		}
		imageView.setContentDescription(name);
		return imageView;
	}
}
