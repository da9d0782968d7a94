package com.galritra.order;

import com.google.gson.annotations.SerializedName;

/**
 * The seller's reply to an enquiry. paymentMode 1: full payment; 2: advance (proportion percent)
 * plus balance. Sizes are in centimetres, weight in kilograms.
 */
public class Enquiry {

    @SerializedName("PayType")
    public int paymentMode;

    @SerializedName("Proportion")
    public int proportion;

    @SerializedName("Currency")
    public String currency;

    @SerializedName("OrderAmount")
    public double productPrice;

    @SerializedName("Advance")
    public double advance;

    @SerializedName("Balance")
    public double balance;

    @SerializedName("Length")
    public int length;

    @SerializedName("Width")
    public int width;

    @SerializedName("Height")
    public int height;

    @SerializedName("Weight")
    public float weight;

    @SerializedName("DayCount")
    public int stockingDays;

    @SerializedName("PostCompanyName")
    public String express;

    @SerializedName("FreightAmount")
    public double freight;
}
