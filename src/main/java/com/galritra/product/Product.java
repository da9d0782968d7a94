package com.galritra.product;

/**
 * A product kept in local storage: its id, the storage location it sits in and its state.
 */
public class Product {
	public String productId;
	public String productLocationId;
	public int productState;
}
