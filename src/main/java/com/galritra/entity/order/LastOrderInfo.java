package com.galritra.entity.order;

import com.google.gson.annotations.SerializedName;

/**
 * The address and port of the user's last enquiry, offered again for a new one. portId 0 means
 * no port.
 */
public class LastOrderInfo {

    @SerializedName("Address")
    public Address address;

    @SerializedName("AddressID")
    public String addressId;

    @SerializedName("PortID")
    public int portId;

    @SerializedName("PortName")
    public String portName;
}
