/*
 * Builds a news item from a JSON object. The keys NewsImages and CreateTime map to NewsImage and
 * NewsTime, and any parse failure is silently swallowed, leaving later fields null.
 */
package com.galritra.entity;

import org.json.JSONObject;

public class News {

	public String NewsTitle;
	public String NewsImage;
	public String NewsTime;
	public String LinkPath;
	public String NewsContent;
	public String NewsID;

	public News(JSONObject newsInfo) {
		try {
			if (!newsInfo.isNull("NewsTitle")) {
				this.NewsTitle = newsInfo.getString("NewsTitle");
			}
			if (!newsInfo.isNull("NewsImages")) {
				// only the first of the ';'-separated images is kept
				String images = newsInfo.getString("NewsImages");
				// "a.jpg;b.jpg" gives "a.jpg", but ";b.jpg" gives an empty string.
				if (images.contains(";")) {
					images = images.split(";")[0];
				}
				this.NewsImage = images;
			}
			if (!newsInfo.isNull("CreateTime")) {
				this.NewsTime = newsInfo.getString("CreateTime");
			}
			if (!newsInfo.isNull("NewsContent")) {
				this.NewsContent = newsInfo.getString("NewsContent");
			}
			if (!newsInfo.isNull("NewsID")) {
				this.NewsID = newsInfo.getString("NewsID");
			}
			if (!newsInfo.isNull("LinkPath")) {
				this.LinkPath = newsInfo.getString("LinkPath");
			}
		} catch (Exception e) {
		}
	}
}
