/*
 * Holds a company profile parsed from a server response string, read from its "data" object. The
 * constructor copies each scalar field only when its key is present and not JSON null, so absent
 * keys leave the Java defaults of null, 0 or false. Picture names arrive as one comma-separated
 * string and are split into a list. Company labels and categories arrive as arrays of objects
 * whose name fields are collected. A JSONException at any step is caught and printed, so the
 * object keeps whatever was filled before the failure.
 */
package com.galritra.entity;

import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewComInfo implements Serializable {
    private int UserType;
    private boolean IsNullProductLable;
    private String supid;
    private String supname;
    private String supname_en;
    private String country;
    private String faceimage;
    private String state;
    private String state_en;
    private String address;
    private String phonesymbol;
    private String phone;
    private String email;
    /**
     * comimages stays null unless the JSON holds a non-empty value, unlike the two label lists
     * below, which start empty.
     */
    private List<String> comimages;
    private String cateids;
    private String catenames;
    private int isvip;
    private String comfirimage;
    private String address_en;
    private boolean IsNullCompanyLable;
    /**
     * CompanyLable and Category start as empty lists, so callers can iterate them even when
     * parsing fails.
     */
    private List<String> CompanyLable = new ArrayList<>();
    private List<String> Category = new ArrayList<>();

    public NewComInfo(String jsonString) {
        try {
            // Malformed text throws here, before anything is set, leaving every field at its
            // default.
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing or non-object "data" also throws, with the same all-default result.
            JSONObject json = jsonObject.getJSONObject("data");
            // The isNull guard skips both absent keys and JSON null. Without it, optString would
            // store "" or the text "null" instead of leaving the field null.
            if (!json.isNull("supid")) {
                setSupid(json.optString("supid"));
            }
            if (!json.isNull("supname")) {
                setSupname(json.optString("supname"));
            }
            if (!json.isNull("supname_en")) {
                setSupname_en(json.optString("supname_en"));
            }
            if (!json.isNull("faceimage")) {
                setFaceimage(json.optString("faceimage"));
            }
            if (!json.isNull("country")) {
                setCountry(json.optString("country"));
            }
            if (!json.isNull("state")) {
                setState(json.optString("state"));
            }
            if (!json.isNull("state_en")) {
                setState_en(json.optString("state_en"));
            }
            if (!json.isNull("address")) {
                setAddress(json.optString("address"));
            }
            if (!json.isNull("address_en")) {
                setAddress_en(json.optString("address_en"));
            }
            if (!json.isNull("phonesymbol")) {
                setPhonesymbol(json.optString("phonesymbol"));
            }
            if (!json.isNull("phone")) {
                setPhone(json.optString("phone"));
            }
            if (!json.isNull("email")) {
                setEmail(json.optString("email"));
            }
            if (!json.isNull("cateids")) {
                setCateids(json.optString("cateids"));
            }
            if (!json.isNull("catenames")) {
                setCatenames(json.optString("catenames"));
            }
            if (!json.isNull("isvip")) {
                // optInt coerces numeric strings, so "1" gives 1, and a value it cannot read as a
                // number gives 0.
                setIsvip(json.optInt("isvip"));
            }
            if (!json.isNull("comfirimage")) {
                setComfirimage(json.optString("comfirimage"));
            }
            if (!json.isNull("IsNullProductLable")) {
                // optBoolean accepts true or false, also as the strings "true" and "false", and
                // anything else gives false.
                setIsNullProductLable(json.optBoolean("IsNullProductLable"));
            }
            if (!json.isNull("UserType")) {
                setUserType(json.optInt("UserType"));
            }
            if (!json.isNull("IsNullCompanyLable")) {
                setIsNullCompanyLable(json.optBoolean("IsNullCompanyLable"));
            }
            if (!json.isNull("comimages") && !StringHelper.isNullOrEmpty(json.optString("comimages"))) {
                // "a.jpg,b.jpg" gives [a.jpg, b.jpg]. Because split drops trailing empty pieces,
                // "a.jpg," gives one entry, while a leading comma keeps an empty first entry.
                String[] array = json.optString("comimages").split(",");
                comimages = new ArrayList<String>();
                for (int i = 0; i < array.length; i++) {
                    comimages.add(array[i]);
                }
            }
            if (!json.isNull("CompanyLable")) {
                // Unlike the optional reads above, these calls throw when the value is not an
                // array, an element is not an object, or LableName is missing. The exception ends
                // parsing, so Category is then left empty.
                JSONArray lablearray = json.getJSONArray("CompanyLable");
                for (int i = 0; i < lablearray.length(); i++) {
                    JSONObject lable = lablearray.getJSONObject(i);
                    // Labels are appended in array order and duplicates are kept.
                    CompanyLable.add(lable.getString("LableName"));
                }
            }
            if (!json.isNull("Category")) {
                JSONArray lablearray = json.getJSONArray("Category");
                for (int i = 0; i < lablearray.length(); i++) {
                    JSONObject lable = lablearray.getJSONObject(i);
                    // Each category object must carry CategoryName, and only that name is kept.
                    Category.add(lable.getString("CategoryName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        this.UserType = userType;
    }

    public boolean isNullProductLable() {
        return IsNullProductLable;
    }

    public void setIsNullProductLable(boolean isNullProductLable) {
        this.IsNullProductLable = isNullProductLable;
    }

    public String getSupid() {
        return supid;
    }

    public void setSupid(String supid) {
        this.supid = supid;
    }

    public String getSupname() {
        return supname;
    }

    public void setSupname(String supname) {
        this.supname = supname;
    }

    public String getSupname_en() {
        return supname_en;
    }

    public void setSupname_en(String supname_en) {
        this.supname_en = supname_en;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFaceimage() {
        return faceimage;
    }

    public void setFaceimage(String faceimage) {
        this.faceimage = faceimage;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_en() {
        return state_en;
    }

    public void setState_en(String state_en) {
        this.state_en = state_en;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhonesymbol() {
        return phonesymbol;
    }

    public void setPhonesymbol(String phonesymbol) {
        this.phonesymbol = phonesymbol;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCateids() {
        return cateids;
    }

    public void setCateids(String cateids) {
        this.cateids = cateids;
    }

    public String getCatenames() {
        return catenames;
    }

    public void setCatenames(String catenames) {
        this.catenames = catenames;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    /**
     * Returns the stored list itself, or null when no pictures were parsed.
     */
    public List<String> getComimages() {
        return comimages;
    }

    public void setComimages(List<String> comimages) {
        this.comimages = comimages;
    }

    public String getComfirimage() {
        return comfirimage;
    }

    public void setComfirimage(String comfirimage) {
        this.comfirimage = comfirimage;
    }

    public String getAddress_en() {
        return address_en;
    }

    public void setAddress_en(String address_en) {
        this.address_en = address_en;
    }

    public boolean isNullCompanyLable() {
        return IsNullCompanyLable;
    }

    public void setIsNullCompanyLable(boolean isNullCompanyLable) {
        this.IsNullCompanyLable = isNullCompanyLable;
    }

    /**
     * Returns the live list, so changes made by the caller alter this object's labels.
     */
    public List<String> getCompanyLable() {
        return CompanyLable;
    }

    /**
     * Replaces the whole list, so passing null removes the empty-list default that readers may
     * rely on.
     */
    public void setCompanyLable(List<String> companyLable) {
        CompanyLable = companyLable;
    }

    public List<String> getCategory() {
        return Category;
    }

    /**
     * As with setCompanyLable, the list passed in is stored, not copied.
     */
    public void setCategory(List<String> category) {
        Category = category;
    }
}
