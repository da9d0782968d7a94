/*
 * Read-only holder for a supplier's contact card: nine String fields and a list of sub-accounts,
 * each behind a getter. There is no setter or constructor, so every field stays null unless
 * something outside the class fills it, such as reflection-based JSON mapping.
 */
package com.galritra.entity.compInfo;

import java.util.List;

/**
 * The contact card of a supplier, with its sub-accounts.
 */
public class ComContract {
    private String name;
    private String sign;
    private String phone;
    private String mobile;
    private String fax;
    private String address;
    private String postcode;
    private String email;
    private String faceimg;
    private List<ChildrenSupplierModelListEntity> childrenSupplierModelList;

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getEmail() {
        return email;
    }

    public String getFaceimg() {
        return faceimg;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this card. It is null
     * until filled.
     */
    public List<ChildrenSupplierModelListEntity> getChildrenSupplierModelList() {
        return childrenSupplierModelList;
    }

    /**
     * A sub-account of the supplier.
     */
    public static class ChildrenSupplierModelListEntity {
        /**
         * A primitive int, so it reads 0 when never filled, unlike the two strings beside it,
         * which read null.
         */
        private int uid;
        private String name;
        private String faceimg;

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getFaceimg() {
            return faceimg;
        }
    }
}
