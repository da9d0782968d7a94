package com.galritra.entity.hall;

import com.google.gson.annotations.SerializedName;

/**
 * A supplier shown in a hall.
 */
public class SuppierListEntity {

    @SerializedName("ID")
    public long iD;

    public String SupplierName;

    @SerializedName("FaceImage")
    public String faceImage;
}
