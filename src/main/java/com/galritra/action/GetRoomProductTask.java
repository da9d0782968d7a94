/*
 * Fetches one room's full details by name and writes the room, its members and their user records
 * to the local database. It then broadcasts a room rename when the server reports a changed name.
 * The result only says whether the room was found and written without an uncaught error, and
 * onPostExecute does nothing with it.
 */
package com.galritra.action;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.Room;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetRoomProductTask extends AsyncTask<Object, Object, Boolean> {
	private Context context;
	private String roomname;
	/**
	 * Empty unless a constructor supplies it; it is stored on the room before the members are
	 * scanned.
	 */
	private String translatorID = "";
	private Boolean isStartActivity  = false;

	public GetRoomProductTask(Context context, String roomname) {
		this.roomname = roomname;
		this.context = context;
		isStartActivity = false;
	}

	public GetRoomProductTask(Context context, String roomname,String translatorID) {
		this.roomname = roomname;
		this.context = context;
		this.translatorID = translatorID;
		isStartActivity = false;
	}

	public GetRoomProductTask(Context context, String roomname,String translatorID,Boolean isStartActivity) {
		this.roomname = roomname;
		this.context = context;
		this.translatorID = translatorID;
		this.isStartActivity = isStartActivity;
	}

	@Override
	protected Boolean doInBackground(Object... arg0) {
		Boolean result = true;
		try {
			Room room = GalriTraCommon.getGalriTraInfo().getRoomFullByRoom(roomname);
			if (room == null) {
				result = false;
			} else {

				SQLiteDatabase db = DBHelper.getInstance(context)
						.getWritableDatabase();
				RoomUserTable roomUserTable = new RoomUserTable(db);
				UserTable userTable = new UserTable(db);
				List<Login> listuid = userTable.queryListLogin();
				Map<String, Login> map = new HashMap<String, Login>();
				for (Login login : listuid) {
					map.put(login.uid, login);
				}
				RoomTable roomTable = new RoomTable(db);
				// Default translator, overridden below by any member with roomRole 3. If several
				// members have that role, the last one in userList wins.
				room.translatorId = translatorID;
				for (Login login : room.userList) {

					// A failing member-link insert is logged and skipped, so the remaining members
					// are still written.
					try {
						roomUserTable.insert(room.roomName, login.uid,login.roomMarkName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A user already stored keeps the groupId stored for them; a user not yet
					// stored gets -999.
					if(map.containsKey(login.uid)){
						userTable.insert(login, map.get(login.uid).groupId);
					}else{
						userTable.insert(login, -999);
					}

					// The current user's role in this room becomes the room's userType.
					if(login.uid.equals(GalriTraCommon.getUid(context))){
						room.userType = login.roomRole;
					}
					if(login.roomRole == 3){
						room.translatorId = login.uid;
					}
				}
				try {
					List<Room> rooms = new ArrayList<Room>();
					rooms.add(room);
					roomTable.insert(rooms);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent from the background thread through the application object, carrying the new
				// name and the room id.
				if (!StringHelper.isNullOrEmpty(room.changeName)) {
					Log.e("GetRoomProductTask", "RoomChangeName  : " + room.changeName);
					Intent intent = new Intent(
							"CHATMAINACTIVITY_REFRESH_ROOM_CHANGNAME");
					intent.putExtra("RoomChangeName", room.changeName);
					intent.putExtra("RoomId", room.roomName);
					StringsApp.getInstance().sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean isok) {
	}

}
