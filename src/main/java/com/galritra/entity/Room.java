/*
 * Room model that can be filled either by Gson through the SerializedName annotations or by the
 * JSONObject constructor. Both paths map the same keys to the same fields. The constructor also
 * derives isProduct and builds userList by parsing each element of roomUsers as a Login.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room implements Serializable {

	/**
	 * Fixes the serialized form's version, so saved instances still deserialize after fields
	 * change compatibly.
	 */
	private static final long serialVersionUID = 156464416456564L;
	
	/**
	 * The JSON key roomID fills roomName, and the key roomName fills changeName; the constructor
	 * below uses the same mapping.
	 */
	@SerializedName("roomID")
	public String roomName;
	
	//这里自定义的房间名称
	@SerializedName("roomName")
	public String changeName = "";
	
	@SerializedName("uid")
	public String creatorUid;
	
	public int userType;
	
	@SerializedName("roomType")
	public int roomType ;
	
	/**
	 * Only the JSONObject constructor derives this flag. For example, productID "0" or an empty
	 * string leaves it 0, while "35466" sets it to 1. Gson only fills it from a key named
	 * isProduct.
	 */
	public int isProduct = 0;
	public String productId;
	
	@SerializedName("isCreator")
	public int isOwner;
	
	@SerializedName("roomUsers")
	public List<Login> userList;
	
	public long sendTime = 0l;
	
	public String showName;
	
	public String loginid;
	
	public int orderStatu;
	
	public String translatorId;
	
	public String productImg;

    public Room(String changeName){
        this.changeName = changeName;
    }

	public Room(){}

    public Room(JSONObject json){
		try {
			if(!json.isNull("roomID")){
				roomName = json.getString("roomID");
			}
			if(!json.isNull("isCreator")){
				isOwner = json.getInt("isCreator");
			}
			if(!json.isNull("roomName")){
				this.changeName = json.getString("roomName");
			}
			
			if(!json.isNull("roomType")){
				roomType = json.getInt("roomType");
			}
			
			if(!json.isNull("productID")){
				productId = json.getString("productID");
				if(!StringHelper.isNullOrEmpty(productId) && !productId.equals("0")){
					isProduct = 1;
				}
			}
			
			if(!json.isNull("uid")){
				creatorUid = json.getString("uid");
			}
			
			// Each element is turned into text and parsed again as a JSONObject. An element that
			// is not an object throws a JSONException, which is caught below, so userList keeps
			// the users added before it.
			if(!json.isNull("roomUsers")){
				userList = new ArrayList<Login>();
				JSONArray json_user = json.getJSONArray("roomUsers");
				for(int i=0;i<json_user.length();i++){
					Object o = json_user.get(i);
					Login user = new Login(new JSONObject(o.toString()));
					userList.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
