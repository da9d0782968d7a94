/*
 * Defines the notification table's name, column names and column types, and returns create and
 * drop statements built through SqlHelper. Each instance holds one SQLiteDatabase handle given at
 * construction. Every instance method passes its arguments, plus that handle, to a matching static
 * DbOperation method and returns that method's result. The statement strings and the
 * TableObservable are static, so all instances share them, while each instance keeps its own
 * database handle.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.NotifiyVo;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class NotifyTable {

    private static final String TAG = NotifyTable.class.getSimpleName();

    public static final String TABLE_NAME = "NotifyTable";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_USERID = "userID";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_PROCESSED = "processed";
    public static final String COLUMN_LAN = "lan";

    public static final String COLUMN_LOGINID = "loginID";

    /**
     * This is static, so every caller in the process shares one observer list, whichever
     * NotifyTable instance or database handle it uses.
     */
    public static final TableObservable tableObservable = new TableObservable();

    /**
     * Observable.setChanged is protected, so this subclass opens it to the com.galritra.db package.
     * notifyObservers does nothing unless the changed flag is set first, so setObservableChanged
     * must run before each notify.
     */
    public static class TableObservable extends Observable {

    	void setObservableChanged()
    	{
    		this.setChanged();
    	}
    }

    private static String mSQLCreateWeiboInfoTable = null;

    /**
     * The statement is built on the first call, and later calls return the same cached string. The
     * null check is the only guard; there is no locking around it.
     */
    public static String getCreateTableSQLString() {

        if (mSQLCreateWeiboInfoTable == null) {

            // A HashMap keeps no insertion order, so the order of the puts below does not set the
            // order in which SqlHelper receives the columns.
            HashMap<String, String> columnNameAndType = new HashMap<String, String>();

            columnNameAndType.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_USERID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_PROCESSED, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_LAN, COLUMN_TEXT_TYPE);


            // With the constants above, this yields "primary key(userID,type,time,loginID)". A row
            // is unique only on all four values together, so equal content at a different time
            // counts as a separate key.
            String primaryKey = PRIMARY_KEY_TYPE + COLUMN_USERID + "," + COLUMN_TYPE
                    + "," + COLUMN_TIME + "," + COLUMN_LOGINID + ")";


            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME,
                    columnNameAndType, primaryKey);

        }

        return mSQLCreateWeiboInfoTable;
    }

    private static String mSQLDeleteWeiboInfoTable = null;

    /**
     * This is cached the same way as the create string, and it depends only on TABLE_NAME.
     */
    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }

        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * The handle is never reassigned or checked for null here, so a null passed to the constructor
     * reaches DbOperation unchanged.
     */
    private SQLiteDatabase mDBStore;

    public NotifyTable(SQLiteDatabase dbStore) {
        this.mDBStore = dbStore;
    }

    public void insert(List<NotifiyVo> datas) {
        DbOperation.insert_NotifyTable(datas, mDBStore);
    }

    public boolean insert(NotifiyVo data) {
        return DbOperation.insert_NotifyTable(data, mDBStore);
    }

    public boolean update(NotifiyVo data) {
        return DbOperation.update_NotifyTable(data, mDBStore);
    }
    public boolean updatecontent(NotifiyVo data) {
        return DbOperation.updateContext_NotifyTable(data, mDBStore);
    }

    public boolean updateAll(List<NotifiyVo> mNotifyVoList) {
        return DbOperation.updateAll_NotifyTable(mNotifyVoList, mDBStore);
    }

    public boolean updateTime(NotifiyVo data,Long time) {
        return DbOperation.updateTime_NotifyTable(data, time, mDBStore);
    }

    public boolean delete(NotifiyVo data) {
        return DbOperation.delete_NotifyTable(data, mDBStore);
    }

    public boolean deleteSame(NotifiyVo data) {
        return DbOperation.deleteSame_NotifyTable(data, mDBStore);
    }

    /**
     * The count comes straight from DbOperation for the given login id; nothing is filtered or
     * adjusted at this level.
     */
    public int queryUnProcessedCount(String loginId) {
        return DbOperation.queryUnProcessedCount_NotifyTable(loginId,mDBStore);
    }

    public List<NotifiyVo> query() {
        return DbOperation.query_NotifyTable(mDBStore);
    }
    public List<NotifiyVo> queryFriendNotify() {
        return DbOperation.queryFriend_NotifyTable(mDBStore);
    }
    public NotifiyVo queryLast() {
        return DbOperation.querylast_NotifyTable(mDBStore);
    }

}
