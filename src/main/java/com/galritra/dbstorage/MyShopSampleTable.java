/*
 * Stores one row per product per logged-in user, holding the product's state and location, and
 * reads rows back as single products, lists, counts or location groups. Most writes and the
 * single-product lookup scope rows by the current user's uid from GalriTraCommon.getUid, while the
 * count and list queries take the login id as a parameter. Writes that finish without an
 * exception, except deleteAll, mark and notify the static tableObservable. The create and delete
 * SQL are built once into static caches for DBStorageHelper to execute; failures are printed or
 * logged and reported as false, 0 or null.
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

public class MyShopSampleTable {
	private static final String TAG = MyShopSampleTable.class
			.getSimpleName();
	
	/**
	 * Column names; productId and loginId together form the composite primary key built in
	 * getCreateTableSQLString.
	 */
	public static final String TABLE_NAME = "MyShopSampleTable";
	public static final String COLUMN_PRODUCT_ID = "productId";
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_PRODUCT_STATE = "productState";
	public static final String COLUMN_PRODUCT_LOCATION_ID = "productLocationId";
	/**
	 * SQL type names used as the map values when the create statement is formed, not column names.
	 */
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	/**
	 * Prefix that is closed after the key columns, giving "primary key(productId,loginId)".
	 */
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	private SQLiteDatabase mDBStore;
	/**
	 * Cached SQL strings, null until the first call of the matching static getter builds them;
	 * later calls return the same string.
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;
	
	/**
	 * Shared by every instance, so an observer added once hears about writes made through any
	 * MyShopSampleTable object.
	 */
	public final static TableObservable tableObservable = new TableObservable();
	public MyShopSampleTable(SQLiteDatabase db) {
		mDBStore = db;
	}
	
	public static String getCreateTableSQLString() {
		if (mSQLCreateWeiboInfoTable == null) {
			// A HashMap does not fix an order for its entries, so the map itself does not set the
			// column order.
			HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_PRODUCT_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_PRODUCT_STATE, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_PRODUCT_LOCATION_ID, COLUMN_TEXT_TYPE);
			// Composite key: the same productId may appear once for each loginId, but never twice
			// for the same user.
			String columnList = PRIMARY_KEY_TYPE + COLUMN_PRODUCT_ID + "," + COLUMN_LOGIN_ID + ")";
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType, columnList);
		}
		
		return mSQLCreateWeiboInfoTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteWeiboInfoTable == null) {
			mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}
	
	/**
	 * Adds a row for the current user. insertOrThrow raises SQLiteConstraintException when that
	 * productId and uid pair already exists; that case returns false without notifying, and other
	 * exceptions reach the caller.
	 */
	public boolean insert(Product product) {
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_ID, product.productId);
		allPromotionInfoValues.put(COLUMN_LOGIN_ID, GalriTraCommon.getUid(StringsApp.getInstance()));
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, product.productState);
		allPromotionInfoValues.put(COLUMN_PRODUCT_LOCATION_ID, product.productLocationId);
		try {
			mDBStore.insertOrThrow(TABLE_NAME, null, allPromotionInfoValues);
			
			//发送通知
			tableObservable.setObservableChanged();
			// setChanged must come first, because Observable.notifyObservers reaches no observer
			// unless the changed flag is set; observers receive the inserted product as the
			// argument.
			tableObservable.notifyObservers(product);
			return true;
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据商品ID更改商品状态
	 */
	public boolean updateProductState(Product product, int productState) {
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productState);
		try {
			// The count of updated rows is not checked, so a product with no matching row still
			// returns true and notifies.
			mDBStore.update(TABLE_NAME,
					allPromotionInfoValues,
					COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + "= ?",
					new String[]{String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			//发送通知
			tableObservable.setObservableChanged();
			tableObservable.notifyObservers(product);
			return true;
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据商品ID列表更改商品状态
	 */
	public boolean updateProductStateList(List<Product> productList ,int productState) {
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_STATE, productState);
		for(Product product : productList) {
			try {
				mDBStore.update(TABLE_NAME,
						allPromotionInfoValues,
						COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + "= ?",
						new String[]{String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
				
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				return false;
			}
		}
		//发送通知
		tableObservable.setObservableChanged();
		tableObservable.notifyObservers();
		return true;
	}
	
	/**
	 * 根据商品ID更改商品位置
	 */
	public boolean updateProductLocationId(Product product, String productLocationId) {
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_LOCATION_ID, productLocationId);
		try {
			mDBStore.update(TABLE_NAME,
					allPromotionInfoValues,
					COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + "= ?",
					new String[]{String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			//发送通知
			tableObservable.setObservableChanged();
			// Unlike updateProductState, this method passes no argument to observers, so they
			// cannot tell which product moved.
			tableObservable.notifyObservers();
			return true;
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据商品ID列表更改商品位置
	 */
	public boolean updateProductLocationIdList(List<Product> productList, String productLocationId) {
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_PRODUCT_LOCATION_ID, productLocationId);
		for(Product product : productList) {
			try {
				mDBStore.update(TABLE_NAME,
						allPromotionInfoValues,
						COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + "= ?",
						new String[]{String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
				
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				return false;
			}
		}
		//发送通知
		tableObservable.setObservableChanged();
		tableObservable.notifyObservers();
		return true;
	}
	
	/**
	 * 生成占位符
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
	
	/**
	 * Any exception, not only a constraint error, yields false; a product with no matching row
	 * still counts as deleted and notifies.
	 */
	public boolean delete(Product product) {
		try {
			mDBStore.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_LOGIN_ID + "= ?",
					new String[]{String.valueOf(product.productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			
			tableObservable.setObservableChanged();
			tableObservable.notifyObservers(product);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 清空我的款式库
	 */
	public boolean deleteAll() {
		try {
			mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_ID + "= ?",
					new String[]{String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 查询我的款式库未入库商品的数量
	 */
	public int queryUnsignedCount(String loginUID) {
		Cursor cursor = null;
		try{
			// COUNT(1) returns one row even when nothing matches, giving 0. This method counts
			// state 0; queryAccountedCount counts state 1.
			String sql = "SELECT COUNT(1) FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + " = ? AND " + COLUMN_PRODUCT_STATE + " = ?";
			cursor = mDBStore.rawQuery(sql, new String[]{loginUID, String.valueOf(0)});
			if (!cursor.moveToFirst()) {
				return 0;
			}
			return cursor.getInt(0);
		}catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return 0;
	}
	
	/**
	 * 查询我的款式库入库商品的数量
	 */
	public int queryAccountedCount(String loginUID) {
		Cursor cursor = null;
		try{
			String sql = "SELECT COUNT(1) FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + " = ? AND " + COLUMN_PRODUCT_STATE + " = ?";
			// Same count as queryUnsignedCount but for state 1; errors are logged and give 0.
			cursor = mDBStore.rawQuery(sql, new String[]{loginUID, String.valueOf(1)});
			if (!cursor.moveToFirst()) {
				return 0;
			}
			return cursor.getInt(0);
		}catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return 0;
	}
	
	/**
	 * 根据商品ID查找商品信息 
	 */
	public Product query(String productId) {
		Cursor cursor=null;
		int indexProductId,indexProcuctState,indexProductLocationId;
		Product product;
		try {
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_PRODUCT_ID + "= ? AND " + COLUMN_LOGIN_ID + "= ?",
					new String[]{String.valueOf(productId), String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance()))});
			if (cursor == null)
				return null;
			if (!cursor.moveToFirst())
				return null;
			// Column indexes are looked up by name, so the code does not depend on the column
			// order of SELECT *.
			indexProductId = cursor.getColumnIndex(COLUMN_PRODUCT_ID);
			indexProcuctState  = cursor.getColumnIndex(COLUMN_PRODUCT_STATE);
			indexProductLocationId  = cursor.getColumnIndex(COLUMN_PRODUCT_LOCATION_ID);
			product = new Product();
			product.productId = cursor.getString(indexProductId);
			product.productState = cursor.getInt(indexProcuctState);
			product.productLocationId = cursor.getString(indexProductLocationId);
			return product;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return null;
		
		
	}
	
	/**
	 * 根据登录UID查找所有商品信息 
	 */
	public List<Product> queryAllGoods(String loginUID, int productState) {
		Cursor cursor = null;
		List<Product> list = new ArrayList<Product>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + "= ? "
					+ " AND " + COLUMN_PRODUCT_STATE + " = ? ";
			cursor = mDBStore.rawQuery(sql, new String[]{loginUID, String.valueOf(productState)});
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					list = null;
				}else {
					int indexProductId = cursor.getColumnIndex(COLUMN_PRODUCT_ID);
					int indexProcuctState = cursor.getColumnIndex(COLUMN_PRODUCT_STATE);
					int indexProductLocationId = cursor.getColumnIndex(COLUMN_PRODUCT_LOCATION_ID);
					
					do {
						Product product = new Product();
						product.productId = cursor.getString(indexProductId);
						product.productState = cursor.getInt(indexProcuctState);
						product.productLocationId = cursor.getString(indexProductLocationId);
						
						list.add(product);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	/**
	 * 根据登录UID查找商品所有位置进行分组的商品信息
	 * @return Map<商品位置ID, List<Product>>
	 */
	public Map<String,List<Product>> queryAllGoodsInGoodsPosition(String loginUID, int productState) {
		Cursor cursor = null;
		Map<String,List<Product>> data = new HashMap<String, List<Product>>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + "= ? "
					+ " AND " + COLUMN_PRODUCT_LOCATION_ID + " != '' "
					+ " AND " + COLUMN_PRODUCT_LOCATION_ID + " IS NOT NULL AND "
					+ COLUMN_PRODUCT_STATE + " = ?";
			cursor = mDBStore.rawQuery(sql, new String[]{loginUID, String.valueOf(productState)});
			if (cursor != null) {
				if (cursor.moveToFirst()){
					int indexProductId = cursor.getColumnIndex(COLUMN_PRODUCT_ID);
					int indexProductState = cursor.getColumnIndex(COLUMN_PRODUCT_STATE);
					int indexProductLocationId = cursor.getColumnIndex(COLUMN_PRODUCT_LOCATION_ID);
					
					do {
						Product product = new Product();
						product.productId = cursor.getString(indexProductId);
						product.productState = cursor.getInt(indexProductState);
						product.productLocationId = cursor.getString(indexProductLocationId);
						List<Product> list;
						// The first product seen for a location creates and stores its list; later
						// products append to the stored list.
						if (!data.containsKey(product.productLocationId)) {
							list = new ArrayList<Product>();
							data.put(product.productLocationId, list);
						} else {
							list = data.get(product.productLocationId);
						}
						list.add(product);
					} while (cursor.moveToNext());
				}
			}
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return data;
	}
	
	/**
	 * Exposes Observable's protected setChanged to this package, since notifyObservers reaches
	 * observers only after it and then clears the flag.
	 */
	public static class TableObservable extends Observable {
		void setObservableChanged() {
			setChanged();
		}
	}
}
