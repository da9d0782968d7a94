package com.galritra.entity.sample;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a free sample. Isreceive tells whether the viewer can still apply; UserInfo lists
 * the users who received it.
 */
public class SampleDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public String SampleName;
    public String SampleDesc;
    public int SampleCount;
    public double BasePrice;
    public String Currency;
    public int Isreceive;
    public long SupplierID;
    public String SupplierName;
    public List<String> AreaList;
    public String[] imgsrcs;
    public List<UserInfoEntity> UserInfo;

    public static class UserInfoEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        public long UserID;
        public String faceImg;
    }
}
