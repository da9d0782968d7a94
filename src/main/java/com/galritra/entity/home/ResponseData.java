package com.galritra.entity.home;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every Retrofit reply: {"state": {"code", "message"}, "data": ..., "pageInfo": ...}.
 * The server sends the state text both as "message" and as "errorMsg"; either fills message.
 */
public class ResponseData<T> {

    @SerializedName("state")
    public State state;

    @SerializedName("data")
    public T data;

    /** Paging of list replies; null when the reply is not paged. */
    @SerializedName("pageInfo")
    public PageInfo pageInfo;

    public static class State {
        @SerializedName("code")
        public int code;

        @SerializedName(value = "message", alternate = {"errorMsg"})
        public String message;
    }

    public static class PageInfo {
        @SerializedName("PageIndex")
        public int pageNumber;

        @SerializedName("TotalCount")
        public int totalCount;
    }
}
