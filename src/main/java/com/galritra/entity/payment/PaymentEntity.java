package com.galritra.entity.payment;

/**
 * A payment method offered for an order ("wallet" is the in-app wallet).
 */
public class PaymentEntity {
    public String code;
    public String name;
    public String imgUrl;
}
