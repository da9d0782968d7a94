package com.galritra.order;

import com.google.gson.annotations.SerializedName;

/**
 * The buyer's refund request: reason, message and proof pictures (comma-separated URLs).
 */
public class RefundInfo {

    @SerializedName("Reason")
    public String reason;

    @SerializedName("RefundMessage")
    public String remark;

    @SerializedName("ImgUrl")
    public String evidencePhotos;
}
