/*
 * Parses a product JSON string into public fields, a nested description, tiered prices, hall
 * entries and an owner Login. Scalar keys are copied only when present and non-null. The list
 * fields start empty and are appended to, while Des, BatchPrice and Hall each parse their own JSON
 * text. All reads use strict getters inside one try, so a wrong-typed value or a missing sub-key
 * ends parsing there: earlier fields stay set and later ones keep their defaults.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductO2O implements Serializable {
	/**
	 * Although public, this still fixes the stream version checked when a serialized instance is
	 * read back.
	 */
	public static final long serialVersionUID = -611345444874691L;
	public String ProductID;
	public int SourceType;
	public String Cid;
	public String CUserID;
	public String ThumbImg = "";
	public String ItemName;
	public int FirstBatchNum;
	public String BasePrice;
	public String MinPrice;
	public String MaxPrice;
	public String CreateTime;
	/**
	 * Images and the other lists start empty and only grow, so they are empty rather than null
	 * when their keys are absent.
	 */
	public List<String> Images = new ArrayList<String>();
	public Des des;
	public List<BatchPrice> batchPriceList = new ArrayList<BatchPrice>();
	public String CountryCode;
	public String State;
	public String NeedType;
	public Login OwnerUser;
	public int ViewCount;
	public int TotalCount;
	public int SaleCount;
	public String CategoryName;

	public List<Hall> hallList = new ArrayList<Hall>();
	
	/**
	 * Package dimensions default to "" rather than null when absent.
	 */
	public String PackageHeight ="";
	public String PackageWidth ="";
	public String PackageLength ="";
	public String PackageWeight ="";

	public ProductO2O(String jsonString) {
		JSONObject object;
		try {
			object = new JSONObject(jsonString);
			if (!object.isNull("ProductID")) {
				this.ProductID = object.getString("ProductID");
			}
			if (!object.isNull("SourceType")) {
				this.SourceType = object.getInt("SourceType");
			}
			if (!object.isNull("Cid")) {
				this.Cid = object.getString("Cid");
			}
			if (!object.isNull("CUserID")) {
				this.CUserID = object.getString("CUserID");
			}
			if (!object.isNull("ThumbImg")) {
				this.ThumbImg = object.getString("ThumbImg");
			}
			if (!object.isNull("ItemName")) {
				this.ItemName = object.getString("ItemName");
			}
			if (!object.isNull("FirstBatchNum")) {
				this.FirstBatchNum = object.getInt("FirstBatchNum");
			}
			if (!object.isNull("BasePrice")) {
				this.BasePrice = object.getString("BasePrice");
			}
			if (!object.isNull("MinPrice")) {
				this.MinPrice = object.getString("MinPrice");
			}
			if (!object.isNull("MaxPrice")) {
				this.MaxPrice = object.getString("MaxPrice");
			}
			if (!object.isNull("CreateTime")) {
				this.CreateTime = object.getString("CreateTime");
			}
			if (!object.isNull("Images")) {

				// Every image entry must have both ImageUrl and ImageHost, or getString throws and
				// parsing stops. The stored string is host followed by url: host "a/" with url
				// "b.jpg" gives "a/b.jpg".
				JSONArray array = object.getJSONArray("Images");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					String ImageUrl = jsonObject.getString("ImageUrl");
					String ImageHost = jsonObject.getString("ImageHost");
					this.Images.add(ImageHost + ImageUrl);

				}
			}
			if (!object.isNull("Des")) {
				// Des receives the value as text and parses it again itself.
				this.des = new Des(object.getString("Des"));
			}
			if (!object.isNull("BatchPrice")) {
				JSONArray batchJsonArray = object.getJSONArray("BatchPrice");
				for (int i = 0; i < batchJsonArray.length(); i++) {
					// Each array element is turned back into text with toString and parsed again
					// by BatchPrice.
					BatchPrice batchPrice = new BatchPrice(batchJsonArray
							.get(i).toString());
					this.batchPriceList.add(batchPrice);
				}
			}
			if (!object.isNull("CountryCode")) {
				this.CountryCode = object.getString("CountryCode");
			}
			if (!object.isNull("State")) {
				this.State = object.getString("State");
			}
			if (!object.isNull("NeedType")) {
				this.NeedType = object.getString("NeedType");
			}

			if (!object.isNull("OwnerUser")) {
				// OwnerUser goes to Login as a JSONObject, unlike the text handed to Des,
				// BatchPrice and Hall.
				this.OwnerUser = new Login(object.getJSONObject("OwnerUser"));
			}

			if (!object.isNull("ViewCount")) {
				this.ViewCount = object.getInt("ViewCount");
			}

			if (!object.isNull("TotalCount")) {
				this.TotalCount = object.getInt("TotalCount");
			}

			if (!object.isNull("SaleCount")) {
				this.SaleCount = object.getInt("SaleCount");
			}

			if (!object.isNull("CategoryName")) {
				this.CategoryName = object.getString("CategoryName");
			}
			// Hall entries are appended in array order, each parsed from the element's text.
			if (!object.isNull("HallList")) {
				JSONArray halllJsonArray = object.getJSONArray("HallList");
				for (int i = 0; i < halllJsonArray.length(); i++) {
					Hall hall = new Hall(halllJsonArray.get(i).toString());
					this.hallList.add(hall);
				}
			}
			
			if(!object.isNull("PackageHeight")){
				this.PackageHeight = object.getString("PackageHeight");
			}
			if(!object.isNull("PackageWidth")){
				this.PackageWidth = object.getString("PackageWidth");
			}
			if(!object.isNull("PackageLength")){
				this.PackageLength = object.getString("PackageLength");
			}
			if(!object.isNull("PackageWeight")){
				this.PackageWeight = object.getString("PackageWeight");
			}
			 

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Des, BatchPrice and Hall are inner, non-static classes, so each instance holds a reference
	 * to its ProductO2O, and serializing one also writes that outer product.
	 */
	public class Des implements Serializable {
		public String TextDesc;
		public String TextShortDes;
		public String VideoDesc;
		public String VideoImageUrl;
		public String VoiceDesc;

		public int VoiceSec;

		/**
		 * Throws JSONException on invalid text, which ProductO2O's constructor catches, ending its
		 * parsing at "Des". A missing VoiceSec leaves it 0.
		 */
		public Des(String str) throws JSONException {
			JSONObject jsonObject = new JSONObject(str);
			if (!jsonObject.isNull("TextDesc")) {
				this.TextDesc = jsonObject.getString("TextDesc");
			}

			if (!jsonObject.isNull("TextShortDes")) {
				this.TextShortDes = jsonObject.getString("TextShortDes");
			}

			if (!jsonObject.isNull("VideoDesc")) {
				this.VideoDesc = jsonObject.getString("VideoDesc");
			}

			if (!jsonObject.isNull("VideoImageUrl")) {
				this.VideoImageUrl = jsonObject.getString("VideoImageUrl");
			}

			if (!jsonObject.isNull("VoiceDesc")) {
				this.VoiceDesc = jsonObject.getString("VoiceDesc");
			}

			if (!jsonObject.isNull("VoiceSec")) {
				this.VoiceSec = jsonObject.getInt("VoiceSec");
			}

		}

	}

	public class BatchPrice implements Serializable {

		/**
		 * StartNum and EndNum default to 0 and Price to null when their keys are missing or null.
		 */
		public BatchPrice(String str) throws JSONException {
			JSONObject jsonObject = new JSONObject(str);
			if (!jsonObject.isNull("StartNum")) {
				this.StartNum = jsonObject.getInt("StartNum");
			}
			if (!jsonObject.isNull("EndNum")) {
				this.EndNum = jsonObject.getInt("EndNum");
			}
			if (!jsonObject.isNull("Price")) {
				this.Price = jsonObject.getString("Price");
			}

		}

		public int StartNum;
		public int EndNum;
		public String Price;
	}

	public class Hall implements Serializable {
		/**
		 * HallID defaults to 0 and HallName to null when their keys are missing or null.
		 */
		public Hall(String string) throws JSONException {
			JSONObject jsonObject = new JSONObject(string);
			if (!jsonObject.isNull("HallID")) {
				this.HallID = jsonObject.getInt("HallID");
			}
			if (!jsonObject.isNull("HallName")) {
				this.HallName = jsonObject.getString("HallName");
			}
		}

		public int HallID;
		public String HallName;
	}
}
