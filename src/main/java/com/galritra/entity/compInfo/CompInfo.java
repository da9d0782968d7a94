/*
 * Read-only view of a supplier's public page: scalar fields, flags held as ints and six lists,
 * each behind a getter. Only isFavorite and isFriend have setters, so they are the only values
 * that can change after the object is filled. The nested list types add nothing to their
 * NewUserInfo parents; they only give each list a type under this class.
 */
package com.galritra.entity.compInfo;

import com.galritra.entity.Category;
import com.galritra.entity.NewUserInfo;

import java.util.List;

/**
 * The public page of a supplier. Field names are the JSON keys. The list entries have the same
 * shape as those of NewUserInfo.
 */
public class CompInfo {
    /**
     * uid and UserID are separate fields filled from two distinct keys, and neither getter falls
     * back to the other when one is 0.
     */
    private int uid;
    private int UserID;
    private String name;
    private String supimg;
    private String countrycode;
    private String countryaddress;
    private String shareUrl;
    /**
     * These flags are ints, not booleans, and this class sets no meaning for their values, so
     * callers compare the numbers themselves.
     */
    private int isFavorite;
    private int isFriend;
    private int isvip;
    /**
     * ExportRatio is text while ForeignTraders is an int, so when unset the first reads null and
     * the second reads 0.
     */
    private String ExportRatio;
    private int ForeignTraders;
    private List<Category> CateList;
    private List<LableListEntity> LableList;
    private List<ProductListEntity> ProductList;
    private List<DeliveryWayListEntity> DeliveryWayList;
    private List<PayWayListEntity> PayWayList;
    private List<ExportModelListEntity> ExportModelList;

    public int getUid() {
        return uid;
    }

    public int getUserID() {
        return UserID;
    }

    public String getName() {
        return name;
    }

    public String getSupimg() {
        return supimg;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getCountryaddress() {
        return countryaddress;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsvip() {
        return isvip;
    }

    public String getExportRatio() {
        return ExportRatio;
    }

    public int getForeignTraders() {
        return ForeignTraders;
    }

    /**
     * Each list getter hands out the stored list itself, or null when that list was never filled.
     */
    public List<Category> getCateList() {
        return CateList;
    }

    public List<LableListEntity> getLableList() {
        return LableList;
    }

    public List<ProductListEntity> getProductList() {
        return ProductList;
    }

    public List<DeliveryWayListEntity> getDeliveryWayList() {
        return DeliveryWayList;
    }

    public List<PayWayListEntity> getPayWayList() {
        return PayWayList;
    }

    public List<ExportModelListEntity> getExportModelList() {
        return ExportModelList;
    }

    public static class LableListEntity extends NewUserInfo.LableListEntity {
    }

    public static class ProductListEntity extends NewUserInfo.ProductListEntity {
    }

    public static class DeliveryWayListEntity extends NewUserInfo.DeliveryWayListEntity {
    }

    public static class PayWayListEntity extends NewUserInfo.PayWayListEntity {
    }

    public static class ExportModelListEntity extends NewUserInfo.ExportModelListEntity {
    }
}
