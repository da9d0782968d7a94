package com.galritra.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class ChatGroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Bitmap defaultMap;
	private List<Session> sessions = new ArrayList<Session>();
	private SparseArray<Room> rooms = new SparseArray<Room>();
	private SparseArray<List<Login>> userlists = new SparseArray<List<Login>>();

	public ChatGroupAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.defaultMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
	}

	/**
	 * Takes the room sessions and loads each room and its members from the local tables.
	 */
	public void reflashData(List<Session> sessions) {
		this.sessions = sessions == null ? new ArrayList<Session>() : sessions;
		rooms.clear();
		userlists.clear();
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		RoomTable roomTable = new RoomTable(db);
		UserTable userTable = new UserTable(db);
		for (int i = 0; i < this.sessions.size(); i++) {
			String roomName = this.sessions.get(i).getFromId();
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
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.groups_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Room room = rooms.get(position);
		List<Login> users = userlists.get(position);
		if (users == null) {
			users = new ArrayList<Login>();
		}
		String name = sessions.get(position).getFromId();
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
