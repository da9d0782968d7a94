package com.galritra.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.util.StringHelper;
import com.galritra.view.circularavatar.CircularRealImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats of the user: one row per room session, with the avatars of up to five members,
 * the room's name and its member count. The room and its members are read from the local tables
 * when the sessions are given, and are kept by the session's index (getRooms, getUserlists).
 */
public class ChatGroupAdapter extends MyBaseAdatper<Session> {
	private Bitmap defaultMap;
	private SparseArray<Room> rooms = new SparseArray<Room>();
	private SparseArray<List<Login>> userlists = new SparseArray<List<Login>>();

	public ChatGroupAdapter(Context context) {
		super(context);
		this.defaultMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
	}

	/**
	 * Takes the room sessions and loads each room and its members from the local tables.
	 */
	public void reflashData(List<Session> sessions) {
		this.list = sessions == null ? new ArrayList<Session>() : sessions;
		rooms.clear();
		userlists.clear();
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		RoomTable roomTable = new RoomTable(db);
		UserTable userTable = new UserTable(db);
		for (int i = 0; i < list.size(); i++) {
			String roomName = list.get(i).getFromId();
			rooms.put(i, roomTable.query(roomName));
			List<Login> users = userTable.queryList(roomName);
			userlists.put(i, users == null ? new ArrayList<Login>() : users);
		}
		notifyDataSetChanged();
	}

	/** The room of each session, by the session's index. */
	public SparseArray<Room> getRooms() {
		return rooms;
	}

	/** The members of each session's room, by the session's index. */
	public SparseArray<List<Login>> getUserlists() {
		return userlists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent, R.layout.groups_item);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Room room = rooms.get(position);
		List<Login> users = userlists.get(position);
		if (users == null) {
			users = new ArrayList<Login>();
		}
		String name = list.get(position).getFromId();
		if (room != null) {
			if (!StringHelper.isNullOrEmpty(room.changeName)) {
				name = room.changeName;
			} else if (!StringHelper.isNullOrEmpty(room.showName)) {
				name = room.showName;
			}
		}
		holder.nameText.setText(name);
		holder.countText.setText("(" + users.size() + ")");
		holder.contentText.setText("");
		holder.showmore.setVisibility(View.GONE);

		ArrayList<String> faces = new ArrayList<String>();
		for (int i = 0; i < users.size() && i < 5; i++) {
			faces.add(users.get(i).userFace);
		}
		holder.headImg.setDefaultMaps(defaultMap);
		holder.headImg.setUrls(faces);
		return convertView;
	}

	@Override
	protected Object holderOf(View row) {
		return new ViewHolder(row);
	}

	private static class ViewHolder {
		CircularRealImageView headImg;
		TextView nameText;
		TextView countText;
		TextView contentText;
		View showmore;

		ViewHolder(View item) {
			headImg = (CircularRealImageView) item.findViewById(R.id.group_header_groups);
			nameText = (TextView) item.findViewById(R.id.username_groups);
			countText = (TextView) item.findViewById(R.id.count_groups);
			contentText = (TextView) item.findViewById(R.id.content_groups);
			showmore = item.findViewById(R.id.group_show_more);
		}
	}
}
