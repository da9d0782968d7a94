package com.galritra.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galritra.entity.hall.HallAddress;
import com.galritra.entity.home.Product;
import com.galritra.entity.order.Address;

import java.io.Serializable;
import java.util.List;

/**
 * 确认订单数据项
 */
public class OrderConfirmDataItem implements Serializable {

    /**
     * 商品列表
     */
    public List<Product> products;
    /**
     * 用户选择的收货地址
     */
    public Address address;

    /**
     * 配送模式：1为快递配送，其他为自提
     */
    @Expose
    @SerializedName("OrderGetType")
    public int deliveryMode;

    /**
     * 支付模式：1为转账支付，其他为货到付款
     */
    @Expose
    @SerializedName("PayType")
    public int payMode;
    /**
     * 备注
     */
    @Expose
    @SerializedName("Note")
    public String remark;
    /**
     * 收货地址ID
     */
    @Expose
    @SerializedName("AddressID")
    public String addressID;

    /**
     * 购物车ID列表
     */
    @Expose
    @SerializedName("TrolleyIDList")
    public List<String> carIDs;

    /**
     * 用户选择的自提地址ID
     */
    @Expose
    @SerializedName("TakeHallID")
    public int hallAddressID;

    /**
     * 用户选择的自提地址
     */
    public HallAddress hallAddress;

    /**
     * 展馆ID
     */
    @Expose
    @SerializedName("HallID")
    public int hallID;
}
