package com.galritra.adapter.velocity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * VelocityBaseAdapter whose rows all use layoutId; each row is bound by convert. datas is the
 * caller's list itself, so changes to it show after notifyDataSetChanged.
 */
public abstract class VelocityQuickAdapter<T> extends VelocityBaseAdapter<T> {
	protected int layoutId;
	protected T data;

	public VelocityQuickAdapter(Context context, int layoutId, List<T> datas) {
		super(context);
		this.layoutId = layoutId;
		if (datas != null) {
			this.datas = datas;
		}
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		data = getItem(position);
		convert(holder, data, position);
		return holder;
	}

	/** Binds item (the item at position) into the row of holder. */
	public abstract <E> void convert(ViewHolder holder, E item, int position);
}
