/*
 * Describes the room table's name, typed columns and composite key, and returns cached create and
 * drop statements built by SqlHelper. An instance wraps one SQLiteDatabase handle. Each instance
 * method forwards its arguments and that handle to a static DbOperation method. Writes and queries
 * take either a room name, a product id, a Room object or a list of Rooms. The static statement
 * strings are shared by all instances, and the handle is per instance.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.Room;

import java.util.HashMap;
import java.util.List;

public class RoomTable {
    public static final String TABLE_NAME = "RoomTable";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";

    public static final String COLUMN_ROOM_NAME = "roomname";
    public static final String COLUMN_IS_OWNER = "isOwner";
    public static final String COLUMN_LOGIN_ID = "loginid";
    public static final String COLUMN_ROOM_CHANGENAME = "roomchangename";
    public static final String COLUMN_IS_PRODUCT = "isProduct";
    public static final String COLUMN_PRODUCT_ID_ = "productId";
    public static final String COLUMN_ORDER_STATUS = "orderStatus";
    public static final String COLUMN_USER_TYPE = "userType";
    public static final String COLUMN_PRODUCT_IMG = "productImg";
    public static final String COLUMN_TRANSLATOR_ID = "translatorId";
    public static final String COLUMN_ROOM_TYPE = "roomType";
    public static final String COLUMN_CREATOR_UID = "creatoruid";

    private static String mSQLCreateWeiboInfoTable = null;

    /**
     * The string is built only when the cached field is still null, then reused on every later
     * call.
     */
    public static String getCreateTableSQLString() {

        if (mSQLCreateWeiboInfoTable == null) {

            // Twelve columns are mapped here. Because the map is a HashMap, their put order does
            // not fix the column order that SqlHelper receives.
            HashMap<String, String> columnNameAndType = new HashMap<String, String>();

            columnNameAndType.put(COLUMN_ROOM_NAME, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_IS_OWNER, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_ROOM_CHANGENAME, COLUMN_TEXT_TYPE);

            columnNameAndType.put(COLUMN_PRODUCT_ID_, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_IS_PRODUCT, COLUMN_INTEGER_TYPE);

            columnNameAndType.put(COLUMN_ORDER_STATUS, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_USER_TYPE, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_PRODUCT_IMG, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_TRANSLATOR_ID, COLUMN_TEXT_TYPE);

            columnNameAndType.put(COLUMN_ROOM_TYPE, COLUMN_INTEGER_TYPE);

            columnNameAndType.put(COLUMN_CREATOR_UID, COLUMN_TEXT_TYPE);

            // This yields "primary key(roomname,loginid,roomchangename)". One room name under one
            // login can therefore hold more than one row when roomchangename differs.
            String primaryKey = PRIMARY_KEY_TYPE + COLUMN_ROOM_NAME + ","
                    + COLUMN_LOGIN_ID + "," + COLUMN_ROOM_CHANGENAME + ")";

            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME,
                    columnNameAndType, primaryKey);

        }

        return mSQLCreateWeiboInfoTable;
    }

    private static String mSQLDeleteWeiboInfoTable = null;

    /**
     * The drop statement depends only on TABLE_NAME and is cached after the first call.
     */
    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }

        return mSQLDeleteWeiboInfoTable;
    }

    private SQLiteDatabase mDBStore;

    public RoomTable(SQLiteDatabase dbStore) {
        this.mDBStore = dbStore;
    }

    public void insert(List<Room> datas) {
        DbOperation.insert_RoomTable(datas, mDBStore);
    }

    /**
     * This takes just a room name and an int flag instead of a Room, and returns DbOperation's
     * boolean unchanged.
     */
    public boolean insert(String roomName, int isCreator) {
        return DbOperation.insert_RoomTable(roomName, isCreator, mDBStore);
    }

    public boolean delete(String roomName) {
        return DbOperation.delete_RoomTable(roomName, mDBStore);
    }
    /**
     * This overload passes only the handle, so any choice of rows is left entirely to DbOperation.
     */
    public boolean delete() {
        return DbOperation.delete_RoomTable(mDBStore);
    }

    public Room query(String roomName) {
        return DbOperation.query_RoomTable(roomName, mDBStore);
    }
    public List<Room> query() {
        return DbOperation.query_RoomTable(mDBStore);
    }

    /**
     * The product id goes to DbOperation as given; a list comes back because this query is not
     * keyed on the primary key.
     */
    public  List<Room> query_by_product_ID(String productId){
        return DbOperation.query_by_product_id_RoomTable(productId,mDBStore);
    }

    /**
     * The four updata_ methods return a boxed Boolean taken directly from DbOperation, unlike the
     * primitive boolean of insert and delete. A caller that unboxes it depends on what DbOperation
     * returns.
     */
    public Boolean updata_order_statu (Room room){
       return DbOperation.update_order_stuta_RoomTable(room,mDBStore);
    }
    public Boolean updata_TranstorId(Room room){
        return DbOperation.updata_TranstorId_RoomTable(room,mDBStore);
    }
    public Boolean updata_change_name(Room room){
        return DbOperation.updata_ChangNamke_RoomTable(room,mDBStore);
    }
    public Boolean updata_productImg(Room room){
        return DbOperation.updata_productImg_RoomTable(room,mDBStore);
    }
}
