/*
 * Holds one user's profile and account data, filled either by Gson through the SerializedName keys
 * or by the JSONObject constructor. The constructor copies only keys present with non-null values
 * and leaves the defaults otherwise. getShowName picks a display name by fallback and caches it in
 * showname, and getSortLetters derives BaseEntity's index letter from that name, so both results
 * stick once computed. GetLogin sets password and CategoryList on this record before saving it.
 */
package com.galritra.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galritra.app.GalritraCenter;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseEntity implements Serializable {
    /**
     * Fixes the serialized form's version; changing it makes records serialized before the change
     * unreadable.
     */
    private static final long serialVersionUID = 14634155464564L;


    @SerializedName("uid")
    public String uid = "";
    /**
     * Not read by the JSON constructor; GetLogin sets it from the typed password.
     */
    public String password = "";
    @SerializedName("userCategory")
    public String userCategory = "";
    public boolean isShow = false;
    
    @SerializedName("isFriend")
    public int isFriend = 0;

    @SerializedName("markName")
    public String markName = "";
    @SerializedName("userType")
    public int userType = 0;

    /**
     * The JSON constructor never sets this field; it fills the separate groupid from the "groupid"
     * key, while Gson maps "groupId" here.
     */
    @SerializedName("groupId")
    public int groupId = -999;
    @SerializedName("groupName")
    public String groupName = "";
    
    @SerializedName ("phonesymbol")
    public String phonesymbol= "";
    
    @SerializedName ("sex")
    public int sex= 0;
    
    /**
     * Gson fills this from "supplierType"; the JSON constructor also accepts "usertype" and turns
     * 0 into 2, matching the default.
     */
    @SerializedName("supplierType")
    public int Countryusertype = 2;
    
    /**
     * 审批的状态
     * */
    @SerializedName("approvestatus")
    public int approvestatus = 0;
    
    public boolean isInGroup = false;
    
    @SerializedName("authstatus")
    public int authstatus = 0;
    
    //上架的类目名称
    public List<String> CategoryNames = new ArrayList<String>();
    //实体店照片
    public List<String> BusinessCircleImages = new ArrayList<String>();
    //产品主图
    public List<ProductImageInfo> ProductImages = new ArrayList<ProductImageInfo>();
    /**
     * 我的品类
     */
    public List<Category> CategoryList = new ArrayList<Category>();

    public String roomMarkName = "";

    /** Topics of the business circle, kept with the user once loaded. */
    public List<HuaTi> HuatiList = new ArrayList<HuaTi>();
    
    /**
     * Set by the JSONObject constructor to the raw text it was built from.
     */
    public String jsonString = "";
    @SerializedName("userID")
    public String userID;

    @SerializedName("userName")
    public String userName;

    @SerializedName("companyName")
    public String companyName;

    @SerializedName("managerUserName")
    public String managerUserName;

    @SerializedName("userCountryName")
    public String userCountryName;

    @SerializedName("userFace")
    public String userFace;
    
    @SerializedName("birthday")
    public String BirthDay;

    @SerializedName("userEmail")
    public String userEmail;

    @SerializedName("userSign")
    public String userSign;

    @SerializedName("userCountry")
    public String userCountry;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("belongTo")
    public String belongTo;
    
    @SerializedName("showname")
    
    public String showname;

    public Wallet mWallet;

    @SerializedName("type")
    public String type;

    public String Phone;

    public String servicerCrmID;

    public String serviceID;
    @SerializedName("faceImage")
    public String FaceImage;
    public String CompanyAdress;
    public String CompanyImage;
    public String userRealName;


    @SerializedName("HallType")
    public int HallType;
    @SerializedName("HallID")
    public long HallID;
    
    public int groupid;

    public int roomRole;

    /**
     * GetLogin treats 1 as the first login.
     */
    public int loginTimes;
    
    public String lan;

    public String Fancy;


    /**
     * Returns showname when already set. Otherwise it prefers markName, then first and last name,
     * then userName, then phonesymbol, and caches the pick, which later calls return even if
     * markName changes. For example, an empty markName with firstName "Ana", lastName "Li" and
     * userName "ali" gives "Ana Li"; with lastName "ali" it gives just "Ana", since a lastName
     * equal to userName is dropped.
     */
    public String getShowName() {
        if (!StringHelper.isNullOrEmpty(showname)) {
            return showname;
        }
        String name = userName;
        if (markName != null && !markName.equals("")) {
            name = markName;
        } else {
            if (firstName != null && !(firstName+lastName).equals("")) {
                if (lastName == null || lastName.equals(name))
                    name = firstName;
                else
                    name = firstName + " " + lastName;
            }
         
        }
        // Falls back again when the choices above left name null or empty.
        if(StringHelper.isNullOrEmpty(name))
        	name = userName;
        if(StringHelper.isNullOrEmpty(name))
        	name = phonesymbol;
        // A null or empty pick is stored too, but isNullOrEmpty makes the next call compute it
        // again.
        showname = name;
        return name;
    }

    public Login() {
    }

    /**
     * Reads each key only when it is present and non-null. On any JSONException, such as a
     * non-numeric int or a ProductImages item without Url or NeedType, the remaining keys are
     * skipped and fields already read keep their values.
     */
    public Login(JSONObject jsonObject) {
        try {
            jsonString = jsonObject.toString();
            if(!jsonObject.isNull("phonesymbol"))
            	phonesymbol = jsonObject.getString("phonesymbol");  
            if(!jsonObject.isNull("authstatus"))
            	authstatus = jsonObject.getInt("authstatus");
            if(!jsonObject.isNull("approvestatus"))
            	approvestatus = jsonObject.getInt("approvestatus");
            if (!jsonObject.isNull("userID"))
                userID = jsonObject.getString("userID");
            if (!jsonObject.isNull("userName"))
                userName = jsonObject.getString("userName");
            // Read after "userName", so "UserName" wins when both are present.
            if (!jsonObject.isNull("UserName"))
                userName = jsonObject.getString("UserName");
            if (!jsonObject.isNull("companyName"))
                companyName = jsonObject.getString("companyName");
            if (!jsonObject.isNull("managerUserName"))
                managerUserName = jsonObject.getString("managerUserName");
            if (!jsonObject.isNull("userCountryName"))
                userCountryName = jsonObject.getString("userCountryName");
            if (!jsonObject.isNull("userFace"))
                userFace = jsonObject.getString("userFace");
            if (!jsonObject.isNull("birthday"))
                BirthDay = jsonObject.getString("birthday");
            if (!jsonObject.isNull("userEmail")) 
                userEmail = jsonObject.getString("userEmail");
            if (!jsonObject.isNull("userSign"))
                userSign = jsonObject.getString("userSign");
            if (!jsonObject.isNull("userCountry"))
                userCountry = jsonObject.getString("userCountry");
            if (!jsonObject.isNull("firstName"))
                firstName = jsonObject.getString("firstName");
            if (!jsonObject.isNull("lastName"))
                lastName = jsonObject.getString("lastName");
            if (!jsonObject.isNull("belongTo"))
                belongTo = jsonObject.getString("belongTo");
            if (!jsonObject.isNull("wallet"))
                mWallet = new Wallet(jsonObject.getJSONObject("wallet"));
            if (!jsonObject.isNull("uid"))
            	uid= jsonObject.getString("uid");

            if (!jsonObject.isNull("type"))
            	type = jsonObject.getString("type");

            // supplierType takes priority over usertype, and a value of 0 from either becomes 2.
            if (!jsonObject.isNull("supplierType"))
            {
            	Countryusertype = jsonObject.getInt("supplierType");
            	if(Countryusertype == 0)
            		Countryusertype = 2;
            }
            else if(!jsonObject.isNull("usertype"))
            {	
            	Countryusertype = jsonObject.getInt("usertype");
            	if(Countryusertype == 0)
            		Countryusertype = 2;
            }
            if (!jsonObject.isNull("userCategory"))
            	userCategory = jsonObject.getString("userCategory");
            if (!jsonObject.isNull("phone"))
            	Phone= jsonObject.getString("phone");
            if (!jsonObject.isNull("servicerCrmID"))
            	servicerCrmID= jsonObject.getString("servicerCrmID");
            if (!jsonObject.isNull("serviceID"))
            	serviceID= jsonObject.getString("serviceID");
            // Comes after "userFace" is read, so faceImage fills userFace only when that key gave
            // nothing.
            if (!jsonObject.isNull("faceImage"))
            {
            	FaceImage= jsonObject.getString("faceImage");
            	
            	//头像为空时，则头像走这个
            	if (TextUtils.isEmpty(userFace)) {
            		userFace = FaceImage;
				}	
            }
            
            if (!jsonObject.isNull("isFriend"))
            	isFriend = jsonObject.getInt("isFriend");
            if (!jsonObject.isNull("sex"))
            	sex = jsonObject.getInt("sex");
            if (!jsonObject.isNull("markName"))
                markName = jsonObject.getString("markName");
            if (!jsonObject.isNull("userType"))
            	userType = jsonObject.getInt("userType");

            if (!jsonObject.isNull("groupid"))
                groupid = jsonObject.getInt("groupid");

            if (!jsonObject.isNull("realname"))
                userRealName = jsonObject.getString("realname");
            if (!jsonObject.isNull("roomRole"))
                roomRole = jsonObject.getInt("roomRole");
            if (!jsonObject.isNull("roomMarkName"))
                roomMarkName = jsonObject.getString("roomMarkName");
            if (!jsonObject.isNull("loginTimes"))
            	loginTimes = jsonObject.getInt("loginTimes");
            
            // Items are appended to the lists, which start empty.
            if (!jsonObject.isNull("CategoryNames")) {
            	JSONArray array = jsonObject.getJSONArray("CategoryNames");
            	for(int i = 0; i < array.length(); i++){
            		CategoryNames.add(array.getString(i));
            	}
            }
            if (!jsonObject.isNull("BusinessCircleImages")) {
            	JSONArray array = jsonObject.getJSONArray("BusinessCircleImages");
            	for(int i = 0; i < array.length(); i++){
            		BusinessCircleImages.add(array.getString(i));
            	}
            }
            if (!jsonObject.isNull("ProductImages")) {
            	JSONArray array = jsonObject.getJSONArray("ProductImages");
            	JSONObject item;
            	ProductImageInfo image_info;
            	for(int i = 0; i < array.length(); i++){
            		item = array.getJSONObject(i);
            		image_info = new ProductImageInfo();
            		image_info.setImages(item.getString("Url"));
            		image_info.setType(item.getInt("NeedType"));
            		ProductImages.add(image_info);
            	}
            }
            // The company value is a string holding JSON, parsed a second time. Its CompanyName
            // replaces any companyName read earlier, and a missing key among the three throws and
            // ends parsing.
            if (!jsonObject.isNull("company")) {
            	String _company = jsonObject.getString("company");
            	JSONObject company_data = new JSONObject(_company);
            	companyName =  company_data.getString("CompanyName");
            	CompanyAdress = company_data.getString("CompanyAddress");
            	CompanyImage = company_data.getString("EnvironmentImages");
            }
            if (!jsonObject.isNull("showname"))
            	showname= jsonObject.getString("showname");
            // The token is stored under userID, so this must follow the read of "userID".
            if (jsonObject.has("UserToken")) {
				if (!jsonObject.isNull("UserToken")) {
					GalritraCenter.getInstance().sharedHelper.putMultiString(userID, "usertoken", jsonObject.optString("UserToken"));
				}
			}
            if (!jsonObject.isNull("HallType"))
            	HallType= jsonObject.getInt("HallType");
            if (!jsonObject.isNull("HallID"))
            	HallID= jsonObject.getLong("HallID");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
	public String getSortLetters() {
		String sortLetters = "";
		if (!StringHelper.isNullOrEmpty(super.sortLetters)) {
			return super.sortLetters;
		}
		
		String showname = getShowName();
		String pinyin = CharacterParser.getInstance().getSelling(showname);
		sortLetters = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
		if (sortLetters.matches("[A-Z]")) {
			setSortLetters(sortLetters.toUpperCase());
		} else {
			setSortLetters("#");
		}
		
		return super.sortLetters;
	}
}
