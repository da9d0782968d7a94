package com.galritra.entity.payment;

import java.util.List;

/**
 * What an order is to be paid with: the payment record (pay) and the methods offered (list).
 */
public class PayBaseEntity {
    public PayEntity pay;
    public List<PaymentEntity> list;

    /**
     * The payment record of the order: its id and the amount due.
     */
    public static class PayEntity {
        public String iD;
        public double payAmount;
    }
}
