/*
 * Plain serializable holder for a delivery recipient's name, phone number, address and postal
 * code, read and written only through getter and setter pairs, with no validation or parsing.
 */
package com.galritra.entity;

import java.io.Serializable;

/**
 * @ClassName AdressInfo
 * @Description 收货货信息类
 **/
public class AdressInfo implements Serializable {
    public String getDeliveredMobile() {
        return DeliveredMobile;
    }

    public void setDeliveredMobile(String deliveredMobile) {
        DeliveredMobile = deliveredMobile;
    }

    public String getDeliveredName() {
        return DeliveredName;
    }

    public void setDeliveredName(String deliveredName) {
        DeliveredName = deliveredName;
    }

    public String getAdress() {
        return Adress;
    }

    public void setAdress(String adress) {
        Adress = adress;
    }

    /*收货人*/
    private String DeliveredName;

    /*联系电话*/
    private String DeliveredMobile;

    // 地址
    private String Adress;


    // 邮政编码
    private String PostCode;


    /**
     * PostCode stays null until setPostCode is called, because the class has no constructor that
     * fills it.
     */
    public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

}
