/*
 * Binds ProductTable to the SimpleProductTable name; building an instance caches that table's
 * create and drop SQL for createTable and deleteTable.
 */
package com.galritra.dbstorage;

import android.database.sqlite.SQLiteDatabase;

public class SimpleProductTable extends ProductTable {
	
	private static final String TAG = SimpleProductTable.class.getSimpleName();
	
	public SimpleProductTable(SQLiteDatabase sqlLiteDatabase) {
		super(sqlLiteDatabase);
		getCreateTableSQLString();
		getDeleteTableSQLString();
	}

	
	@Override
	protected String getTableName() {
		return "SimpleProductTable";
	}
	
}
