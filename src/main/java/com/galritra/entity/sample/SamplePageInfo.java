/*
 * Holds paging state as four ints set and read independently; TotalPage is not computed from
 * TotalCount and PageSize, so for 25 items at PageSize 10 it reads 3 only if 3 was set, and 0
 * otherwise.
 */
package com.galritra.entity.sample;

import com.galritra.entity.BaseEntity;

/**
 * @ClassName SamplePageInfo
 * 功能描述: 分页信息
 *
 */
public class SamplePageInfo extends BaseEntity{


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
