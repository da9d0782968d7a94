/*
 * Holds one user's profile together with lists of labels, categories, products, delivery, payment,
 * export and departure-port entries, as a plain bean with accessors and no logic of its own.
 * Fields with @SerializedName take the Gson key given there; the other fields map by their exact
 * field name under Gson's default naming, capitals included. The class and all six nested entity
 * classes implement Serializable, so the whole object graph can be written with Java
 * serialization.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewUserInfo implements Serializable {

	/**
	 * The fields from here to ExportModelList have no annotation, so renaming any of them also
	 * changes the JSON key it is read from.
	 */
	private String countryaddress;

	private String countrycode;

	private String countryname;

	private String supimg;

	/**
	 * Every element must be Serializable for this object to serialize; ExportModelListEntity below
	 * meets that.
	 */
	private List<ExportModelListEntity> ExportModelList;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getCountryname() {
		return countryname;
	}

	public void setCountryname(String countryname) {
		this.countryname = countryname;
	}

	public String getCountryaddress() {
		return countryaddress;
	}

	public void setCountryaddress(String countryaddress) {
		this.countryaddress = countryaddress;
	}

	/**
	 * Each annotation repeats its field's name, which pins the JSON key so renaming the field does
	 * not silently stop it from being filled.
	 */
	@SerializedName("uid")
	private int uid;

	@SerializedName("workImages")
	private String workImages;

	@SerializedName("phone")
	private String phone;

	@SerializedName("desc")
	private String desc;

	@SerializedName("desc_en")
	private String desc_en;

	@SerializedName("userSign")
	private String userSign;

	@SerializedName("userState")
	private String userState;

	/**
	 * Like the other int fields (uid, isFavorite, userID, authStatus, ForeignTraders), this reads
	 * as 0 when the key is absent, so 0 and "not sent" look the same.
	 */
	@SerializedName("isFriend")
	private int isFriend;

	@SerializedName("companyName_en")
	private String companyName_en;

	@SerializedName("userCountry")
	private String userCountry;

	@SerializedName("isFavorite")
	private int isFavorite;

	@SerializedName("userName")
	private String userName;

	/**
	 * The empty-string default survives when the key is missing from the JSON, so callers can join
	 * first and last names without a null check in that case.
	 */
	@SerializedName("firstName")
	private String firstName = "";

	@SerializedName("address_en")
	private String address_en;

	@SerializedName("userState_en")
	private String userState_en;

	/**
	 * Defaults to "" for the same reason as firstName.
	 */
	@SerializedName("lastName")
	private String lastName = "";

	@SerializedName("fax")
	private String fax;

	@SerializedName("website")
	private String website;

	@SerializedName("companyName")
	private String companyName;

	@SerializedName("userID")
	private int userID;

	@SerializedName("address")
	private String address;

	@SerializedName("email")
	private String email;

	// 用户头像地址
	@SerializedName("faceimage")
	private String faceimage;

	// 用户图像
	@SerializedName("userFace")
	private String userFace;

	/**
	 * No annotation, so the JSON key must be exactly "SupProducts".
	 */
	private String[] SupProducts;

	@SerializedName("authStatus")
	private int authStatus;

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setWorkImages(String workImages) {
		this.workImages = workImages;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDesc_en(String desc_en) {
		this.desc_en = desc_en;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public void setCompanyName_en(String companyName_en) {
		this.companyName_en = companyName_en;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setAddress_en(String address_en) {
		this.address_en = address_en;
	}

	public void setUserState_en(String userState_en) {
		this.userState_en = userState_en;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFaceimage(String faceimage) {
		this.faceimage = faceimage;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public int getUid() {
		return uid;
	}

	public String getWorkImages() {
		return workImages;
	}

	public String getPhone() {
		return phone;
	}

	public String getDesc() {
		return desc;
	}

	public String getDesc_en() {
		return desc_en;
	}

	public String getUserSign() {
		return userSign;
	}

	public String getUserState() {
		return userState;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public String getCompanyName_en() {
		return companyName_en;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public String getUserName() {
		return userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getAddress_en() {
		return address_en;
	}

	public String getUserState_en() {
		return userState_en;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFax() {
		return fax;
	}

	public String getWebsite() {
		return website;
	}

	public String getCompanyName() {
		return companyName;
	}

	public int getUserID() {
		return userID;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getFaceimage() {
		return faceimage;
	}

	public String getUserFace() {
		return userFace;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public void setSupProducts(String[] supProducts) {
		SupProducts = supProducts;
	}

	/**
	 * Returns the stored array itself, so writes into it change this object.
	 */
	public String[] getSupProducts() {
		return SupProducts;
	}



	public String getSupimg() {
		return supimg;
	}

	public void setSupimg(String supimg) {
		this.supimg = supimg;
	}


	/**
	 * Unannotated fields from here to DeparturePortList map by their capitalised names.
	 */
	private int ForeignTraders;
	private String ExportRatio;
	private List<LableListEntity> LableList;
	private List<CateListEntity> CateList;
	private List<ProductListEntity> ProductList;
	private List<DeliveryWayListEntity> DeliveryWayList;
	private List<PayWayListEntity> PayWayList;
	/**
	 * Typed as a wildcard list, so its element type is not fixed here; any elements must still be
	 * Serializable for this object to serialize.
	 */
	private List<?> DeparturePortList;

	public String getExportRatio() {
		return ExportRatio;
	}

	public void setExportRatio(String ExportRatio) {
		this.ExportRatio = ExportRatio;
	}

	public int getForeignTraders() {
		return ForeignTraders;
	}

	public void setForeignTraders(int ForeignTraders) {
		this.ForeignTraders = ForeignTraders;
	}

	public List<LableListEntity> getLableList() {
		return LableList;
	}

	public void setLableList(List<LableListEntity> LableList) {
		this.LableList = LableList;
	}

	public List<CateListEntity> getCateList() {
		return CateList;
	}

	public void setCateList(List<CateListEntity> CateList) {
		this.CateList = CateList;
	}

	public List<ProductListEntity> getProductList() {
		return ProductList;
	}

	public void setProductList(List<ProductListEntity> ProductList) {
		this.ProductList = ProductList;
	}

	public List<DeliveryWayListEntity> getDeliveryWayList() {
		return DeliveryWayList;
	}

	public void setDeliveryWayList(List<DeliveryWayListEntity> DeliveryWayList) {
		this.DeliveryWayList = DeliveryWayList;
	}

	public List<PayWayListEntity> getPayWayList() {
		return PayWayList;
	}

	public void setPayWayList(List<PayWayListEntity> PayWayList) {
		this.PayWayList = PayWayList;
	}

	public List<?> getDeparturePortList() {
		return DeparturePortList;
	}

	public void setDeparturePortList(List<?> DeparturePortList) {
		this.DeparturePortList = DeparturePortList;
	}

	public List<ExportModelListEntity> getExportModelList() {
		return ExportModelList;
	}

	public void setExportModelList(List<ExportModelListEntity> ExportModelList) {
		this.ExportModelList = ExportModelList;
	}



	/**
	 * One payment method entry with an id and a display name. It is Serializable so that
	 * PayWayList can be serialized with its owner.
	 */
	public static class PayWayListEntity implements Serializable {

		private int PayID;
		private String PayName;

		public int getPayID() {
			return PayID;
		}

		public void setPayID(int PayID) {
			this.PayID = PayID;
		}

		public String getPayName() {
			return PayName;
		}

		public void setPayName(String PayName) {
			this.PayName = PayName;
		}
	}

	/**
	 * A label entry with an id and name, read from JSON keys LableID and LableName spelled as in
	 * the field names.
	 */
	public static class LableListEntity implements Serializable {

		private int LableID;
		private String LableName;

		public int getLableID() {
			return LableID;
		}

		public void setLableID(int LableID) {
			this.LableID = LableID;
		}

		public String getLableName() {
			return LableName;
		}

		public void setLableName(String LableName) {
			this.LableName = LableName;
		}
	}

	/**
	 * A category entry. ParentID and ParentName refer to another category by id, which lets
	 * callers rebuild a tree from the flat list.
	 */
	public static class CateListEntity implements Serializable {

		private int TypeID;
		private String TypeName;
		private String ImgPath;
		private String IndexCode;
		/**
		 * Reads as 0 when the key is absent.
		 */
		private int ParentID;
		private String ParentName;

		public int getTypeID() {
			return TypeID;
		}

		public void setTypeID(int TypeID) {
			this.TypeID = TypeID;
		}

		public String getTypeName() {
			return TypeName;
		}

		public void setTypeName(String TypeName) {
			this.TypeName = TypeName;
		}

		public String getIndexCode() {
			return IndexCode;
		}

		public void setIndexCode(String IndexCode) {
			this.IndexCode = IndexCode;
		}

		public String getImgPath() {
			return ImgPath;
		}

		public void setImgPath(String ImgPath) {
			this.ImgPath = ImgPath;
		}

		public int getParentID() {
			return ParentID;
		}

		public void setParentID(int ParentID) {
			this.ParentID = ParentID;
		}

		public String getParentName() {
			return ParentName;
		}

		public void setParentName(String ParentName) {
			this.ParentName = ParentName;
		}
	}

	/**
	 * A product summary inside the profile. Here ProductID is an int, while NewProduct stores its
	 * ProductID as a String.
	 */
	public static class ProductListEntity implements Serializable {

		private int ProductID;
		private String ProductName;
		private String ProductImage;

		public int getProductID() {
			return ProductID;
		}

		public void setProductID(int ProductID) {
			this.ProductID = ProductID;
		}

		public String getProductName() {
			return ProductName;
		}

		public void setProductName(String ProductName) {
			this.ProductName = ProductName;
		}

		public String getProductImage() {
			return ProductImage;
		}

		public void setProductImage(String ProductImage) {
			this.ProductImage = ProductImage;
		}
	}

	/**
	 * A delivery method entry with an id and display name, Serializable like its siblings.
	 */
	public static class DeliveryWayListEntity implements Serializable {

		private int DeliveryID;
		private String DeliveryName;

		public int getDeliveryID() {
			return DeliveryID;
		}

		public void setDeliveryID(int DeliveryID) {
			this.DeliveryID = DeliveryID;
		}

		public String getDeliveryName() {
			return DeliveryName;
		}

		public void setDeliveryName(String DeliveryName) {
			this.DeliveryName = DeliveryName;
		}
	}

	/**
	 * An export model entry behind ExportModelList; its id reads as 0 if the key is missing.
	 */
	public static class ExportModelListEntity implements Serializable {

		private int ExportID;
		private String ExportName;

		public int getExportID() {
			return ExportID;
		}

		public void setExportID(int ExportID) {
			this.ExportID = ExportID;
		}

		public String getExportName() {
			return ExportName;
		}

		public void setExportName(String ExportName) {
			this.ExportName = ExportName;
		}
	}
}
