package com.galritra.entity.hall;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A hall where an order can be picked up: the hall list entry (hallName, hallAddress, mobile,
 * openTimes) and, as an order's "TakeHall", its contact (name, tel, address).
 */
public class HallAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("HallID")
    public int hallID;

    @SerializedName("HallName")
    public String hallName;

    @SerializedName("HallAddress")
    public String hallAddress;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("OpenTimes")
    public String openTimes;

    @SerializedName("Name")
    public String name;

    @SerializedName("Tel")
    public String tel;

    @SerializedName("Address")
    public String address;
}
