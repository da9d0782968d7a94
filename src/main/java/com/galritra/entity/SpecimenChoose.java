/*
 * Holds one product entry for a selection list, with its id, name, price fields, flags, category
 * and image paths, set and read only through setters and getters. There is no parsing or
 * validation here, so any consistency between the fields depends on the code that fills them.
 */
package com.galritra.entity;

public class SpecimenChoose {

	/**
	 * ProductID : 35466
	 * ProductUrl :
	 * ProductName : eggle dance子弹头
	 * BatchPrice : $10-10000
	 * ProductPrice : 10
	 * IsFavorite : 0
	 * Currency : $
	 * AppUpload : 1
	 * Status : 1
	 * Cid : 62
	 * CName : fans
	 * ProductImages : ["upfiles/productimg/cd6e593f-8366-4832-8a48-4964167a2341signthumb.jpg"]
	 */

	private int ProductID;
	private String ProductUrl;
	private String ProductName;
	/**
	 * A free-text range string that includes a currency symbol, separate from the numeric
	 * ProductPrice and the Currency field.
	 */
	private String BatchPrice;
	/**
	 * A double, so it holds the single numeric price, while the range stays in BatchPrice.
	 */
	private double ProductPrice;
	/**
	 * An int flag, not a boolean; the sample uses 0.
	 */
	private int IsFavorite;
	private String Currency;
	private int AppUpload;
	private int Status;
	private int Cid;
	private String CName;
	/**
	 * The sample holds relative paths without a host, so callers must add a base address before
	 * loading them.
	 */
	private String[] ProductImages;

	public void setProductID(int ProductID) {
		this.ProductID = ProductID;
	}

	public void setProductUrl(String ProductUrl) {
		this.ProductUrl = ProductUrl;
	}

	public void setProductName(String ProductName) {
		this.ProductName = ProductName;
	}

	public void setBatchPrice(String BatchPrice) {
		this.BatchPrice = BatchPrice;
	}

	public void setProductPrice(double ProductPrice) {
		this.ProductPrice = ProductPrice;
	}

	public void setIsFavorite(int IsFavorite) {
		this.IsFavorite = IsFavorite;
	}

	public void setCurrency(String Currency) {
		this.Currency = Currency;
	}

	public void setAppUpload(int AppUpload) {
		this.AppUpload = AppUpload;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

	public void setCid(int Cid) {
		this.Cid = Cid;
	}

	public void setCName(String CName) {
		this.CName = CName;
	}

	public void setProductImages(String[] ProductImages) {
		this.ProductImages = ProductImages;
	}

	public int getProductID() {
		return ProductID;
	}

	public String getProductUrl() {
		return ProductUrl;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getBatchPrice() {
		return BatchPrice;
	}

	public double getProductPrice() {
		return ProductPrice;
	}

	public int getIsFavorite() {
		return IsFavorite;
	}

	public String getCurrency() {
		return Currency;
	}

	public int getAppUpload() {
		return AppUpload;
	}

	public int getStatus() {
		return Status;
	}

	public int getCid() {
		return Cid;
	}

	public String getCName() {
		return CName;
	}

	public String[] getProductImages() {
		return ProductImages;
	}
}
