package com.galritra.adapter.velocity;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over datas whose rows come from getViewHolder; the ViewHolder keeps the row views
 * found by id so a recycled row is bound without searching again.
 */
public abstract class VelocityBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas;

	public VelocityBaseAdapter(Context context) {
		this.context = context;
		this.datas = new ArrayList<T>();
	}

	public void setList(List<T> list) {
		this.datas = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(convertView, parent, position).getConvertView();
	}

	public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);

	public int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The views of one row, found by id once; the row view carries its holder as tag. */
	public static class ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;
		private final int layoutId;

		private ViewHolder(Context context, ViewGroup parent, int layoutId) {
			this.layoutId = layoutId;
			this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			this.convertView.setTag(this);
		}

		/** The holder of convertView when it is a row of layoutId, else a newly inflated row's holder. */
		public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
			if (convertView != null && convertView.getTag() instanceof ViewHolder
					&& ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
				return (ViewHolder) convertView.getTag();
			}
			return new ViewHolder(context, parent, layoutId);
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V findViewById(int viewId) {
			View view = views.get(viewId);
			if (view == null) {
				view = convertView.findViewById(viewId);
				views.put(viewId, view);
			}
			return (V) view;
		}

		public void setText(int viewId, String text) {
			TextView view = findViewById(viewId);
			view.setText(text);
		}

		public View getConvertView() {
			return convertView;
		}
	}
}
