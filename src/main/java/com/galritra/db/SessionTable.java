/*
 * Describes the session table's name, typed columns and key, and returns cached create and drop
 * statements built by SqlHelper. The static TableObservable lets package code flag the table as
 * changed for its observers. An instance wraps one SQLiteDatabase handle and forwards each call,
 * with that handle, to DbOperation. Lookups come in plain and room forms, each with a single-id
 * variant and a list variant.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class SessionTable {
    public static final String TABLE_NAME = "SessionTable";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";

    public static final String COLUMN_SESSION_ID = "sessionID";
    public static final String COLUMN_UNREAD_COUNT = "unreadCount";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_IS_ROOM = "isRoom";
    /**
     * The constant's name differs from its stored name: the column is called "type".
     */
    public static final String COLUMN_SESSION_TYPE = "type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SEND_TIME = "sendTime";
    public static final String COLUMN_IS_TRANSLATION = "isTranslation";
    public static final String COLUMN_IS_SHOWUSERNAME = "isShowUserName";

    /**
     * One static observable is shared by every SessionTable instance.
     */
    public static final TableObservable tableObservable = new TableObservable();

    /**
     * The subclass exposes the protected setChanged to the package through setObservableChanged.
     * Observable ignores notifyObservers while the changed flag is unset, so that call must come
     * before each notification.
     */
    public static class TableObservable extends Observable {

        void setObservableChanged()
        {
            this.setChanged();
        }
    }

    private static String mSQLCreateWeiboInfoTable = null;

    public static String getCreateTableSQLString() {

        if (mSQLCreateWeiboInfoTable == null) {

            // Nine columns are mapped here. The HashMap does not keep their put order.
            HashMap<String, String> columnNameAndType = new HashMap<String, String>();

            columnNameAndType.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_SEND_TIME, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_UNREAD_COUNT, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_IS_ROOM, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_IS_TRANSLATION, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_IS_SHOWUSERNAME, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_SESSION_TYPE, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);

            // This yields "primary key(sessionID,loginId)". The same session id may appear once
            // for each login id.
            String primaryKey = PRIMARY_KEY_TYPE + COLUMN_SESSION_ID + ","
                    + COLUMN_LOGIN_ID + ")";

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

    public SessionTable(SQLiteDatabase dbStore) {
        this.mDBStore = dbStore;
    }

    public void insert(List<Session> datas) {
        DbOperation.insert_SessionTable(datas, mDBStore);
    }

    public boolean insert(Session data) {
        return DbOperation.insert_SessionTable(data, mDBStore);
    }

    /**
     * update writes a whole Session, while the two methods below pass the same Session for
     * narrower updates; which columns change is decided in DbOperation.
     */
    public boolean update(Session s) {
        return DbOperation.update_SessionTable(s, mDBStore);
    }

    public boolean update_istranslation(Session s) {
        return DbOperation.update_Transtation_SessionTable(s, mDBStore);
    }
    public boolean update_isShowName(Session s) {
        return DbOperation.update_IsShowName_SessionTable(s, mDBStore);
    }

    public boolean delete(String sessioId) {
        return DbOperation.delete_SessionTable(sessioId, mDBStore);
    }

    public Session query(String sessioId) {
        return DbOperation.query_SessionTable(sessioId, mDBStore);
    }

    public List<Session> query() {
        return DbOperation.query_SessionTable(mDBStore);
    }

    public Session queryRoom(String sessioId) {
        return DbOperation.queryRoom_SessionTable(sessioId, mDBStore);
    }

    public List<Session> queryRoom() {
        return DbOperation.queryRoom_SessionTable(mDBStore);
    }

    /**
     * Unlike delete, this takes no session id, so the rows it affects are chosen entirely by
     * DbOperation.
     */
    public boolean clean() {
        return DbOperation.clean_SessionTable(mDBStore);
    }
}
