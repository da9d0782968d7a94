/*
 * Holds one hall product's id, name and image, each mapped by Gson from a capitalised JSON key.
 */
package com.galritra.entity.hall;

import com.google.gson.annotations.SerializedName;

/**
 * A product shown in a hall.
 */
public class ProductListEntity {

    @SerializedName("ProductID")
    public long productID;

    @SerializedName("ProductName")
    public String productName;

    @SerializedName("ProductImage")
    public String productImage;
}
