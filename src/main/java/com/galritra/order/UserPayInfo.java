/*
 * Gson fills each public field from the JSON key in its @SerializedName, so renaming a field
 * leaves the wire format unchanged.
 */
package com.galritra.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The payer's billing details.
 */
public class UserPayInfo implements Serializable {

    /**
     * The fixed version id keeps Java-serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("FirstName")
    public String firstName;

    @SerializedName("LastName")
    public String lastName;

    @SerializedName("Country")
    public String country;

    @SerializedName("State")
    public String state;

    @SerializedName("City")
    public String city;

    @SerializedName("Zip")
    public String zip;

    @SerializedName("Address")
    public String address;

    @SerializedName("Email")
    public String email;

    @SerializedName("Phone")
    public String phone;
}
