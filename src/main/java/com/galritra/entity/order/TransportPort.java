package com.galritra.entity.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A port of departure; firstLetter is the index letter of its name.
 */
public class TransportPort implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ID")
    public int id;

    @SerializedName("PortName")
    public String protName;

    public String firstLetter;
}
