/*
 * Builds a user recommendation record from a JSON string, copying each present, non-null key into
 * a public field; the "MyCate" key fills Category. Parsing stops at the first value that cannot be
 * read as the expected type, which keeps earlier fields and leaves later ones unset.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommend implements Serializable{
	
	public Recommend(String json_str){
		try {
			JSONObject object = new JSONObject(json_str);
			if(!object.isNull("UserID")){
				this.UserID = object.getString("UserID");
			}
			if(!object.isNull("UserName")){
				this.UserName = object.getString("UserName");
			}
			if(!object.isNull("Faceimage")){
				this.Faceimage = object.getString("Faceimage");
			}
			if(!object.isNull("CountryCode")){
				this.CountryCode = object.getString("CountryCode");
			}
			if(!object.isNull("sign")){
				this.sign = object.getString("sign");
			}
			if(!object.isNull("NickName")){
				this.NickName = object.getString("NickName");
			}
			if(!object.isNull("type")){
				this.type = object.getInt("type");
			}
			if(!object.isNull("authstatus")){
				// authstatus is a boxed Boolean, so it stays null when the key is absent, whereas
				// type stays 0.
				this.authstatus = object.getBoolean("authstatus");
			}
			if(!object.isNull("MyCate")){
				this.Category = object.getString("MyCate");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public String UserID;
	public String UserName;
	public String Faceimage;
	public String CountryCode;
	public String sign;
	public String NickName;
	public int  type;
	public String Category;
	public Boolean authstatus;

}
