/*
 * Company profile model built from a response string whose data object holds the company fields.
 * The constructor copies each present, non-null key through the matching setter, and the getters
 * and setters then give plain access. CompanyImages is built from a JSON array only when that key
 * is present.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司资料
 */
public class ComInfo implements Serializable{
	/**
	 * Fields are package-private with no initialisers, so any key absent from data leaves its
	 * field null, or 0 for AuthStatus.
	 */
	String CompanyName;
	String CompanyAddress;
	String CompanyPhone;
	String CompanySiteUrl;
	String CompanyDes;
	List<String> CompanyImages;
	String BusinessCard;
	int AuthStatus;
	String CompanyProof;
	
	
	
	public int getAuthStatus() {
		return AuthStatus;
	}

	public void setAuthStatus(int authStatus) {
		AuthStatus = authStatus;
	}

	/**
	 * Any JSONException is printed and swallowed, including a wrong value type. Fields already set
	 * keep their values, and the later ones stay unset.
	 */
	public ComInfo(String str){
		try {
			
			JSONObject object=new JSONObject(str);
			// getJSONObject throws when data is absent or not an object, so no field is filled in
			// that case.
			JSONObject data=object.getJSONObject("data");
			if (!data.isNull("CompanyName")) {
				setCompanyName(data.getString("CompanyName"));
			}
			if (!data.isNull("CompanyAddress")) {
				setCompanyAddress(data.getString("CompanyAddress"));
			}
			if (!data.isNull("CompanyPhone")) {
				setCompanyPhone(data.getString("CompanyPhone"));
			}
			if (!data.isNull("CompanySiteUrl")) {
				setCompanySiteUrl(data.getString("CompanySiteUrl"));
			}
			if (!data.isNull("CompanyDes")) {
				setCompanyDes(data.getString("CompanyDes"));
			}
			if (!data.isNull("BusinessCard")) {
				setBusinessCard(data.getString("BusinessCard"));
			}
			if (!data.isNull("AuthStatus")) {
				setAuthStatus(data.getInt("AuthStatus"));
			}
			if (!data.isNull("CompanyProof")) {
				setCompanyProof(data.getString("CompanyProof"));
			}
			// CompanyImages stays null rather than empty when the key is absent or null, and
			// callers of getCompanyImages must allow for that. A present but empty array gives an
			// empty list.
			if (!data.isNull("CompanyImages")){
				JSONArray array=data.getJSONArray("CompanyImages");
				int length=array.length();
				// A fresh list is set before the loop because CompanyImages starts null and add
				// needs a list to exist.
				setCompanyImages(new ArrayList<String>());
				for (int i = 0; i < length; i++) {
					CompanyImages.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	



	public String getCompanyProof() {
		return CompanyProof;
	}

	public void setCompanyProof(String companyProof) {
		CompanyProof = companyProof;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getCompanyAddress() {
		return CompanyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		CompanyAddress = companyAddress;
	}

	public String getCompanyPhone() {
		return CompanyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		CompanyPhone = companyPhone;
	}

	public String getCompanySiteUrl() {
		return CompanySiteUrl;
	}

	public void setCompanySiteUrl(String companySiteUrl) {
		CompanySiteUrl = companySiteUrl;
	}

	public String getCompanyDes() {
		return CompanyDes;
	}

	public void setCompanyDes(String companyDes) {
		CompanyDes = companyDes;
	}

	public List<String> getCompanyImages() {
		return CompanyImages;
	}

	public void setCompanyImages(List<String> companyImages) {
		CompanyImages = companyImages;
	}

	public String getBusinessCard() {
		return BusinessCard;
	}

	public void setBusinessCard(String businessCard) {
		BusinessCard = businessCard;
	}
	
	
}
