/*
 * Plain serializable data holder with a no-argument constructor and one getter/setter pair per
 * field; it has no logic, validates nothing and keeps no fields in step with each other. Almost
 * every value, including ones that look like prices, counts or coordinates, is kept as a raw
 * String, so callers parse them themselves; only ProductFirstBatchNum is an int. In this document
 * OconnectSelect builds instances with only the title set, one per saved search term, plus a blank
 * instance at index 0 of its list.
 */
package com.galritra.activity.oconnect;

import com.galritra.entity.BatchPrice;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the runtime list objects and BatchPrice
 * elements stored in it are serializable too.
 */
public class OconnectEntity implements Serializable {
	private String oconnect_id;
	private String oconnect_addres;
	private String oconnect_tel;
	private String oconnect_opentime;
	private String oconnect_content;
	/**
	 * The only field OconnectSelect fills: each saved search keyword goes here, and its getter
	 * supplies the keyWords extra when a history row is tapped.
	 */
	private String oconnect_Title;
	private String oconnect_jbtime;
	private String oconnect_bmtime;
	private String oconnect_num;
	private String oconnect_url;
	private String oconnect_state;
	private String oconnect_state_tag;
	private String oconnect_map;
	private String oconnect_zan;
	/**
	 * The setter stores the caller's array itself and the getter hands the same array back, so
	 * edits on either side show through.
	 */
	private String[] imgLists;
	private String ShareContent;
	private String PartyRoomCode;
	private String IsCanSign;
	private String authStatus;
	private String CoutryName;

	private String catgory;

	/**
	 * Each list entry is a string-to-string map whose keys are not defined by this class.
	 */
	private List<HashMap<String, String>> SuppierList;
	private List<HashMap<String, String>> ProductList;
	private List<HashMap<String, String>> lang;
	/**
	 * Kept as text with no numeric check, so any string the source sends is accepted.
	 */
	private String ProductPrice;
	private List<HashMap<String, String>> AnnexList;
	/**
	 * JD and WD are stored as plain strings; nothing here parses or range-checks them.
	 */
	private String JD;
	private String WD;
	
	//批量订货
	private List<BatchPrice> batchPriceList;
	private String Currency;
	/**
	 * MaxSalePrice and MinSalePrice are independent strings; no rule keeps min at or below max.
	 */
	private String MaxSalePrice;
	private String MinSalePrice;
	/**
	 * Defaults to 0 when never set, since it is a primitive int.
	 */
	private int  ProductFirstBatchNum;
	
	/**
	 * Leaves every reference field null and the int at 0; OconnectSelect uses such a blank
	 * instance as its placeholder row.
	 */
	public OconnectEntity() {
	}

	public String getOconnect_id() {
		return oconnect_id;
	}

	public void setOconnect_id(String oconnect_id) {
		this.oconnect_id = oconnect_id;
	}

	public String getOconnect_addres() {
		return oconnect_addres;
	}

	public void setOconnect_addres(String oconnect_addres) {
		this.oconnect_addres = oconnect_addres;
	}

	public String getOconnect_tel() {
		return oconnect_tel;
	}

	public void setOconnect_tel(String oconnect_tel) {
		this.oconnect_tel = oconnect_tel;
	}

	public String getOconnect_opentime() {
		return oconnect_opentime;
	}

	public void setOconnect_opentime(String oconnect_opentime) {
		this.oconnect_opentime = oconnect_opentime;
	}

	public String getOconnect_content() {
		return oconnect_content;
	}

	public void setOconnect_content(String oconnect_content) {
		this.oconnect_content = oconnect_content;
	}

	public String getOconnect_Title() {
		return oconnect_Title;
	}

	public void setOconnect_Title(String oconnect_Title) {
		this.oconnect_Title = oconnect_Title;
	}

	public String getOconnect_jbtime() {
		return oconnect_jbtime;
	}

	public void setOconnect_jbtime(String oconnect_jbtime) {
		this.oconnect_jbtime = oconnect_jbtime;
	}

	public String getOconnect_bmtime() {
		return oconnect_bmtime;
	}

	public void setOconnect_bmtime(String oconnect_bmtime) {
		this.oconnect_bmtime = oconnect_bmtime;
	}

	public String getOconnect_num() {
		return oconnect_num;
	}

	public void setOconnect_num(String oconnect_num) {
		this.oconnect_num = oconnect_num;
	}

	public String getOconnect_url() {
		return oconnect_url;
	}

	public void setOconnect_url(String oconnect_url) {
		this.oconnect_url = oconnect_url;
	}

	public String getOconnect_state() {
		return oconnect_state;
	}

	public void setOconnect_state(String oconnect_state) {
		this.oconnect_state = oconnect_state;
	}

	public String getOconnect_state_tag() {
		return oconnect_state_tag;
	}

	public void setOconnect_state_tag(String oconnect_state_tag) {
		this.oconnect_state_tag = oconnect_state_tag;
	}

	public String getOconnect_map() {
		return oconnect_map;
	}

	public void setOconnect_map(String oconnect_map) {
		this.oconnect_map = oconnect_map;
	}

	public String getOconnect_zan() {
		return oconnect_zan;
	}

	public void setOconnect_zan(String oconnect_zan) {
		this.oconnect_zan = oconnect_zan;
	}

	public String[] getImgLists() {
		return imgLists;
	}

	public void setImgLists(String[] imgLists) {
		this.imgLists = imgLists;
	}

	public String getShareContent() {
		return ShareContent;
	}

	/**
	 * Capitalised fields are assigned without this because the parameter name differs only in
	 * case.
	 */
	public void setShareContent(String shareContent) {
		ShareContent = shareContent;
	}

	public String getPartyRoomCode() {
		return PartyRoomCode;
	}

	public void setPartyRoomCode(String partyRoomCode) {
		PartyRoomCode = partyRoomCode;
	}

	public String getIsCanSign() {
		return IsCanSign;
	}

	public void setIsCanSign(String isCanSign) {
		IsCanSign = isCanSign;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getCoutryName() {
		return CoutryName;
	}

	public void setCoutryName(String coutryName) {
		CoutryName = coutryName;
	}

	public String getCatgory() {
		return catgory;
	}

	public void setCatgory(String catgory) {
		this.catgory = catgory;
	}

	/**
	 * The getters return the stored list itself, not a copy, so callers that modify it change this
	 * entity.
	 */
	public List<HashMap<String, String>> getSuppierList() {
		return SuppierList;
	}

	public void setSuppierList(List<HashMap<String, String>> suppierList) {
		SuppierList = suppierList;
	}

	public List<HashMap<String, String>> getProductList() {
		return ProductList;
	}

	public void setProductList(List<HashMap<String, String>> productList) {
		ProductList = productList;
	}

	public List<HashMap<String, String>> getLang() {
		return lang;
	}

	public void setLang(List<HashMap<String, String>> lang) {
		this.lang = lang;
	}

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}

	public List<HashMap<String, String>> getAnnexList() {
		return AnnexList;
	}

	public void setAnnexList(List<HashMap<String, String>> annexList) {
		AnnexList = annexList;
	}

	public String getJD() {
		return JD;
	}

	public void setJD(String jD) {
		JD = jD;
	}

	public String getWD() {
		return WD;
	}

	public void setWD(String wD) {
		WD = wD;
	}

	public List<BatchPrice> getBatchPriceList() {
		return batchPriceList;
	}

	public void setBatchPriceList(List<BatchPrice> batchPriceList) {
		this.batchPriceList = batchPriceList;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getMaxSalePrice() {
		return MaxSalePrice;
	}

	public void setMaxSalePrice(String maxSalePrice) {
		MaxSalePrice = maxSalePrice;
	}

	public String getMinSalePrice() {
		return MinSalePrice;
	}

	public void setMinSalePrice(String minSalePrice) {
		MinSalePrice = minSalePrice;
	}

	/**
	 * Returns 0 if setProductFirstBatchNum was never called.
	 */
	public int getProductFirstBatchNum() {
		return ProductFirstBatchNum;
	}

	public void setProductFirstBatchNum(int productFirstBatchNum) {
		ProductFirstBatchNum = productFirstBatchNum;
	}
	
}
