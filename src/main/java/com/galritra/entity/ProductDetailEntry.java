/*
 * Gson model of a product detail reply. Each field is bound by @SerializedName to a capitalized
 * JSON key, so some Java names, such as specOrder and specList, differ from the keys they read.
 * Nested static classes hold the hall, the color and size option lists, and the price tiers.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;
import com.galritra.entity.home.SpecType;

import java.io.Serializable;
import java.util.List;

/**
 * 产品详情实体类
 */

public class ProductDetailEntry implements Serializable {

    @SerializedName("Hall")
    public HallBean Hall;
    /**
     * With Gson, missing keys leave int fields at 0 and double fields at 0.0, so a 0 here cannot
     * be told apart from an absent key.
     */
    @SerializedName("Status")
    public int Status;
    @SerializedName("ProductID")
    public int ProductID;
    @SerializedName("State")
    public int State;
    @SerializedName("ProductName")
    public String ProductName;
    @SerializedName("Sales")
    public int Sales;
    @SerializedName("Stock")
    public int Stock;
    @SerializedName("ImageUrl")
    public List<String> ImageUrl;
    @SerializedName("OldPrice")
    public double OldPrice;
    /**
     * The "SpecOrder" key maps to a Spec holding the color and size value lists.
     */
    @SerializedName("SpecOrder")
    public Spec specOrder;
    @SerializedName("MinPrice")
    public double MinPrice;
    /**
     * Elements are SpecType objects from the home package, parsed by the same Gson pass.
     */
    @SerializedName("SpecList")
    public List<SpecType> specList;
    /**
     * Each entry pairs a MinNum/MaxNum range with a Price.
     */
    @SerializedName("ProductPriceList")
    public List<ProductPriceListBean> ProductPriceList;
    @SerializedName("CountryName")
    public String CountryName;
    @SerializedName("HallUid")
    public int HallUid;
    @SerializedName("MinNum")
    public int MinNum;
    @SerializedName("ProductDesc")
    public String ProductDesc;
    @SerializedName("HallProductID")
    public int HallProductID;
    @SerializedName("IsCollect")
    public int IsCollect;
    @SerializedName("MaxPrice")
    public double MaxPrice;
    @SerializedName("CountryCode")
    public String CountryCode;
    @SerializedName("BrandLogo")
    public String BrandLogo;
    @SerializedName("Currency")
    public String Currency;
    @SerializedName("IsArrivalWarn")
    public int IsArrivalWarn;
    

    /**
     * Each nested class also implements Serializable, because serializing the outer entry writes
     * these field objects too and would fail otherwise.
     */
    public static class HallBean implements Serializable{

        @SerializedName("HallID")
        public int HallID;
        @SerializedName("HallName")
        public String HallName;
        @SerializedName("HallType")
        public int HallType;
        @SerializedName("CreateTime")
        public String CreateTime;
        @SerializedName("HallLog")
        public String HallLog;
    }

    public static class Spec implements Serializable{
        @SerializedName("ColorList")
        public List<String> colorList;
        @SerializedName("SizeList")
        public List<String> sizeList;
        
        
    }

    public static class ProductPriceListBean implements Serializable{

        @SerializedName("MinNum")
        public int MinNum;
        @SerializedName("MaxNum")
        public int MaxNum;
        @SerializedName("Price")
        public double Price;
        
    }
}
