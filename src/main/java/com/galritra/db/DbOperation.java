/*
 * Static, synchronized helpers read and write a local SQLite store of cameras, contact groups,
 * chat messages, notifications, rooms, room members, chat sessions and contacts, each taking the
 * open SQLiteDatabase from its caller. Because every method is static synchronized, they all lock
 * DbOperation.class, so calls from different threads run one at a time within the process. Most
 * rows are stamped with the id from GalriTraCommon.getUid, and most filters add that id, so each
 * logged-in account sees only its own rows; the camera table and a few lookup and cleanup methods
 * are exceptions. Many writes to the message, notification and session tables then mark that
 * table's tableObservable changed and notify its observers, passing the changed object when there
 * is one. Readers look up Cursor columns by name, copy them onto entity objects and close the
 * cursor in a finally block.
 */
package com.galritra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.entity.CameraInfo;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Room;
import com.galritra.entity.RoomUserTableEntitiy;
import com.galritra.entity.Session;
import com.galritra.entity.UserGroupIdEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Return values follow shared conventions that callers must handle. List queries usually give an
 * empty list when rawQuery yields no cursor, null when the cursor has no rows, and on an exception
 * either the list built so far or null, depending on the method. Boolean writers report false only
 * when they catch a failure; a true result does not mean any row matched, because the row counts
 * returned by update and delete are never checked.
 */
public class DbOperation {

	/**
	 * Turns every remaining row of a message cursor into a MessageInfo, prepending each to allInfo
	 * and tagging all of them with the given page number. Column positions are looked up once by
	 * name before the loop, so the mapping costs one lookup per column, not per row.
	 */
	private static void fillList(List<MessageInfo> allInfo, Cursor cursor,
			int page) {
		int indexRowId = cursor.getColumnIndex("rowid");
		int indexFromId = cursor.getColumnIndex("fromId");
		int indexToID = cursor.getColumnIndex("toId");
		int indexSessionId = cursor.getColumnIndex("sessionId");
		int indexContent = cursor.getColumnIndex("content");
		int indexPullTime = cursor.getColumnIndex("pullTime");
		int indexSendTime = cursor.getColumnIndex("sendTime");
		int indexVoiceTime = cursor.getColumnIndex("voiceTime");
		int indexReadState = cursor.getColumnIndex("readState");
		int indexSendState = cursor.getColumnIndex("sendState");
		int indexType = cursor.getColumnIndex("type");
		int indexIsRoom = cursor.getColumnIndex("isRoom");
		int indexRawPacketId = cursor.getColumnIndex("rawPacketId");
		int indexIsTrans = cursor.getColumnIndex("istranslat");
		int indexContenTrans = cursor.getColumnIndex("content_trans");
		int indexVideoText = cursor.getColumnIndex("voice_text");
		int indexVideoTextTrans = cursor.getColumnIndex("voice_text_trans");
		int indexLanguage = cursor.getColumnIndex("lan");
		// The body reads the current row before advancing, so the cursor must already sit on a
		// valid row; every caller first gets true from moveToFirst. When the loop ends the cursor
		// is past its last row.
		do {
			MessageInfo message = new MessageInfo();
			message.fromId = cursor.getString(indexFromId);
			message.toId = cursor.getString(indexToID);
			message.sessionId = cursor.getString(indexSessionId);
			message.content = cursor.getString(indexContent);
			message.pullTime = cursor.getLong(indexPullTime);
			message.sendTime = cursor.getLong(indexSendTime);
			message.voiceTime = cursor.getInt(indexVoiceTime);
			message.readState = cursor.getInt(indexReadState);
			message.sendState = cursor.getInt(indexSendState);
			message.type = cursor.getInt(indexType);
			message.isRoom = cursor.getInt(indexIsRoom);
			// auto_id comes from the rowid column, which is present only because each query that
			// feeds this method selects "rowid, *" explicitly; a new caller has to select rowid
			// the same way.
			message.auto_id = cursor.getInt(indexRowId);
			message.rawPacketId = cursor.getString(indexRawPacketId);
			message.istranslat = cursor.getInt(indexIsTrans);
			message.content_trans = cursor.getString(indexContenTrans);
			message.voice_text = cursor.getString(indexVideoText);
			message.voice_text_trans = cursor.getString(indexVideoTextTrans);
			message.lan = cursor.getString(indexLanguage);
			message.page = page;
			// Inserting at index 0 reverses cursor order: rows arriving with sendTime 300, 200,
			// 100 end up as [100, 200, 300], oldest first, which is how the paged chat query
			// returns each page. Items already in allInfo end up after the new ones.
			allInfo.add(0, message);
		} while (cursor.moveToNext());
	};

    /**
     * Stores cameras that carry a non-empty key, replacing any stored row with the same key. Each
     * camera is handled on its own with no transaction: a constraint failure on one is printed and
     * the loop goes on to the next.
     */
    public synchronized static void insert_CameraTable(final List<CameraInfo> camers, final SQLiteDatabase mDBStore)
    {
        List<CameraInfo> camerlist = new ArrayList<CameraInfo>();
        // The loop walks a copy of the caller's list, so changes to that list made while this runs
        // do not affect the pass.
        camerlist.addAll(camers);

        for (CameraInfo camer : camerlist)
        {
            if(camer.getKey() == null || camer.getKey().equals(""))
                continue;
            // A fresh random UUID becomes the row Id on every call, so saving the same camera
            // again leaves a row with the same Key but a different Id.
            UUID uid = UUID.randomUUID();

            ContentValues allPromotionInfoValues = new ContentValues();
            allPromotionInfoValues.put("Id", uid.toString());
            allPromotionInfoValues.put("Account", camer.getUserName());
            allPromotionInfoValues.put("Key", camer.getKey());
            allPromotionInfoValues.put("HallId", camer.getHallId());

            // Removing any row with this Key first turns the insert into a replace: a camera saved
            // twice keeps one row instead of gaining a second one.
            delete_CameraTable(camer, mDBStore);
            try
            {
                mDBStore.insertOrThrow("CameraTable", null, allPromotionInfoValues);
            } catch (SQLiteConstraintException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every CameraTable row with this camera's key; a null key does nothing. The filter
     * has no login condition, so rows go whatever account stored them, unlike most deletes in this
     * class.
     */
    public synchronized static void delete_CameraTable(CameraInfo camer, final SQLiteDatabase mDBStore)
    {
        if (camer.getKey() == null)
            return;
        String where = "Key=?";
        mDBStore.delete("CameraTable", where, new String[] { camer.getKey() });
    }

    /**
     * Returns the cameras stored for one hall. The result is an empty list when rawQuery gives no
     * cursor, the cameras read so far when an exception occurs part-way, but null when the hall
     * has no rows, so callers must check for null as well as for empty.
     */
    public synchronized static List<CameraInfo> queryList_CameraTable(int hallid, SQLiteDatabase mDBStore)
    {
        List<CameraInfo> allInfo = new ArrayList<CameraInfo>();
        Cursor cursor = null;
        try
        {
            // hallid is an int, so it goes into the SQL text directly as a number; hallid 7 gives
            // "... WHERE HallId=7".
            String querySql = "SELECT * FROM CameraTable WHERE HallId=" + hallid;
            cursor = mDBStore.rawQuery(querySql, null);
            if (cursor == null)
                return allInfo;

            if (!cursor.moveToFirst())
                return null;

            final int indexId = cursor.getColumnIndex("Id");
            final int indexCount = cursor.getColumnIndex("Account");
            final int indexKey = cursor.getColumnIndex("Key");
            final int indexHallid = cursor.getColumnIndex("HallId");

            do
            {
                CameraInfo cam = new CameraInfo();

                cam.UserName = cursor.getString(indexCount);
                // PassWord is not read from the table: every returned camera gets the same fixed
                // literal, while UserName, Key and HallId come from the row and the Id column is
                // not copied onto the object.
                cam.PassWord = "admin";
                cam.Key = cursor.getString(indexKey);
                cam.HallId = cursor.getInt(indexHallid);

                allInfo.add(cam);
            } while (cursor.moveToNext());
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return allInfo;
    }
	
	
	
	
	/**************************************************************************************************************
	 *****************************************************GroupTable***********************************************
	 * ************************************************************************************************************/

	/**
	 * 插入多个新的好友分类记录
	 * @param groups
	 */
	public synchronized static void insert_GroupTable(final List<Group> groups,
			SQLiteDatabase mDBStore) {
		List<Group> groupList = new ArrayList<Group>();
		groupList.addAll(groups);
		
		// For each group the member list is written first, then the current login's row for that
		// group id is deleted and inserted again with the new name, so resending a group replaces
		// its stored row rather than adding another. A constraint failure skips only that group's
		// row; its members have already been written by then.
		for(Group group:groupList){
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("groupId", group.id);
			allPromotionInfoValues.put("loginId", GalriTraCommon.getUid(StringsApp
					.getInstance()));
			allPromotionInfoValues.put("groupname", group.teamName);
			// Members are written through UserTable only when the group carries a non-empty list;
			// a null or empty list leaves any stored member rows untouched.
			if(group.mUserList!=null && group.mUserList.size()!=0){
				UserTable userTable = new UserTable(mDBStore);
				userTable.insert(group.mUserList, group.id);
			}
			delete_GroupTable(group.id,mDBStore);
			try {
				mDBStore.insertOrThrow("GroupTable", null,
						allPromotionInfoValues);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Single-group form of the insert above with the same order of steps. It returns false only
	 * when insertOrThrow throws SQLiteConstraintException, which happens after the member rows
	 * were written and the old group row was deleted, so in that case the group row is gone.
	 */
	public synchronized static boolean insert_GroupTable(Group group,
			SQLiteDatabase mDBStore) {
		boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("groupId", group.id);
			allPromotionInfoValues.put("loginId", GalriTraCommon.getUid(StringsApp
					.getInstance()));
			allPromotionInfoValues.put("groupname", group.teamName);
			if(group.mUserList!=null && group.mUserList.size()!=0){
				UserTable userTable = new UserTable(mDBStore);
				userTable.insert(group.mUserList, group.id);
			}
			delete_GroupTable(group.id,mDBStore);
			try {
				mDBStore.insertOrThrow("GroupTable", null,
						allPromotionInfoValues);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
		return result;
	}

	/**
	 * 删除一个原有的好友分类记录
	 * @param groupId
	 */
	public synchronized static boolean delete_GroupTable(int groupId,final SQLiteDatabase mDBStore) {
		boolean result = true;
		try {
			// groupId is written into the clause as a number and the current login id in quotes,
			// so only this account's row for the group is removed and other accounts' rows with
			// the same groupId stay. Any exception is caught and turned into false.
			mDBStore.delete("GroupTable",
					"groupId = " + groupId + " AND loginId='"
							+ GalriTraCommon.getUid(StringsApp.getInstance())
							+ "'", null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Renames a stored group for the current login and, when the group carries members, writes
	 * them through UserTable before the rename. Only SQLiteConstraintException is caught, and true
	 * comes back even when no group row matched.
	 */
	public synchronized static boolean  update_GroupTable(final Group group,SQLiteDatabase mDBStore){
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put("groupname", group.teamName);
		if(group.mUserList!=null && group.mUserList.size()!=0){
			UserTable userTable = new UserTable(mDBStore);
			userTable.insert(group.mUserList, group.id);
		}
		try {
			// The row is found by groupId and the current login, and only groupname is written, so
			// the group id itself cannot be changed through this method.
			mDBStore.update("GroupTable", allPromotionInfoValues, "groupId = '"+ group.id +"' AND loginId='" + GalriTraCommon.getUid(StringsApp
									.getInstance()) +"'", null);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 删除所有的好友分类记录
	 */
	public synchronized static boolean deleteAll_GroupTable(SQLiteDatabase mDBStore) {
		boolean result = true;
		try {
			// Removes every group row of the current login in one statement; rows of other
			// accounts and contacts in UserTable are not touched.
			mDBStore
				.delete("GroupTable", "loginId='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'",
						null);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询好友分类
	 * @param groupId
	 * @return
	 */
	public synchronized static Group query_GroupTable(int groupId,SQLiteDatabase mDBStore) {
		Group group;
		Cursor cursor = null;
		try {
			// Looks up one group of the current login and attaches its members from UserTable.
			// Null comes back when there is no such row or when anything throws, including inside
			// the member lookup.
			cursor = mDBStore.rawQuery("SELECT * FROM GroupTable WHERE "
					+ "groupId" + " = " + groupId + " AND " + "loginId"
					+ "='" + GalriTraCommon.getUid(StringsApp.getInstance()) + "'",
					null);
			if (cursor == null)
				return null;

			if (!cursor.moveToFirst())
				return null;

			final int indexGroupId = cursor.getColumnIndex("groupId");
			final int indexGroupName = cursor.getColumnIndex("groupname");

			group = new Group();
			group.id = cursor.getInt(indexGroupId);
			group.teamName = cursor.getString(indexGroupName);
			UserTable userTable = new UserTable(mDBStore);
			String groupName = "";
			// Members get the group's name as groupName only when the id is zero or more; for a
			// negative id such as -1 they are loaded with an empty string instead.
			if( group.id >= 0 ){
				groupName =  group.teamName;
			}
			group.mUserList = userTable.queryList( group.id, groupName );
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return group;
	}

	/**
	 * 查询相应登录用户的所有好友分类，不包含groupId为-1的分类
	 * @return
	 */
	public synchronized static List<Group> query_GroupTable(SQLiteDatabase mDBStore) {
		List<Group> allInfo = new ArrayList<Group>();
		Cursor cursor = null;
		try {
			// Lists all groups of the current login except the one with groupId -1, each filled
			// with members by a separate UserTable query per group. The full SQL, login id
			// included, is logged at error level on every call. No matching groups give null; an
			// exception gives the groups read so far.
			String querySql = "SELECT * FROM GroupTable WHERE " + "loginId"
					+ "='" + GalriTraCommon.getUid(StringsApp.getInstance())
					+ "' And groupId not in ( -1 ) ";
			Log.e("query", querySql);
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor == null)
				return allInfo;

			if (!cursor.moveToFirst())
				return null;

			final int indexGroupId = cursor.getColumnIndex("groupId");
			final int indexGroupName = cursor.getColumnIndex("groupname");

			do {
				Group group = new Group();
				group.id = cursor.getInt(indexGroupId);
				group.teamName = cursor.getString(indexGroupName);
				UserTable userTable = new UserTable(mDBStore);
				group.mUserList = userTable.queryList( group.id, group.teamName );
				allInfo.add(group);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return allInfo;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return allInfo;
	}
	
	/**
	 * 不包含用户的好友查询
	 */
	public synchronized static List<Group> queryGroup_GroupTable(int initId,SQLiteDatabase mDBStore){

		List<Group> allInfo = new ArrayList<Group>();
		Cursor cursor = null;
		try {
			// Returns the current login's groups whose id is at least initId, in ascending id
			// order, without the per-group member query. With initId 0 the group -1 is left out;
			// with initId -1 it is included as the first entry. No rows give null.
			String querySql = "SELECT * FROM GroupTable WHERE " + "loginId"
					+ "='" + GalriTraCommon.getUid(StringsApp.getInstance())
					+ "' AND groupId>="+ initId +" ORDER BY groupId";
			Log.e("query", querySql);
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor == null)
				return allInfo;

			if (!cursor.moveToFirst())
				return null;

			final int indexGroupId = cursor.getColumnIndex("groupId");
			final int indexGroupName = cursor.getColumnIndex("groupname");

			do {
				Group group = new Group();
				group.id = cursor.getInt(indexGroupId);
				group.teamName = cursor.getString(indexGroupName);

				allInfo.add(group);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return allInfo;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return allInfo;
	}
	
	/**************************************************************************************************************
	 *****************************************************MessageTable**********************************************
	 * ************************************************************************************************************/

	/**
	 * 向数据库中插入多个消息记录
	 * @param messages
	 */
	public synchronized static void insert_MessageTable(
			final List<MessageInfo> messages, final SQLiteDatabase mDBStore) {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();
		messageList.addAll(messages);
		// All rows go in inside one transaction, so the batch commits once at the end instead of
		// once per row.
		mDBStore.beginTransaction();
		for (MessageInfo message : messageList) {
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("fromId", message.fromId);
			allPromotionInfoValues.put("loginId", GalriTraCommon.getUid(StringsApp
					.getInstance()));
			allPromotionInfoValues.put("toId", message.toId);
			allPromotionInfoValues.put("sessionId", message.sessionId);
			allPromotionInfoValues.put("content", message.content);
			allPromotionInfoValues.put("pullTime", message.pullTime);
			allPromotionInfoValues.put("sendTime", message.sendTime);
			allPromotionInfoValues.put("voiceTime", message.voiceTime);
			allPromotionInfoValues.put("readState", message.readState);
			allPromotionInfoValues.put("sendState", message.sendState);
			allPromotionInfoValues.put("type", message.type);
			allPromotionInfoValues.put("isRoom", message.isRoom);
			allPromotionInfoValues.put("rawPacketId", message.rawPacketId);
			allPromotionInfoValues.put("istranslat", message.istranslat);
			allPromotionInfoValues.put("content_trans", message.content_trans);
			allPromotionInfoValues.put("voice_text", message.voice_text);
			allPromotionInfoValues.put("voice_text_trans",
					message.voice_text_trans);
			allPromotionInfoValues.put("lan",message.lan);
			// A row rejected by a constraint is printed and skipped; because the exception is
			// caught inside the loop, the transaction is still marked successful and the other
			// rows are kept.
			try {
				mDBStore.insertOrThrow("MessageTable", null,
						allPromotionInfoValues);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
		mDBStore.setTransactionSuccessful();
		mDBStore.endTransaction();
		// Observers are notified once, without an argument, whenever the input list was non-empty,
		// even if every row was rejected; an empty list commits an empty transaction and notifies
		// nobody.
		if (messageList.size() > 0) {
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers();
		}
	}

	/**
	 * 向数据库中插入一个消息记录
	 * @param message
	 */
	public synchronized static void insert_MessageTable(
			final MessageInfo message, final SQLiteDatabase mDBStore) {

		Cursor cursor = null;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put("fromId", message.fromId);
		allPromotionInfoValues.put("loginId",
				GalriTraCommon.getUid(StringsApp.getInstance()));
		allPromotionInfoValues.put("toId", message.toId);
		allPromotionInfoValues.put("sessionId", message.sessionId);
		allPromotionInfoValues.put("content", message.content);
		allPromotionInfoValues.put("pullTime", message.pullTime);
		allPromotionInfoValues.put("sendTime", message.sendTime);
		allPromotionInfoValues.put("voiceTime", message.voiceTime);
		allPromotionInfoValues.put("readState", message.readState);
		allPromotionInfoValues.put("sendState", message.sendState);
		allPromotionInfoValues.put("type", message.type);
		allPromotionInfoValues.put("isRoom", message.isRoom);
		allPromotionInfoValues.put("rawPacketId", message.rawPacketId);
		allPromotionInfoValues.put("istranslat", message.istranslat);
		allPromotionInfoValues.put("content_trans", message.content_trans);
		allPromotionInfoValues.put("voice_text", message.voice_text);
		allPromotionInfoValues.put("voice_text_trans", message.voice_text_trans);
		allPromotionInfoValues.put("lan", message.lan);
		try {
			// Observers receive this message only after the insert succeeds; a constraint failure
			// is printed and nobody is notified.
			mDBStore.insertOrThrow("MessageTable", null, allPromotionInfoValues);

			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 从数据库中删除这一个消息记录
	 * @param message 按fromId、toId和sendTime匹配
	 */
	public synchronized static void delete_MessageTable(MessageInfo message,
			SQLiteDatabase mDBStore) {
		// A message is identified by fromId, toId, sendTime and the current login: fromId and toId
		// are bound as arguments, sendTime is written into the SQL as a number. String.valueOf
		// turns a null id into the text "null". Every row matching all four is deleted, and
		// observers then receive the message even if nothing matched.
		mDBStore.delete("MessageTable", "fromId = ? AND toId=? AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
						.getInstance())+"'", new String[] { String.valueOf(message.fromId), String.valueOf(message.toId) });
		MessageTable.tableObservable.setObservableChanged();
		MessageTable.tableObservable.notifyObservers(message);
	}
	
	/**
	 * 删除与toId相关的全部消息记录
	 * @param toId
	 * @param isRoom 为1时按房间删除
	 */
	public synchronized static boolean delete_MessageTable(String toId, int isRoom, SQLiteDatabase mDBStore) {
		boolean result = true;
		try {
			// For a room (isRoom 1) every message addressed to the room id is removed; any other
			// value treats the id as a contact and removes messages in both directions, so toId
			// "42" deletes rows with fromId 42 or toId 42. No observer is notified here, unlike
			// the single-message delete.
			if( isRoom == 1 ){
				mDBStore.delete("MessageTable", "toId=?"
						+ " AND loginId='"+GalriTraCommon.getUid(StringsApp.getInstance())+"'", new String[] { String.valueOf(toId) });
			}else{
				mDBStore.delete("MessageTable", "(fromId=?"
						+ " or toId=?) AND loginId='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'", new String[] { String.valueOf(toId), String.valueOf(toId) });
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 修改消息记录---该数据已在数据库中
	 * @param type 只有8002时更新阅读状态
	 */
	public synchronized static boolean update_MessageTable(
			final MessageInfo message, final int type,
			SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Only the read-status update type maps to a column; any other type leaves the values
		// empty.
		if (MessageTable.UPDATA_TYPE_READ_STATUS == type) {
			allPromotionInfoValues.put("readState", message.readState);
		}
		// SQLiteDatabase.update throws IllegalArgumentException for empty ContentValues, so for
		// any other type the method returns true at once, without touching the table or notifying
		// observers.
		if (allPromotionInfoValues.size() == 0)
			return result;
		try {
			// Rows are matched as in delete_MessageTable: fromId and toId from the getters bound
			// as strings, sendTime inlined, plus the current login. Observers are notified once
			// update returns, whether or not a row matched; only SQLiteConstraintException is
			// caught.
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 数据库中的这一条记录的发送状态改变
	 */
	public synchronized static boolean updataSendStatus_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Only sendState changes; matching and notifying work as in update_MessageTable. If two
		// stored messages of this login share fromId, toId and sendTime, both get the new state.
		allPromotionInfoValues.put("sendState", message.sendState);
		Log.d("updataSendStatus_MessageTable", message.content+"     "+message.sendState);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * 改变这一条数据的阅读状态
	 */
	public synchronized static boolean updataReadStatus_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Same as the send-status update but for readState, and without the type check that
		// update_MessageTable applies first.
		allPromotionInfoValues.put("readState", message.readState);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * 数据库中的这一条记录的消息内容改变
	 */
	public synchronized static boolean updataContent_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Replaces the message text, matched and notified in the same way as the other
		// single-column updates.
		allPromotionInfoValues.put("content", message.content);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * 数据库中的这一条记录的消息翻译内容改变
	 */
	public synchronized static boolean updataContent_tranlate_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Writes only content_trans; the istranslat column is changed separately by
		// updataIstranlate_MessageTable.
		allPromotionInfoValues.put("content_trans", message.content_trans);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * 数据库中的这一条记录的语音文字改变
	 */
	public synchronized static boolean updataVoice_text_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Writes only voice_text; its translation in voice_text_trans is written by the two
		// methods that follow.
		allPromotionInfoValues.put("voice_text", message.voice_text);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Writes only voice_text_trans; unlike updataVoice_trans_MessageTable below, it leaves
	 * voice_text and content_trans as they are.
	 */
	public synchronized static boolean updataVoice_text_trans_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put("voice_text_trans", message.voice_text_trans);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Writes voice_text, voice_text_trans and content_trans in one statement, each from the
	 * message's current value; a null field stores NULL and clears what was there.
	 */
	public synchronized static boolean updataVoice_trans_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put("voice_text_trans", message.voice_text_trans);
		allPromotionInfoValues.put("voice_text", message.voice_text);
		allPromotionInfoValues.put("content_trans", message.content_trans);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * 修改翻译状态
	 */
	public synchronized static boolean updataIstranlate_MessageTable(
			final MessageInfo message, SQLiteDatabase mDBStore) {
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		// Only istranslat changes; the translated text columns are left as stored.
		allPromotionInfoValues.put("istranslat", message.istranslat);
		try {
			mDBStore.update("MessageTable", allPromotionInfoValues, "fromId = ? AND toId=?"
					+" AND sendTime="+message.sendTime+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(message.getFromId()), String.valueOf(message.getToId()) });
			MessageTable.tableObservable.setObservableChanged();
			MessageTable.tableObservable.notifyObservers(message);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 按页查询ToId相应的消息
	 * @param toId
	 * @param page
	 * @param isRoom
	 * @return
	 */
	public synchronized static List<MessageInfo> query_MessageTable(String toId, int page,
			int isRoom, SQLiteDatabase mDBStore) {
		List<MessageInfo> allInfo = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			String querySql = "";
			String[] selectionArgs;

			// isRoom 0 loads a one-to-one chat, messages in either direction with the contact, so
			// the id is bound twice for the two placeholders. Any other isRoom value loads a
			// room's messages by toId with a single bound argument and isRoom=1 in the filter.
			if (isRoom == 0) {
				selectionArgs = new String[] { String.valueOf(toId), String.valueOf(toId) };
				// Rows whose rawPacketId equals the content of some type 15 row are left out of
				// the page; that subquery reads all of MessageTable, with no login or chat
				// condition. Pages are 20 rows newest first: page 0 gives LIMIT 0,20 and page 2
				// gives LIMIT 40,20, the 41st to 60th newest messages.
				querySql = "SELECT rowid, * FROM MessageTable WHERE (fromId=? or toId=?) AND loginId='"
								+ GalriTraCommon.getUid(StringsApp.getInstance())
								+ "' AND isRoom=0 AND rawPacketId not in (  SELECT content  FROM  MessageTable WHERE type ='15') ORDER BY sendTime DESC LIMIT "
								+ ( page * 20) + ",20";
			} else {

				selectionArgs = new String[] { String.valueOf(toId) };
				querySql = "SELECT rowid, * FROM MessageTable WHERE toId=? AND loginId='"
						+ GalriTraCommon.getUid(StringsApp.getInstance())
						+ "' AND isRoom=1 AND rawPacketId not in (  SELECT content  FROM  MessageTable WHERE type ='15') ORDER BY sendTime DESC LIMIT "
						+ (page * 20) + ",20";
			}
			cursor = mDBStore.rawQuery(querySql, selectionArgs);
			// An empty page returns null, not an empty list, and so does any exception, so to the
			// caller an empty page and a failure look the same.
			if (cursor == null)
				return null;
			if (!cursor.moveToFirst())
				return null;
			// fillList reverses the newest-first cursor, so the returned page is oldest first and
			// every item carries the requested page number.
			fillList(allInfo, cursor, page);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("query_MessageTable", e.toString());
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return allInfo;
	}

	public synchronized static boolean query_MessageTable(String fromId, String toId,
			String loginID,long sendTime, SQLiteDatabase mDBStore) {

		Cursor cursor = null;
		try {
			// Reports whether a message with exactly this sender, recipient, sendTime and login
			// exists. The login id comes from the argument rather than from GalriTraCommon, and
			// the ORDER BY and LIMIT do not change the answer.
			String querySql = "SELECT rowid, * FROM MessageTable WHERE (fromId=?"
					+ " AND sendTime=" + sendTime + " AND toId=?"
					+ " AND loginId=? ) ORDER BY rowid DESC LIMIT 0,20";
			cursor = mDBStore.rawQuery(querySql, new String[] { String.valueOf(fromId), String.valueOf(toId), String.valueOf(loginID) });
			Log.i("mq_debug", "message cursor = " + cursor);
			if (cursor == null)
				return false;
			// On a fresh cursor moveToNext moves to the first row, so true means at least one
			// match; no match and any exception both give false.
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * 最后的消息
	 * @param fromId
	 * @param toId
	 * @param loginId
	 * @return
	 */
	public synchronized static MessageInfo query_MessageTable(String fromId, String toId,
			String loginId,SQLiteDatabase mDBStore) {

		Cursor cursor = null;
		List<MessageInfo> allInfo = new ArrayList<MessageInfo>();
		try {
			// Returns the message from fromId to toId under loginId with the highest rowid,
			// normally the one inserted last, or null when there is none or the query fails.
			String querySql = "SELECT rowid, * FROM MessageTable WHERE (fromId=?"
					+ " AND toId=? AND loginId=?"
					+ " ) ORDER BY rowid DESC LIMIT 0, 1";
			cursor = mDBStore.rawQuery(querySql, new String[] { String.valueOf(fromId), String.valueOf(toId), String.valueOf(loginId) });
			// LIMIT 1 means fillList adds exactly one item, so index 0 is that row.
			if (cursor.moveToFirst()) {
				fillList(allInfo, cursor, 0);
				return allInfo.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	public synchronized static MessageInfo queryLastReceve_MessageTable(SQLiteDatabase mDBStore) {

		Cursor cursor = null;
		List<MessageInfo> allInfo = new ArrayList<MessageInfo>();
		try {
			// Finds the row with the highest rowid among the current login's messages whose fromId
			// is not the current user, that is, the latest message received from anyone, or null
			// when there is none.
			String querySql = "SELECT rowid, * FROM MessageTable WHERE (fromId <> " + GalriTraCommon.getUid(StringsApp
					.getInstance())
					+" AND loginId=" + GalriTraCommon.getUid(StringsApp
					.getInstance())
					+ " ) ORDER BY rowid DESC LIMIT 0, 1";
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor.moveToFirst()) {
				fillList(allInfo, cursor, 0);
				return allInfo.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	public synchronized static Map<String,Long> queryLastReceveRooms_MessageTable(SQLiteDatabase mDBStore) {

		Map<String,Long> map = new HashMap<String,Long>();
		Cursor cursor = null;
		try {
			// Builds a map from room id to the latest sendTime among that room's messages for the
			// current login; room rows with sendTime 10 and 30 give that room the value 30. SQLite
			// column names are case-insensitive, so toid refers to the toId column.
			String querySql = "Select max( sendTime ) as maxtime,toid From MessageTable "
					+" where loginId ='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "' AND isRoom=1 "
					+"group by toid ";
							
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor == null)
				return null;
			// No room messages give null rather than an empty map, and any exception does too.
			if (!cursor.moveToFirst())
				return null;
			
			final int indexMaxtime = cursor.getColumnIndex("maxtime");
			final int indexToid = cursor.getColumnIndex("toId");

			do {
				Long maxtime = cursor.getLong(indexMaxtime);
				String toId = cursor.getString(indexToid);
				map.put(toId, maxtime);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return map;
	}


	/**
	 * 查询RawPacketId
	 * @param rawPacketId
	 * @param mDBStore
	 * @return
	 */
	public synchronized static List<MessageInfo> queryByRawPacketId_MessageTable(String rawPacketId,SQLiteDatabase mDBStore) {

		List<MessageInfo> allInfo = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			// Fetches at most 20 messages of the current login with this rawPacketId, taking the
			// highest rowids; fillList reverses them, so the list is in ascending rowid order. No
			// rows and an exception both give null.
			String querySql = "SELECT rowid, * FROM MessageTable WHERE rawPacketId=?"
					+" AND loginId='"+ GalriTraCommon.getUid(StringsApp
					.getInstance()) + "' ORDER BY rowid DESC LIMIT 0,20";
			cursor = mDBStore.rawQuery(querySql, new String[] { String.valueOf(rawPacketId) });
			if (cursor == null)
				return null;
			if (!cursor.moveToFirst())
				return null;
			fillList(allInfo, cursor, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return allInfo;
	}
	
	/**
	 * 拷贝消息
	 * @param toid_old
	 * @param toid_new
	 */
	public synchronized static void copyMsg_MessageTable(String toid_old,String toid_new,SQLiteDatabase mDBStore) {
		
		// Copies up to 100 of the newest one-to-one messages exchanged with toid_old, newest by
		// sendTime, into new rows addressed to toid_new with isRoom set to '1'; fromId, times,
		// states and translations are kept. The originals stay, the copies get new rowids, and no
		// observer is notified.
		String sql = "insert into MessageTable (fromId,toId,loginId,sessionId,content,pullTime,sendTime,voiceTime,readState,sendState,type,isRoom,rawPacketId,istranslat,content_trans,voice_text,voice_text_trans,lan) " 
					+" SELECT fromId,? as toId,loginId,sessionId,content,pullTime,sendTime,voiceTime,readState,sendState,type,'1' as isRoom,rawPacketId,istranslat,content_trans,voice_text,voice_text_trans,lan from MessageTable WHERE (fromId=?"
				+ " or toId=?) AND loginId='"
				+ GalriTraCommon.getUid(StringsApp.getInstance())
				+ "' AND isRoom=0 ORDER BY sendTime DESC LIMIT 0,100";
		Log.e("copyMsg_MessageTable",sql);
		// Placeholders bind in text order: the first ? is the "? as toId" in the select list, so
		// toid_new must come first, then toid_old for the fromId and toId conditions.
		mDBStore.execSQL(sql, new Object[] { toid_new, toid_old, toid_old });
		
	}
	/**************************************************************************************************************
     *****************************************************NOTIFY_Table**********************************************
     * ************************************************************************************************************/
	
	public synchronized static void insert_NotifyTable(final List<NotifiyVo> notifyVos,final SQLiteDatabase mDBStore){
          // Inserts each notification with the current login as loginID, one by one and without a
          // transaction, skipping any a constraint rejects. Observers are notified once afterwards
          // even for an empty list or when every insert failed, unlike insert_MessageTable, which
          // checks the size.
          List<NotifiyVo> notifyList = new ArrayList<NotifiyVo>();
          notifyList.addAll(notifyVos);
          for(NotifiyVo notify:notifyList){
        	  ContentValues allPromotionInfoValues = new ContentValues();
        	  allPromotionInfoValues.put("type",notify.getType());
        	  allPromotionInfoValues.put("content",notify.getContent());
        	  allPromotionInfoValues.put("userID",notify.getUserId());
        	  allPromotionInfoValues.put("time",notify.getTime());
        	  allPromotionInfoValues.put("processed",notify.getProcessed());
        	  allPromotionInfoValues.put("lan",notify.getLan());
        	  allPromotionInfoValues.put("loginID",GalriTraCommon.getUid(StringsApp
					.getInstance()));
        	  try{
        		  mDBStore.insertOrThrow("NotifyTable", null, allPromotionInfoValues);
        	  }catch(SQLiteConstraintException e){
        		  e.printStackTrace();
        	  }
          }
          NotifyTable.tableObservable.setObservableChanged();
          NotifyTable.tableObservable.notifyObservers();
	};
	
	public synchronized static boolean insert_NotifyTable(final NotifiyVo notify,final SQLiteDatabase mDBStore){
		// The result starts false and becomes true only once insertOrThrow returns; observers
		// receive this notification object only in that case.
		boolean result = false;
  	  ContentValues allPromotionInfoValues = new ContentValues();
  	  allPromotionInfoValues.put("type",notify.getType());
  	allPromotionInfoValues.put("content",notify.getContent());
  	  allPromotionInfoValues.put("userID",notify.getUserId());
  	  allPromotionInfoValues.put("time",notify.getTime());
  	  allPromotionInfoValues.put("processed",notify.getProcessed());
  	  allPromotionInfoValues.put("lan",notify.getLan());
  	  allPromotionInfoValues.put("loginID",GalriTraCommon.getUid(StringsApp
					.getInstance()));
        	  LogHelper.d("notify_debug", String.format("type: %s, userId: %s, time: %s, loginId: %s", 
        			  notify.getType(),
        			  notify.getUserId(), 
        			  notify.getTime(), 
        			  GalriTraCommon.getUid(StringsApp
        						.getInstance())));
  	  try{
  		  mDBStore.insertOrThrow("NotifyTable", null, allPromotionInfoValues);
  		  result = true;
  		NotifyTable.tableObservable.setObservableChanged();
  		 NotifyTable.tableObservable.notifyObservers(notify);
  	  }catch(SQLiteConstraintException e){
  		  e.printStackTrace();
  	  }
	  
	  
	  return result;
		
	};
	
	/**
	 * A notification row is identified by type, the current login, userID and time; type is
	 * written into the SQL in quotes, while user id and time are bound as strings. Only processed
	 * changes, and observers get the object even if no row matched.
	 */
	public synchronized static boolean update_NotifyTable(final NotifiyVo notify,SQLiteDatabase mDBStore){
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put("processed", notify.getProcessed());
		try{
			mDBStore.update("NotifyTable", allPromotionInfoValues,   "type = '"
					+ notify.getType() + "' AND loginID='" +
					GalriTraCommon.getUid(StringsApp
							.getInstance())+ "' AND userID=? AND time=?" , new String[] { String.valueOf(notify.getUserId()), String.valueOf(notify.getTime()) });
			NotifyTable.tableObservable.setObservableChanged();
			NotifyTable.tableObservable.notifyObservers(notify);
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
			result = false;
		}
		return result;
	};
	
	public synchronized static boolean updateContext_NotifyTable(final NotifiyVo notify,SQLiteDatabase mDBStore){
		boolean result = true;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put("processed", notify.getProcessed());
		allPromotionInfoValues.put("content", notify.getContent());
		try{
			// Same key as update_NotifyTable, but content is rewritten together with processed.
			mDBStore.update("NotifyTable", allPromotionInfoValues,   "type = '"
					+ notify.getType() + "' AND loginID='" +
					GalriTraCommon.getUid(StringsApp
							.getInstance())
					+ "' AND userID=? AND time=?" , new String[] { String.valueOf(notify.getUserId()), String.valueOf(notify.getTime()) });
			NotifyTable.tableObservable.setObservableChanged();
			NotifyTable.tableObservable.notifyObservers(notify);
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
			result = false;
		}
		
		return result;
	};
	
	
	public synchronized static boolean updateAll_NotifyTable(final List<NotifiyVo> mNotifyVoList ,SQLiteDatabase mDBStore){
		boolean result = true;
		
		// Each notification is updated in its own statement, with no transaction. The first
		// SQLiteConstraintException returns false at once: earlier updates stay applied, later
		// ones are not tried and no observer is notified. Otherwise observers are notified once
		// with no argument, even for an empty list.
		for(NotifiyVo mNotifyVo:mNotifyVoList){
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("processed", mNotifyVo.getProcessed());
			try{
				mDBStore.update("NotifyTable", allPromotionInfoValues,   "type = '"
						+ mNotifyVo.getType() + "' AND loginID='" +
						GalriTraCommon.getUid(StringsApp
								.getInstance())+ "' AND userID=? AND time=?" , new String[] { String.valueOf(mNotifyVo.getUserId()), String.valueOf(mNotifyVo.getTime()) });
				
			}catch(SQLiteConstraintException e){
				result = false;
				e.printStackTrace();
				return result;
			}
		}
		NotifyTable.tableObservable.setObservableChanged();
		NotifyTable.tableObservable.notifyObservers();
		
		return result;
	};
	
	// 修改通知的时间
	public synchronized static boolean updateTime_NotifyTable(final NotifiyVo mNotifyVo,Long oldTime ,SQLiteDatabase mDBStore){
			// Moves a notification to a new time: the row is found with oldTime, passed separately
			// because mNotifyVo already holds the new value. With oldTime 1000 and getTime() 2000,
			// the matching row's time goes from 1000 to 2000.
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("time", mNotifyVo.getTime());
			try{
				mDBStore.update("NotifyTable", allPromotionInfoValues,   "type = '"
						+ mNotifyVo.getType() + "' AND loginID='" +
						GalriTraCommon.getUid(StringsApp
								.getInstance())+ "' AND userID=? AND time=?" , new String[] { String.valueOf(mNotifyVo.getUserId()), String.valueOf(oldTime) });
				
			}catch(SQLiteConstraintException e){
				 e.printStackTrace();
				 return false;
			}
		NotifyTable.tableObservable.setObservableChanged();
		NotifyTable.tableObservable.notifyObservers();
		
		// True is returned whenever no constraint error occurred, including when no row had
		// oldTime.
		return true;
	};
	
	public synchronized static boolean delete_NotifyTable(final NotifiyVo mNotifyVo,SQLiteDatabase mDBStore){
		boolean result = true;
		
			try{
				// Deletes the notification matched by type, login, userID and time, then notifies
				// observers with it; any exception gives false and skips the notification.
				mDBStore.delete("NotifyTable",   "type = '"
						+ mNotifyVo.getType() + "' AND loginID='" +
						GalriTraCommon.getUid(StringsApp
								.getInstance())+ "' AND userID=? AND time=?" , new String[] { String.valueOf(mNotifyVo.getUserId()), String.valueOf(mNotifyVo.getTime()) });
				NotifyTable.tableObservable.setObservableChanged();
				NotifyTable.tableObservable.notifyObservers(mNotifyVo);
			}catch(Exception e){
				e.printStackTrace();
				result = false;
			}
		
		
		return result;
	};
	
	public synchronized static boolean deleteSame_NotifyTable( final NotifiyVo mNotifyVo,
			SQLiteDatabase mDBStore ){
		boolean result = true;
		try{
			// Removes every notification of the same type from the same user for the current login
			// whose processed is 0, whatever its time; rows of that type with another processed
			// value stay. Type is inlined without quotes here, while userID is bound.
			mDBStore.delete("NotifyTable",   "loginID='" +
							GalriTraCommon.getUid(StringsApp
									.getInstance())+ "' AND userID=? AND type="+mNotifyVo.getType()+" AND processed=0" , new String[] { String.valueOf(mNotifyVo.getUserId()) });
			NotifyTable.tableObservable.setObservableChanged();
			NotifyTable.tableObservable.notifyObservers(mNotifyVo);
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
    public synchronized static int queryUnProcessedCount_NotifyTable(String loginId,SQLiteDatabase mDBStore){
    	int count = 0;
		Cursor cursor = null;
		try {

			// Counts rows with processed 0 for the given login, leaving out types 2, 6, 7 and 8,
			// the same types query_NotifyTable leaves out. COUNT always yields one row, so 0 means
			// either no matches or an exception, which is not printed.
			String querySql = "SELECT COUNT(1) FROM NotifyTable WHERE loginID=? " +
					"AND type <> '2' AND type <> '6' AND type <> '7' AND type <> '8' AND processed=0";
			cursor = mDBStore.rawQuery(querySql, new String[] { String.valueOf(loginId) });
			if (cursor == null)
				return count;
			if (!cursor.moveToFirst())
				return count;
			count = cursor.getInt(0);
		} catch (Exception e) {
			return count;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
    }
	
	
	public synchronized static List<NotifiyVo> query_NotifyTable(SQLiteDatabase mDBStore){
		List<NotifiyVo> allInfo = new ArrayList<NotifiyVo>();
		Cursor cursor = null;
		try {

			// Lists the current login's notifications, oldest time first, leaving out types 2, 6,
			// 7 and 8. The lan and loginID columns are not copied into the objects.
			String querySql = "SELECT * FROM NotifyTable WHERE loginID='"
					+ GalriTraCommon.getUid(StringsApp
							.getInstance()) + "' AND type <> '2' AND type <> '6' AND type <> '7' AND type <> '8' ORDER BY time";
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor == null)
				return allInfo;

			// No rows give null; an exception gives the notifications read so far.
			if (!cursor.moveToFirst())
				return null;

			final int indexType= cursor.getColumnIndex("type");
			final int indexContent= cursor.getColumnIndex("content");
			final int indexUid= cursor.getColumnIndex("userID");
			final int indexTime= cursor.getColumnIndex("time");
			final int indexProccessed = cursor.getColumnIndex("processed");
			do {
				NotifiyVo notifiyVo = new NotifiyVo();
				notifiyVo.setType(cursor.getInt(indexType));
				notifiyVo.setContent(cursor.getString(indexContent));
				notifiyVo.setUserId(cursor.getString(indexUid));
				notifiyVo.setProcessed(cursor.getInt(indexProccessed));
				notifiyVo.setTime(cursor.getLong(indexTime));
				allInfo.add(notifiyVo);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return allInfo;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return allInfo;
	}
	
	/**
	 * 请求添加好友记录
	 * @param mDBStore
	 * @return
	 */
    public synchronized static List<NotifiyVo> queryFriend_NotifyTable(SQLiteDatabase mDBStore){
    	List<NotifiyVo> allInfo = new ArrayList<NotifiyVo>();
		Cursor cursor = null;
		try {

			// Returns only the current login's type 2 rows, newest time first, the ones the
			// general listing leaves out; the same null and partial-list rules apply.
			String querySql = "SELECT * FROM NotifyTable WHERE loginID='"
					+ GalriTraCommon.getUid(StringsApp
							.getInstance()) + "' AND type= 2 ORDER BY time DESC ";
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor == null)
				return allInfo;

			if (!cursor.moveToFirst())
				return null;

			final int indexType= cursor.getColumnIndex("type");
			final int indexContent= cursor.getColumnIndex("content");
			final int indexUid= cursor.getColumnIndex("userID");
			final int indexTime= cursor.getColumnIndex("time");
			final int indexProccessed = cursor.getColumnIndex("processed");
			do {
				NotifiyVo notifiyVo = new NotifiyVo();
				notifiyVo.setType(cursor.getInt(indexType));
				notifiyVo.setContent(cursor.getString(indexContent));
				notifiyVo.setUserId(cursor.getString(indexUid));
				notifiyVo.setProcessed(cursor.getInt(indexProccessed));
				notifiyVo.setTime(cursor.getLong(indexTime));
				allInfo.add(notifiyVo);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return allInfo;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return allInfo;
    }
	
	
	public synchronized static void query_and_delect_NotifyTable(SQLiteDatabase mDBStore){
		List<NotifiyVo> allInfo = new ArrayList<NotifiyVo>();
		Cursor cursor = null;
		Log.e("inred", "dbing");
		try {
			Log.e("inred", "SELECT * FROM NotifyTable WHERE type=2 AND processed=1");
			// Runs across all stored logins, with no login filter, and collects every type 2 row
			// whose processed is 1, keeping its loginID for the deletes below.
			cursor = mDBStore.rawQuery("SELECT * FROM NotifyTable WHERE type=2 AND processed=1",null);
			if (cursor != null){
				// With no such rows the method returns before the delete loop; either way the
				// cursor stays open while the deletes run and is closed in finally.
				if (!cursor.moveToFirst())
					return;

				final int indexLoginId = cursor.getColumnIndex("loginID");
				final int indexType= cursor.getColumnIndex("type");
				final int indexContent= cursor.getColumnIndex("content");
				final int indexUid= cursor.getColumnIndex("userID");
				final int indexTime= cursor.getColumnIndex("time");
				final int indexProccessed = cursor.getColumnIndex("processed");
				do {
					NotifiyVo notifiyVo = new NotifiyVo();
					notifiyVo.setmLoginId(cursor.getString(indexLoginId));
					notifiyVo.setType(cursor.getInt(indexType));
					notifiyVo.setContent(cursor.getString(indexContent));
					notifiyVo.setUserId(cursor.getString(indexUid));
					notifiyVo.setProcessed(cursor.getInt(indexProccessed));
					notifiyVo.setTime(cursor.getLong(indexTime));
					allInfo.add(notifiyVo);
				} while (cursor.moveToNext());
			}
			Log.e("inred", allInfo.toString());
			// For each collected row, rows with the same loginID, userID and type whose processed
			// is 0 or 3 are deleted: rows for login 5, user 9 with processed 1, 0 and 3 leave only
			// the processed 1 row. Values are inlined without quotes, and no observer is notified.
			for (int i = 0; i < allInfo.size(); i++) {
				NotifiyVo notifiyVo = allInfo.get(i);
				Log.e("inred", "loginID="+notifiyVo.getmLoginId()+" AND userID="+notifiyVo.getUserId()+" AND type="
						+" AND (processed=0 OR processed=3)");
				mDBStore.delete("NotifyTable", "loginID="+notifiyVo.getmLoginId()+" AND userID="+notifiyVo.getUserId()+" AND type="+notifiyVo.getType()
						+" AND (processed=0 OR processed=3)" , null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("inred", "errer"+e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	
	
	public synchronized static NotifiyVo querylast_NotifyTable(SQLiteDatabase mDBStore){
		List<NotifiyVo> allInfo = new ArrayList<NotifiyVo>();
		Cursor cursor = null;
		try {

			// Returns the current login's notification with the largest time, read from the first
			// row of the sorted cursor, or null when there is none or the query fails; loginID and
			// lan are not filled in.
			String querySql = "SELECT * FROM NotifyTable WHERE loginID='"
					+ GalriTraCommon.getUid(StringsApp
							.getInstance()) + "' ORDER BY time DESC ";
			cursor = mDBStore.rawQuery(querySql, null);
			if (cursor == null)
				return null;

			if (!cursor.moveToFirst())
				return null;

			final int indexType= cursor.getColumnIndex("type");
			final int indexContent= cursor.getColumnIndex("content");
			final int indexUid= cursor.getColumnIndex("userID");
			final int indexTime= cursor.getColumnIndex("time");
			final int indexProccessed = cursor.getColumnIndex("processed");
			NotifiyVo notifiyVo = new NotifiyVo();
			notifiyVo.setType(cursor.getInt(indexType));
			notifiyVo.setContent(cursor.getString(indexContent));
			notifiyVo.setUserId(cursor.getString(indexUid));
			notifiyVo.setProcessed(cursor.getInt(indexProccessed));
			notifiyVo.setTime(cursor.getLong(indexTime));
			return notifiyVo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	
	/**************************************************************************************************************
	 *****************************************************RoomTable***********************************************
	 * ************************************************************************************************************/
	/**
	 * 插入多个新的房间记录,房间名称应该是唯一
	 * @param rooms
	 */
		public synchronized static void insert_RoomTable(final List<Room> rooms,
				SQLiteDatabase mDBStore) {
			List<Room> roomList = new ArrayList<Room>();
			roomList.addAll(rooms);

			// For each room, the current login's row with the same name is deleted and a new one
			// inserted, so resending a list replaces each stored room's values instead of adding
			// rows. There is no transaction, and a constraint failure skips only that room.
			for (Room room : roomList) {
				ContentValues allPromotionInfoValues = new ContentValues();
				allPromotionInfoValues.put("roomname", room.roomName);
				allPromotionInfoValues.put("isOwner", room.isOwner);
				allPromotionInfoValues.put("roomchangename", room.changeName);
				allPromotionInfoValues.put("loginid", GalriTraCommon
						.getUid(StringsApp.getInstance()));
				allPromotionInfoValues.put("isProduct", room.isProduct);
				allPromotionInfoValues.put("productId", room.productId);
				allPromotionInfoValues.put("userType", room.userType);
				allPromotionInfoValues.put("orderStatus", room.orderStatu);
				allPromotionInfoValues.put("productImg", room.productImg);
				allPromotionInfoValues.put("translatorId", room.translatorId);
				allPromotionInfoValues.put("roomType", room.roomType);
				allPromotionInfoValues.put("creatoruid", room.creatorUid);
				
				delete_RoomTable(room.roomName, mDBStore);
				try {
					mDBStore.insertOrThrow("RoomTable", null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
		}
		
		public synchronized static boolean insert_RoomTable(String roomName,int isCreator ,SQLiteDatabase mDBStore) {
			// Stores a room known only by name and creator flag, filling product, order and
			// translator fields with fixed empty values and roomType 1; roomchangename is not set,
			// so it gets the column's default. Unlike the list form it does not delete an existing
			// row first, and a constraint failure returns false.
			boolean result = true;
				ContentValues allPromotionInfoValues = new ContentValues();
				allPromotionInfoValues.put("roomname", roomName);
				allPromotionInfoValues.put("isOwner", isCreator);
				allPromotionInfoValues.put("loginid", GalriTraCommon
						.getUid(StringsApp.getInstance()));
				allPromotionInfoValues.put("isProduct", 0);
				allPromotionInfoValues.put("productId", "");
				allPromotionInfoValues.put("userType", 0);
				allPromotionInfoValues.put("orderStatus", 0);
				allPromotionInfoValues.put("productImg", "");
				allPromotionInfoValues.put("translatorId","");
				allPromotionInfoValues.put("roomType", 1);
				// Every caller stores a room the user made: a group it created (isCreator 1), or a
				// product's or hall's room (0), whose buyer is its creator. So the user is the creator.
				allPromotionInfoValues.put("creatoruid", GalriTraCommon.getUid(StringsApp.getInstance()));
				try {
					mDBStore.insertOrThrow("RoomTable", null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
					result = false;
				}
			return result;
		}
		
		
		

		/**
		 * 删除一个原有的房间记录
		 * 
		 * @param roomName
		 */
		public synchronized static boolean delete_RoomTable(String roomName,
				final SQLiteDatabase mDBStore) {
			boolean result = true;
			try {
				// Removes this login's row for the named room; the room's members in
				// RoomUserTable, its session and its messages stay.
				mDBStore.delete("RoomTable", "roomname = ?"
						+ " AND loginid='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'",
						new String[] { String.valueOf(roomName) });
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
	
		public synchronized static boolean delete_RoomTable(SQLiteDatabase mDBStore) {
			boolean result = true;
			try {
				// Clears every room of the current login except product rooms: a row goes only
				// when isProduct is '0'.
				mDBStore.delete("RoomTable",  "loginid='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "' AND isProduct= '0'",
						null);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		/**
		 * 按房间名和自己的登录id查询记录
		 * 
		 * @param roomName
		 * @return
		 */
		public synchronized static Room query_RoomTable(String roomName, SQLiteDatabase mDBStore) {
			Room room;
			Cursor cursor = null;
			try {
				// Reads the current login's row for this room name, using the first row if there
				// are several. orderStatus is not read here, so that field of the returned Room
				// keeps its default.
				cursor = mDBStore.rawQuery("SELECT * FROM RoomTable WHERE loginid='"
						+ GalriTraCommon.getUid(StringsApp.getInstance())
						+ "' AND roomname=?", new String[] { String.valueOf(roomName) });
				if (cursor == null)
					return null;

				if (!cursor.moveToFirst())
					return null;

				final int indexRoomName = cursor.getColumnIndex("roomname");
				final int indexIsOwner = cursor.getColumnIndex("isOwner");
				final int indexChangeName = cursor
						.getColumnIndex("roomchangename");
				final int indexProductId = cursor.getColumnIndex("productId");
				

				final int indexIsProduct = cursor.getColumnIndex("isProduct");
				final int indexUserType = cursor.getColumnIndex("userType");
				
				final int indexTansId = cursor.getColumnIndex("translatorId");
				final int indexProductImg = cursor.getColumnIndex("productImg");
				final int indexRoomType = cursor.getColumnIndex("roomType");
				final int indexCreatorUid = cursor.getColumnIndex("creatoruid");

				
				room = new Room();

				room.roomName = cursor.getString(indexRoomName);
				room.isOwner = cursor.getInt(indexIsOwner);
				room.changeName = cursor.getString(indexChangeName);
				room.productId = cursor.getString(indexProductId);
				room.isProduct = cursor.getInt(indexIsProduct);
				room.userType = cursor.getInt(indexUserType);
				room.translatorId = cursor.getString(indexTansId);
				room.productImg = cursor.getString(indexProductImg);
				room.roomType = cursor.getInt(indexRoomType);
				room.creatorUid = cursor.getString(indexCreatorUid);
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return room;
		}

		/**
		 * 通过自己所属登录id查询该登录id下所有的房间记录
		 * @return
		 */
		public synchronized static List<Room> query_RoomTable( SQLiteDatabase mDBStore) {
			List<Room> allInfo = new ArrayList<Room>();
			Cursor cursor = null;
			try {
				// Returns the current login's non-product rooms with only name, owner flag,
				// translator id, display name, room type and creator uid filled in; other Room
				// fields keep their defaults.
				cursor = mDBStore
						.rawQuery("SELECT * FROM RoomTable WHERE loginid='"
								+ GalriTraCommon.getUid(StringsApp.getInstance()) + "' AND isProduct='0'",null);
				if (cursor == null)
					return allInfo;

				// No rooms give null, while a missing cursor gives an empty list and an exception
				// the rooms read so far.
				if (!cursor.moveToFirst())
					return null;

				final int indexRoomName = cursor.getColumnIndex("roomname");
				final int indexIsOwner = cursor.getColumnIndex("isOwner");
				final int indexTansId = cursor.getColumnIndex("translatorId");
				final int indexRoomChangeName = cursor.getColumnIndex("roomchangename");
				final int indexRoomType = cursor.getColumnIndex("roomType");
				final int indexCreatorUid = cursor.getColumnIndex("creatoruid");
				do {
					Room room = new Room();

					room.roomName = cursor.getString(indexRoomName);
					room.isOwner = cursor.getInt(indexIsOwner);
					room.translatorId  = cursor.getString(indexTansId);
					room.changeName = cursor.getString(indexRoomChangeName);
					room.roomType = cursor.getInt(indexRoomType);
					room.creatorUid = cursor.getString(indexCreatorUid);
					allInfo.add(room);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
				return allInfo;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}
		
		
		public synchronized static List<Room> query_by_product_id_RoomTable( String product_id, SQLiteDatabase mDBStore) {
			List<Room> allInfo = new ArrayList<Room>();
			Cursor cursor = null;
			try {
				// Returns every room of the current login tied to this product id, with all stored
				// columns except roomchangename mapped; several rooms for one product come back as
				// separate entries.
				cursor = mDBStore
						.rawQuery("SELECT * FROM RoomTable WHERE loginid='"
								+ GalriTraCommon.getUid(StringsApp.getInstance()) + "' AND "+
								"productId"+"=?",new String[] { String.valueOf(product_id) });
				if (cursor == null)
					return allInfo;

				if (!cursor.moveToFirst())
					return null;

				final int indexRoomName = cursor.getColumnIndex("roomname");
				final int indexIsOwner = cursor.getColumnIndex("isOwner");
				final int indexIsProduct = cursor.getColumnIndex("isProduct");
				final int indexProductId = cursor.getColumnIndex("productId");
				final int indexUserType = cursor.getColumnIndex("userType");
				final int indexOrderStatu = cursor.getColumnIndex("orderStatus");
				final int indexTansId = cursor.getColumnIndex("translatorId");
				final int indexProductImg = cursor.getColumnIndex("productImg");
				final int indexRoomType = cursor.getColumnIndex("roomType");
				final int indexCreatorUid = cursor.getColumnIndex("creatoruid");
				do {
					Room room = new Room();
					room.roomName = cursor.getString(indexRoomName);
					room.isOwner = cursor.getInt(indexIsOwner);
					room.isProduct = cursor.getInt(indexIsProduct);
					room.productId = cursor.getString(indexProductId);
					room.userType = cursor.getInt(indexUserType);
					room.orderStatu = cursor.getInt(indexOrderStatu);
					room.translatorId  = cursor.getString(indexTansId);
					room.productImg = cursor.getString(indexProductImg);
					room.roomType = cursor.getInt(indexRoomType);
					room.creatorUid = cursor.getString(indexCreatorUid);
					allInfo.add(room);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
				return allInfo;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}
		
		/**
		 * 修改orderStatus数据
		 */
		public synchronized static boolean update_order_stuta_RoomTable(final Room room,
				SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("orderStatus", room.orderStatu);
			try {
				// Writes only orderStatus on the row found by current login and room name, the
				// login inlined and the name bound; true means no constraint error, not that a row
				// existed.
				mDBStore.update("RoomTable", allPromotionInfoValues, "loginid = '"
						+ GalriTraCommon.getUid(StringsApp
									.getInstance()) +"' AND roomname=?", new String[] { String.valueOf(room.roomName) });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		/**
		 * 修改翻译id
		 */
		public synchronized static boolean updata_TranstorId_RoomTable(final Room room,
				SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("translatorId", room.translatorId);
			try {
				// Same match as the order-status update; only translatorId is written.
				mDBStore.update("RoomTable", allPromotionInfoValues, "loginid = '"
						+ GalriTraCommon.getUid(StringsApp
									.getInstance()) +"' AND roomname=?", new String[] { String.valueOf(room.roomName) });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		/**
		 * 修改changename
		 */
		public synchronized static boolean updata_ChangNamke_RoomTable(final Room room,
				SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("roomchangename",room.changeName);
			try {
				// Only roomchangename changes; roomname, which locates the row, stays as it is.
				mDBStore.update("RoomTable", allPromotionInfoValues, "loginid = '"
						+ GalriTraCommon.getUid(StringsApp
									.getInstance()) +"' AND roomname=?", new String[] { String.valueOf(room.roomName) });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		
		/**
		 * 修改productImg
		 */
		public synchronized static boolean updata_productImg_RoomTable(final Room room,
				SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("productImg",room.productImg);
			try {
				// Only productImg changes, on the row found by login and room name.
				mDBStore.update("RoomTable", allPromotionInfoValues, "loginid = '"
						+ GalriTraCommon.getUid(StringsApp
									.getInstance()) +"' AND roomname=?", new String[] { String.valueOf(room.roomName) });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		/**************************************************************************************************************
		 *****************************************************RoomUserTable***********************************************
		 * ************************************************************************************************************/
		
		/**
		 * 插入一条房间成员记录
		 * @param roomName
		 * @param uid
		 * @param nickname
		 */
		public synchronized static boolean insert_RoomUserTable( String roomName, String uid,
				String nickname, SQLiteDatabase mDBStore) {
			boolean result = true;
				ContentValues allPromotionInfoValues = new ContentValues();
				// Adds one member row for the current login without removing earlier rows, so
				// adding the same member twice stores a second row unless a constraint rejects it,
				// in which case false comes back.
				allPromotionInfoValues.put("roomname", roomName);
				allPromotionInfoValues.put("uid", uid);
				allPromotionInfoValues.put("nickname", nickname);
				allPromotionInfoValues.put("loginid", GalriTraCommon
						.getUid(StringsApp.getInstance()));
				try {
					mDBStore.insertOrThrow("RoomUserTable", null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
					result = false;
				}
			return result;
		}
		
		public synchronized static boolean  insert_ListRoomUserTable( List<RoomUserTableEntitiy> lists,SQLiteDatabase mDBStore){
			// Replaces the whole member list of the current login: all of its RoomUserTable rows,
			// across every room, are deleted in a first transaction that commits before any insert
			// starts, so between the two steps the login has no member rows.
			String sqlDelete = "DELETE FROM RoomUserTable WHERE loginid='"+GalriTraCommon.getUid(StringsApp.getInstance())+"'";
			SQLiteStatement statDelete = mDBStore.compileStatement(sqlDelete);
			mDBStore.beginTransaction();
			statDelete.executeUpdateDelete();
			mDBStore.setTransactionSuccessful();
			mDBStore.endTransaction();
			
			String sql = "insert into RoomUserTable(roomname,uid,nickname,loginid) values(?,?,?,?)";
			// One compiled insert statement is reused for every item, rebinding its four
			// placeholders. SQLiteStatement.bindString throws IllegalArgumentException for null,
			// so roomname, uid and nickname of each item must be non-null.
			SQLiteStatement stat = mDBStore.compileStatement(sql);
			mDBStore.beginTransaction();
			for(RoomUserTableEntitiy item : lists){
				stat.bindString(1, item.roomname);
				stat.bindString(2, item.uid);
				stat.bindString(3, item.nickname);
				stat.bindString(4, GalriTraCommon.getUid(StringsApp.getInstance()));
				// A constraint failure skips that item only; the remaining items still commit when
				// the transaction is marked successful.
				try {
					stat.executeInsert();
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
			mDBStore.setTransactionSuccessful();
			mDBStore.endTransaction();
			// The method always returns true; failures other than constraint errors are thrown to
			// the caller instead.
			return true;
		}
		

		/**
		 * 删除房间中的一条成员记录
		 * 
		 * @param roomName
		 * @param uid
		 */
		public synchronized static boolean delete_RoomUserTable(final String roomName,final String uid,
				SQLiteDatabase mDBStore) {
			boolean result = true;
			try {
				// Removes one member from one room for the current login; the same uid in other
				// rooms stays.
				mDBStore.delete("RoomUserTable", "roomname = ?"
						+ " AND loginid='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "' AND uid=?",
						new String[] { String.valueOf(roomName), String.valueOf(uid) });
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		public synchronized static boolean delete_RoomUserTable(final String roomName,
				SQLiteDatabase mDBStore) {
			boolean result = true;
			try {
				// Removes all members of one room for the current login.
				mDBStore.delete("RoomUserTable", "roomname = ?"
						+ " AND loginid='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'",
						new String[] { String.valueOf(roomName) });
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		public synchronized static boolean delete_RoomUserTable(
				SQLiteDatabase mDBStore) {
			boolean result = true;
			try {
				// Removes every member row of the current login, across all rooms.
				mDBStore.delete("RoomUserTable", "loginid='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'",
						null);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
         
		public synchronized static String queryNickName_RoomUserTable(
				 String roomName, String uid,SQLiteDatabase mDBStore) {
           String nickName = "";
           Cursor cursor = null;
           try {
			// Reads the nickname stored for this uid in this room. All matching rows are walked
			// and the last one wins; with no match, or on an exception, the result is the empty
			// string rather than null.
			cursor = mDBStore.rawQuery(
			"SELECT nickname FROM RoomUserTable WHERE roomname=?"
					+ " AND loginid='"+ GalriTraCommon
					.getUid(StringsApp.getInstance())+"' AND uid=?", new String[] { String.valueOf(roomName), String.valueOf(uid) });
			if(cursor.moveToFirst())
				do{
					nickName = cursor.getString(0);
				}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
           return nickName;
		}
    			public synchronized static int queryCount_RoomUserTable(
    				 String roomName,SQLiteDatabase mDBStore) {
    			           int result = 0;
    			           Cursor cursor = null;
    			           try {
    						// Counts the room's member rows for the current login; count(*)
    						// returns a single row, which the loop reads. No members and a failed
    						// query both give 0.
    						cursor = mDBStore.rawQuery(
    						"SELECT count(*) as cnt  FROM RoomUserTable WHERE roomname=?"
    								+ " AND loginid='"+ GalriTraCommon
    								.getUid(StringsApp.getInstance())+"'", new String[] { String.valueOf(roomName) });
    						if (cursor == null)
    							return 0;
    						if(cursor.moveToFirst())
    							do{
    								result = cursor.getInt(0);
    							}while(cursor.moveToNext());
    					} catch (Exception e) {
    						e.printStackTrace();
    					}finally {
        					if (cursor != null)
        						cursor.close();
        				}
    			           return result;
    					}
		
		
		/**************************************************************************************************************
		 *****************************************************SessionTable***********************************************
		 * ************************************************************************************************************/

		/**
		 * 插入多条session记录
		 */
		public synchronized static void insert_SessionTable(final List<Session> sessions,
				final SQLiteDatabase mDBStore) {
			List<Session> sessionList = new ArrayList<Session>();
			sessionList.addAll(sessions);
			// Each session is stored with its fromId as sessionID under the current login. Inserts
			// run one by one, without a transaction or prior delete, so an existing session with
			// the same id gains a second row unless a constraint rejects the insert, which is then
			// skipped.
			for (Session session : sessionList) {
				
				ContentValues allPromotionInfoValues = new ContentValues();
				allPromotionInfoValues.put("sessionID", session.getFromId());
				allPromotionInfoValues.put("loginId", GalriTraCommon
						.getUid(StringsApp.getInstance()));
				allPromotionInfoValues.put("sendTime", session.getSendTime());
				allPromotionInfoValues.put("unreadCount", session.getUnreadNum());
				allPromotionInfoValues.put("isRoom", session.getIsRoom());
				allPromotionInfoValues.put("isTranslation", session.getIstranslation());
				allPromotionInfoValues.put("isShowUserName", session.getIsShowName());
				allPromotionInfoValues.put("content", session.getContent());
				allPromotionInfoValues.put("type", session.sessionType);
				try {
					mDBStore.insertOrThrow("SessionTable", null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
			// Observers are notified once, with no argument, only if the input list was non-empty.
			if (sessionList.size() > 0) {
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers();
			}
		}

		/**
		 * 插入一条session
		 * @param session
		 */
		public synchronized static boolean insert_SessionTable(final Session session,
				final SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			// Single insert with the same columns; observers receive the session only after it was
			// stored, and a constraint failure gives false.
			allPromotionInfoValues.put("sessionID", session.getFromId());
			allPromotionInfoValues.put("loginId", GalriTraCommon
					.getUid(StringsApp.getInstance()));
			allPromotionInfoValues.put("sendTime", session.getSendTime());
			allPromotionInfoValues.put("unreadCount", session.getUnreadNum());
			allPromotionInfoValues.put("isRoom", session.getIsRoom());
			allPromotionInfoValues.put("isTranslation", session.getIstranslation());
			allPromotionInfoValues.put("isShowUserName", session.getIsShowName());
			allPromotionInfoValues.put("content", session.getContent());
			allPromotionInfoValues.put("type",session.sessionType);
			
			try {
				mDBStore.insertOrThrow("SessionTable", null,
						allPromotionInfoValues);
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers(session);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * 更新一条Session
		 * @param session
		 * @param mDBStore
		 */
		public synchronized static boolean  update_SessionTable(final Session session, SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			// Refreshes the time, unread count, content and isRoom of the session for the current
			// login; the translation and show-name flags and the type are not written here.
			allPromotionInfoValues.put("sendTime", session.getSendTime());
			allPromotionInfoValues.put("unreadCount", session.getUnreadNum());
			allPromotionInfoValues.put("content", session.getContent());
			allPromotionInfoValues.put("isRoom", session.getIsRoom());
			try {
				mDBStore.update("SessionTable", allPromotionInfoValues, "sessionID = ?"
						+ " AND loginId='" + GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(session.getFromId()) });
				// Observers receive the session after the update, whether or not a row matched.
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers(session);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * 更新Session的翻译状态
		 * @param session
		 * @param mDBStore
		 */
		public synchronized static boolean  update_Transtation_SessionTable(final Session session, SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			// Only isTranslation changes for this session; matching and notifying work as in
			// update_SessionTable.
			allPromotionInfoValues.put("isTranslation", session.getIstranslation());
			try {
				mDBStore.update("SessionTable", allPromotionInfoValues, "sessionID = ?"
						+ " AND loginId='" + GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(session.getFromId()) });
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers(session);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		public synchronized static boolean  update_IsShowName_SessionTable(final Session session, SQLiteDatabase mDBStore) {
			boolean result = true;
			ContentValues allPromotionInfoValues = new ContentValues();
			// Only isShowUserName changes for this session; matching and notifying work as in
			// update_SessionTable.
			allPromotionInfoValues.put("isShowUserName", session.getIsShowName());
			try {
				mDBStore.update("SessionTable", allPromotionInfoValues, "sessionID = ?"
						+ " AND loginId='" + GalriTraCommon.getUid(StringsApp
									.getInstance())+"'", new String[] { String.valueOf(session.getFromId()) });
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers(session);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		/**
		 * 删除一条Session
		 * @param fromId
		 * @param mDBStore
		 */
		public synchronized static boolean delete_SessionTable( String fromId,final SQLiteDatabase mDBStore){
			boolean result = true;
			try {
				// Deletes the current login's session with this id; its messages stay in
				// MessageTable. Observers are then notified without an argument.
				mDBStore.delete("SessionTable", "sessionID = ? AND loginId='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'", new String[] { String.valueOf(fromId) });
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			
			return result;
		}
		/**
		 * 删除sessionID为空的异常记录
		 * @param mDBStore
		 * @return
		 */
		public synchronized static boolean clean_SessionTable(final SQLiteDatabase mDBStore){
			boolean result = true;
			try {
				// Deletes sessions with an empty or NULL sessionID for every login, not only the
				// current one, then notifies observers.
				mDBStore.execSQL("DELETE  FROM SessionTable WHERE  ( sessionID = ''  OR sessionID IS NULL )");
				SessionTable.tableObservable.setObservableChanged();
				SessionTable.tableObservable.notifyObservers();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			
			return result;
		}
		/**
		 * 用于获取一条session
		 * @param fromId
		 * @param mDBStore
		 * @return
		 */
		public synchronized static Session query_SessionTable( String fromId,SQLiteDatabase mDBStore) {
			Session session;
			Cursor cursor = null;
			try {
				// Loads one session of the current login, the first row if several match; loginId
				// is not copied onto it, unlike the list queries.
				cursor = mDBStore
						.rawQuery(
								"SELECT * FROM SessionTable WHERE sessionID=?"
										+ " AND loginId='" + GalriTraCommon.getUid(StringsApp
								.getInstance()) + "'", new String[] { String.valueOf(fromId) });
				if (cursor == null)
					return null;

				if (!cursor.moveToFirst())
					return null;

				final int indexFromId = cursor.getColumnIndex("sessionID");
				final int indexSendTimeId = cursor.getColumnIndex("sendTime");
				final int indexUnreadCountId = cursor
						.getColumnIndex("unreadCount");
				final int indexIsRoom = cursor.getColumnIndex("isRoom");
				final int indexIsTranslation = cursor.getColumnIndex("isTranslation");
				final int indexIsShowName = cursor.getColumnIndex("isShowUserName");
				final int indextype =   cursor.getColumnIndex("type");
				final int indexcontent =   cursor.getColumnIndex("content");
				session = new Session();
				session.setFromId(cursor.getString(indexFromId));
				session.setSendTime(cursor.getLong(indexSendTimeId));
				session.setUnreadNum(cursor.getInt(indexUnreadCountId));
				session.setIsRoom(cursor.getInt(indexIsRoom));
				session.setIstranslation(cursor.getInt(indexIsTranslation));
				session.setIsShowName(cursor.getInt(indexIsShowName));
				session.sessionType = cursor.getInt(indextype);
				session.setContent(cursor.getString(indexcontent));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return session;
		}

		/**
		 * 不包含异常数据的查询
		 * 查询本登录用户所有的session记录
		 * @return
		 */
		public synchronized static List<Session> query_SessionTable(SQLiteDatabase mDBStore) {
			
			List<Session> allInfo = new ArrayList<Session>();
			Cursor cursor = null;
			try {
				// The inner query adds a sort key xxxxx equal to sendTime, except that the session
				// whose id is the literal 'sesion_id_match' gets 99999999999999, larger than
				// current millisecond timestamps, so it sorts first; sessions with times 500 and
				// 900 then follow as 900, 500. Blank and NULL ids are left out.
				cursor = mDBStore
						.rawQuery(
							"SELECT * FROM(SELECT *,CASE WHEN sessionID =  'sesion_id_match' THEN 99999999999999 ELSE sendTime END AS xxxxx    "
							+"FROM SessionTable WHERE loginId='"
										+ GalriTraCommon.getUid(StringsApp
												.getInstance()) + "' AND   sessionID IS NOT NULL "
										+" AND  sessionID <>  '' ) ORDER BY xxxxx  DESC ", null);
				if (cursor == null)
					return allInfo;

				// No sessions give null; an exception returns the sessions read so far.
				if (!cursor.moveToFirst())
					return null;

				final int indexFromId = cursor.getColumnIndex("sessionID");
				final int indexLoginId = cursor.getColumnIndex("loginId");
				final int indexSendTimeId = cursor.getColumnIndex("sendTime");
				final int indexUnreadCountId = cursor
						.getColumnIndex("unreadCount");
				final int indexIsRoom = cursor.getColumnIndex("isRoom");
				final int indexIsTranslation = cursor.getColumnIndex("isTranslation");
				final int indexIsShowName = cursor.getColumnIndex("isShowUserName");
				final int indextype =   cursor.getColumnIndex("type");
				final int indexcontent =   cursor.getColumnIndex("content");
				do {
					Session session = new Session();
					session.setFromId(cursor.getString(indexFromId));
					session.setLoginId(cursor.getString(indexLoginId));
					session.setSendTime(cursor.getLong(indexSendTimeId));
					session.setUnreadNum(cursor.getInt(indexUnreadCountId));
					session.setIsRoom(cursor.getInt(indexIsRoom));
					session.setIstranslation(cursor.getInt(indexIsTranslation));
					session.setIsShowName(cursor.getInt(indexIsShowName));
					session.sessionType = cursor.getInt(indextype);
					session.setContent(cursor.getString(indexcontent));
					allInfo.add(session);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}
		
		/**
		 * 查询一条房间session
		 * @param roomName
		 * @return
		 */
		public synchronized static Session queryRoom_SessionTable(String roomName, SQLiteDatabase mDBStore) {
			Session session;
			Cursor cursor = null;
			try {
				// Fetches the current login's room session with this id, taking the newest by
				// sendTime if there are several. The content column is not read, so the Session
				// keeps its default content.
				cursor = mDBStore.rawQuery(
								"SELECT * FROM SessionTable WHERE loginId='"
										+ GalriTraCommon.getUid(StringsApp
												.getInstance()) + "' AND isRoom=1 AND sessionID=? ORDER BY sendTime DESC ",
										new String[] { String.valueOf(roomName) });
				if (cursor == null)
					return null;

				if (!cursor.moveToFirst())
					return null;

				final int indexFromId = cursor.getColumnIndex("sessionID");
				final int indexLoginId = cursor.getColumnIndex("loginId");
				final int indexSendTimeId = cursor.getColumnIndex("sendTime");
				final int indexUnreadCountId = cursor.getColumnIndex("unreadCount");
				final int indexIsRoom = cursor.getColumnIndex("isRoom");
				final int indexIsTranslation = cursor.getColumnIndex("isTranslation");
				final int indexIsShowName = cursor.getColumnIndex("isShowUserName");
				final int indextype =   cursor.getColumnIndex("type");
				session = new Session();
				session.setFromId(cursor.getString(indexFromId));
				session.setLoginId(cursor.getString(indexLoginId));
				session.setSendTime(cursor.getLong(indexSendTimeId));
				session.setUnreadNum(cursor.getInt(indexUnreadCountId));
				session.setIsRoom(cursor.getInt(indexIsRoom));
				session.setIstranslation(cursor.getInt(indexIsTranslation));
				session.setIsShowName(cursor.getInt(indexIsShowName));
				session.sessionType = cursor.getInt(indextype);
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return session;
		}

		/**
		 * 获取与自己有关的房间记录
		 * @return
		 */
		public synchronized static List<Session> queryRoom_SessionTable(SQLiteDatabase mDBStore) {
			List<Session> allInfo = new ArrayList<Session>();
			Cursor cursor = null;
			try {
				// Lists the current login's room sessions with a non-empty id, newest first, again
				// without content.
				cursor = mDBStore
						.rawQuery(
								"SELECT * FROM SessionTable WHERE loginId='"
										+ GalriTraCommon.getUid(StringsApp
												.getInstance())
										+ "' AND isRoom=1 AND sessionID IS NOT NULL "
										+" AND  sessionID <>  ''  ORDER BY sendTime DESC ",
										null);
				if (cursor == null)
					return allInfo;
				if (!cursor.moveToFirst())
					return null;

				final int indexFromId = cursor.getColumnIndex("sessionID");
				final int indexLoginId = cursor.getColumnIndex("loginId");
				final int indexSendTimeId = cursor.getColumnIndex("sendTime");
				final int indexUnreadCountId = cursor
						.getColumnIndex("unreadCount");
				final int indexIsRoom = cursor.getColumnIndex("isRoom");
				final int indexIsTranslation = cursor.getColumnIndex("isTranslation");
				final int indexIsShowName = cursor.getColumnIndex("isShowUserName");
				final int indextype =   cursor.getColumnIndex("type");
				do {
					Session session = new Session();
					session.setFromId(cursor.getString(indexFromId));
					session.setLoginId(cursor.getString(indexLoginId));
					session.setSendTime(cursor.getLong(indexSendTimeId));
					session.setUnreadNum(cursor.getInt(indexUnreadCountId));
					session.setIsRoom(cursor.getInt(indexIsRoom));
					session.setIstranslation(cursor.getInt(indexIsTranslation));
					session.setIsShowName(cursor.getInt(indexIsShowName));
					session.sessionType = cursor.getInt(indextype);
					allInfo.add(session);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}

		
		
		/**************************************************************************************************************
		 *****************************************************UserTable***********************************************
		 * ************************************************************************************************************/

		/**
		 * 插入多条好友记录
		 * @param users
		 * @param groupId
		 */
		public synchronized static void insert_UserTable(final List<Login> users, final int groupId,final SQLiteDatabase mDBStore) {
			List<Login> userList = new ArrayList<Login>();
			userList.addAll(users);
			// Stores each contact under the given groupId, which takes the place of the Login's
			// own groupId. Contacts with a null or empty uid are skipped.
			for (Login user : userList) {
				
				if (user.uid == null || user.uid.equals(""))
					continue;
				
				ContentValues allPromotionInfoValues = new ContentValues();
				allPromotionInfoValues.put("uid", user.uid);
				allPromotionInfoValues.put("loginId", GalriTraCommon
						.getUid(StringsApp.getInstance()));
				allPromotionInfoValues.put("userId", user.userID);
				allPromotionInfoValues.put("belongTo", user.belongTo);
				allPromotionInfoValues.put("userName", user.userName);
				allPromotionInfoValues.put("firstName", user.firstName);
				allPromotionInfoValues.put("lastName", user.lastName);
				allPromotionInfoValues.put("country", user.userCountry);
				allPromotionInfoValues.put("email", user.userEmail);
				allPromotionInfoValues.put("face", user.userFace);
				allPromotionInfoValues.put("sign", user.userSign);
				allPromotionInfoValues.put("type", user.type);
				allPromotionInfoValues.put("isFriend", user.isFriend);
				allPromotionInfoValues.put("markName", user.markName);
				allPromotionInfoValues.put("groupId", groupId);
				allPromotionInfoValues.put("authstatus", user.authstatus);
				
				
				
				// The current login's row for this uid is deleted first, whatever group it was in,
				// so a contact moved to another group ends up with one row under the new groupId.
				delete_UserTable(user, mDBStore);
				try {
					mDBStore.insertOrThrow("UserTable", null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 更新好友信息
		 * @param user
		 */
		public synchronized static void update_UserTable(final Login user,SQLiteDatabase mDBStore) {
			// Updates a stored contact's profile columns and group from the Login, found by uid
			// and current login; uid, userId and loginId are not changed. Unlike the inserts,
			// groupId comes from user.groupId. A null or empty uid does nothing.
			if (user.uid == null || user.uid.equals(""))
				return ;
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("belongTo", user.belongTo);
			allPromotionInfoValues.put("userName", user.userName);
			allPromotionInfoValues.put("firstName", user.firstName);
			allPromotionInfoValues.put("lastName", user.lastName);
			allPromotionInfoValues.put("country", user.userCountry);
			allPromotionInfoValues.put("email", user.userEmail);
			allPromotionInfoValues.put("face", user.userFace);
			allPromotionInfoValues.put("sign", user.userSign);
			allPromotionInfoValues.put("type", user.type);
			allPromotionInfoValues.put("isFriend", user.isFriend);
			allPromotionInfoValues.put("markName", user.markName);
			allPromotionInfoValues.put("groupId", user.groupId);
			allPromotionInfoValues.put("authstatus", user.authstatus);
			try {
				mDBStore.update("UserTable", allPromotionInfoValues, "uid = ?" +
						" AND loginId='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'", new String[] { user.uid });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 把该分组下的好友移到分组0
		 */
		public synchronized static void  update_UserTable(final int groupId,SQLiteDatabase mDBStore){
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("groupId", 0);
			try {
				// Every contact of the current login in this group gets groupId 0: afterwards
				// queryList_UserTable for the old group id finds nothing, and those contacts
				// appear under group 0.
				mDBStore.update("UserTable", allPromotionInfoValues, "groupId = "
								+ groupId + " AND loginId='"
								+ GalriTraCommon.getUid(StringsApp.getInstance())
								+ "'", null);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 一条一条数据的插入
		 * @param user
		 */
		public synchronized static void insert_UserTable(final Login user,final int groupId,SQLiteDatabase mDBStore) {
			// Single-contact form of insert_UserTable with the same blank-uid skip and
			// delete-then-insert replace; failures are printed only and nothing is returned.
			if (user.uid == null || user.uid.equals(""))
				return ;
			
			ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put("uid", user.uid);
			allPromotionInfoValues.put("loginId", GalriTraCommon
					.getUid(StringsApp.getInstance()));
			allPromotionInfoValues.put("userId", user.userID);
			allPromotionInfoValues.put("belongTo", user.belongTo);
			allPromotionInfoValues.put("userName", user.userName);
			allPromotionInfoValues.put("firstName", user.firstName);
			allPromotionInfoValues.put("lastName", user.lastName);
			allPromotionInfoValues.put("country", user.userCountry);
			allPromotionInfoValues.put("email", user.userEmail);
			allPromotionInfoValues.put("face", user.userFace);
			allPromotionInfoValues.put("sign", user.userSign);
			allPromotionInfoValues.put("type", user.type);
			allPromotionInfoValues.put("isFriend", user.isFriend);
			allPromotionInfoValues.put("markName", user.markName);
			allPromotionInfoValues.put("groupId", groupId);
			allPromotionInfoValues.put("authstatus", user.authstatus);
			
			delete_UserTable(user, mDBStore);
			try {
				mDBStore.insertOrThrow("UserTable", null,
						allPromotionInfoValues);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
			
		}
		
		
		
		public synchronized static void  insert_ListUserTable( List<UserGroupIdEntity> lists,SQLiteDatabase mDBStore){
			
			// Bulk replace in two transactions: first every listed uid is deleted for the current
			// login, then the contacts are inserted. The delete phase commits before the insert
			// phase starts.
			String sql = "DELETE FROM UserTable WHERE uid=? AND loginId='"+GalriTraCommon.getUid(StringsApp.getInstance())+ "'";
			SQLiteStatement stat = mDBStore.compileStatement(sql);
			mDBStore.beginTransaction();
			try {
			for(UserGroupIdEntity entity : lists){
				// bindString throws IllegalArgumentException on null, so a null uid stops the
				// delete phase; setTransactionSuccessful is then skipped, endTransaction in
				// finally rolls back the deletes already run, and the exception reaches the
				// caller.
				stat.bindString(1, entity.login.uid);
				stat.executeUpdateDelete();
			}
			mDBStore.setTransactionSuccessful();
			} finally {
				mDBStore.endTransaction();
				stat.close();
			}
			
			// The sixteen columns and sixteen placeholders must stay in the same order as the bind
			// calls below, which use positions 1 to 16.
			String sqlinsert  = "insert into UserTable(uid," +
					"loginId," +
					"userId," + 
					"belongTo," +
					"userName," +
					"firstName," +
					"lastName," +
					"country," +
					"email," +
					"face," +
					"sign," +
					"type," +
					"isFriend," +
					"markName," +
					"groupId," +
					"authstatus" +
					") values(" + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?," + 
					"?)";
			
			SQLiteStatement statinsert = mDBStore.compileStatement(sqlinsert);
			mDBStore.beginTransaction();
			try {
			for(UserGroupIdEntity entity : lists){
			    // Entries with a null or empty uid are skipped here, even though an empty uid was
			    // still bound in the delete phase.
			    if(TextUtils.isEmpty(entity.login.uid))
			    	continue;
				// Every bound string field must be non-null, or bindString throws and the whole
				// insert phase rolls back while the committed deletes stay. isFriend, groupId and
				// authstatus go in through bindLong, and groupId comes from the entity, not from
				// the Login.
				statinsert.bindString( 1,  entity.login.uid );
				statinsert.bindString(  2,  GalriTraCommon.getUid(StringsApp.getInstance())  );
				statinsert.bindString(  3,  entity.login.userID  );
				statinsert.bindString(  4,  entity.login.belongTo  );
				statinsert.bindString(  5,  entity.login.userName  );
				statinsert.bindString(  6,  entity.login.firstName  );
				statinsert.bindString(  7,  entity.login.lastName  );
				statinsert.bindString(  8,  entity.login.userCountry  );
				statinsert.bindString(  9,  entity.login.userEmail  );
				statinsert.bindString(  10,  entity.login.userFace  );
				statinsert.bindString(  11,  entity.login.userSign  );
				statinsert.bindString(  12,  entity.login.type  );
				statinsert.bindLong(  13,  entity.login.isFriend );
				statinsert.bindString(  14,  entity.login.markName  );
				statinsert.bindLong(   15,  entity.groupId );
				statinsert.bindLong(   16,  entity.login.authstatus  );
				statinsert.executeInsert();
			}
			mDBStore.setTransactionSuccessful();
			} finally {
				mDBStore.endTransaction();
				statinsert.close();
			}
		}

		/**
		 * Deletes the current login's row for this uid in any group; only a null uid is ignored,
		 * so an empty uid still runs a delete.
		 */
		public synchronized static void delete_UserTable(final Login user,
				SQLiteDatabase mDBStore) {
			if( user.uid == null  )
				return ;
			mDBStore.delete("UserTable",
					"uid=? AND loginId='"
							+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'",
					new String[] { user.uid });
		}
		
		/**
		 * 删除所有好友
		 */
		public synchronized static boolean deleteAll_UserTable(SQLiteDatabase mDBStore) {
			boolean result = true;
			try {
				// Removes all contacts of the current login in one statement; group rows are not
				// touched.
				mDBStore.delete("UserTable",
						"loginId='"
								+ GalriTraCommon.getUid(StringsApp.getInstance())
								+ "'", null);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}
		
		public synchronized static Login  query_UserTable(String uid, SQLiteDatabase mDBStore) {
			Login user = new Login();
			Cursor cursor = null;
			try {
				// Loads one contact by uid for the current login, the first row if several match;
				// no row or any exception gives null.
				cursor = mDBStore.rawQuery("SELECT * FROM UserTable WHERE " + "uid"
						+ "=? AND " + "loginId" + "='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'", new String[] { String.valueOf(uid) });
				if (cursor == null)
					return null;

				if (!cursor.moveToFirst())
					return null;
				final int indexUId = cursor.getColumnIndex("uid");
				final int indexUserID = cursor.getColumnIndex("userId");
				final int indexUserName = cursor.getColumnIndex("userName");
				final int indexBelongTo = cursor.getColumnIndex("belongTo");
				final int indexFirstName = cursor.getColumnIndex("firstName");
				final int indexLastName = cursor.getColumnIndex("lastName");
				final int indexCountry = cursor.getColumnIndex("country");
				final int indexEmail = cursor.getColumnIndex("email");
				final int indexFace = cursor.getColumnIndex("face");
				final int indexSign = cursor.getColumnIndex("sign");
				final int indexType = cursor.getColumnIndex("type");
				final int indexIsFriend = cursor.getColumnIndex("isFriend");
				final int indexMarkName = cursor.getColumnIndex("markName");
				final int indexGroupId = cursor.getColumnIndex("groupId");
				final int authstatus = cursor.getColumnIndex("authstatus");
				user.uid = cursor.getString(indexUId);
				user.userID = cursor.getString(indexUserID);
				user.userName = cursor.getString(indexUserName);
				user.belongTo = cursor.getString(indexBelongTo);
				user.firstName = cursor.getString(indexFirstName);
				user.lastName = cursor.getString(indexLastName);
				user.userCountry = cursor.getString(indexCountry);
				user.userEmail = cursor.getString(indexEmail);
				user.userFace = cursor.getString(indexFace);
				user.userSign = cursor.getString(indexSign);
				user.type = cursor.getString(indexType);
				user.isFriend = cursor.getInt(indexIsFriend);
				user.markName = cursor.getString(indexMarkName);
				user.groupId = cursor.getInt(indexGroupId);
				user.authstatus = cursor.getInt(authstatus);
				// After the row is mapped, groupName is filled by a second lookup through
				// GroupTable with the stored groupId; when that lookup gives null, groupName keeps
				// its default. The cursor is still open during it and is closed in finally.
				GroupTable groupTable = new GroupTable(mDBStore);
				Group group = groupTable.query(user.groupId);
				if( group != null ){
					user.groupName = group.teamName;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return user;
		}
		
		public synchronized static Login  queryUserId_UserTable(String userId, SQLiteDatabase mDBStore) {
			Login user = new Login();
			Cursor cursor = null;
			try {
				// Same as query_UserTable, but the contact is found by userId instead of uid.
				cursor = mDBStore.rawQuery("SELECT * FROM UserTable WHERE " + "userId"
						+ "=? AND " + "loginId" + "='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'", new String[] { String.valueOf(userId) });
				if (cursor == null)
					return null;

				if (!cursor.moveToFirst())
					return null;
				final int indexUId = cursor.getColumnIndex("uid");
				final int indexUserID = cursor.getColumnIndex("userId");
				final int indexUserName = cursor.getColumnIndex("userName");
				final int indexBelongTo = cursor.getColumnIndex("belongTo");
				final int indexFirstName = cursor.getColumnIndex("firstName");
				final int indexLastName = cursor.getColumnIndex("lastName");
				final int indexCountry = cursor.getColumnIndex("country");
				final int indexEmail = cursor.getColumnIndex("email");
				final int indexFace = cursor.getColumnIndex("face");
				final int indexSign = cursor.getColumnIndex("sign");
				final int indexType = cursor.getColumnIndex("type");
				final int indexIsFriend = cursor.getColumnIndex("isFriend");
				final int indexMarkName = cursor.getColumnIndex("markName");
				final int indexGroupId = cursor.getColumnIndex("groupId");
				final int authstatus = cursor.getColumnIndex("authstatus");
				user.uid = cursor.getString(indexUId);
				user.userID = cursor.getString(indexUserID);
				user.userName = cursor.getString(indexUserName);
				user.belongTo = cursor.getString(indexBelongTo);
				user.firstName = cursor.getString(indexFirstName);
				user.lastName = cursor.getString(indexLastName);
				user.userCountry = cursor.getString(indexCountry);
				user.userEmail = cursor.getString(indexEmail);
				user.userFace = cursor.getString(indexFace);
				user.userSign = cursor.getString(indexSign);
				user.type = cursor.getString(indexType);
				user.isFriend = cursor.getInt(indexIsFriend);
				user.markName = cursor.getString(indexMarkName);
				user.groupId = cursor.getInt(indexGroupId);
				user.authstatus = cursor.getInt(authstatus);
				GroupTable groupTable = new GroupTable(mDBStore);
				Group group = groupTable.query(user.groupId);
				if( group != null ){
					user.groupName = group.teamName;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return user;
		}
		/**
		 * 查询自己所属的好友
		 * @param groupId
		 * @param groupName
		 * @return
		 */
		public synchronized static List<Login> queryList_UserTable(int groupId,String groupName, SQLiteDatabase mDBStore) {
			List<Login> allInfo = new ArrayList<Login>();
			Cursor cursor = null;
			try {
				// groupId is written into the SQL as a number. The caller's groupName is copied
				// onto every contact rather than looked up. No contacts in the group give null; an
				// exception gives the contacts read so far.
				cursor = mDBStore.rawQuery("SELECT * FROM UserTable WHERE "
						+ "loginId" + "='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "' AND "
						+ "groupId" + "=" + groupId, null);
				if (cursor == null)
					return allInfo;

				if (!cursor.moveToFirst())
					return null;

				final int indexUId = cursor.getColumnIndex("uid");
				final int indexUserID = cursor.getColumnIndex("userId");
				final int indexUserName = cursor.getColumnIndex("userName");
				final int indexBelongTo = cursor.getColumnIndex("belongTo");
				final int indexFirstName = cursor.getColumnIndex("firstName");
				final int indexLastName = cursor.getColumnIndex("lastName");
				final int indexCountry = cursor.getColumnIndex("country");
				final int indexEmail = cursor.getColumnIndex("email");
				final int indexFace = cursor.getColumnIndex("face");
				final int indexSign = cursor.getColumnIndex("sign");
				final int indexType = cursor.getColumnIndex("type");
				final int indexIsFriend = cursor.getColumnIndex("isFriend");
				final int indexMarkName = cursor.getColumnIndex("markName");
				final int indexGroupId = cursor.getColumnIndex("groupId");
				final int authstatus = cursor.getColumnIndex("authstatus");
				do {
					Login user = new Login();
					user.uid = cursor.getString(indexUId);
					user.userID = cursor.getString(indexUserID);
					user.userName = cursor.getString(indexUserName);
					user.belongTo = cursor.getString(indexBelongTo);
					user.firstName = cursor.getString(indexFirstName);
					user.lastName = cursor.getString(indexLastName);
					user.userCountry = cursor.getString(indexCountry);
					user.userEmail = cursor.getString(indexEmail);
					user.userFace = cursor.getString(indexFace);
					user.userSign = cursor.getString(indexSign);
					user.type = cursor.getString(indexType);
					user.isFriend = cursor.getInt(indexIsFriend);
					user.markName = cursor.getString(indexMarkName);
					user.groupId = cursor.getInt(indexGroupId);
					user.groupName = groupName;
					user.authstatus = cursor.getInt(authstatus); 

					allInfo.add(user);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}
		
		
		/**
		 * 获取房间好友
		 * @param roomName
		 * @return
		 */
		public synchronized static List<Login> queryList_UserTable(String roomName, SQLiteDatabase mDBStore) {
			List<Login> allInfo = new ArrayList<Login>();
			Cursor cursor = null;
			try {
			 
			 // The WHERE conditions on RoomUserTable columns drop rows with no membership match,
			 // so the left join acts like an inner join: only contacts in UserTable who have a
			 // member row for this room and login come back. Members without a UserTable row are
			 // not returned, and a contact with two member rows for the room appears twice.
			 cursor = mDBStore
			              .rawQuery("SELECT UserTable.* FROM UserTable" +
			                        " left join RoomUserTable on RoomUserTable.uid = UserTable.uid"+
			                        " WHERE UserTable.loginId='" + GalriTraCommon.getUid(StringsApp.getInstance()) + "'"+
			                        " and "+"RoomUserTable"+"."+"loginid"+"='"+GalriTraCommon.getUid(StringsApp.getInstance())+"'"+
			                        " and "+"RoomUserTable"+"."+"roomname"+"=?", new String[] { String.valueOf(roomName) });
			 
				
				if (cursor == null)
					return allInfo;

				if (!cursor.moveToFirst())
					return null;

				final int indexUId = cursor.getColumnIndex("uid");
				final int indexUserID = cursor.getColumnIndex("userId");
				final int indexUserName = cursor.getColumnIndex("userName");
				final int indexBelongTo = cursor.getColumnIndex("belongTo");
				final int indexFirstName = cursor.getColumnIndex("firstName");
				final int indexLastName = cursor.getColumnIndex("lastName");
				final int indexCountry = cursor.getColumnIndex("country");
				final int indexEmail = cursor.getColumnIndex("email");
				final int indexFace = cursor.getColumnIndex("face");
				final int indexSign = cursor.getColumnIndex("sign");
				final int indexType = cursor.getColumnIndex("type");
				final int indexIsFriend = cursor.getColumnIndex("isFriend");
				final int indexMarkName = cursor.getColumnIndex("markName");
				final int indexGroupId = cursor.getColumnIndex("groupId");
				final int authstatus = cursor.getColumnIndex("authstatus");
				do {
					Login user = new Login();
					user.uid = cursor.getString(indexUId);
					user.userID = cursor.getString(indexUserID);
					user.userName = cursor.getString(indexUserName);
					user.belongTo = cursor.getString(indexBelongTo);
					user.firstName = cursor.getString(indexFirstName);
					user.lastName = cursor.getString(indexLastName);
					user.userCountry = cursor.getString(indexCountry);
					user.userEmail = cursor.getString(indexEmail);
					user.userFace = cursor.getString(indexFace);
					user.userSign = cursor.getString(indexSign);
					user.type = cursor.getString(indexType);
					user.isFriend = cursor.getInt(indexIsFriend);
					user.markName = cursor.getString(indexMarkName);
					user.groupId = cursor.getInt(indexGroupId);
					user.authstatus = cursor.getInt(authstatus); 

					allInfo.add(user);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}


		/**
		 * 获取群成员size
		 */
		 public synchronized static long queryListSize_UserTale(String roomName, SQLiteDatabase mDBStore){
            long num = 0;
            Cursor cursor = null;
            try{
            	// Counts with the same join and filters as the room member list, so it counts
            	// joined rows, not RoomUserTable rows: members missing from UserTable are not
            	// counted. Nothing found and a failed query both give 0.
            	cursor = mDBStore.rawQuery(
			              "  SELECT COUNT(*) FROM UserTable" +
			                        " left join RoomUserTable on RoomUserTable.uid = UserTable.uid"+
			                        " WHERE UserTable.loginId='" + GalriTraCommon.getUid(StringsApp.getInstance()) + "'"+
			                        " and "+"RoomUserTable.loginid='"+GalriTraCommon.getUid(StringsApp.getInstance())+"'"+
			                        " and "+"RoomUserTable.roomname=?",
			                        new String[] { String.valueOf(roomName) });
            	if (cursor ==null)
            		return num;
            	if(cursor.moveToFirst())
            		num = cursor.getLong(0);
            	return num;
            }catch(Exception e){
            	e.printStackTrace();
            }finally {
				if (cursor != null)
					cursor.close();
			}
            return num;
		 }
		
		/**
		 * 获取最多max个群成员
		 */
		 public synchronized static List<Login> queryListMax_UserTable(String roomName,int max,SQLiteDatabase mDBStore){
			 List<Login> allInfo = new ArrayList<Login>();
			 Cursor cursor = null;
				try {
				 
				 // Same join as the room member list, capped at max rows. There is no ORDER BY, so
				 // which members fill the cap is not fixed; a negative max means no limit in
				 // SQLite.
				 cursor = mDBStore
				              .rawQuery("  SELECT UserTable.* FROM UserTable" +
				                        " left join RoomUserTable on RoomUserTable.uid = UserTable.uid"+
				                        " WHERE UserTable.loginId='" + GalriTraCommon.getUid(StringsApp.getInstance()) + "'"+
				                        " and "+"RoomUserTable"+"."+"loginid"+"='"+GalriTraCommon.getUid(StringsApp.getInstance())+"'"+
				                        " and "+"RoomUserTable"+"."+"roomname"+"=?"+"  LIMIT  "+max, new String[] { String.valueOf(roomName) });
				 
					
					if (cursor == null)
						return allInfo;

					if (!cursor.moveToFirst())
						return null;

					final int indexUId = cursor.getColumnIndex("uid");
					final int indexUserID = cursor.getColumnIndex("userId");
					final int indexUserName = cursor.getColumnIndex("userName");
					final int indexBelongTo = cursor.getColumnIndex("belongTo");
					final int indexFirstName = cursor.getColumnIndex("firstName");
					final int indexLastName = cursor.getColumnIndex("lastName");
					final int indexCountry = cursor.getColumnIndex("country");
					final int indexEmail = cursor.getColumnIndex("email");
					final int indexFace = cursor.getColumnIndex("face");
					final int indexSign = cursor.getColumnIndex("sign");
					final int indexType = cursor.getColumnIndex("type");
					final int indexIsFriend = cursor.getColumnIndex("isFriend");
					final int indexMarkName = cursor.getColumnIndex("markName");
					final int indexGroupId = cursor.getColumnIndex("groupId");
					final int authstatus = cursor.getColumnIndex("authstatus");
					do {
						Login user = new Login();
						user.uid = cursor.getString(indexUId);
						user.userID = cursor.getString(indexUserID);
						user.userName = cursor.getString(indexUserName);
						user.belongTo = cursor.getString(indexBelongTo);
						user.firstName = cursor.getString(indexFirstName);
						user.lastName = cursor.getString(indexLastName);
						user.userCountry = cursor.getString(indexCountry);
						user.userEmail = cursor.getString(indexEmail);
						user.userFace = cursor.getString(indexFace);
						user.userSign = cursor.getString(indexSign);
						user.type = cursor.getString(indexType);
						user.isFriend = cursor.getInt(indexIsFriend);
						user.markName = cursor.getString(indexMarkName);
						user.groupId = cursor.getInt(indexGroupId);	
						user.authstatus = cursor.getInt(authstatus); 
						
						allInfo.add(user);
					} while (cursor.moveToNext());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				return allInfo;
		 }
		
		
		public synchronized static List<String> queryList_UserTable(SQLiteDatabase mDBStore) {
			List<String> allInfo = new ArrayList<String>();
			Cursor cursor = null;
			try {
			 
			 // Returns the uid of every contact of the current login, in no set order, or null
			 // when there are none.
			 cursor = mDBStore
			              .rawQuery("SELECT uid FROM UserTable"+
			                        " WHERE loginId='" + GalriTraCommon.getUid(StringsApp.getInstance()) + "'" , null);
			 
				
				if (cursor == null)
					return allInfo;

				if (!cursor.moveToFirst())
					return null;
				
				final int indexUId = cursor.getColumnIndex("uid");
				do {
					allInfo.add(cursor.getString(indexUId));
					
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}
		/**
		 * 查询自己所属的好友，不分组
		 * @return
		 */
		public synchronized static List<Login> queryListLogin_UserTable( SQLiteDatabase mDBStore) {
			List<Login> allInfo = new ArrayList<Login>();
			Cursor cursor = null;
			try {
				// Loads every contact of the current login regardless of group; groupName is left
				// unset on each.
				cursor = mDBStore.rawQuery("SELECT * FROM UserTable WHERE "
						+ "loginId" + "='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'"
						, null);
				if (cursor == null)
					return allInfo;

				if (!cursor.moveToFirst())
					return allInfo; // its callers go through the list: a user with no contacts yet has none

				final int indexUId = cursor.getColumnIndex("uid");
				final int indexUserID = cursor.getColumnIndex("userId");
				final int indexUserName = cursor.getColumnIndex("userName");
				final int indexBelongTo = cursor.getColumnIndex("belongTo");
				final int indexFirstName = cursor.getColumnIndex("firstName");
				final int indexLastName = cursor.getColumnIndex("lastName");
				final int indexCountry = cursor.getColumnIndex("country");
				final int indexEmail = cursor.getColumnIndex("email");
				final int indexFace = cursor.getColumnIndex("face");
				final int indexSign = cursor.getColumnIndex("sign");
				final int indexType = cursor.getColumnIndex("type");
				final int indexIsFriend = cursor.getColumnIndex("isFriend");
				final int indexMarkName = cursor.getColumnIndex("markName");
				final int indexGroupId = cursor.getColumnIndex("groupId");
				final int authstatus = cursor.getColumnIndex("authstatus");
				do {
					Login user = new Login();
					user.uid = cursor.getString(indexUId);
					user.userID = cursor.getString(indexUserID);
					user.userName = cursor.getString(indexUserName);
					user.belongTo = cursor.getString(indexBelongTo);
					user.firstName = cursor.getString(indexFirstName);
					user.lastName = cursor.getString(indexLastName);
					user.userCountry = cursor.getString(indexCountry);
					user.userEmail = cursor.getString(indexEmail);
					user.userFace = cursor.getString(indexFace);
					user.userSign = cursor.getString(indexSign);
					user.type = cursor.getString(indexType);
					user.isFriend = cursor.getInt(indexIsFriend);
					user.markName = cursor.getString(indexMarkName);
					user.groupId = cursor.getInt(indexGroupId);	
					user.authstatus = cursor.getInt(authstatus); 
					
					
					
					allInfo.add(user);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}
		
		public synchronized static List<Login> queryListAllFriends_UserTable( SQLiteDatabase mDBStore) {
			List<Login> allInfo = new ArrayList<Login>();
			Cursor cursor = null;
			try {
				// Like the previous query but keeps only contacts whose groupId is above -1, so
				// those in group -1 are left out; unlike it, no contacts give null rather than an
				// empty list.
				cursor = mDBStore.rawQuery("SELECT * FROM UserTable WHERE "
						+ "loginId" + "='"
						+ GalriTraCommon.getUid(StringsApp.getInstance()) + "'"+" AND groupId" +"> -1 "
						, null);
				if (cursor == null)
					return allInfo;

				if (!cursor.moveToFirst())
					return null;

				final int indexUId = cursor.getColumnIndex("uid");
				final int indexUserID = cursor.getColumnIndex("userId");
				final int indexUserName = cursor.getColumnIndex("userName");
				final int indexBelongTo = cursor.getColumnIndex("belongTo");
				final int indexFirstName = cursor.getColumnIndex("firstName");
				final int indexLastName = cursor.getColumnIndex("lastName");
				final int indexCountry = cursor.getColumnIndex("country");
				final int indexEmail = cursor.getColumnIndex("email");
				final int indexFace = cursor.getColumnIndex("face");
				final int indexSign = cursor.getColumnIndex("sign");
				final int indexType = cursor.getColumnIndex("type");
				final int indexIsFriend = cursor.getColumnIndex("isFriend");
				final int indexMarkName = cursor.getColumnIndex("markName");
				final int indexGroupId = cursor.getColumnIndex("groupId");
				final int authstatus = cursor.getColumnIndex("authstatus");
				do {
					Login user = new Login();
					user.uid = cursor.getString(indexUId);
					user.userID = cursor.getString(indexUserID);
					user.userName = cursor.getString(indexUserName);
					user.belongTo = cursor.getString(indexBelongTo);
					user.firstName = cursor.getString(indexFirstName);
					user.lastName = cursor.getString(indexLastName);
					user.userCountry = cursor.getString(indexCountry);
					user.userEmail = cursor.getString(indexEmail);
					user.userFace = cursor.getString(indexFace);
					user.userSign = cursor.getString(indexSign);
					user.type = cursor.getString(indexType);
					user.isFriend = cursor.getInt(indexIsFriend);
					user.markName = cursor.getString(indexMarkName);
					user.groupId = cursor.getInt(indexGroupId);	
					user.authstatus = cursor.getInt(authstatus); 
					allInfo.add(user);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return allInfo;
		}

	}
