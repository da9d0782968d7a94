/*
 * Keeps a single fixed SQLite table of products keyed jointly by product id and login id, so each
 * user has their own copy of a product row. The create and drop SQL are built lazily into static
 * strings. The writes cover insert, updates to state or location (for one product or a list),
 * delete, and delete-all. Most methods scope rows to the current uid from GalriTraCommon.getUid,
 * but the count and list queries take the login id as a parameter. Successful writes notify the
 * static tableObservable, which is separate from ProductTable's.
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

public class SampleTable {
	
	private final static String TAG = SampleTable.class.getSimpleName();
	
	public static final String TABLE_NAME = "SampleTable";
	public static final String COLUMN_PRODUCT_ID = "productId";
	public static final String COLUMN_PRODUCT_STATE = "productState";
	public static final String COLUMN_PRODUCT_LOCATION_ID = "productLocationId";
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	/**
	 * Independent of ProductTable.tableObservable, so observers must register on each class
	 * separately. Some writes pass the changed Product as the argument; the list and location
	 * updates and deleteAll pass null.
	 */
	public static final TableObservable tableObservable = new TableObservable();
	
	/**
	 * Cached once per process by the static getters below; null means not built yet.
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;
	
	private SQLiteDatabase mDBStore;
    
    public SampleTable(SQLiteDatabase sqlLiteDatabase)
	{
		mDBStore = sqlLiteDatabase;
	}
	
	/**
	 * Static, so it needs no database instance and can be used when the schema is created.
	 */
	public static String getCreateTableSQLString(){
		if(mSQLCreateWeiboInfoTable == null){		
			HashMap<String, String> columNameAndType = new HashMap<String, String>();
			columNameAndType.put(COLUMN_PRODUCT_ID, COLUMN_TEXT_TYPE);
			columNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columNameAndType.put(COLUMN_PRODUCT_STATE, COLUMN_INTEGER_TYPE);
			columNameAndType.put(COLUMN_PRODUCT_LOCATION_ID, COLUMN_TEXT_TYPE);
			
			// Gives "primary key(productId,loginId)", so the same product id can be inserted once
			// for each login. Inserting it again for the same login fails.
			String primaryKey = PRIMARY_KEY_TYPE + COLUMN_PRODUCT_ID + "," + COLUMN_LOGIN_ID + ")" ;
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columNameAndType, primaryKey);
		}
		
		return mSQLCreateWeiboInfoTable;
	}
	
	/**
	 * Cached the same way as the create string; only the table name is passed to SqlHelper.
	 */
	public static String getDeleteTableSQLString()
	{
		if(mSQLDeleteWeiboInfoTable == null)
		{
			mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		
		return mSQLDeleteWeiboInfoTable;
	}
	
	public boolean insert(Product productData){
		boolean result = false;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_ID, productData.productId);
		// The login column is filled from the current uid, so rows inserted here are only visible
		// to the uid-scoped methods while that user is current.
		allPromotionInfoValues.put(COLUMN_LOGIN_ID, GalriTraCommon.getUid(StringsApp.getInstance()));
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productData.productState);
		allPromotionInfoValues.put(COLUMN_PRODUCT_LOCATION_ID, productData.productLocationId);
		
		
		try{
			// A duplicate (productId, loginId) pair throws SQLiteConstraintException, which makes
			// the method return false with no notification.
			mDBStore.insertOrThrow(TABLE_NAME, null, allPromotionInfoValues);
			//Notify observers that data has changed
	    	tableObservable.setObservableChanged();
	    	tableObservable.notifyObservers(productData);
	    	
	    	result = true;
		}catch (SQLiteConstraintException e){
		    e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean updateProductState(Product product, int productState){
		boolean result = false;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productState);
		
		try{
			// Matches on the current user's composite key. The method returns true even if no row
			// was updated.
			mDBStore.update(TABLE_NAME, allPromotionInfoValues, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
					new String[] {String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			 //Notify observers that data has changed
	    	tableObservable.setObservableChanged();
	    	tableObservable.notifyObservers(product);
	    	
	    	result = true;
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean updateProductStateList(List<Product> products, int productState){
		boolean result = false;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productState);
		
		// The same ContentValues is reused for each product, since only the WHERE arguments
		// change. An empty list does no updates but still notifies and returns true.
		for(Product product : products){
			try{
				mDBStore.update(TABLE_NAME, allPromotionInfoValues, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
						new String[] {String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			}catch(SQLiteConstraintException e){
				e.printStackTrace();
				// A constraint failure stops the loop early and returns false. Updates already
				// made to earlier products stay in place, and no notification is sent.
				return result;
			}
		}
	
		tableObservable.setObservableChanged();
    	// One notification for the whole batch, with a null argument, so observers cannot tell
    	// which products changed.
    	tableObservable.notifyObservers();
    	
    	result = true;
		
		return result;
	}
	
	public boolean updateProductLocationId(Product product, String productLocationId){
		boolean result = false;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_LOCATION_ID, productLocationId);
		
		try{
			mDBStore.update(TABLE_NAME, allPromotionInfoValues, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
					new String[] {String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			 //Notify observers that data has changed
	    	tableObservable.setObservableChanged();
	    	// Unlike updateProductState, this passes no Product to observers.
	    	tableObservable.notifyObservers();
	    	
	    	result = true;
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean updateProductLocationIdList(List<Product> products, String productLocationId){
		boolean result = false;
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_LOCATION_ID, productLocationId);
		
		for(Product product : products){
			try{
				mDBStore.update(TABLE_NAME, allPromotionInfoValues, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
						new String[] {String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			}catch(SQLiteConstraintException e){
				e.printStackTrace();
				return result;
			}
		}
	
		tableObservable.setObservableChanged();
    	tableObservable.notifyObservers();
    	
    	result = true;
		
		return result;
	}
	
	/**
	 * Builds a comma-separated list of len question marks for an IN clause. For len 3 the capacity
	 * is 3*2-1 = 5 and the result is "?,?,?". Any len below 1 throws RuntimeException.
	 */
	private String makePlaceholders(int len) {
	    if (len < 1) {
	        throw new RuntimeException("No placeholders");
	    } else {
	        StringBuilder sb = new StringBuilder(len * 2 - 1);
	        sb.append("?");
	        for (int i = 1; i < len; i++) {
	            sb.append(",?");
	        }
	        return sb.toString();
	    }
	}
	
	public boolean delete(Product productData){
		boolean result = false;
		
		try{
			mDBStore.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + " = ?",
					new String[] {String.valueOf(productData.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			tableObservable.setObservableChanged();
	    	tableObservable.notifyObservers(productData);
	    	
	    	result = true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean deleteAll(){
		boolean result = false;
		
		try{
			// Removes every row belonging to the current uid; rows of other logins stay.
			mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_ID + " = ?",
					new String[] {String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			tableObservable.setObservableChanged();
	    	tableObservable.notifyObservers();
	    	
	    	result = true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Counts rows for the given login, not the current uid, whose state column equals 0. Any error
	 * is logged and the method returns 0.
	 */
	public int queryUnsignedCount(String loginUID) {
		int count = 0;
		Cursor c = null;

		try {
			String sql = "SELECT COUNT(1) FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_LOGIN_ID + " = ? AND " + COLUMN_PRODUCT_STATE + " = ?" ;
			c = mDBStore.rawQuery(sql, new String[] {loginUID, String.valueOf(0)});

			if (c.moveToFirst()) {
				count = c.getInt(0);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (null != c)
				c.close();
		}

		return count;
	}
	
	public int queryAccountedCount(String loginUID) {
		int count = 0;
		Cursor c = null;

		try {
			String sql = "SELECT COUNT(1) FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_LOGIN_ID + " = ? AND " + COLUMN_PRODUCT_STATE + " = ?" ;
			// Same query as queryUnsignedCount, but the state argument is 1.
			c = mDBStore.rawQuery(sql, new String[] {loginUID, String.valueOf(1)});

			if (c.moveToFirst()) {
				count = c.getInt(0);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (null != c)
				c.close();
		}

		return count;
	}
	
	public Product query(String productId){
		
		Product info = null;
		
		Cursor c = null;
		
		// Both key columns are bound, so at most one row can match under the composite primary
		// key. No match or an exception returns null.
		String querySQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_PRODUCT_ID + " = ?" + " AND " + COLUMN_LOGIN_ID + " = ?";
		
		try{			
			c = mDBStore.rawQuery(querySQL, new String[] {String.valueOf(productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			if(c == null || !c.moveToFirst())
				return null;
			int pProductId = c.getColumnIndex(COLUMN_PRODUCT_ID);
			int pProcuctState= c.getColumnIndex(COLUMN_PRODUCT_STATE);
			int pProcuctLocationId= c.getColumnIndex(COLUMN_PRODUCT_LOCATION_ID);
			
			Product productData = new Product();
			productData.productId = c.getString(pProductId);
			productData.productState = c.getInt(pProcuctState);
			productData.productLocationId = c.getString(pProcuctLocationId);
			
			info = productData;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != c)
				c.close();
		}
		
		return info;
	}
	
	public List<Product> queryAllGoods(String uid, int productState) {
		List<Product> productList = new ArrayList<Product>();
		Cursor c = null;

		try {
			String sql = "SELECT * FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_LOGIN_ID + "= ? "
					+ " AND " + COLUMN_PRODUCT_STATE + " = ? ";
			c = mDBStore.rawQuery(sql, new String[] {uid, String.valueOf(productState)});

			// A null cursor gives an empty list.
			if (c == null) {
				return productList;
			}

			// No matching rows gives null instead, so callers must handle both an empty list and
			// null.
			if (!c.moveToFirst()) {
				productList = null;
				return productList;
			}

			int productIdPosotion = c.getColumnIndex(COLUMN_PRODUCT_ID);
			int productStatePosotion = c.getColumnIndex(COLUMN_PRODUCT_STATE);
			int productLocationIdPosotion = c.getColumnIndex(COLUMN_PRODUCT_LOCATION_ID);
			
			do {
				Product info = new Product();
				info.productId = c.getString(productIdPosotion);
				info.productState = c.getInt(productStatePosotion);
				info.productLocationId = c.getString(productLocationIdPosotion);

				productList.add(info);

			} while (c.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c)
				c.close();
		}

		return productList;
	}
	
	/**
	 * Groups the given login's rows that have the requested state by their location id, skipping
	 * rows whose location is null or empty. For example, rows (p1,L1), (p2,L2), (p3,L1) give
	 * {L1:[p1,p3], L2:[p2]}. No match or an error gives an empty or partly filled map.
	 */
	public Map<String, List<Product>> queryAllGoodsInGoodsPosition(String loginUID, int productState) {
		Map<String, List<Product>> resultList = new HashMap<String, List<Product>>();
		Cursor c = null;

		try {
			String sql = "SELECT * FROM " + TABLE_NAME  + " WHERE " + COLUMN_LOGIN_ID + "= ? "
					+ " AND " + COLUMN_PRODUCT_LOCATION_ID + " != ''  AND " + COLUMN_PRODUCT_LOCATION_ID + " IS NOT NULL" + " AND " + COLUMN_PRODUCT_STATE + " = ? ";
			c = mDBStore.rawQuery(sql, new String[] {loginUID, String.valueOf(productState)});

			if (c == null || !c.moveToFirst()) {
				return resultList;
			}

			int productIdPosotion = c.getColumnIndex(COLUMN_PRODUCT_ID);
			// Despite its name, this holds the index of the state column.
			int productPositionIdPosotion = c.getColumnIndex(COLUMN_PRODUCT_STATE);
			int productLocationIdPosotion = c.getColumnIndex(COLUMN_PRODUCT_LOCATION_ID);
			
			do {
				Product info = new Product();
				info.productId = c.getString(productIdPosotion);
				info.productState = c.getInt(productPositionIdPosotion);
				info.productLocationId = c.getString(productLocationIdPosotion);
				List<Product> productList;
				// Creates the list the first time a location id is seen and appends to it
				// afterwards. Products keep cursor order within each list, but the HashMap keeps
				// no order among locations.
				if(!resultList.containsKey(info.productLocationId)){
					productList = new ArrayList<Product>();
					resultList.put(info.productLocationId, productList);
				}else{
					productList = resultList.get(info.productLocationId);
				}
				productList.add(info);

			} while (c.moveToNext());

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (null != c)
				c.close();
		}

		return resultList;
	}
	
	/**
	 * Exposes Observable's protected setChanged to this class; setChanged must run before each
	 * notifyObservers or nothing is delivered.
	 */
	public static class TableObservable extends Observable {
		void setObservableChanged() {
			super.setChanged();
		}
	}

}
