package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;

import java.util.List;

/**
 * The search history: one row per earlier keyword (the entity's title). An entity without a title
 * gives an empty row.
 */
public class OconnectSelectAdapter extends BaseAdapter {
	private List<OconnectEntity> list;
	private LayoutInflater inflater;

	public OconnectSelectAdapter(Context context, List<OconnectEntity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keyword;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.move_group_item, parent, false);
			// Only the name of the row is used.
			convertView.findViewById(R.id.deletebtn).setVisibility(View.GONE);
			convertView.findViewById(R.id.checkperson).setVisibility(View.GONE);
			convertView.findViewById(R.id.selectperson).setVisibility(View.GONE);
			keyword = (TextView) convertView.findViewById(R.id.groupname);
			convertView.setTag(keyword);
		} else {
			keyword = (TextView) convertView.getTag();
		}
		String title = list.get(position).getOconnect_Title();
		keyword.setText(title == null ? "" : title);
		return convertView;
	}
}
