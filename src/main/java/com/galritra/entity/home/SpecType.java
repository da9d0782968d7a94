/*
 * Gson maps three capitalised keys onto these fields. Serializable lets a whole spec be written
 * out with Java serialization.
 */
package com.galritra.entity.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One colour/size combination of a product.
 */
public class SpecType implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ID")
    public long id;

    @SerializedName("Color")
    public String color;

    @SerializedName("Size")
    public String size;
}
