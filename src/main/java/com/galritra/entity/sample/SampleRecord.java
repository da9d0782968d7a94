/*
 * Holds a user's sample verification records: four counts, paging info and a list of per-sample
 * entries, each reached through plain getters and setters. Unlike SampleManager it does not extend
 * BaseEntity, and its list starts as null instead of empty, so callers of getMySampleInfo must
 * handle null until setMySampleInfo runs. Its entry type adds received, report, confirmation and
 * verification fields to those that SampleManager's entry has.
 */
package com.galritra.entity.sample;

import java.util.List;

/**
 * @ClassName SampleRecord
 * 功能描述: 样品认证记录
 *
 */
public class SampleRecord  {

    private int AllCount;
    private int referendumStausCount;
    private int IsTrueCount;
    private int FaildCount;
    private SamplePageInfo pageinfo;

    /**
     * Null until setMySampleInfo is called; iterating it before then throws a
     * NullPointerException.
     */
    private List<MySampleInfoEntity> MySampleInfo;

    public void setAllCount(int AllCount) {
        this.AllCount = AllCount;
    }

    public void setReferendumStausCount(int referendumStausCount) {
        this.referendumStausCount = referendumStausCount;
    }

    public void setIsTrueCount(int IsTrueCount) {
        this.IsTrueCount = IsTrueCount;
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

    public SamplePageInfo getPageinfo() {
        return pageinfo;
    }

    public List<MySampleInfoEntity> getMySampleInfo() {
        return MySampleInfo;
    }

    /**
     * Has the same four paging ints as SamplePageInfo but is a separate static nested type, so
     * values move between the two only by copying each field.
     */
    public static class PageinfoEntity {
        private int PageIndex;
        private int TotalCount;
        private int TotalPage;
        private int PageSize;

        public void setPageIndex(int PageIndex) {
            this.PageIndex = PageIndex;
        }

        public void setTotalCount(int TotalCount) {
            this.TotalCount = TotalCount;
        }

        public void setTotalPage(int TotalPage) {
            this.TotalPage = TotalPage;
        }

        public void setPageSize(int PageSize) {
            this.PageSize = PageSize;
        }

        public int getPageIndex() {
            return PageIndex;
        }

        public int getTotalCount() {
            return TotalCount;
        }

        public int getTotalPage() {
            return TotalPage;
        }

        public int getPageSize() {
            return PageSize;
        }
    }

    /**
     * Shares its simple name with SampleManager.MySampleInfoEntity but is a different class; one
     * cannot be passed where the other is expected, and imports must name the right outer class.
     */
    public static class MySampleInfoEntity {
        private int SampleID;
        private String SampleName;
        private String SampleImg;
        private String CreateTime;
        private double BasePrice;
        /**
         * Status, ReceivedID, IsSure and ReportID are ints that default to 0 when their setter is
         * never called, so an unset value reads the same as a set 0.
         */
        private int Status;
        private int ReceivedID;
        private int IsSure;
        private int ReportID;
        /**
         * Kept as a String with no parsing; it stays null when no verification time was set.
         */
        private String VerificationTime;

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

        public void setReceivedID(int ReceivedID) {
            this.ReceivedID = ReceivedID;
        }

        public void setReportID(int reportID) {
            ReportID = reportID;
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

        public int getReceivedID() {
            return ReceivedID;
        }

        public int getReportID() {
            return ReportID;
        }

        public void setVerificationTime(String verificationTime) {
            VerificationTime = verificationTime;
        }

        public String getVerificationTime() {
            return VerificationTime;
        }

        public void setIsSure(int isSure) {
            IsSure = isSure;
        }

        public int getIsSure() {
            return IsSure;
        }
    }

    /**
     * FaildCount's setter and getter sit after the nested types but act on the outer record, like
     * the other counts.
     */
    public void setFaildCount(int faildCount) {
        FaildCount = faildCount;
    }

    public int getFaildCount() {
        return FaildCount;
    }


}
