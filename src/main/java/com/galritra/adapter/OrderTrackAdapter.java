/*
 * Shows a list of DeliveryItem tracking entries, each as a row with a formatted time and the
 * delivery text. getView keeps one inflated row per position in hashMap and ignores the recycled
 * convertView. It rebinds both texts on every call, so a cached row still shows current data when
 * the item at that position changes.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.DeliveryItem;
import com.galritra.global.FeatureFunction;

import java.util.HashMap;
import java.util.List;

public class OrderTrackAdapter extends BaseAdapter {
	
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<DeliveryItem> mData;
	/**
	 * Maps a list position to its inflated row. An entry is added the first time a position is
	 * shown and is read back on later calls.
	 */
	HashMap<Integer, View> hashMap;
	
	public OrderTrackAdapter(Context context, List<DeliveryItem> data) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
		this.hashMap = new HashMap<Integer, View>();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// rows are cached per position instead of recycled
		View row = hashMap.get(position);
		ViewHolder holder;
		if(row == null) {
			row = mInflater.inflate(R.layout.order_track_delivery_item, null);
			holder = new ViewHolder();
			holder.mTimeView = (TextView) row.findViewById(R.id.track_time);
			holder.mContentView = (TextView) row.findViewById(R.id.track_info);
			row.setTag(holder);
			hashMap.put(position, row);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// deliveryInfoTime holds seconds as a decimal string and is multiplied by 1000 into
		// milliseconds before formatting, so "90" becomes 90000. A null or non-numeric value
		// throws NumberFormatException.
		holder.mTimeView.setText(FeatureFunction.getChatTime(Long.parseLong(mData.get(position).deliveryInfoTime) *1000));
		holder.mContentView.setText(mData.get(position).deliveryInfoContent);
		return row;
	}	

	static final class ViewHolder {
		TextView mTimeView;
		TextView mContentView;
		
		public int hashCode() {
			return mTimeView.hashCode() + mContentView.hashCode();
		}

	}
}
