/*
 * onCreateViewHolder inflates the layout a subclass names for the view type. onBindViewHolder
 * passes the holder and the bean at that position to the subclass, then sets the click listener
 * anew on each bind.
 */
package com.galritra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over mBeans: rows come from getItemLayoutID, are bound by onBindDataToView,
 * and a row click reports its position to the OnItemClickListener.
 */
public abstract class SolidRVBaseAdapter<T> extends RecyclerView.Adapter<SolidRVBaseAdapter<T>.SolidCommonViewHolder> {
	protected Context mContext;
	protected List<T> mBeans;
	private OnItemClickListener mListener;

	public SolidRVBaseAdapter(Context context, List<T> beans) {
		this.mContext = context;
		// A null list becomes an empty one; otherwise the caller's list is kept as is, so its
		// later changes show only after a notify call.
		this.mBeans = beans == null ? new ArrayList<T>() : beans;
	}

	public interface OnItemClickListener {
		void ItemClickListener(int position);
	}

	public void setmListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getItemCount() {
		return mBeans.size();
	}

	@Override
	public SolidCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(mContext).inflate(getItemLayoutID(viewType), parent, false);
		return new SolidCommonViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final SolidCommonViewHolder holder, int position) {
		onBindDataToView(holder, mBeans.get(position));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position is read at click time, so a row moved since binding reports
					// where it is now; it is RecyclerView.NO_POSITION (-1) while the row is being
					// removed.
					mListener.ItemClickListener(holder.getAdapterPosition());
				}
			}
		});
	}

	/**
	 * viewType is always 0 unless a subclass overrides getItemViewType.
	 */
	public abstract int getItemLayoutID(int viewType);

	protected abstract void onBindDataToView(SolidCommonViewHolder holder, T bean);

	/** Holder that finds the views of its row by id once. */
	public class SolidCommonViewHolder extends RecyclerView.ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();

		public SolidCommonViewHolder(View itemView) {
			super(itemView);
		}

		public View getView(int viewId) {
			View view = views.get(viewId);
			// An id not found in the row is stored as null and searched again on the next call.
			if (view == null) {
				view = itemView.findViewById(viewId);
				views.put(viewId, view);
			}
			return view;
		}

		public void setText(int viewId, String text) {
			((TextView) getView(viewId)).setText(text);
		}

		public View getItemView() {
			return itemView;
		}
	}
}
