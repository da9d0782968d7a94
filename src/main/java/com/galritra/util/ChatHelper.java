/*
 * Ensures a chat session row exists for a peer or room, inserting one for the current login with
 * the given unread count when the lookup finds none.
 */
package com.galritra.util;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.entity.Session;
import com.galritra.global.GalriTraCommon;

public final class ChatHelper
{
	public static void CreatSession(String fromId, int isRoom, int unReadCount)
	{
		try
		{
			DBHelper dbHelper = DBHelper.getInstance(StringsApp.getInstance());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			SessionTable table = new SessionTable(db);
			Session session = null;

			// isRoom 1 looks up a room session and 0 a one-to-one session; any other value skips
			// the lookup, so a new row is inserted whenever fromId is non-empty.
			if (isRoom == 1)
			{
				session = table.queryRoom(fromId);
			}
			else if (isRoom == 0)
			{
				session = table.query(fromId);
			}

			if (session == null && !StringHelper.isNullOrEmpty(fromId))
			{
				session = new Session();
				session.setFromId(fromId);
				session.setUnreadNum(unReadCount);
				session.setSendTime(System.currentTimeMillis());
				session.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
				session.setIsRoom(isRoom);
				table.insert(session);
			}
		}
		catch (Exception e)
		{
			// Database errors are printed and swallowed, so callers get no signal that the insert
			// failed.
			e.printStackTrace();
		}
	}
	
	public static void CreatSession(String fromId, int isRoom)
	{
		// New sessions created this way start with zero unread messages.
		CreatSession(fromId, isRoom, 0);
	}

}
