/*
 * Describes how a sample is submitted: an int Type plus two optional detail objects, one for
 * shipping and one for a hall. Nothing here links Type to which of the two is filled, so a reader
 * checks each for null; both stay null until their setters run.
 */
package com.galritra.entity.sample;

import com.galritra.entity.BaseEntity;

/**
 * @ClassName SampleWay
 * 功能描述: 样品的提交方式
 *
 */
public class SampleWay extends BaseEntity{

    private int Type;
    private ShippingMethodEntity ShippingMethod;
    private HallMethodEntity HallMethod;

    /**
     * These setters assign without this. because the lowercase parameter names differ from the
     * capitalized fields.
     */
    public void setType(int type) {
        Type = type;
    }

    public void setShippingMethod(ShippingMethodEntity shippingMethod) {
        ShippingMethod = shippingMethod;
    }

    public int getType() {
        return Type;
    }

    /**
     * Returns the stored object itself, so changes a caller makes to it show up in this SampleWay.
     */
    public ShippingMethodEntity getShippingMethod() {
        return ShippingMethod;
    }

    public void setHallMethod(HallMethodEntity hallMethod) {
        HallMethod = hallMethod;
    }

    public HallMethodEntity getHallMethod() {
        return HallMethod;
    }

    /**
     * Shipping details as four Strings, the mobile number and post code included, kept as text so
     * leading zeros survive.
     */
    public static class ShippingMethodEntity {
        private String DeliveredName;
        private String Adress;
        private String DeliveredMobile;
        private String PostCode;

        public void setDeliveredName(String DeliveredName) {
            this.DeliveredName = DeliveredName;
        }

        public void setAdress(String Adress) {
            this.Adress = Adress;
        }

        public void setDeliveredMobile(String DeliveredMobile) {
            this.DeliveredMobile = DeliveredMobile;
        }

        public void setPostCode(String PostCode) {
            this.PostCode = PostCode;
        }

        public String getDeliveredName() {
            return DeliveredName;
        }

        public String getAdress() {
            return Adress;
        }

        public String getDeliveredMobile() {
            return DeliveredMobile;
        }

        public String getPostCode() {
            return PostCode;
        }
    }

    /**
     * Hall details: name, address, time and mobile, each a String set and read unchanged, plus a
     * verification time.
     */
    public static class HallMethodEntity {
        private String HallName;
        private String HallAdress;
        /**
         * Typed as Object, unlike the String times elsewhere, so callers must check its runtime
         * type before casting; it may also hold null.
         */
        private Object VerificationTime;
        private String HallTime;
        private String HallMobile;

        public void setHallName(String HallName) {
            this.HallName = HallName;
        }

        public void setHallAdress(String HallAdress) {
            this.HallAdress = HallAdress;
        }

        public void setVerificationTime(Object VerificationTime) {
            this.VerificationTime = VerificationTime;
        }

        public void setHallTime(String HallTime) {
            this.HallTime = HallTime;
        }

        public void setHallMobile(String HallMobile) {
            this.HallMobile = HallMobile;
        }

        public String getHallName() {
            return HallName;
        }

        public String getHallAdress() {
            return HallAdress;
        }

        public Object getVerificationTime() {
            return VerificationTime;
        }

        public String getHallTime() {
            return HallTime;
        }

        public String getHallMobile() {
            return HallMobile;
        }
    }
}
