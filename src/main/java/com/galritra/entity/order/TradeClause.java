package com.galritra.entity.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A trade term of an enquiry with the transports it allows. selectTransport and selectPayMode
 * hold the user's choice.
 */
public class TradeClause implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ID")
    public int id;

    @SerializedName("Name")
    public String name;

    @SerializedName("IsHaveAddress")
    public boolean isHaveAddress;

    @SerializedName("IsHavePort")
    public boolean isHavePort;

    @SerializedName("Transports")
    public List<Transport> transports;

    public Transport selectTransport;

    public PayMode selectPayMode;

    /**
     * type 1: full payment; type 2: part in advance, payRatio percent.
     */
    public class PayMode implements Serializable {

        private static final long serialVersionUID = 1L;

        public int type;

        public int payRatio;
    }

    public static class Transport implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("ID")
        public int id;

        @SerializedName("Name")
        public String name;
    }
}
