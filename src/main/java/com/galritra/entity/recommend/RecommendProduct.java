/*
 * Recommended product as plain fields with getters and setters: image, hall, status,
 * recommendation value, product IDs, name, currency, minimum count and a price list. All prices
 * are ints, so fractional amounts cannot be held.
 */
package com.galritra.entity.recommend;

import java.util.List;

public class RecommendProduct {

    private String Img;
    /**
     * An int, unlike the float prices in the home Product, so any fraction is lost.
     */
    private int MinPrice;
    private int HallID;
    private int Status;
    private int HallType;
    /**
     * A raw number with no range check, stored as given.
     */
    private int RecommendedValue;
    private String CreateTime;
    private int ProductID;
    private int HallProductID;
    private String ProductName;
    private int MaxPrice;
    private int OldPrice;
    private String Currency;

    /**
     * Minimum count as an int; 0 when unset.
     */
    private int MinNum;

    /**
     * The element type is left open, so callers must cast each element to whatever type they
     * expect.
     */
    private List<?> ProductPriceList;

    public String getImg() {
        return Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public int getHallID() {
        return HallID;
    }

    public void setHallID(int HallID) {
        this.HallID = HallID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getHallType() {
        return HallType;
    }

    public void setHallType(int HallType) {
        this.HallType = HallType;
    }

    public int getRecommendedValue() {
        return RecommendedValue;
    }

    public void setRecommendedValue(int RecommendedValue) {
        this.RecommendedValue = RecommendedValue;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int ProductID) {
        this.ProductID = ProductID;
    }

    /**
     * Separate from getProductID; the two IDs are kept apart here.
     */
    public int getHallProductID() {
        return HallProductID;
    }

    public void setHallProductID(int HallProductID) {
        this.HallProductID = HallProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public int getOldPrice() {
        return OldPrice;
    }

    public void setOldPrice(int OldPrice) {
        this.OldPrice = OldPrice;
    }

    public int getMinPrice() {
        return MinPrice;
    }

    public void setMinPrice(int MinPrice) {
        this.MinPrice = MinPrice;
    }

    public int getMaxPrice() {
        return MaxPrice;
    }

    public void setMaxPrice(int MaxPrice) {
        this.MaxPrice = MaxPrice;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String Currency) {
        this.Currency = Currency;
    }

    public int getMinNum() {
        return MinNum;
    }

    public void setMinNum(int MinNum) {
        this.MinNum = MinNum;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<?> getProductPriceList() {
        return ProductPriceList;
    }

    /**
     * Stores the caller's list by reference, with no copy and no null check.
     */
    public void setProductPriceList(List<?> ProductPriceList) {
        this.ProductPriceList = ProductPriceList;
    }
}
