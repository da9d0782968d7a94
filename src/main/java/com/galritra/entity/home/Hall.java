/*
 * Gson-mapped record of a hall or shop, with location, images, type, owner, join and collect
 * states, ratings and a list of child halls of the same type. Each field's JSON key is fixed by
 * its annotation, so Java names can differ freely from the keys. Serializable, together with the
 * nested Rating, so a whole hall tree can go through Java serialization.
 */
package com.galritra.entity.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Hall implements Serializable {

    /**
     * Fixed at 1, so serialized halls stay readable only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("HallID")
    public long id;

    @SerializedName("HallName")
    public String name;

    @SerializedName("Address")
    public String address;

    @SerializedName("CountyCode")
    public String countyCode;

    @SerializedName("Distance")
    public float distance;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("Latitude")
    public double latitude;


    @SerializedName("HallLog")
    public String logo;

    @SerializedName("BackgroundImg")
    public String backgroundImg;

    @SerializedName("HallType")
    public int type;

    @SerializedName("Uid")
    public long uid;

    @SerializedName("CreateTime")
    public String createTime;

    /**
     * Read from the key "ID", which is separate from "HallID" above; the two values must not be
     * mixed up.
     */
    @SerializedName("ID")
    public int joinId;

    @SerializedName("HallAddress")
    public String hallAddress;
    @SerializedName("CountyName")
    public String countyName;
    /**
     * Holds the parent hall's ID; as a primitive long it reads 0 when the key is absent.
     */
    @SerializedName("PHallID")
    public long parentHallId;
    /**
     * Kept as the raw string from the JSON, not as a number, so callers must parse it themselves.
     */
    @SerializedName("GoodRate")
    public String positiveProportion;
    @SerializedName("IsCollect")
    public int collectState;


    @SerializedName("IsJoin")
    public int joinState;
    @SerializedName("RoleDisplay")
    public int role;
    @SerializedName("UserID")
    public long userID;
    @SerializedName("UserFace")
    public String userAvatar;
    @SerializedName("CommentList")
    public List<Rating> ratings;
    /**
     * Same Hall type nested inside a hall, so the data can form a tree; null when the key is
     * absent.
     */
    @SerializedName("ReCommondShopsOutPutList")
    public List<Hall> childHalls;

    /**
     * One rating entry, with a float score and a title; Serializable so it can travel inside a
     * Hall.
     */
    public static class Rating implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("Score")
        public float score;

        @SerializedName("Title")
        public String title;
    }
}
