/*
 * Gson fills nine fields of a shipping address from capitalised JSON keys. Serializable lets the
 * whole address be written out with Java serialization.
 */
package com.galritra.entity.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shipping address of the user.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is text, not a number, so code comparing two addresses must use equals.
     */
    @SerializedName("AddressID")
    public String addressId;

    @SerializedName("Name")
    public String name;

    @SerializedName("Phone")
    public String phone;

    @SerializedName("CountryCode")
    public String countryCode;

    @SerializedName("Country")
    public String countryName;

    @SerializedName("City")
    public String city;

    @SerializedName("Address")
    public String address;

    @SerializedName("PostCode")
    public String postCode;

    /**
     * Reads false when the reply omits IsDefault.
     */
    @SerializedName("IsDefault")
    public boolean isDefault;
}
