/*
 * Plain bean for a favourite supplier entry. It holds the supplier ID and name, the category list
 * and category IDs as strings, a delete flag as an int and a faceImg value, each exposed through a
 * getter and setter with no checks.
 */
package com.galritra.entity;

public class FavComInfo {
	private String SupplierID;
	private String catgorylist;
	private String catIds;
	private String SupplierName;
	private int IsDelete;
	private String faceImg;
	public String getSupplierID() {
		return SupplierID;
	}
	public void setSupplierID(String supplierID) {
		SupplierID = supplierID;
	}
	public String getCatgorylist() {
		return catgorylist;
	}
	public void setCatgorylist(String catgorylist) {
		this.catgorylist = catgorylist;
	}
	public String getCatIds() {
		return catIds;
	}
	public void setCatIds(String catIds) {
		this.catIds = catIds;
	}
	public String getSupplierName() {
		return SupplierName;
	}
	public void setSupplierName(String supplierName) {
		SupplierName = supplierName;
	}
	public int getIsDelete() {
		return IsDelete;
	}
	public void setIsDelete(int isDelete) {
		IsDelete = isDelete;
	}
	public String getFaceImg() {
		return faceImg;
	}
	public void setFaceImg(String faceImg) {
		this.faceImg = faceImg;
	}
	
}
