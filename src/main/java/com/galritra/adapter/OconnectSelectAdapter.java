package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;

import java.util.List;

/**
 * The search history: one row per earlier keyword (the entity's title). An entity without a title
 * gives an empty row.
 */
public class OconnectSelectAdapter extends MyBaseAdatper<OconnectEntity> {

	public OconnectSelectAdapter(Context context, List<OconnectEntity> list) {
		super(context, list);
	}

	@Override
	protected Object holderOf(View row) {
		// Only the name of the row is used.
		row.findViewById(R.id.deletebtn).setVisibility(View.GONE);
		row.findViewById(R.id.checkperson).setVisibility(View.GONE);
		row.findViewById(R.id.selectperson).setVisibility(View.GONE);
		return row.findViewById(R.id.groupname);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent, R.layout.move_group_item);
		TextView keyword = (TextView) convertView.getTag();
		String title = list.get(position).getOconnect_Title();
		keyword.setText(title == null ? "" : title);
		return convertView;
	}
}
