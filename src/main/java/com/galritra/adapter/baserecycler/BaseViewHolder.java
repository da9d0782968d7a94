package com.galritra.adapter.baserecycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of BaseQuickAdapter: finds the views of its row by id once and keeps them, and offers
 * chainable setters for the common bindings.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	public View convertView;

	public BaseViewHolder(View view) {
		super(view);
		this.convertView = view;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	/** colorRes is a colour resource (R.color.*). */
	public BaseViewHolder setTextColor(int viewId, int colorRes) {
		TextView view = getView(viewId);
		view.setTextColor(convertView.getResources().getColor(colorRes));
		return this;
	}

	public BaseViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	/** The listener reports the click of this child with the row's position to the adapter's child-click listener. */
	public BaseViewHolder setOnClickListener(int viewId, BaseQuickAdapter.OnItemChildClickListener listener) {
		listener.mViewHolder = this;
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
