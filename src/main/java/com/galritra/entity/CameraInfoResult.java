/*
 * Parses a response string into a list of CameraInfo entries taken from its data array, plus a
 * GalriTraState taken from its state object.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraInfoResult  implements Serializable{
	
	public List<CameraInfo> cameraInfos=new ArrayList<CameraInfo>();
	
	public GalriTraState mState;
	
	
	/**
	 * Malformed JSON is printed and swallowed, and whatever was parsed so far is kept. cameraInfos
	 * is never null but may be empty, and mState stays null when state is absent.
	 */
	public CameraInfoResult(String reString)
	{	
		try {
			JSONObject rJsonObject = new JSONObject(reString);
			JSONArray  cameraInfo= new JSONArray();
			if(!rJsonObject.isNull("data"))
			{
				cameraInfo=rJsonObject.getJSONArray("data");
				
				for(int i=0;i<cameraInfo.length();i++)
				{
					CameraInfo cainfo=new CameraInfo(cameraInfo.getJSONObject(i));
					if(cainfo!=null)
					{
						cameraInfos.add(cainfo);
					}
				}
			}
			
			if(!rJsonObject.isNull("state"))
			{
				mState=new GalriTraState(rJsonObject.getJSONObject("state"));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public CameraInfoResult(){}
}
