/*
 * Exposes a product's id, name, images, currency, prices and batch data through getters only. No
 * code in the class assigns the fields, so each getter returns null until the fields are set some
 * other way.
 */
package com.galritra.entity;

import java.util.List;

/**
 * A product as listed on a supplier's product wall or in a hall.
 */
public class ProductBaseEntity {
	private String ProductID;
	private String ProductName;
	private String ProductImage;
	/**
	 * getProductImages returns this same array, so a caller that changes it also changes this
	 * product.
	 */
	private String[] ProductImages;
	private String Currency;
	/**
	 * The prices are kept as strings; nothing here parses or compares them.
	 */
	private String ProductPrice;
	private String MinPrice;
	private String MaxPrice;
	private String BatchNum;
	/**
	 * getBatchPrices returns this same list, or null when it is unset.
	 */
	private List<BatchPrice> BatchPrices;

	public String getProductID() {
		return ProductID;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getProductImage() {
		return ProductImage;
	}

	public String[] getProductImages() {
		return ProductImages;
	}

	public String getCurrency() {
		return Currency;
	}

	public String getProductPrice() {
		return ProductPrice;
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

	public List<BatchPrice> getBatchPrices() {
		return BatchPrices;
	}
}
