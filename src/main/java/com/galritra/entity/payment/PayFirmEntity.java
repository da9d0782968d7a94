package com.galritra.entity.payment;

/**
 * Result of confirming a payment. payResult: 1 paid, 2 continue at link, 3 failed with message.
 */
public class PayFirmEntity {
    public int payResult;
    public String link;
    public String message;
}
