/*
 * Describes a table of camera records with four text columns keyed by Id, and forwards insert,
 * delete and per-hall queries to DbOperation using the database passed to the constructor. The
 * create statement is built through SqlHelper on the first call and then returned from a static
 * cache.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.CameraInfo;

import java.util.HashMap;
import java.util.List;

public class CameraTable {
	
	/**
	 * table name
	 */
	public static final String TABLE_NAME = "CameraTable";
	
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	
	public static final String COLUMN_UID = "Id";

	public static final String COLUMN_CamerAccount = "Account";
	
	public static final String COLUMN_CameraKey = "Key";
	
	public static final String COLUMN_HallId = "HallId";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	/**
	 * the cached sql string for creating this table
	 */
	private static String mSQLCreateWeiboInfoTable = null;

	private SQLiteDatabase mDBStore;

	public CameraTable(SQLiteDatabase sqlLiteDatabase) {
		mDBStore = sqlLiteDatabase;
	}
	
	public static String getCreateTableSQLString(){
		// Built only on the first call and returned from the cache afterwards, so a change to the
		// column map takes effect only in a new process.
		if (mSQLCreateWeiboInfoTable == null){
			HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_UID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_CamerAccount, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_CameraKey, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_HallId, COLUMN_TEXT_TYPE);
			String[] primaryKeys = {COLUMN_UID};			
			final StringBuilder sb = new StringBuilder("");
			sb.append(PRIMARY_KEY_TYPE);
			// With one key the loop does not run and the closing step appends only Id, giving
			// "primary key(Id)".
			for (int i = 0; i < primaryKeys.length-1; i++){
				sb.append(primaryKeys[i]).append(",");
			}
			sb.append(primaryKeys[primaryKeys.length - 1]).append(")");
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType, sb.toString());
	
		}
		return mSQLCreateWeiboInfoTable;
	}
	
	public void insert(List<CameraInfo> camers) {
		DbOperation.insert_CameraTable(camers, mDBStore);
	}
	

	
	public void delete(CameraInfo camer) {
		DbOperation.delete_CameraTable(camer, mDBStore);
	}
	

	

	public List<CameraInfo> queryList(int hallid) {
		List<CameraInfo>allInfo= DbOperation.queryList_CameraTable(hallid, mDBStore);
		return allInfo;
	}

}
