/*
 * Update info built from a JSONObject: each present, non-null key fills one field, and the rest
 * keep the defaults 0, null and false.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Version implements Serializable
{

	private static final long	serialVersionUID	= 19874543545465L;
	
	public Version()
	{
		this.hasNewVersion = false;
	}
	
	
	public Version(JSONObject json)
	{
		this.hasNewVersion = false;
		
		try
		{
			if (!json.isNull("version"))
			{
				this.version = json.getInt("version");
			}
			
			if (!json.isNull("url"))
			{
				this.downloadUrl = json.getString("url");
			}
			
			if (!json.isNull("discription"))
			{
				this.discription = json.getString("discription");
			}
			
			if (!json.isNull("hasNewVersion"))
			{
				// Only 1 gives true, so {"hasNewVersion":2} yields false. A JSONException from any
				// get is printed and swallowed, and fields read before it stay set.
				this.hasNewVersion = json.getInt("hasNewVersion") == 1 ? true : false;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 版本号
	 */
	public int version;
	// 下载地址
	public String downloadUrl;
	// 描述
	public String discription;
	// 是否有更新版本
	public boolean hasNewVersion;
}
