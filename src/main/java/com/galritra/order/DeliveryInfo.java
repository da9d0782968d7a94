package com.galritra.order;

import com.google.gson.annotations.SerializedName;

/**
 * How the seller shipped an order: waybill number, comment and proof pictures (comma-separated
 * URLs).
 */
public class DeliveryInfo {

    @SerializedName("RransportNO")
    public String waybillNumber;

    @SerializedName("Comment")
    public String remark;

    @SerializedName("ImgUrl")
    public String evidencePhotos;
}
