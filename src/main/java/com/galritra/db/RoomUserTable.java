/*
 * Describes the table linking rooms to user ids with a per-room nickname, and returns cached
 * create and drop statements built by SqlHelper. An instance wraps one SQLiteDatabase handle.
 * Every method passes its arguments and that handle to the matching DbOperation method. Delete is
 * overloaded by how much it narrows the target: room and user, room only, or no argument.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.RoomUserTableEntitiy;

import java.util.HashMap;
import java.util.List;

public class RoomUserTable {
    public static final String TABLE_NAME = "RoomUserTable";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    /**
     * All four columns are declared as text, so no integer type constant exists in this class.
     */
    public static final String COLUMN_TEXT_TYPE = "text";

    public static final String COLUMN_ROOM_NAME = "roomname";
    public static final String COLUMN_LOGIN_ID = "loginid";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_ROOM_NICK_NAME = "nickname";

    private static String mSQLCreateWeiboInfoTable = null;

    public static String getCreateTableSQLString() {

        if (mSQLCreateWeiboInfoTable == null) {

            HashMap<String, String> columnNameAndType = new HashMap<String, String>();

            columnNameAndType.put(COLUMN_ROOM_NAME, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_UID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_ROOM_NICK_NAME, COLUMN_TEXT_TYPE);
            // This yields "primary key(roomname,uid,loginid)". One user id can appear once per
            // room and login, and carries one nickname there.
            String primaryKey = PRIMARY_KEY_TYPE + COLUMN_ROOM_NAME + ","
                    + COLUMN_UID + "," + COLUMN_LOGIN_ID + ")";
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME,
                    columnNameAndType, primaryKey);

        }

        return mSQLCreateWeiboInfoTable;
    }

    private static String mSQLDeleteWeiboInfoTable = null;

    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }

        return mSQLDeleteWeiboInfoTable;
    }

    private SQLiteDatabase mDBStore;

    public RoomUserTable(SQLiteDatabase dbStore) {
        this.mDBStore = dbStore;
    }

    /**
     * The single-row insert takes the three values directly, while the list overload below takes
     * prepared entities. Both return DbOperation's boolean.
     */
    public boolean insert(String roomName, String uId, String nickName) {
        return DbOperation.insert_RoomUserTable(roomName, uId, nickName, mDBStore);
    }

    public boolean insert(List<RoomUserTableEntitiy> roomFirstUserLogins) {
        return DbOperation.insert_ListRoomUserTable(roomFirstUserLogins,mDBStore);
    }

    public String queryNickName(String roomName, String uId) {
        return DbOperation.queryNickName_RoomUserTable(roomName, uId, mDBStore);
    }

    public boolean delete(String roomName, String uId) {
        return DbOperation.delete_RoomUserTable(roomName, uId, mDBStore);
    }

    public boolean delete(String roomName) {
        return DbOperation.delete_RoomUserTable(roomName, mDBStore);
    }

    public boolean delete() {
        return DbOperation.delete_RoomUserTable(mDBStore);
    }

    /**
     * The count returned is whatever DbOperation computes for the room name.
     */
    public int queryCount(String roomName) {
        return DbOperation.queryCount_RoomUserTable(roomName, mDBStore);
    }
}
