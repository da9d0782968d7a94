/*
 * Stores and reads product rows (product id, location id, integer state) per logged-in user, using
 * the table name returned by getTableName(), which subclasses override. Every query, update and
 * delete is limited to rows whose LoginId equals the current uid, taken from
 * GalriTraCommon.getUid. Create and drop SQL strings are cached in static maps keyed by table name
 * and shared by this class and all its subclasses; createTable and deleteTable run whatever has
 * been cached so far. Each successful write notifies the single static tableObservable.
 */
package com.galritra.dbstorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.db.SqlHelper;
import com.galritra.global.GalriTraCommon;
import com.galritra.product.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class ProductTable {

	private final static String TAG = ProductTable.class.getSimpleName();
	/**
	 * One observable shared by ProductTable and every subclass, so an observer registered here
	 * hears about writes to any of these tables, with the changed Product as the argument.
	 */
	public static final TableObservable tableObservable = new TableObservable();
	public static final String COLUMN_PRODUCT_ID = "ProductId";
	public static final String COLUMN_LOGIN_ID = "LoginId";
	public static final String COLUMN_LOCATION_ID = "LocationId";
	public static final String COLUMN_PRODUCT_STATE = "ProductState";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	public static final String PRIMARY_KEY_TYPE = "Primary Key(";
	
	/**
	 * Both maps are keyed by table name, so each subclass adds its own entry. They are filled only
	 * when getCreateTableSQLString or getDeleteTableSQLString runs for that table.
	 */
	protected static Map<String, String> mSQLCreateWeiboInfoTable = null;
	protected static Map<String, String> mSQLDeleteWeiboInfoTable = null;
	protected SQLiteDatabase mDBStore;
	static 
	{
		mSQLCreateWeiboInfoTable 	= new HashMap<String, String>();
		mSQLDeleteWeiboInfoTable 	= new HashMap<String, String>();
	}
	
	public ProductTable(SQLiteDatabase sqlLiteDatabase)
	{
		mDBStore = sqlLiteDatabase;
	}
	
	/**
	 * Only tables whose create SQL is already cached get created, so the subclass instances must
	 * be built first. The run order follows HashMap iteration, not the order the tables were
	 * registered.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		for (String key : mSQLCreateWeiboInfoTable.keySet()) {
			String val = mSQLCreateWeiboInfoTable.get(key);
			db.execSQL(val);
		}
	}
	
	public static void deleteTable(SQLiteDatabase db)
	{
		for (String key : mSQLDeleteWeiboInfoTable.keySet()) {
			String val = mSQLDeleteWeiboInfoTable.get(key);
			db.execSQL(val);
		}
	}
	
	/**
	 * Every SQL statement and cache key in this class goes through this name, so one override in a
	 * subclass moves all reads and writes to another table.
	 */
	protected String getTableName()
	{
		return "ProductTable";
	}
	
	/**
	 * Builds the SQL once per table name and returns the cached copy after that. A second instance
	 * of the same subclass therefore gets the identical string, and setTableColumn is not called
	 * again.
	 */
	public String getCreateTableSQLString(){
		String tableName = getTableName();
		String sql;
		if (mSQLCreateWeiboInfoTable.containsKey(tableName)) {
			sql = mSQLCreateWeiboInfoTable.get(tableName);
		} else {
			HashMap<String, String> columNameAndType = new HashMap<String, String>();
			columNameAndType.put(COLUMN_PRODUCT_ID, COLUMN_TEXT_TYPE);
			columNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columNameAndType.put(COLUMN_LOCATION_ID, COLUMN_TEXT_TYPE);
			columNameAndType.put(COLUMN_PRODUCT_STATE, COLUMN_INTEGER_TYPE);

			// Subclasses can add or change columns here before the SQL is formed. Anything changed
			// after the first call for a table never reaches the cached string.
			setTableColumn(columNameAndType);
			// Gives "Primary Key(ProductId)": the key is the product id alone, so the same product
			// cannot be stored twice even under different logins.
			String primaryKey = PRIMARY_KEY_TYPE + COLUMN_PRODUCT_ID + ")";
			sql = SqlHelper.formCreateTableSqlString(tableName,
					columNameAndType, primaryKey);
			mSQLCreateWeiboInfoTable.put(tableName, sql);
		}

		return sql;
	}
	
	public String getDeleteTableSQLString()
	{
		String tableName = getTableName();
		String strDBTable;
		if(mSQLDeleteWeiboInfoTable.containsKey(tableName))
		{
			strDBTable = mSQLDeleteWeiboInfoTable.get(tableName);
		}
		else
		{
			strDBTable = SqlHelper.formDeleteTableSqlString(tableName);
			mSQLDeleteWeiboInfoTable.put(tableName, strDBTable);
		}
		
		return strDBTable;
	}
	
	/**
	 * Empty by default; the base table keeps just the four columns above.
	 */
	protected void setTableColumn(HashMap<String, String> columnNameAndType) {

	}
	
	/**
	 * Turns each map entry into an extra clause appended after the login condition, with the key
	 * used verbatim as a column name. A null value becomes IS NULL and takes no argument. For
	 * example, {ProductState:"1", LocationId:null} gives " AND ProductState = ?  AND LocationId IS
	 * NULL " (in HashMap order).
	 */
	protected String getQueryFilter(Map<String, String> filter){
		final StringBuilder builder = new StringBuilder();
		if(null != filter && filter.size() > 0){
			for(String key : filter.keySet()){
				String value = filter.get(key);
				if(null == value){
					builder.append(String.format(" AND %s IS NULL ", key));
				}else{
					builder.append(String.format(" AND %s = ? ", key));
				}
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * The uid comes first to fill the "LoginId = ?" placeholder. It is followed by the non-null
	 * values, walked in the same keySet order as getQueryFilter, so each value lines up with its
	 * "?". For the example above the array is [uid, "1"].
	 */
	private String[] getQueryArgs(Map<String, String> filter){
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance())));
		if(null != filter && filter.size() > 0){
			for(String key : filter.keySet()){
				String value = filter.get(key);
				if(null != value){
					args.add(value);
				}
			}
		}
		return args.toArray(new String[args.size()]);
	}
	public Product query(Map<String, String> filter)
	{
		Product info = null;
		String tableName = getTableName();

		
		Cursor c = null;
		String filterString = getQueryFilter(filter);
		
		// The extra filter clauses are appended after the LoginId condition, so the argument array
		// must start with the uid.
		String querySQL = String.format("SELECT * FROM %s WHERE %s = ? %s", tableName, COLUMN_LOGIN_ID, filterString);
		try{			
			c = mDBStore.rawQuery(querySQL, getQueryArgs(filter));
			
			// Only the first matching row is read. No match, or any exception, gives null.
			if(c == null || !c.moveToFirst())
				return null;
			int pProductId = c.getColumnIndex(COLUMN_PRODUCT_ID);
			int pLocatoinId = c.getColumnIndex(COLUMN_LOCATION_ID);
			int pProcuctState= c.getColumnIndex(COLUMN_PRODUCT_STATE);
			
			Product productData = new Product();
			productData.productId = c.getString(pProductId);
			productData.productLocationId = c.getString(pLocatoinId);
			productData.productState = c.getInt(pProcuctState);
			
			
			info = productData;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != c)
				c.close();
		}
		
		return info;
	}
	
	/**
	 * 查找产品列表
	 */
	public List<Product> queryList(Map<String, String> filter)
	{
		// The list starts empty. An exception part-way through returns whatever rows were already
		// added.
		List<Product> infos = new ArrayList<Product>();
		String tableName = getTableName();
 		Cursor c = null;
		String filterString = getQueryFilter(filter);
		
		String querySQL = String.format("SELECT * FROM %s WHERE %s = ? %s", tableName, COLUMN_LOGIN_ID, filterString);
		try{			
			c = mDBStore.rawQuery(querySQL, getQueryArgs(filter));
			if(c != null && c.moveToFirst())
			{
				int pProductId = c.getColumnIndex(COLUMN_PRODUCT_ID);
				int pLocatoinId = c.getColumnIndex(COLUMN_LOCATION_ID);
				int pProcuctState= c.getColumnIndex(COLUMN_PRODUCT_STATE);
				
				do{
					Product productData = new Product();
					productData.productId = c.getString(pProductId);
					productData.productLocationId = c.getString(pLocatoinId);
					productData.productState = c.getInt(pProcuctState);
					
					infos.add(productData);
				}while(c.moveToNext());
			}else if(c != null)
			{
				// A query with no matching rows returns null, not an empty list, so callers must
				// check for null.
				infos = null;
			}

			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != c)
				c.close();
		}
		
		return infos;
	}
	
	/**
	 * 查找符合条件的products总个数
	 */
	public int queryCount(Map<String, String> filter)
	{
		int count = 0;
		String tableName = getTableName();

		
		Cursor c = null;
		String filterString = getQueryFilter(filter);
		
		// Uses the same filter and argument building as query, but reads a single COUNT column.
		// Any failure is logged and the method returns 0.
		String querySQL = String.format("SELECT COUNT(1) FROM %s WHERE %s = ? %s", tableName, COLUMN_LOGIN_ID, filterString);
		try{			
			c = mDBStore.rawQuery(querySQL, getQueryArgs(filter));
			
			if(c.moveToFirst())
			{
				count = c.getInt(0);
			}

		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(null != c)
				c.close();
		}
		
		return count;
	}
	
	public boolean insert(Product productData)
	{
		boolean rc = false;
		String tableName = getTableName();
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_ID, productData.productId);
		// The owning login is always the current uid, not a field of the Product passed in.
		allPromotionInfoValues.put(COLUMN_LOGIN_ID, GalriTraCommon.getUid(StringsApp.getInstance()));
		allPromotionInfoValues.put(COLUMN_LOCATION_ID, productData.productLocationId);
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productData.productState);
		
		try{
			// A duplicate ProductId raises SQLiteConstraintException, which makes the method
			// return false with no notification. Other exceptions are not caught here.
			mDBStore.insertOrThrow(tableName, null, allPromotionInfoValues);
			//Notify observers that data has changed
	    	tableObservable.setObservableChanged();
	    	// setChanged has to come first, because java.util.Observable sends nothing unless the
	    	// changed flag is set, and notifyObservers clears the flag again.
	    	tableObservable.notifyObservers(productData);
	    	rc = true;
		}catch (SQLiteConstraintException e){
		    e.printStackTrace();
			return rc;
		}
		return rc;
	}
	
	public boolean update(Product productin){
		boolean result = false;
		String tableName = getTableName();
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_LOCATION_ID, productin.productLocationId);
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productin.productState);
		
		try{
			// Only the location and state are rewritten, in the current user's row. The method
			// returns true and notifies even when no row matched, since the affected-row count is
			// ignored.
			mDBStore.update(tableName, allPromotionInfoValues, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
					new String[] {String.valueOf(productin.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			 //Notify observers that data has changed
	    	tableObservable.setObservableChanged();
	    	tableObservable.notifyObservers(productin);
	    	
	    	result = true;
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean delete(Product productData)
	{
		boolean rc = false;
		String tableName = getTableName();
		try{
			// Any exception is caught and returns false. Success is reported and observers are
			// notified even if no row matched.
			mDBStore.delete(tableName, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
					new String[] {String.valueOf(productData.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			tableObservable.setObservableChanged();
	    	tableObservable.notifyObservers(productData);
	    	rc = true;
			
		}catch(Exception e){
			e.printStackTrace();
			rc = false;
		}
		return rc;
	}
	
	/**
	 * Subclass that lets package code call Observable's protected setChanged before notifying.
	 */
	public static class TableObservable extends Observable {
        void setObservableChanged() {
            super.setChanged();
        }
    }

}
