/*
 * Exposes a recommended product's id, name, image, currency, sale price range and first batch
 * number as strings, through getters only.
 */
package com.galritra.entity;

/**
 * A product recommended in a hall.
 */
public class ReccommedProduct {
	private String ProductID;
	private String ProductName;
	private String ProductImage;
	private String Currency;
	/**
	 * The minimum and maximum sale prices are separate strings, and this class neither parses nor
	 * compares them.
	 */
	private String MinSalePrice;
	private String MaxSalePrice;
	private String ProductFirstBatchNum;

	public String getProductID() {
		return ProductID;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getProductImage() {
		return ProductImage;
	}

	public String getCurrency() {
		return Currency;
	}

	public String getMinSalePrice() {
		return MinSalePrice;
	}

	public String getMaxSalePrice() {
		return MaxSalePrice;
	}

	public String getProductFirstBatchNum() {
		return ProductFirstBatchNum;
	}
}
