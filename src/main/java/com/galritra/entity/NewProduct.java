/*
 * Builds a product from one server JSON object. Each key that is present and non-null is copied
 * into a field, and two values are reshaped: the price becomes a two-decimal string, and the
 * escaped batch-price string is unescaped and parsed into a list. All of this happens in the
 * constructor; the other methods only read or replace stored values, and the batch prices and
 * currency have no setters.
 */
package com.galritra.entity;

import android.text.TextUtils;
import android.util.Log;

import com.galritra.util.JSONHelper;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class NewProduct {
	String ProductID;
	String ProductUrl;
	String ProductImages;
	String ProductPrice;
	int IsFavorite;
	String ProductName;
	String Currency;

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}


	/**
	 * Stays null when BatchPrice is missing or empty; otherwise it is a fixed-size list backed by
	 * the parsed array, so add or remove on it throws UnsupportedOperationException.
	 */
	List<BatchPrice> batchPrices;

	public NewProduct(JSONObject productInfo) {

		// One try block covers every key, so the first failure skips all later ones. For example,
		// an IsFavorite of "yes" makes getInt throw, leaving ProductName, batchPrices and Currency
		// unset while earlier fields keep their values.
		try {
			if (!productInfo.isNull("ProductID")) {
				this.ProductID = productInfo.getString("ProductID");
			}
			if (!productInfo.isNull("ProductUrl")) {
				this.ProductUrl = productInfo.getString("ProductUrl");
			}
			
			// Only the first element is kept; a missing key, a non-array value or an empty array
			// leaves ProductImages null.
			if (productInfo.optJSONArray("ProductImages") != null && productInfo.optJSONArray("ProductImages").length() > 0)
				ProductImages = productInfo.optJSONArray("ProductImages").getString(0);
			
			if (!productInfo.isNull("ProductPrice")) {
				// Always prints two decimals using the default locale's symbols: 12.5 gives
				// "12.50" and 3 gives "3.00".
				DecimalFormat df = new DecimalFormat("0.00");
				ProductPrice = df.format(productInfo.optDouble("ProductPrice"));
			}
			if (!productInfo.isNull("IsFavorite")) {
				this.IsFavorite = productInfo.getInt("IsFavorite");
			}
			if (!productInfo.isNull("ProductName")) {
				this.ProductName = productInfo.getString("ProductName");
			}

			// the server sends the batch prices as an escaped JSON string
			String sPrices = productInfo.optString("BatchPrice");
			if (!TextUtils.isEmpty(sPrices)) {
				// Strips every backslash, not only the ones before quotes, so [{\"a\":1}] becomes
				// [{"a":1}].
				sPrices = sPrices.replace("\\", "");
				BatchPrice[] prices = JSONHelper.parseArray(sPrices, BatchPrice.class);
				batchPrices = Arrays.asList(prices);
			}
			// Unlike the guarded keys above, an absent Currency yields an empty string rather than
			// null.
			Currency = productInfo.optString("Currency");
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		this.ProductID = productID;
	}

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		this.ProductPrice = productPrice;
	}

	public int getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.IsFavorite = isFavorite;
	}

	public String getProductImages() {
		return ProductImages;
	}

	public void setProductImages(String productImages) {
		this.ProductImages = productImages;
	}

	public String getProductUrl() {
		return ProductUrl;
	}

	public void setProductUrl(String productUrl) {
		this.ProductUrl = productUrl;
	}

	public List<BatchPrice> getBatchPrices() {
		return batchPrices;
	}

	public String getCurrency() {
		return Currency;
	}

	@Override
	public String toString() {

		// IsFavorite is passed as a String so MessageFormat prints it as-is instead of
		// number-formatting it; String.valueOf shows an unparsed list as "null".
		return MessageFormat.format("ProductID={0} ProductUrl={1} ProductImages={2} ProductPrice={3} IsFavorite={4} ProductName={5} batchPrices={6}", ProductID, ProductUrl, ProductImages, ProductPrice, IsFavorite + "", ProductName, String.valueOf(batchPrices));
	}

}
