/*
 * Builds a typed content entry from JSON, keeping the field defaults for any key that is absent or
 * null.
 */
package com.galritra.entity;

import org.json.JSONObject;

public class NewsType {

    /**
     * "3" is kept when Type is missing; url and image default to "". Content stays null, and code
     * is never set here.
     */
    public String Type = "3";
    public String Content;
    public String url = "";
	public String image = "";

	public int code;

    public NewsType() {

    }

    public NewsType(JSONObject newsInfo) {
        try {
            if (!newsInfo.isNull("Type")) {
                this.Type = newsInfo.getString("Type");
            }
            if (!newsInfo.isNull("Content")) {
                this.Content = newsInfo.getString("Content");
            }
            if (!newsInfo.isNull("Link")) {
                this.url = newsInfo.getString("Link");
            }
			if (!newsInfo.isNull("ImagePath")) {
				this.image = newsInfo.getString("ImagePath");
			}

        } catch (Exception e) {
        }
    }

}
