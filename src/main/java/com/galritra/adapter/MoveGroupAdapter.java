/*
 * Lists groups that a contact can be moved into. Each row shows the group name, or the no-group
 * label for id 0, and a check mark when that group is selected. The deletion icon is always
 * hidden.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.entity.Group;

import java.util.HashMap;
import java.util.List;

public class MoveGroupAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<Group> mData;
	private Context mContext;
	/**
	 * Caches one inflated row per position, which replaces convertView recycling. Each position's
	 * view is built once and then reused for the adapter's lifetime.
	 */
	HashMap<Integer, View> hashMap;

	public MoveGroupAdapter(Context context, List<Group> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		hashMap = new HashMap<Integer, View>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The cache is keyed by position, so a row always gets back its own view whatever
		// convertView the list passes in.
		View view = hashMap.get(position);
		if (view == null) {
			// group row
			view = mInflater.inflate(R.layout.move_group_item, null);

			holder = new ViewHolder();
			holder.mGroupName = (TextView) view.findViewById(R.id.groupname);
			holder.mCheckBox = view.findViewById(R.id.checkperson);
			holder.mDeletionIcon = view.findViewById(R.id.deletebtn);
			view.setTag(holder);
			hashMap.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.mDeletionIcon.setVisibility(View.GONE);
		final String teamname;
		// A group id of 0 stands for "no group" and shows the localized no_group text in place of
		// teamName.
		if (mData.get(position).id == 0) {
			teamname = StringsApp.getInstance().getResources()
					.getString(R.string.no_group);
		} else {
			teamname = mData.get(position).teamName;
		}
		holder.mGroupName.setText(teamname);

		// The check mark follows isCheck on every bind, so changing the flag and refreshing
		// updates the row.
		if (mData.get(position).isCheck) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
		}
		return view;
	}

	static final class ViewHolder {
		TextView mGroupName;
		View mCheckBox;
		View mDeletionIcon;

		@Override
		public int hashCode() {
			return mGroupName.hashCode();
		}
	}
}
