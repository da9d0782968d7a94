/*
 * Holds a page of a user's samples with four status counts, paging details and a list of entries
 * of the nested per-sample type. Counts, page info and the list are set separately, and nothing
 * checks that the counts match the list size or the page info.
 */
package com.galritra.entity.sample;

import com.galritra.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class SampleManager extends BaseEntity{

    private int AllCount;
    private int referendumStausCount;
    private int IsTrueCount;
    private int FaildCount;
    private SamplePageInfo pageinfo;
    /**
     * Starts as an empty ArrayList, so getMySampleInfo returns an empty list rather than null
     * until setMySampleInfo replaces it; that setter stores the given list itself, null included.
     */
    private List<MySampleInfoEntity> MySampleInfo = new ArrayList<MySampleInfoEntity>();

    public void setAllCount(int AllCount) {
        this.AllCount = AllCount;
    }

    public void setReferendumStausCount(int referendumStausCount) {
        this.referendumStausCount = referendumStausCount;
    }

    public void setIsTrueCount(int IsTrueCount) {
        this.IsTrueCount = IsTrueCount;
    }

    public void setFaildCount(int faildCount) {
        FaildCount = faildCount;
    }

    public void setPageinfo(SamplePageInfo pageinfo) {
        this.pageinfo = pageinfo;
    }

    public void setMySampleInfo(List<MySampleInfoEntity> MySampleInfo) {
        this.MySampleInfo = MySampleInfo;
    }

    public int getAllCount() {
        return AllCount;
    }

    public int getReferendumStausCount() {
        return referendumStausCount;
    }

    public int getIsTrueCount() {
        return IsTrueCount;
    }

    public int getFaildCount() {
        return FaildCount;
    }

    public SamplePageInfo getPageinfo() {
        return pageinfo;
    }

    public List<MySampleInfoEntity> getMySampleInfo() {
        return MySampleInfo;
    }

    /**
     * One entry of the list; being static, it can be built without a SampleManager instance.
     * Status is a plain int whose values are not checked here.
     */
    public static class MySampleInfoEntity {

        private int SampleID;
        private String SampleName;
        private String SampleImg;
        private String CreateTime;
        /**
         * A double, as in Sample, so it carries the same binary rounding.
         */
        private double BasePrice;
        private int Status;
        /**
         * Kept as a String with no parsing, like CreateTime, so its format is whatever the setter
         * was given.
         */
        private String OnLinTime;

        public void setSampleID(int SampleID) {
            this.SampleID = SampleID;
        }

        public void setSampleName(String SampleName) {
            this.SampleName = SampleName;
        }

        public void setSampleImg(String SampleImg) {
            this.SampleImg = SampleImg;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public void setBasePrice(double BasePrice) {
            this.BasePrice = BasePrice;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public void setOnLinTime(String OnLinTime) {
            this.OnLinTime = OnLinTime;
        }

        public int getSampleID() {
            return SampleID;
        }

        public String getSampleName() {
            return SampleName;
        }

        public String getSampleImg() {
            return SampleImg;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public double getBasePrice() {
            return BasePrice;
        }

        public int getStatus() {
            return Status;
        }

        public String getOnLinTime() {
            return OnLinTime;
        }
    }


}
