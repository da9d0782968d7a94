/*
 * Company profile record that extends BaseEntity and adds a video, a website, a quality-assurance
 * text, a description and a work image as strings, plus two lists of nested entries for main
 * markets and yearly capacity. Every member is a plain getter or setter, so nothing is checked or
 * derived here. The fields carry no serialization annotations, so their own capitalized names are
 * what any reflective mapping sees.
 */
package com.galritra.entity.compInfo;

import com.galritra.entity.BaseEntity;

import java.util.List;

public class ComDetail extends BaseEntity {

    private String video;
    private String website;
    private String QualityAssurance;
    private String desc;
    private String workimg;

    /**
     * Stays null until set; the getter hands back this same list object, so callers that change it
     * change this record.
     */
    private List<MainMarketListEntity> MainMarketList;

    /**
     * Same rules as MainMarketList: null until set, and shared by reference with whoever sets or
     * gets it.
     */
    private List<YearCapacityListEntity> YearCapacityList;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getQualityAssurance() {
        return QualityAssurance;
    }

    public void setQualityAssurance(String QualityAssurance) {
        this.QualityAssurance = QualityAssurance;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWorkimg() {
        return workimg;
    }

    public void setWorkimg(String workimg) {
        this.workimg = workimg;
    }

    public List<MainMarketListEntity> getMainMarketList() {
        return MainMarketList;
    }

    public void setMainMarketList(List<MainMarketListEntity> MainMarketList) {
        this.MainMarketList = MainMarketList;
    }

    public List<YearCapacityListEntity> getYearCapacityList() {
        return YearCapacityList;
    }

    public void setYearCapacityList(List<YearCapacityListEntity> YearCapacityList) {
        this.YearCapacityList = YearCapacityList;
    }

    /**
     * One market entry: a numeric ID paired with its display name; both are raw values with no
     * check.
     */
    public static class MainMarketListEntity {
        private int MarketID;
        private String MarketName;

        public int getMarketID() {
            return MarketID;
        }

        public void setMarketID(int MarketID) {
            this.MarketID = MarketID;
        }

        public String getMarketName() {
            return MarketName;
        }

        public void setMarketName(String MarketName) {
            this.MarketName = MarketName;
        }
    }

    /**
     * One capacity entry: an ID, a year and a free-text content string.
     */
    public static class YearCapacityListEntity {
        private int CapacityID;
        /**
         * Kept as a plain int, so an entry whose year was never set reads as 0 rather than null.
         */
        private int Year;
        private String Content;

        public int getCapacityID() {
            return CapacityID;
        }

        public void setCapacityID(int CapacityID) {
            this.CapacityID = CapacityID;
        }

        public int getYear() {
            return Year;
        }

        public void setYear(int Year) {
            this.Year = Year;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }
    }
}
