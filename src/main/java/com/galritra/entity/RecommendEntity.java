/*
 * Holds one recommendation record: a type code, one supplier block, one text-advert block and an
 * array of picture adverts, each block being a nested static class with plain setters and getters.
 * No parsing happens here, so every field stays at its Java default until a setter is called. Each
 * getter returns the stored reference itself, so a caller that changes an array from
 * getAdvertisement_picList or getCatdsName changes the entity too. Only SupplierInfolistEntity
 * implements Serializable; the outer class and both advertisement classes do not.
 */
package com.galritra.entity;

import java.io.Serializable;

public class RecommendEntity {

	/**
	 * An int code that is never checked against a set of values here; it reads 0 until setType is
	 * called.
	 */
	private int Type;
	private SupplierInfolistEntity SupplierInfolist;
	private AdvertisementTxtListEntity Advertisement_txtList;
	/**
	 * This is an array, while the supplier and text-advert blocks are single objects; it stays
	 * null if never set, so check it before reading its length.
	 */
	private AdvertisementPicListEntity[] Advertisement_picList;

	public void setType(int Type) {
		this.Type = Type;
	}

	public void setSupplierInfolist(SupplierInfolistEntity SupplierInfolist) {
		this.SupplierInfolist = SupplierInfolist;
	}

	public void setAdvertisement_txtList(AdvertisementTxtListEntity Advertisement_txtList) {
		this.Advertisement_txtList = Advertisement_txtList;
	}

	public void setAdvertisement_picList(AdvertisementPicListEntity[] Advertisement_picList) {
		this.Advertisement_picList = Advertisement_picList;
	}

	public int getType() {
		return Type;
	}

	public SupplierInfolistEntity getSupplierInfolist() {
		return SupplierInfolist;
	}

	public AdvertisementTxtListEntity getAdvertisement_txtList() {
		return Advertisement_txtList;
	}

	public AdvertisementPicListEntity[] getAdvertisement_picList() {
		return Advertisement_picList;
	}

	/**
	 * Supplier summary, the only nested class here that is Serializable. UserName and SupplierName
	 * have no entry in the sample above, but they are held the same way.
	 */
	public static class SupplierInfolistEntity implements Serializable {
		/**
		 * UserID : 10019
		 * findUid : 10007
		 * Userfaceimg : upfiles/companyicon/5a29b2f0-d7ff-4a3d-9d8a-de0863322141_s.jpg
		 * Supplierfaceimg : upfiles/companyicon/97ef8b1e-abd0-4c53-893f-901c1d742b72.jpg
		 * CatdsIds : 40-40,40-40-468,40,45,45-469,45-469-488
		 * Score : 87.5
		 * CatdsName : ["玩具木偶/毛绒/布艺玩具","木制玩具","工艺礼品","音乐盒/水晶球","水果蔬菜/五金工具","电脑/电子散件加工"]
		 */

		private int UserID;
		private int findUid;
		private String Userfaceimg;
		private String UserName;
		private String Supplierfaceimg;
		/**
		 * One comma-separated string, while CatdsName is already an array; the sample has six ids
		 * and six names, but nothing here keeps the two in step or splits this string.
		 */
		private String CatdsIds;
		private String SupplierName;
		/**
		 * A double because the sample score has a fractional part (87.5).
		 */
		private double Score;
		private String[] CatdsName;

		public void setFindUid(int findUid){
			this.findUid = findUid;
		}

		public void setUserID(int UserID) {
			this.UserID = UserID;
		}

		public void setUserfaceimg(String Userfaceimg) {
			this.Userfaceimg = Userfaceimg;
		}

		public void setUserName(String UserName) {
			this.UserName = UserName;
		}

		public void setSupplierfaceimg(String Supplierfaceimg) {
			this.Supplierfaceimg = Supplierfaceimg;
		}

		public void setCatdsIds(String CatdsIds) {
			this.CatdsIds = CatdsIds;
		}

		public void setSupplierName(String SupplierName) {
			this.SupplierName = SupplierName;
		}

		public void setScore(double Score) {
			this.Score = Score;
		}

		public void setCatdsName(String[] CatdsName) {
			this.CatdsName = CatdsName;
		}
		public int getFindUid(){
			return this.findUid;
		}

		public int getUserID() {
			return UserID;
		}

		public String getUserfaceimg() {
			return Userfaceimg;
		}

		public String getUserName() {
			return UserName;
		}

		public String getSupplierfaceimg() {
			return Supplierfaceimg;
		}

		public String getCatdsIds() {
			return CatdsIds;
		}

		public String getSupplierName() {
			return SupplierName;
		}

		public double getScore() {
			return Score;
		}

		public String[] getCatdsName() {
			return CatdsName;
		}
	}

	/**
	 * Text advert. ADName here is an array of lines, while the class of the same name for picture
	 * adverts holds a single String under that field name.
	 */
	public static class AdvertisementTxtListEntity {
		/**
		 * ADurl :
		 * ADid_int : 0
		 * ADName : ["分享禁忌语：忌讳的东西不赠送","忌赠对象：不赠送给未满12岁的小孩","赠送园艺用品，代表与"]
		 */

		private String ADurl;
		private int ADid_int;
		private String[] ADName;

		public void setADurl(String ADurl) {
			this.ADurl = ADurl;
		}

		public void setADid_int(int ADid_int) {
			this.ADid_int = ADid_int;
		}

		public void setADName(String[] ADName) {
			this.ADName = ADName;
		}

		public String getADurl() {
			return ADurl;
		}

		public int getADid_int() {
			return ADid_int;
		}

		public String[] getADName() {
			return ADName;
		}
	}

	/**
	 * Picture advert, one per element of the outer array. The sample ADimgUrl is a relative path
	 * with no host, so a base address must be added before loading it.
	 */
	public static class AdvertisementPicListEntity {
		/**
		 * ADid_int : 1
		 * ADName : 国庆献礼
		 * ADurl :
		 * ADimgUrl : file/20130625/20130625202411_4876.jpg
		 */

		private int ADid_int;
		private String ADName;
		private String ADurl;
		private String ADimgUrl;

		public void setADid_int(int ADid_int) {
			this.ADid_int = ADid_int;
		}

		public void setADName(String ADName) {
			this.ADName = ADName;
		}

		public void setADurl(String ADurl) {
			this.ADurl = ADurl;
		}

		public void setADimgUrl(String ADimgUrl) {
			this.ADimgUrl = ADimgUrl;
		}

		public int getADid_int() {
			return ADid_int;
		}

		public String getADName() {
			return ADName;
		}

		public String getADurl() {
			return ADurl;
		}

		public String getADimgUrl() {
			return ADimgUrl;
		}
	}
}
