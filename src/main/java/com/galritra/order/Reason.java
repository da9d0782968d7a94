package com.galritra.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reason to choose when cancelling an order or asking for a refund.
 */
public class Reason implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ID")
    public int id;

    @SerializedName("Context")
    public String text;
}
