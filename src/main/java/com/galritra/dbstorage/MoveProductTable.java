/*
 * Binds the inherited ProductTable behaviour to the name "MoveProductTable". The constructor runs
 * the inherited create and delete SQL getters after super.
 */
package com.galritra.dbstorage;

import android.database.sqlite.SQLiteDatabase;

public class MoveProductTable extends ProductTable {
	private static final String TAG = MoveProductTable.class
			.getSimpleName();
	public MoveProductTable( SQLiteDatabase sqlLiteDatabase) {
		super(sqlLiteDatabase);
		getCreateTableSQLString();
		getDeleteTableSQLString();
	}
	protected String getTableName() {
		return "MoveProductTable";
	}
}
