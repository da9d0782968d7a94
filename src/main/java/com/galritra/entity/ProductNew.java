/*
 * Product summary built either through setters or from a JSON string. The string constructor
 * copies each present, non-null key into its field and keeps the raw text in JsonString,
 * reformatting MinPrice and MaxPrice to two decimals. generateJson rebuilds JsonString from the
 * current fields with fastjson, so setter changes appear in getJsonString only after it runs.
 * Currency, ProductName, MinPrice, MaxPrice, BatchNum and JsonString start null; the other string
 * fields start as "".
 */
package com.galritra.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ProductNew implements Serializable {
	protected String ProductID = "";
	protected String ImageUrl = "";
	protected String ProductNameEN = "";
	protected String ProductNameCN = "";
	protected String ProductNameRU = "";
	protected String ProductPrice="";
	/**
	 * Package-private, unlike the protected fields above, so only classes in com.galritra.entity
	 * can reach it directly.
	 */
	String Currency;
	
	
	private String ProductName;
	private String MinPrice;
	private String MaxPrice;
	private String BatchNum;
	
	
	/**
	 * Holds either the constructor's input text or generateJson's output; the no-arg constructor
	 * and the setters leave it null.
	 */
	protected String JsonString;
	
	
	
	public void setProductID(String productID) {
		ProductID = productID;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public void setProductNameEN(String productNameEN) {
		ProductNameEN = productNameEN;
	}
	public void setProductNameCN(String productNameCN) {
		ProductNameCN = productNameCN;
	}
	public void setProductNameRU(String productNameRU) {
		ProductNameRU = productNameRU;
	}
	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public void setMinPrice(String minPrice) {
		MinPrice = minPrice;
	}
	public void setMaxPrice(String maxPrice) {
		MaxPrice = maxPrice;
	}
	public void setBatchNum(String batchNum) {
		BatchNum = batchNum;
	}
	public ProductNew() {
		super();
	}
	public ProductNew(String jsonStr) {
		super();
		this.JsonString = jsonStr;
		// The whole body is one try, so a failure such as a non-numeric MinPrice stops parsing at
		// that key and leaves MaxPrice and BatchNum at their defaults.
		try {
			JSONObject object = new JSONObject(jsonStr);
			// isNull is true for both a missing key and JSON null, so either case keeps the
			// field's default.
			if(!object.isNull("ProductID")){
				this.ProductID = object.optString("ProductID");
			}
			if(!object.isNull("ImageUrl")){
				this.ImageUrl = object.optString("ImageUrl");
			}
			if(!object.isNull("ProductNameEN")){
				this.ProductNameEN = object.optString("ProductNameEN");
			}
			if(!object.isNull("ProductNameCN")){
				this.ProductNameCN = object.optString("ProductNameCN");
			}
			if(!object.isNull("ProductNameRU")){
				this.ProductNameRU = object.optString("ProductNameRU");
			}
			if(!object.isNull("ProductPrice")){
				this.ProductPrice = object.optString("ProductPrice");
			}
			if(!object.isNull("Currency")){
				this.Currency = object.optString("Currency");
			}
			
			
			if(!object.isNull("ProductName")){
				this.ProductName = (object.optString("ProductName"));
			}
			if(!object.isNull("MinPrice")){
				// Example: "12.5" becomes "12.50" and "3" becomes "3.00". The decimal separator
				// follows the default locale, so some locales give "12,50".
				DecimalFormat df = new DecimalFormat("0.00");
				// An empty string is stored as "" instead of going to parseDouble, which would
				// throw.
				if(TextUtils.isEmpty(object.optString("MinPrice"))){
					this.MinPrice = "";
				}else{
					this.MinPrice = df.format(Double.parseDouble(object.optString("MinPrice")));
				}
			}
			if(!object.isNull("MaxPrice")){
				DecimalFormat df = new DecimalFormat("0.00");
				if(TextUtils.isEmpty(object.optString("MaxPrice"))){
					this.MaxPrice = "";
				}else{
					this.MaxPrice = df.format(Double.parseDouble(object.optString("MaxPrice")));
				}
			}
			if(!object.isNull("BatchNum")){
				this.BatchNum = (object.optString("BatchNum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public void setJsonString(String jsonString) {
		JsonString = jsonString;
	}
	public String getProductID() {
		return ProductID;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}
	public String getProductNameCN() {
		return ProductNameCN;
	}
	public String getProductNameEN() {
		return ProductNameEN;
	}
	public String getProductNameRU() {
		return ProductNameRU;
	}
	public String getProductPrice() {
		return ProductPrice;
	}
	
	public String getJsonString() {
		return JsonString;
	}
	
	
	public String getProductName() {
		return ProductName;
	}
	public String getMinPrice() {
		return MinPrice;
	}
	public String getMaxPrice() {
		return MaxPrice;
	}
	public String getBatchNum() {
		return BatchNum;
	}
	/**
	 * This replaces JsonString, including the constructor's raw text.
	 */
	public void generateJson() {
			// fastjson's toJSONString drops null values by default, so unset fields such as
			// ProductName or BatchNum are left out of the text.
			com.alibaba.fastjson.JSONObject jsonObj=new com.alibaba.fastjson.JSONObject();
			jsonObj.put("ProductID", ProductID);
			jsonObj.put("ImageUrl", ImageUrl);
			jsonObj.put("ProductName", ProductName);
			jsonObj.put("ProductNameCN", ProductNameCN);
			jsonObj.put("ProductNameEN", ProductNameEN);
			jsonObj.put("ProductNameRU", ProductNameRU);
			jsonObj.put("Currency", Currency);
			// Prices are written as the formatted strings, not as numbers.
			jsonObj.put("MinPrice", MinPrice);
			jsonObj.put("MaxPrice", MaxPrice);
			jsonObj.put("BatchNum", BatchNum);
			jsonObj.put("ProductPrice", ProductPrice);
			this.JsonString = jsonObj.toJSONString();
	}
	

}
