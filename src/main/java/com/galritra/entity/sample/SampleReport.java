/*
 * Holds one report on a sample with its author and verification details: user id, name, face image
 * and address, four int scores, a report image and description, and creation and verification
 * times. Each field has a plain getter and setter with no validation or derived value.
 */
package com.galritra.entity.sample;

import com.galritra.entity.BaseEntity;

/**
 * @ClassName SampleReport
 * 功能描述: 报告及其验真信息
 *
 */
public class SampleReport extends BaseEntity{

    private int UserID;
    private String Address;
    private String UserFaceImg;
    private String CreateTime;
    /**
     * The four scores are stored as given; no range is enforced here, so any int, negative
     * included, is kept, and an unset score reads as 0.
     */
    private int QualityScore;
    private int CostPerformanceScore;
    private int PowerScore;
    private int LocalDemandScore;
    private String ReportImg;
    private String ReportDescript;
    private String UserName;
    /**
     * VerificationTime and CreateTime are plain Strings with no parsing, so comparing or sorting
     * them depends on the format the setter received; null means never set.
     */
    private String VerificationTime;

    /**
     * The parameters share the fields' names, so this. is needed to assign the field rather than
     * the parameter.
     */
    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setUserFaceImg(String UserFaceImg) {
        this.UserFaceImg = UserFaceImg;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setQualityScore(int QualityScore) {
        this.QualityScore = QualityScore;
    }

    public void setCostPerformanceScore(int CostPerformanceScore) {
        this.CostPerformanceScore = CostPerformanceScore;
    }

    public void setPowerScore(int PowerScore) {
        this.PowerScore = PowerScore;
    }

    public void setLocalDemandScore(int LocalDemandScore) {
        this.LocalDemandScore = LocalDemandScore;
    }

    public void setReportImg(String ReportImg) {
        this.ReportImg = ReportImg;
    }

    public void setReportDescript(String ReportDescript) {
        this.ReportDescript = ReportDescript;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setVerificationTime(String VerificationTime) {
        this.VerificationTime = VerificationTime;
    }

    public int getUserID() {
        return UserID;
    }

    public String getAddress() {
        return Address;
    }

    public String getUserFaceImg() {
        return UserFaceImg;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getQualityScore() {
        return QualityScore;
    }

    public int getCostPerformanceScore() {
        return CostPerformanceScore;
    }

    public int getPowerScore() {
        return PowerScore;
    }

    public int getLocalDemandScore() {
        return LocalDemandScore;
    }

    public String getReportImg() {
        return ReportImg;
    }

    public String getReportDescript() {
        return ReportDescript;
    }

    public String getUserName() {
        return UserName;
    }

    public String getVerificationTime() {
        return VerificationTime;
    }
}
