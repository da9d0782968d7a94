package com.galritra.order;

import com.google.gson.annotations.SerializedName;

/**
 * The number of orders in one status (status 0 = all).
 */
public class OrderSummary {

    @SerializedName("OrderStatus")
    public int orderStatus;

    @SerializedName("OrderStatusName")
    public String orderStatusName;

    @SerializedName("Count")
    public int count;
}
