/*
 * Parses the room list reply, putting the state into mState and each element of "data" into a
 * Room.
 */
package com.galritra.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of "getRoomFullByUid": "state" and "data" = array of rooms.
 */
public class RoomList {
	public GalriTraState mState;
	public List<Room> mRoomList;

	public RoomList(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				// The list is created only when "data" is present, so it is null when the key is
				// missing and empty when the array is empty.
				mRoomList = new ArrayList<Room>();
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws on an element that is not an object; the catch then
					// keeps the rooms read so far.
					mRoomList.add(new Room(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
