/*
 * Parses a JSON string into five string fields describing a message card: title, publish time,
 * image path, summary and detail link. Each key is read only when present and not null, so missing
 * keys leave that field null. A JSONException is printed and swallowed, so invalid JSON yields an
 * entry whose fields are all null. The setters let callers overwrite any value after construction.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TextImgEntry {
    private String messageTitle;
    private String publishTime;
    private String showImgViewPath;
    private String messageSummary;
    private String messageDetailURL;

    /**
     * Keys are read in order, so a failure on one key leaves it and every later field null while
     * the earlier ones stay set.
     */
    public TextImgEntry(String json) {

        try {
            JSONObject object = new JSONObject(json);

            if(!object.isNull("messageTitle")){
                messageTitle=object.getString("messageTitle");
            }
            if(!object.isNull("publishTime")){
                publishTime=object.getString("publishTime");
            }
            if(!object.isNull("showImgViewPath")){
                showImgViewPath=object.getString("showImgViewPath");
            }
            if(!object.isNull("messageSummary")){
                messageSummary=object.getString("messageSummary");
            }
            if(!object.isNull("messageDetailURL")){
                messageDetailURL=object.getString("messageDetailURL");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setShowImgViewPath(String showImgViewPath) {
        this.showImgViewPath = showImgViewPath;
    }

    public void setMessageSummary(String messageSummary) {
        this.messageSummary = messageSummary;
    }

    public void setMessageDetailURL(String messageDetailURL) {
        this.messageDetailURL = messageDetailURL;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getShowImgViewPath() {
        return showImgViewPath;
    }

    public String getMessageSummary() {
        return messageSummary;
    }

    public String getMessageDetailURL() {
        return messageDetailURL;
    }
}
