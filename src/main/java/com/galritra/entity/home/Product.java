/*
 * Gson-mapped product record with a price range, a minimum order count and an optional list of
 * quantity price tiers. getPrice picks a unit price for a quantity from those tiers, or from
 * minPrice when there are none. setBachPrice rebuilds the tiers from product-detail price beans,
 * so the same lookup works for products loaded either way.
 */
package com.galritra.entity.home;

import com.google.gson.annotations.SerializedName;
import com.galritra.entity.ProductDetailEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("HallProductID")
    public long id;

    @SerializedName("HallType")
    public int hallType;

    @SerializedName("HallID")
    public int hallID;

    @SerializedName("HallName")
    public String hallName;

    @SerializedName("ID")
    public String carID;

    @SerializedName("StoreID")
    public Long storeID;

    @SerializedName("ProductName")
    public String name;

    @SerializedName("ProductImg")
    public String productImg;

    @SerializedName("OldPrice")
    public float oldPrice;

    @SerializedName("Price")
    public float price;

    @SerializedName("MinPrice")
    public float minPrice;

    @SerializedName("MaxPrice")
    public float maxPrice;

    @SerializedName("MinNum")
    public int minNum;

    @SerializedName("Size")
    public String size;

    @SerializedName("Color")
    public String color;

    @SerializedName("Spec")
    public String spec;

    @SerializedName("Count")
    public long count;

    @SerializedName("Status")
    public int status;

    @SerializedName("CreateTime")
    public String time;

    @SerializedName("CountryCode")
    public String countryCode;

    @SerializedName("CountryName")
    public String countryName;

    @SerializedName("Currency")
    public String currency;

    @SerializedName("Stock")
    public long stock;

    @SerializedName("IsCollect")
    public int collectState;

    @SerializedName("ProductPriceList")
    public List<BachPrice> bachPrice;

    public double getPrice(long amount) {
        if (bachPrice == null || bachPrice.size() == 0) {
            return minPrice;
        }
        // maxNum == 0 means the tier has no upper bound
        for (BachPrice bp : bachPrice) {
            if (amount >= bp.minNum && (amount < bp.maxNum || bp.maxNum == 0)) {
                return bp.price;
            }
        }
        return 0.0f;
    }


    /**
     * Replaces any earlier tier list with a fresh one, copying max, min and price from each bean
     * in order; pbs must not be null, because the loop walks it.
     */
    public void setBachPrice(List<ProductDetailEntry.ProductPriceListBean> pbs) {
        bachPrice = new ArrayList<>();
        for (ProductDetailEntry.ProductPriceListBean pb : pbs) {
            BachPrice b = new BachPrice();
            b.maxNum = pb.MaxNum;
            b.minNum = pb.MinNum;
            b.price = pb.Price;
            bachPrice.add(b);
        }
    }

    /**
     * A non-static inner class, so each tier belongs to a Product instance; minNum is inclusive
     * and maxNum exclusive, with 0 meaning no upper bound.
     */
    public class BachPrice implements Serializable {
        @SerializedName("Price")
        public double price;

        @SerializedName("MinNum")
        public int minNum;

        @SerializedName("MaxNum")
        public int maxNum;
    }

}
