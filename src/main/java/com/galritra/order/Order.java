/*
 * Plain data holder that Gson fills from an order JSON object, mapping each server key to a public
 * field through its SerializedName annotation. It nests a recipient Address, a product list and a
 * hall address. Amounts stay strings exactly as received, with no numeric parsing here.
 */
package com.galritra.order;

import com.google.gson.annotations.SerializedName;
import com.galritra.entity.hall.HallAddress;
import com.galritra.entity.home.Product;

import java.util.List;

public class Order {

    @SerializedName("OrderID")
    public String id;

    @SerializedName("OrderNo")
    public String orderNumber;

    @SerializedName("Uid")
    public long uid;

    @SerializedName("OrderAmount")
    public String orderAmount;

    @SerializedName("OrderStatus")
    public int orderStatus;

    /**
     * Filled from the CancelRecord key, not from a key matching the field name.
     */
    @SerializedName("CancelRecord")
    public String orderStatusMsg;

    @SerializedName("Address")
    public Address address;

    @SerializedName("OrderProductModelList")
    public List<Product> products;

    @SerializedName("FreightAmount")
    public String freight;

    @SerializedName("Note")
    public String remark;

    @SerializedName("CreateTime")
    public String createTime;

    @SerializedName("PayVoucher")
    public String paymentVoucher;

    @SerializedName("OrderStatusName")
    public String orderStatusName;

    /**
     * Read from POrderStatusName, a second status label beside OrderStatusName.
     */
    @SerializedName("POrderStatusName")
    public String primaryOrderStatusName;

    @SerializedName("OrderMethod")
    public int orderMethod;

    @SerializedName("PayType")
    public int payType;

    @SerializedName("PayTypeName")
    public String payTypeName;

    @SerializedName("HallID")
    public long hallId;

    @SerializedName("TakeHall")
    public HallAddress hallAddress;

    @SerializedName("GetTypeName")
    public String getTypeName;

    @SerializedName("UserID")
    public long userId;

    @SerializedName("HallName")
    public String hallName;

    //报价
    @SerializedName("TotalMoney")
    public String totalPrice;

    //收款账号
    @SerializedName("CollectionAccount")
    public String collectionAccount;

    //货币
    @SerializedName("Currency")
    public String currency;

    /**
     * Nested object under the Address key, which Gson binds with the same annotated-field mapping.
     */
    public static class Address {
        @SerializedName("ID")
        public String id;

        @SerializedName("PostNo")
        public String postNumber;

        /**
         * The FullName key holds the recipient's name, stored here as consignee.
         */
        @SerializedName("FullName")
        public String consignee;

        @SerializedName("Address")
        public String detailAddress;

        @SerializedName("Phone")
        public String mobile;
    }

}
