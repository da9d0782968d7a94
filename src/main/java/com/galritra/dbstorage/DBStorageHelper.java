/*
 * Opens the app's single SQLite database through SQLiteOpenHelper and owns its schema lifecycle.
 * On creation it constructs the six ProductTable subclasses, runs ProductTable.createTable, then
 * executes the create SQL of SampleTable and MyShopSampleTable. onUpgrade runs the matching delete
 * steps and then onCreate, whatever the old and new versions are.
 */
package com.galritra.dbstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBStorageHelper extends SQLiteOpenHelper {
	private SQLiteDatabase mDB = null;
	private static DBStorageHelper mInstance = null;
	public static final int DataBaseVersion = 9;
	public static final String DataBaseName = "OChat_DB_Storage.db";
	public DBStorageHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public void onCreate(SQLiteDatabase db) {
		if(mDB == null) {
			mDB = db;
		}
		SignProductTable signTabal = new SignProductTable(db);
		OutStoreProductTable outStoreTable = new OutStoreProductTable(db);
		DeliverProductTable deliverTable = new DeliverProductTable(db);
		SimpleProductTable simpleTabal = new SimpleProductTable(db);
		AddSimpleProductTable addSimpleTabal = new AddSimpleProductTable(db);
		MoveProductTable moveTabal = new MoveProductTable(db);
		ProductTable.createTable(db);
		db.execSQL(SampleTable.getCreateTableSQLString());
		db.execSQL(MyShopSampleTable.getCreateTableSQLString());
	}
	/**
	 * Synchronized so that racing first calls build only one instance; the Context from the first
	 * call is kept for every later caller.
	 */
	public static synchronized DBStorageHelper getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new DBStorageHelper(context, DataBaseName, null, DataBaseVersion);
		}
		return mInstance;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ProductTable.deleteTable(db);
		db.execSQL(SampleTable.getDeleteTableSQLString());
		db.execSQL(MyShopSampleTable.getDeleteTableSQLString());
		onCreate(db);
	}
	
	@Override
	public synchronized void close() {
		// mDB is set only inside onCreate, so on a database that already exists it stays null and
		// only super.close runs.
		if(mDB != null)
			mDB.close();
		super.close();
	}
	
	
}
