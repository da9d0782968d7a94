/*
 * Lists GalriTraSystem entries as single text rows in the language_item layout. getView inflates
 * one row per position, caches it in hashMap and ignores convertView. On every call it sets the
 * row's name and white text colour.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.GalriTraSystem;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for GalriTraSystem names in the language_item layout.
 */
public class SystemAdapter extends BaseAdapter {
	
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<GalriTraSystem> mData;
	/**
	 * Position-to-row cache filled by getView; rows are taken from here, never from convertView.
	 */
	HashMap<Integer, View> hashMap;
	
	public SystemAdapter(Context context, List<GalriTraSystem> data) {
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
			row = mInflater.inflate(R.layout.language_item, null);
			holder = new ViewHolder();
			holder.mLanguageName = (TextView) row.findViewById(R.id.language_name);
			row.setTag(holder);
			hashMap.put(position, row);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// The colour is applied on every bind, not only on inflation, so a cached row is set to
		// white each time it is shown.
		holder.mLanguageName.setTextColor(mContext.getResources().getColor(R.color.white));
		holder.mLanguageName.setText(mData.get(position).name);
		
		return row;
	}	

	static final class ViewHolder {
		TextView mLanguageName;
		
		 public int hashCode() {
			 return mLanguageName.hashCode();
		 }

	}
}
