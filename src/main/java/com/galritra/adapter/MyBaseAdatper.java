package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over list; subclasses inflate and bind their rows in getView (item holds the item
 * being bound).
 */
public abstract class MyBaseAdatper<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected List<T> list = new ArrayList<T>();
	protected T item;

	public MyBaseAdatper(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** Over the caller's list itself: the caller changes it and notifies. */
	public MyBaseAdatper(Context context, List<T> list) {
		this(context);
		this.list = list;
	}

	public void setData(List<T> list) {
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** convertView when the list gives one back, else a new row of the layout tagged with its holderOf. */
	protected View row(View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			convertView.setTag(holderOf(convertView));
		}
		return convertView;
	}

	/** What a new row keeps as its tag (its looked-up views); none unless the subclass says. */
	protected Object holderOf(View row) {
		return null;
	}
}
