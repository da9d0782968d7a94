/*
 * Binds the inherited ProductTable behaviour to the name "OutStoreProductTable". The constructor
 * runs the inherited create and delete SQL getters after super.
 */
package com.galritra.dbstorage;

import android.database.sqlite.SQLiteDatabase;

public class OutStoreProductTable extends ProductTable {
	private static final String TAG = OutStoreProductTable.class
			.getSimpleName();
	public OutStoreProductTable( SQLiteDatabase sqlLiteDatabase) {
		super(sqlLiteDatabase);
		getCreateTableSQLString();
		getDeleteTableSQLString();
	}
	
	protected String getTableName() {
		return "OutStoreProductTable";
	}
}
