/*
 * Serializable record of one money transaction line, holding every value, including balance and
 * date, as unparsed String, with only ID as an int.
 */
package com.galritra.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape.
 */
public class MoneyDetail implements Serializable {
    /**
     * The fields are public and mirrored by getters and setters, so both paths read and write the
     * same storage, and neither converts or validates.
     */
    public String DealsNumber;
    public String Balance;
    public String DealsNo;
    public String OutorIn;
    public String DealsType;
    public String DealsName;
    public String CurrencyType;
    public String DealsDate;
    /**
     * An ID that is never set stays 0, which cannot be told apart from a real ID of 0.
     */
    public int ID;

    public String getDealsNo() {
        return DealsNo;
    }

    public void setDealsNo(String dealsNo) {
        DealsNo = dealsNo;
    }

    public String getDealsNumber() {
        return DealsNumber;
    }

    public void setDealsNumber(String dealsNumber) {
        DealsNumber = dealsNumber;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getOutorIn() {
        return OutorIn;
    }

    public void setOutorIn(String outorIn) {
        OutorIn = outorIn;
    }

    public String getDealsType() {
        return DealsType;
    }

    public void setDealsType(String dealsType) {
        DealsType = dealsType;
    }

    public String getDealsName() {
        return DealsName;
    }

    public void setDealsName(String dealsName) {
        DealsName = dealsName;
    }

    public String getCurrencyType() {
        return CurrencyType;
    }

    public void setCurrencyType(String currencyType) {
        CurrencyType = currencyType;
    }

    public String getDealsDate() {
        return DealsDate;
    }

    public void setDealsDate(String dealsDate) {
        DealsDate = dealsDate;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
