/*
 * The rooms array, or an empty one for null, is read by position on every call; getView inflates
 * move_group_item only for a new row, hides its delete, check and select views, and tags the row
 * with its name view.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat rooms of a user's profile, as the server lists them (ChatRooms): one row per room with
 * its name, or its room code when it has none.
 */
public class NewUserInfoAdapter extends BaseAdapter {
	private JSONArray rooms;
	private LayoutInflater inflater;

	public NewUserInfoAdapter(Context context, JSONArray rooms) {
		this.rooms = rooms == null ? new JSONArray() : rooms;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rooms.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null when the element is not an object, and getView then shows an
		// empty row.
		return rooms.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.move_group_item, parent, false);
			convertView.findViewById(R.id.deletebtn).setVisibility(View.GONE);
			convertView.findViewById(R.id.checkperson).setVisibility(View.GONE);
			convertView.findViewById(R.id.selectperson).setVisibility(View.GONE);
			name = (TextView) convertView.findViewById(R.id.groupname);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		JSONObject room = rooms.optJSONObject(position);
		String text = "";
		if (room != null) {
			text = room.optString("RoomName");
			// optString gives an empty string when RoomName is absent, so such a room and one with
			// an empty name both fall back to RoomCode.
			if (text.length() == 0) {
				text = room.optString("RoomCode");
			}
		}
		name.setText(text);
		return convertView;
	}
}
