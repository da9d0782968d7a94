/*
 * Recommended shop as plain fields with getters and setters: background and logo images, owner IDs
 * and face, hall name, type and ID, address, county, creation time, distance and coordinates.
 * Latitude, longitude and distance are ints here, unlike the double and float values in Hall, so
 * only whole numbers fit.
 */
package com.galritra.entity.recommend;

public class RecommendShop {

    private String BackgroundImg;
    /**
     * An int, so a coordinate such as 31.2 cannot be held, only 31.
     */
    private int Latitude;
    private int UserID;
    private String CountyName;
    private int HallType;
    private int Longitude;
    /**
     * Kept beside UserID; the two are separate ints, each with its own accessors.
     */
    private int Uid;
    private String UserFace;
    private String HallLog;
    private String HallName;
    /**
     * An int distance; any fraction is lost.
     */
    private int Distance;
    private int HallID;
    private String Address;
    private String CreateTime;

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public int getUid() {
        return Uid;
    }

    public void setUid(int Uid) {
        this.Uid = Uid;
    }

    public String getUserFace() {
        return UserFace;
    }

    public void setUserFace(String UserFace) {
        this.UserFace = UserFace;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCountyName() {
        return CountyName;
    }

    public void setCountyName(String CountyName) {
        this.CountyName = CountyName;
    }

    /**
     * Returns the stored whole-number distance as is.
     */
    public int getDistance() {
        return Distance;
    }

    public void setDistance(int Distance) {
        this.Distance = Distance;
    }

    /**
     * Whole-number longitude only.
     */
    public int getLongitude() {
        return Longitude;
    }

    public void setLongitude(int Longitude) {
        this.Longitude = Longitude;
    }

    public int getLatitude() {
        return Latitude;
    }

    public void setLatitude(int Latitude) {
        this.Latitude = Latitude;
    }

    public int getHallID() {
        return HallID;
    }

    public void setHallID(int HallID) {
        this.HallID = HallID;
    }

    public String getHallLog() {
        return HallLog;
    }

    public void setHallLog(String HallLog) {
        this.HallLog = HallLog;
    }

    public String getHallName() {
        return HallName;
    }

    public void setHallName(String HallName) {
        this.HallName = HallName;
    }

    public String getBackgroundImg() {
        return BackgroundImg;
    }

    public void setBackgroundImg(String BackgroundImg) {
        this.BackgroundImg = BackgroundImg;
    }

    public int getHallType() {
        return HallType;
    }

    public void setHallType(int HallType) {
        this.HallType = HallType;
    }

    /**
     * Returned as the raw string, not parsed into a time.
     */
    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }
}
