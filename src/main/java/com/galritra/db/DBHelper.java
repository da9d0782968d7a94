/*
 * Opens the app's single SQLite database and defines its schema. onCreate runs each table class's
 * cached create statement, and onUpgrade walks forward through numbered schema versions, adding
 * columns. getInstance hands out one lazily built helper that all callers share. SQLiteOpenHelper
 * calls onCreate for a new file, and calls onUpgrade when the stored version is below
 * DataBaseVersion.
 */
package com.galritra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DataBaseName = "OChat_OED.db";
	/**
	 * Raising this number makes existing installs run onUpgrade. Each raise needs a matching
	 * "oldVersion < N" block there, and the new column must also appear in that table's create
	 * statement so new installs get it too.
	 */
	public static final int DataBaseVersion = 19;
	private static DBHelper mInstance = null;

	/**
	 * Only assigned inside onCreate, so it stays null when the database file already existed;
	 * close checks for that case.
	 */
	private SQLiteDatabase mDB = null;


	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.e("DBhelper", "onCreate :" );
		
		if (mDB == null){
			mDB = db;
		}
		db.execSQL(SessionTable.getCreateTableSQLString());
		db.execSQL(UserTable.getCreateTableSQLString());
		db.execSQL(MessageTable.getCreateTableSQLString());
		db.execSQL(NotifyTable.getCreateTableSQLString());
		db.execSQL(RoomUserTable.getCreateTableSQLString());
		db.execSQL(GroupTable.getCreateTableSQLString());
		db.execSQL(RoomTable.getCreateTableSQLString());
		db.execSQL(CameraTable.getCreateTableSQLString());
	}

	/**
	 * 创建新的数据库连接方法
	 * @param context
	 * @return
	 */
	public static synchronized DBHelper getInstance(Context context){
		// Synchronized so two threads cannot both see null and build separate helpers. The context
		// from the first caller is the one kept; contexts passed later are ignored.
		if (mInstance == null){
			mInstance = new DBHelper(context, DataBaseName, null,
					DataBaseVersion);
		}
		return mInstance;
	}


	/**
	 * 数据库升级，逐个版本补充新增的列
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.e("DBhelper", "oldVersion :" + oldVersion +",  newVersion :" + newVersion );
		
		// Each block runs when the old version is below its step and the new one reaches it. For
		// example, upgrading from 7 to 19 runs steps 8 through 19 in order, and no step runs
		// twice.
		if (oldVersion < 5 && newVersion >= 5){
			db.execSQL("alter table "+MessageTable.TABLE_NAME + " add " + MessageTable.COLOMN_IS_TRANSLAT+" integer;");
			db.execSQL("alter table "+MessageTable.TABLE_NAME + " add " + MessageTable.COLUMN_CONTENT_TRANS+" text;");
		}
		if (oldVersion < 6 && newVersion >= 6){
			db.execSQL("alter table SessionTable add isTranslation integer;");
		}
		if (oldVersion < 7 && newVersion >= 7){
			db.execSQL("alter table SessionTable add isShowUserName integer;");
		}
		if (oldVersion < 8 && newVersion >= 8){
			db.execSQL("alter table "+MessageTable.TABLE_NAME + " add " + MessageTable.COLOMN_VOICE_TEXT+" text;");
			db.execSQL("alter table "+MessageTable.TABLE_NAME + " add " + MessageTable.COLOMN_VOICE_TEXT_TRANS+" text;");
		}
		if (oldVersion < 9 && newVersion >= 9){
			db.execSQL("alter table "+MessageTable.TABLE_NAME + " add " + MessageTable.COLOMN_LANGUAGE+" text;");
		}
		if (oldVersion < 10 && newVersion >= 10){
			db.execSQL("alter table RoomTable add isProduct integer;");
			db.execSQL("alter table RoomTable add productId text;");
			db.execSQL("alter table RoomTable add userType integer;");
			db.execSQL("alter table RoomTable add orderStatus integer;");
		}
		if (oldVersion < 11 && newVersion >= 11){
			db.execSQL("alter table SessionTable add type integer;");
		}
		if (oldVersion < 12 && newVersion >= 12){
			db.execSQL("alter table RoomTable add translatorId text;");
		}
		if (oldVersion < 13 && newVersion >= 13){
			db.execSQL("alter table NotifyTable add lan text;");
		}
		if (oldVersion < 14 && newVersion >= 14){
			db.execSQL("alter table RoomTable add productImg text;");
		}
		if (oldVersion < 15 && newVersion >= 15){
			db.execSQL("alter table RoomTable add roomType integer;");
		}
		if (oldVersion < 16 && newVersion >= 16){
			db.execSQL("alter table RoomUserTable add nickname text;");
		}
		if (oldVersion < 17 && newVersion >= 17){
			db.execSQL("alter table SessionTable add content text;");
		}
		if (oldVersion < 18 && newVersion >= 18){
			db.execSQL("alter table UserTable add authstatus integer;");
		}
		if (oldVersion < 19 && newVersion >= 19){
			db.execSQL("alter table RoomTable add creatoruid integer;");
		}
	}

	
	@Override
	public synchronized void close() {
		// Closes the database kept from onCreate first, then lets SQLiteOpenHelper close its own
		// handle.
		if (mDB != null){
			mDB.close();
		}
		super.close();
	}
}
