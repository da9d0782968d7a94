/*
 * Binds the inherited ProductTable behaviour to the name "DeliverProductTable"; its constructor
 * calls only the inherited delete SQL getter.
 */
package com.galritra.dbstorage;

import android.database.sqlite.SQLiteDatabase;

public class DeliverProductTable extends ProductTable {
	private static final String TAG = DeliverProductTable.class
			.getSimpleName();
	public DeliverProductTable( SQLiteDatabase sqlLiteDatabase) {
		super(sqlLiteDatabase);
		getDeleteTableSQLString();
	}
	protected String getTableName() {
		return "DeliverProductTable";
	}
}
