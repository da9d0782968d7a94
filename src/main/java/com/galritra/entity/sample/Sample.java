/*
 * Holds one sample's data as a mutable bean: the sample's own fields, linked received and report
 * ids, and details of a user, each read and written through a plain getter and setter pair with no
 * checks or derived values. Nothing ties the fields together, so any subset may be set and the
 * rest keep their defaults.
 */
package com.galritra.entity.sample;

import com.galritra.entity.BaseEntity;

public class Sample extends BaseEntity{

    private int SampleID;
    private String SampleName;
    /**
     * Stored as a double, so a price such as 0.1 is held in binary floating point, and sums of
     * such prices may not come out exact.
     */
    private double  BasePrice;
    private int SampleCount;
    private String SampleImg;
    private String CreateTime;
    /**
     * Null until setAreaList is called; the array is stored and returned by reference, not copied,
     * so callers share it.
     */
    private String[] AreaList;

    /**
     * These int ids default to 0 when never set, so a caller reading them cannot tell an unset id
     * from an id of 0.
     */
    private int ReceivedID;
    private int ReportID;

    private String UserName;
    private int UserID;  // 用户id
    private String UserFaceImg;
    private String UserNameTrue;

    public int getReportID() {
        return ReportID;
    }

    public void setReportID(int reportID) {
        ReportID = reportID;
    }

    public void setSampleID(int SampleID) {
        this.SampleID = SampleID;
    }

    public void setSampleName(String SampleName) {
        this.SampleName = SampleName;
    }

    public void setBasePrice(double BasePrice) {
        this.BasePrice = BasePrice;
    }

    public void setSampleCount(int SampleCount) {
        this.SampleCount = SampleCount;
    }

    public void setSampleImg(String SampleImg) {
        this.SampleImg = SampleImg;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setAreaList(String[] AreaList) {
        this.AreaList = AreaList;
    }

    public int getSampleID() {
        return SampleID;
    }

    public String getSampleName() {
        return SampleName;
    }

    public double getBasePrice() {
        return BasePrice;
    }

    public int getSampleCount() {
        return SampleCount;
    }

    public String getSampleImg() {
        return SampleImg;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String[] getAreaList() {
        return AreaList;
    }

    public void setReceivedID(int receivedID) {
        ReceivedID = receivedID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserFaceImg(String userFaceImg) {
        UserFaceImg = userFaceImg;
    }

    public int getReceivedID() {
        return ReceivedID;
    }

    public int getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserFaceImg() {
        return UserFaceImg;
    }

    public void setUserNameTrue(String userNameTrue) {
        UserNameTrue = userNameTrue;
    }

    public String getUserNameTrue() {
        return UserNameTrue;
    }
}
