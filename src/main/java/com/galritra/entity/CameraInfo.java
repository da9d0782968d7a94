/*
 * Serializable camera access record holding a user name, password, key and hall id. It is filled
 * through setters, or from a JSON object whose present, non-null keys are copied one by one.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头数据模型
 */
public class CameraInfo  implements Serializable{
	public String UserName;
	
	public String PassWord;
	
	public String Key;
	
	public int HallId;
	
	 public CameraInfo()
	 {}
	 
	 /**
	  * Absent or JSON-null keys leave the field at its default, null or 0. A type error stops
	  * parsing at that key, is printed, and leaves the later fields unset.
	  */
	 public CameraInfo(JSONObject root)
	 {
		 
		 try {
			 if(!root.isNull("UserName"))
			 {
				 UserName=root.getString("UserName");
			 }
			 // The JSON keys are Password and HallID, which do not match the field names PassWord
			 // and HallId.
			 if(!root.isNull("Password"))
			 {
				 PassWord=root.getString("Password");
			 }
			 if(!root.isNull("Key"))
			 {
				 Key=root.getString("Key");
			 }
			 if(!root.isNull("HallID"))
			 {
				 HallId=root.getInt("HallID");
			 }
		 } catch (JSONException e) {
			e.printStackTrace();
		}
		 
		 
	 }
	 
	 
	public String getPassWord() {
		
		return PassWord;
	}

	public String getKey() {
		return Key;
	}


	public void setKey(String key) {
		Key = key;
	}


	public void setPassWord(String passWord) {
		PassWord = passWord;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getHallId() {
		return HallId;
	}

	public void setHallId(int hallId) {
		HallId = hallId;
	}

	
	
}
