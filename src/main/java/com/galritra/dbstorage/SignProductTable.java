/*
 * Binds ProductTable to the SignProductTable name; building an instance caches that table's create
 * and drop SQL for createTable and deleteTable.
 */
package com.galritra.dbstorage;

import android.database.sqlite.SQLiteDatabase;

public class SignProductTable extends ProductTable {
	
	private static final String TAG = SignProductTable.class.getSimpleName();
	
	public SignProductTable(SQLiteDatabase sqlLiteDatabase) {
		super(sqlLiteDatabase);
		getCreateTableSQLString();
		getDeleteTableSQLString();
	}
	
	@Override
	protected String getTableName() {
		return "SignProductTable";
	}
	
}
