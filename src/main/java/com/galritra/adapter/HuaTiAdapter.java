/*
 * The topics come from the constructor or from setHuaTiList, which also tells the list to redraw;
 * both turn null into an empty list, so getCount never reads a null list.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.HuaTi;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics to post under, one "# name" row each.
 */
public class HuaTiAdapter extends BaseAdapter {
	private List<HuaTi> huaTiList;
	private LayoutInflater inflater;

	public HuaTiAdapter(List<HuaTi> huaTiList, Activity activity) {
		this.huaTiList = huaTiList == null ? new ArrayList<HuaTi>() : huaTiList;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * The given list is kept itself, not copied, so later changes to it show at the next redraw.
	 */
	public void setHuaTiList(List<HuaTi> huaTiList) {
		this.huaTiList = huaTiList == null ? new ArrayList<HuaTi>() : huaTiList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return huaTiList.size();
	}

	@Override
	public Object getItem(int position) {
		return huaTiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_huati_item, parent, false);
		}
		// The name view is looked up on every bind, recycled row or new.
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText("# " + huaTiList.get(position).getName());
		return convertView;
	}
}
