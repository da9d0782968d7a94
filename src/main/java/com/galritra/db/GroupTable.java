/*
 * Defines the group table (integer groupId, text loginId, text groupname), keyed jointly by
 * groupId and loginId. Inserts, updates, deletes and queries are forwarded to DbOperation using
 * the database passed to the constructor. The create and drop statements are built once through
 * SqlHelper and then served from static fields.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.entity.Group;

import java.util.HashMap;
import java.util.List;

/**
 * 群组表
 */
public class GroupTable {

	/**
	 * table name
	 */
	public static final String TABLE_NAME = "GroupTable";
	
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	
	/**
	 * column name
	 */
	public static final String COLUMN_GROUP_NAME = "groupname";

	public static final String COLUMN_GROUP_ID = "groupId";
	
	public static final String COLUMN_LOGIN_ID = "loginId";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	/**
	 * the cached sql strings for creating and deleting this table
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	private SQLiteDatabase mDBStore;

	public GroupTable(SQLiteDatabase sqlLiteDatabase) {
		mDBStore = sqlLiteDatabase;
	}

	public static String getCreateTableSQLString() {
		if (mSQLCreateWeiboInfoTable == null) {
			HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_GROUP_ID, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_GROUP_NAME, COLUMN_TEXT_TYPE);
			// The composite key allows the same groupId once per loginId. With two keys, the loop
			// appends "groupId," and the closing step adds "loginId)", giving "primary
			// key(groupId,loginId)".
			String[] primaryKeys = { COLUMN_GROUP_ID,COLUMN_LOGIN_ID };
			final StringBuilder sb = new StringBuilder("");
			sb.append(PRIMARY_KEY_TYPE);
			for (int i = 0; i < primaryKeys.length - 1; i++) {
				sb.append(primaryKeys[i]).append(",");
			}
			sb.append(primaryKeys[primaryKeys.length - 1]).append(")");
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType,
					sb.toString());
		}
		return mSQLCreateWeiboInfoTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteWeiboInfoTable == null) {
			mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	
	
	public void insert(List<Group> groups) {
		DbOperation.insert_GroupTable(groups, mDBStore);
	}
	
	/**
	 * This single-row overload returns DbOperation's success flag, while the list overload above
	 * returns nothing.
	 */
	public boolean insert(Group group) {
		return DbOperation.insert_GroupTable(group, mDBStore);
	}
	
	public boolean update(Group group) {
		return DbOperation.update_GroupTable(group, mDBStore);
	}

	public boolean delete(int groupId) {
		return DbOperation.delete_GroupTable(groupId, mDBStore);
	}
	
	public boolean deleteAll() {
		return DbOperation.deleteAll_GroupTable( mDBStore);
	}
	
	public Group query(int groupId) {
		return DbOperation.query_GroupTable(groupId, mDBStore);
	}
	
	public List<Group> query() {
		return DbOperation.query_GroupTable(mDBStore);
	}
	
	/**
	 * Filtering by initId happens inside DbOperation; nothing here checks the id before passing it
	 * on.
	 */
	public List<Group> queryGroup(int initId) {
		List<Group>groups= DbOperation.queryGroup_GroupTable(initId,mDBStore);
		return groups;
	}
	
}
