package com.galritra.entity.home;

import com.google.gson.annotations.SerializedName;

/**
 * An advertisement (splash / banner): its picture, the link opened on click and how many seconds
 * it is shown.
 */
public class Advertisement {

    @SerializedName("Image")
    public String image;

    @SerializedName("Url")
    public String url;

    @SerializedName("TimeOut")
    public int timeOut;
}
