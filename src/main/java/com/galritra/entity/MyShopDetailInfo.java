/*
 * Holds one shop's details as received from the server: location, address, name, size, category,
 * brand, picture URL lists and scanned sample codes. fromQYJSON is the only builder. It reads the
 * first object of the given array, copies its scalar fields, appends each picture array to its
 * matching list, and flattens the nested sample lists into one list of codes. The JSON keys match
 * those that MyShopStoreBuildJsonForAgent writes.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyShopDetailInfo implements Serializable {

	public String mLongitudeMyShop;
	public String mLatitudeMyShop;
	public String mAddressMyShop;
	public String mShopNameMyShop;
	public String mShopSizeMyShop;
	public String MyCategory;
	public String MyBrand;
	
	/**
	 * fromQYJSON never fills mAddressListMyShop, so after parsing it is an empty list.
	 */
	public List<String> mAddressListMyShop = new ArrayList<String>();
	public List<String> mImgListContactCardMyShop = new ArrayList<String>();
	public List<String> mImgListOutStoreMyShop = new ArrayList<String>();
	public List<String> mImgListInStoreMyShop = new ArrayList<String>();
	public List<String> mImgListContractMyShop = new ArrayList<String>();
	public List<String> mImgListOthersMyShop = new ArrayList<String>();
	/**
	 * Collects UnidCode values from every sample in order, without keeping which sample each code
	 * came from.
	 */
	public List<String> mScanListSampleMyShop = new ArrayList<String>();
	
	/**
	 * A JSONException thrown while reading stops parsing and propagates to the caller, so no
	 * partly built object is returned.
	 */
	public static MyShopDetailInfo fromQYJSON(WeakJSONArray json) throws JSONException {

		MyShopDetailInfo mMyShopDetailInfo = new MyShopDetailInfo();
		// Only element 0 is read, and any later shop objects in the array are ignored.
		WeakJSONObject json_single = json.getWeakJSONObject(0);
		
		mMyShopDetailInfo.mLongitudeMyShop = json_single.getString("Longitude");
		mMyShopDetailInfo.mLatitudeMyShop = json_single.getString("Latitude");
		mMyShopDetailInfo.mAddressMyShop = json_single.getString("StoreAddress");
		mMyShopDetailInfo.mShopNameMyShop = json_single.getString("StoreName");
		mMyShopDetailInfo.mShopSizeMyShop = json_single.getString("StoreSize");
		mMyShopDetailInfo.MyCategory = json_single.getString("MyCategory");
		mMyShopDetailInfo.MyBrand = json_single.getString("MyBrand");
		
		//获取名片照片
		WeakJSONArray contactCardPicArray = json_single.getWeakJSONArray("ContactCardPicList");
		// Picture entries are kept as the strings received, in array order, with no
		// de-duplication.
		for(int i = 0; i < contactCardPicArray.length(); i++)
		{
			String picUrl = contactCardPicArray.getString(i);
			mMyShopDetailInfo.mImgListContactCardMyShop.add(picUrl);
		}
		
		//获取门店外景照片
		WeakJSONArray outStorePicArray = json_single.getWeakJSONArray("OuterPicList");
		for(int i = 0; i < outStorePicArray.length(); i++)
		{
			String picUrl = outStorePicArray.getString(i);
			mMyShopDetailInfo.mImgListOutStoreMyShop.add(picUrl);
		}
		
		//获取门店内景照片
		WeakJSONArray inStorePicArray = json_single.getWeakJSONArray("InnerPicList");
		for(int i = 0; i < inStorePicArray.length(); i++)
		{
			String picUrl = inStorePicArray.getString(i);
			mMyShopDetailInfo.mImgListInStoreMyShop.add(picUrl);
		}

		//获取门店合同照片
		WeakJSONArray contractPicArray = json_single.getWeakJSONArray("ContractPicList");
		for(int i = 0; i < contractPicArray.length(); i++)
		{
			String picUrl = contractPicArray.getString(i);
			mMyShopDetailInfo.mImgListContractMyShop.add(picUrl);
		}
		
		//获取其他照片
		WeakJSONArray othersPicArray = json_single.getWeakJSONArray("OtherPicList");
		for(int i = 0; i < othersPicArray.length(); i++)
		{
			String picUrl = othersPicArray.getString(i);
			mMyShopDetailInfo.mImgListOthersMyShop.add(picUrl);
		}

		//获取样品
		WeakJSONArray jsonArraySampleList = json_single.getWeakJSONArray("ProductSampleList");
		// This is a two-level flatten: samples with UnidCodes [A, B] and [C] produce the list A,
		// B, C.
		for(int i = 0; i < jsonArraySampleList.length(); i++)
		{
			WeakJSONObject jsonSample = jsonArraySampleList.getWeakJSONObject(i);
			WeakJSONArray jsonArrayUnidList = jsonSample.getWeakJSONArray("ProductUnidList");
			for(int j = 0; j < jsonArrayUnidList.length(); j++)
			{
				WeakJSONObject jsonUnid = jsonArrayUnidList.getWeakJSONObject(j);
				String UnidCode = jsonUnid.getString("UnidCode");
				mMyShopDetailInfo.mScanListSampleMyShop.add(UnidCode);
			}
		}
		
		return mMyShopDetailInfo;
	}
}
