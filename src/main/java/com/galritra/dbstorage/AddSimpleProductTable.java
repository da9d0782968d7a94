/*
 * Binds the inherited ProductTable behaviour to the table name "AddSimpleProductTable". The
 * constructor runs the inherited create and delete SQL getters after super.
 */
package com.galritra.dbstorage;

import android.database.sqlite.SQLiteDatabase;

public class AddSimpleProductTable extends ProductTable {
	private static final String TAG = AddSimpleProductTable.class
			.getSimpleName();
	public AddSimpleProductTable( SQLiteDatabase sqlLiteDatabase) {
		super(sqlLiteDatabase);
		getCreateTableSQLString();
		getDeleteTableSQLString();
	}
	protected String getTableName() {
		return "AddSimpleProductTable";
	}
}
