package com.galritra.entity.hall;

import com.google.gson.annotations.SerializedName;

/**
 * A hall of the experience-hall list (also used for a supplier of a hall).
 */
public class HallEntity {

    @SerializedName("HallID")
    public long hallID;

    @SerializedName("HallName")
    public String hallName;

    @SerializedName("HallImage")
    public String hallImage;

    @SerializedName("HallAddress")
    public String hallAddress;

    @SerializedName("CoutryName")
    public String coutryName;

    @SerializedName("catgory")
    public String catgory;
}
