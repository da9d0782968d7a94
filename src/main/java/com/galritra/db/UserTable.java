/*
 * Describes the user table's name, typed columns and composite key, and returns cached create and
 * drop statements built by SqlHelper. An instance wraps one SQLiteDatabase handle, and every
 * method forwards its arguments plus that handle to DbOperation. Inserts take Login objects with a
 * separate group id, or entities that carry their own. Queries return single Logins, Login lists,
 * id strings or a size, looked up by uid, userId, group, room name or the whole table.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.Login;
import com.galritra.entity.UserGroupIdEntity;

import java.util.HashMap;
import java.util.List;

public class UserTable {
    public static final String TABLE_NAME = "UserTable";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";

    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_BELONG_TO = "belongTo";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_USER_NAME = "userName";
    public static final String COLUMN_FIRST_NAME = "firstName";
    public static final String COLUMN_LAST_NAME = "lastName";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_FACE = "face";
    public static final String COLUMN_SIGN = "sign";
    /**
     * In this table the type column is declared as text, and it is part of the primary key below.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_IS_FRIEND = "isFriend";
    public static final String COLUMN_MARK_NAME = "markName";
    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_AUTHSTATUS = "authstatus";

    private static String mSQLCreateWeiboInfoTable = null;

    public static String getCreateTableSQLString() {

        if (mSQLCreateWeiboInfoTable == null) {

            HashMap<String, String> columnNameAndType = new HashMap<String, String>();

            columnNameAndType.put(COLUMN_UID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_USER_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_BELONG_TO, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_USER_NAME, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_FIRST_NAME, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_LAST_NAME, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_COUNTRY, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_EMAIL, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_FACE, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_SIGN, COLUMN_TEXT_TYPE);

            columnNameAndType.put(COLUMN_TYPE, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_IS_FRIEND, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_MARK_NAME, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_GROUP_ID, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_AUTHSTATUS, COLUMN_INTEGER_TYPE);
            // This yields "primary key(uid,loginId,type)". One uid can hold one row per login id
            // and type value.
            String primaryKey = PRIMARY_KEY_TYPE + COLUMN_UID + ","
                    + COLUMN_LOGIN_ID + "," + COLUMN_TYPE + ")";

            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME,
                    columnNameAndType, primaryKey);

        }

        return mSQLCreateWeiboInfoTable;
    }

    private static String mSQLDeleteWeiboInfoTable = null;

    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            // The drop statement is built once from TABLE_NAME and then reused.
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }

        return mSQLDeleteWeiboInfoTable;
    }

    private SQLiteDatabase mDBStore;

    public UserTable(SQLiteDatabase dbStore) {
        this.mDBStore = dbStore;
    }

    /**
     * The group id is passed alongside the Login objects rather than read from them, so every
     * Login in one call gets the same group id argument.
     */
    public void insert(List<Login> datas, int groupId) {
        DbOperation.insert_UserTable(datas, groupId, mDBStore);
    }

    public void update(Login datas) {
        DbOperation.update_UserTable(datas, mDBStore);
    }

    /**
     * This overload receives only a group id and the handle, so the rows it changes are selected
     * inside DbOperation.
     */
    public void update(int groupId) {
        DbOperation.update_UserTable(groupId, mDBStore);
    }

    public void insert(Login datas, int groupId) {
        DbOperation.insert_UserTable(datas, groupId, mDBStore);
    }

    /**
     * Each UserGroupIdEntity is handed over as is, with no separate group id argument.
     */
    public void insert(List<UserGroupIdEntity> datas) {
        DbOperation.insert_ListUserTable(datas, mDBStore);
    }

    public void delete(Login datas) {
        DbOperation.delete_UserTable(datas, mDBStore);
    }

    public void deleteAll() {
        DbOperation.deleteAll_UserTable(mDBStore);
    }

    /**
     * query looks up by uid, while queryUserId looks up by the userId column; the two are distinct
     * columns in this table.
     */
    public Login query(String uId) {
        return DbOperation.query_UserTable(uId, mDBStore);
    }

    public Login queryUserId(String userId) {
        return DbOperation.queryUserId_UserTable(userId, mDBStore);
    }

    /**
     * Both the group id and the group name are forwarded, and the result is a list of Login
     * objects.
     */
    public List<Login> queryList(int groupId, String groupName) {
        return DbOperation.queryList_UserTable(groupId, groupName, mDBStore);
    }

    /**
     * Unlike the other queryList overloads, this one returns strings.
     */
    public List<String> queryList() {
        return DbOperation.queryList_UserTable(mDBStore);
    }

    public List<Login> queryListLogin() {
        return DbOperation.queryListLogin_UserTable(mDBStore);
    }

    public List<Login> queryList(String roomName) {
        return DbOperation.queryList_UserTable(roomName, mDBStore);
    }

    /**
     * The max value is passed through unchecked, so zero or negative values reach DbOperation as
     * given.
     */
    public List<Login> queryListMax(String roomName, int max) {
        return DbOperation.queryListMax_UserTable(roomName, max, mDBStore);
    }

    public List<Login> queryListAllFriend() {
        return DbOperation.queryListAllFriends_UserTable(mDBStore);
    }

    /**
     * The size comes back as a long, not the int of a list size.
     */
    public long queryListSize(String roomName) {
        return DbOperation.queryListSize_UserTale(roomName, mDBStore);
    }
}
