/*
 * Pagination metadata: current page, page size, total pages and total items.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class PageInfo implements Serializable{

	private static final long serialVersionUID = 146435615132L;
	public int currentPage;
	public int pageSize;
	public int totalPage;
	public int totalCount;
	public PageInfo() {
		
	}
	
	/**
	 * Reads the four keys in a fixed order; if one is missing, the error is logged and that field
	 * and the later ones stay zero.
	 */
	public PageInfo(JSONObject json) {
		try {
			currentPage = json.getInt("currentPage");
			totalPage = json.getInt("totalPage");
			totalCount = json.getInt("totalCount");
			pageSize = json.getInt("pageSize");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
