/*
 * Category record filled either by Gson through its SerializedName keys or by the string
 * constructor using org.json. It extends VelocityBELEntity parameterised with itself.
 */
package com.galritra.entity;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台或者店铺的分类信息
 */
public class Category extends VelocityBELEntity<Category> implements Serializable {
	@SerializedName("TypeName")
	public String CategoryName ="";
	
	@SerializedName("IndexCode")
	public String CategoryId="";
	
	@SerializedName("ImgPath")
	public String CategoryImg="";
	
	/**
	 * Categorycode has no annotation, so Gson maps it by its field name, and the string
	 * constructor does not read it.
	 */
	public String Categorycode="";
	
	@SerializedName("TypeID")
	public String TypeID;
	
	@SerializedName("ParentID")
	public String ParentID;
	
	@SerializedName("ParentName")
	public String ParentName = "";
	
	@SerializedName("Level")
	public int Level;
	/**
	 * isCheck and checkCount hold selection state and are not read from JSON by the string
	 * constructor.
	 */
	public boolean isCheck=false;
	public int checkCount=0;
	

	/**
	 * optString and optInt fall back to an empty string or 0 for missing keys, so those values
	 * replace the field initialisers. The raw input is logged before parsing.
	 */
	public Category(String json)
	{
		Log.i("CategoryDebug", json);
		try {
			JSONObject jo=new JSONObject(json);
			CategoryName=jo.optString("TypeName");
			CategoryId=jo.optString("IndexCode");
			TypeID=jo.optString("TypeID");
			CategoryImg=jo.optString("ImgPath");
			ParentID=jo.optString("ParentID");
			ParentName=jo.optString("ParentName");
			Level=jo.optInt("Level");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public Category()
	{}
	
	
}
