package com.galritra.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.CameraInfoResult;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.O2OLoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.RoomList;
import com.galritra.entity.RoomUsrList;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.UpdataProgressListener;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalriTraInfo implements Serializable{
	
	private String host_ip = "http://service.example/";


	public GalriTraState inviteUsers(String roomName,String uids)throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "inviteUser");
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		bundle.add("roomID", String.valueOf(roomName));
		bundle.add("invitedUids", uids);
		String url=this.host_ip+"dinodirect/user/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			LogHelper.d("reString", reString);
			try {
				JSONObject json= new JSONObject(reString);
				if(!json.isNull("state")){
					return new GalriTraState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public GalriTraState deleteRoom(String roomName)throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "delRoom");
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		bundle.add("roomID", String.valueOf(roomName));
		String url=this.host_ip+"dinodirect/user/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			LogHelper.d("reString", reString);
			try {
				JSONObject json= new JSONObject(reString);
				if(!json.isNull("state")){
					return new GalriTraState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public GalriTraState kickParticipant(String roomName,String fuid)throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "delUserFromRoom");
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		bundle.add("roomID", String.valueOf(roomName));
		bundle.add("toUid", fuid);
		String url=this.host_ip+"dinodirect/user/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
		  Log.d("GalritraInfo", " kickParticipant :"+reString);
			try {
				JSONObject json= new JSONObject(reString);
				if(!json.isNull("state")){
					return new GalriTraState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	private void setFlag() {
		SharedPreferences preferences= StringsApp.getInstance().getSharedPreferences("get_room_list", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("flg_get_room_list",1);
		editor.commit();
	}
	

	public RoomUsrList getRoomUserList(String roomName)throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "getRoomUserList");
	    bundle.add("roomID", roomName);
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		String url=this.host_ip+"dinodirect/user/Index/action";
		String reString = request(url, bundle, "POST");
		Log.d("Osellinfo","getRoomUserList :   "+reString);
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			return new RoomUsrList(reString);
		}
		return null;
	}
	public GalriTraState exitRoom(String roomName)throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "exitRoom");
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		bundle.add("roomID", roomName);
		String url=this.host_ip+"dinodirect/user/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			LogHelper.d("reString", reString);
			try {
				JSONObject json= new JSONObject(reString);
				if(!json.isNull("state")){
				return new GalriTraState(json.getJSONObject("state"));
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public LoginResult RegistO2o(Context context, String UserName, String UserEmail, String Password, String Telephone, String Fancy,
                                 String FirstName, String LastName, String CountryCode, String HallName, String lan,
                                 String CountryName,String CompanyName,String InviteCode,String UniqueCode,
                                 String PhoneSymbol,String MobileValStatus)
				throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserName", UserName);
		bundle.add("UserEmail", UserEmail);
		bundle.add("Password", Password);
		bundle.add("Telephone", Telephone);
		bundle.add("Fancy", Fancy);
		bundle.add("FirstName", FirstName);
		bundle.add("LastName", LastName);
		bundle.add("CountryCode", CountryCode);
		bundle.add("CompanyName", CompanyName);
		bundle.add("CountryName", CountryName);
		bundle.add("RegSource", "AndroidAPP注册");
		bundle.add("HallName", HallName);
		bundle.add("lan", lan);
		bundle.add("UniqueCode", UniqueCode);
		bundle.add("InviteCode", InviteCode);
		bundle.add("PhoneSymbol", PhoneSymbol);
		bundle.add("MobileValStatus", MobileValStatus);

		String url = this.host_ip + "Service/Register";
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			return new LoginResult(reString);
		}
		return null;
	}
	
	public String getCountryName(String lan)throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", lan);
		String url = this.host_ip + "Service/GetIPCountryCode";
		String reString = request(url, bundle, "POST");
		String s = null;
		try {
			JSONObject jo = new JSONObject(reString);
			String ss = jo.getString("data");
			JSONObject jo1 = new JSONObject(ss);
			s = jo1.getString("doResult");
		} catch (JSONException e) {
			e.printStackTrace();
			s = "CN";
		}
		return s;
	}

	public O2OLoginResult getLoginForO2O(String username, String password) throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("nameoremail", username);
		bundle.add("password", password);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String url = this.host_ip + "Service/Login";
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			LogHelper.d("reString", reString);
			return new O2OLoginResult(reString.trim());
		}
		return null;
	}
	
	
	public String updataImage(String file) throws GalriTraException {
		String url = this.host_ip + "Service/UploadMultipleFiles";
		if(file!=null){
			String mpath = "";
			GalriTraParameters bundle = new GalriTraParameters();
			bundle.add("o2oWebImg", file);
			String reString = request(url, bundle, "POST");
			if (!StringHelper.isNullOrEmpty(reString)) {
				try {
					JSONObject json = new JSONObject(reString);
					JSONArray myJsonArray = json.getJSONArray("data");
					String[] arr = new String[myJsonArray.length()];
					for (int i = 0; i < myJsonArray.length(); i++) {
						mpath = myJsonArray.getString(i);
					}
					return mpath;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public String updataImageWithProgress(String file,UpdataProgressListener l) throws GalriTraException {
		String url = this.host_ip + "Service/UploadMultipleFiles";
		if(file!=null){
			String mpath = "";
			GalriTraParameters bundle = new GalriTraParameters();
			bundle.add("o2oWebImg", file);
			String reString = requestWithProgress(url, bundle, "POST",l);
			if (!StringHelper.isNullOrEmpty(reString)) {
				try {
					JSONObject json = new JSONObject(reString);
					JSONArray myJsonArray = json.getJSONArray("data");
					String[] arr = new String[myJsonArray.length()];
					for (int i = 0; i < myJsonArray.length(); i++) {
						mpath = myJsonArray.getString(i);
					}
					return mpath;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}


	public O2OLoginResult O2OEditProfile(Login login,String UserEmail,String Telephone, String sex, String Fancy,
										 String FirstName, String LastName,String CountryCode, String Type) throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		if(UserEmail!=null&&!UserEmail.equals("")){
			bundle.add("UserEmail",UserEmail);
		}
		if(Telephone!=null&&!Telephone.equals("")){
			bundle.add("Telephone",Telephone);
		}
		if(Fancy!=null&&!Fancy.equals("")){
            bundle.add("Fancy", Fancy);
        }
		if(FirstName!=null&&!FirstName.equals("")){
	        bundle.add("FirstName", FirstName);
		}
		if(LastName!=null&&!LastName.equals("")){
	        bundle.add("LastName", LastName);
		}
		if(CountryCode!=null&&!CountryCode.equals("")){
	        bundle.add("CountryCode", CountryCode);
		}
		if(sex!=null&&!"".equals(sex)){
			bundle.add("Sex",sex);
		}
		bundle.add("UserID", login.userID);
		bundle.add("lan",GalriTraCommon.getLanguage());
		bundle.add("UpdateType",Type);
		String url = this.host_ip + "Service/UpdateUserInfo";
		String reString = request(url, bundle, "POST");
		if(reString!=null&&!reString.equals("")&&!reString.equals("null")&&reString.startsWith("{")){
			LogHelper.d("reString", reString);
			return new O2OLoginResult(reString);		
			}
		return null;
	}

	public String O2OEditProfileNew(Login login,String UserEmail,String Telephone, String sex, String Fancy,
									String FirstName, String LastName,String CountryCode, String Type) throws GalriTraException{
		GalriTraParameters bundle = new GalriTraParameters();
		if(UserEmail!=null&&!UserEmail.equals("")){
			bundle.add("UserEmail",UserEmail);
		}
		if(Telephone!=null&&!Telephone.equals("")){
			bundle.add("Telephone",Telephone);
		}
		if(Fancy!=null&&!Fancy.equals("")){
			bundle.add("Fancy", Fancy);
		}
		if(FirstName!=null&&!FirstName.equals("")){
			bundle.add("FirstName", FirstName);
		}
		if(LastName!=null&&!LastName.equals("")){
			bundle.add("LastName", LastName);
		}
		if(CountryCode!=null&&!CountryCode.equals("")){
			bundle.add("CountryCode", CountryCode);
		}
		if(sex!=null&&!"".equals(sex)){
			bundle.add("Sex",sex);
		}
		bundle.add("UserID", login.userID);
		bundle.add("lan",GalriTraCommon.getLanguage());
		bundle.add("UpdateType",Type);
		String url = this.host_ip + "Service/UpdateUserInfoBackNum";
		String reString = request(url, bundle, "POST");
		if(reString!=null&&!reString.equals("")&&!reString.equals("null")&&reString.startsWith("{")){
			LogHelper.d("reString", reString);
		}
		else{
			reString=null;
		}
		return reString;
	}


	public CameraInfoResult getCameraInfo(int hallid){
		String url = this.host_ip + "Service/GetHallCanmeraList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("hallid", Integer.valueOf(hallid).toString());
		bundle.add("lan", "cn");
		String reString=null;
		try {
			reString = request(url, bundle, "POST");
		} catch (GalriTraException e) {
			e.printStackTrace();
		}
		if(reString!=null&&!reString.equals("")&&!reString.equals("null")&&reString.startsWith("{")){
			LogHelper.d("reString", reString);
			return new CameraInfoResult(reString);
		}
		return null;
	}

	public String getCategory(String lan)throws GalriTraException {
        		String url = this.host_ip + "Service/GetProductTopTypeList";
        		GalriTraParameters bundle = new GalriTraParameters();
        		bundle.add("lan",lan);
        		String reString = request(url, bundle, "POST");
        		return reString;
	}
	   public String getCategory(String lan,String isnotall)throws GalriTraException {
	    		  String url = this.host_ip + "Service/GetProductTopTypeList";
	    		  GalriTraParameters bundle = new GalriTraParameters();
	    		  bundle.add("isnotall",isnotall);
	    		  bundle.add("lan",lan);
	    		  String reString = request(url, bundle, "POST");
        		return reString;
     }
	   	public String updateCountry(String userId,String country,String code)throws GalriTraException{
	       	String url = this.host_ip + "Service/UpdateUserInfoBackNum";
	       	GalriTraParameters bundle = new GalriTraParameters();
	       	bundle.add("UserID",userId);
	       	bundle.add("CountryName",country);
	       	bundle.add("CountryCode",code);
				String reString = request(url, bundle, "POST");
				if(StringHelper.isNullOrEmpty(reString))
					reString=null;
					return reString;
		}
	   	public LoginResult updatePhoe(String userId,String phone,String PhoneSymbol)throws GalriTraException{
	       	String url = this.host_ip + "Service/UpdateUserInfo";
	       	GalriTraParameters bundle = new GalriTraParameters();
	       	bundle.add("UserID",userId);
	       	bundle.add("Telephone",phone);
	       	bundle.add("UpdateType","phone");
			bundle.add("PhoneSymbol",PhoneSymbol);
				String reString = request(url, bundle, "POST");
				Log.i("","");
				if(!StringHelper.isNullOrEmpty(reString))
				return new LoginResult(reString);
				return null;
		}
	public LoginResult JianYi(String suggestcontent, String name, String email, String tel, String images)
			throws GalriTraException {
		String url = this.host_ip + "Service/FeedbackSuggest";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("suggestcontent", suggestcontent);
	    bundle.add("name", name);
		bundle.add("email", email);
		bundle.add("tel", tel);
		bundle.add("images", images);
		bundle.add("source", "android");
		if(!StringHelper.isNullOrEmpty(android.os.Build.MODEL))
		bundle.add("phonemodel", android.os.Build.MODEL);
		if(!StringHelper.isNullOrEmpty(android.os.Build.VERSION.RELEASE))
		bundle.add("systemversion", android.os.Build.VERSION.RELEASE);
		bundle.add("appversion", GalritraCenter.getInstance().helper.getVersion());
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")&&reString.startsWith("{")) {
				LogHelper.d("reString", reString);
				return new LoginResult(reString);
		}
		return null;
	}
	
	
	public String UpdateCompanyInfo(String userId, String companyname, String companyaddress,
			String environmentimages) throws GalriTraException {
		
		String url = this.host_ip + "Service/SaveCustomerCompany";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid", userId);
		bundle.add("companyname", companyname);
		bundle.add("companyaddress", companyaddress);
		bundle.add("environmentimages", environmentimages);
		String reString = request(url, bundle, "POST");
		String msg = "";
		JSONObject json;
		try {
			json = new JSONObject(reString);
			msg = json.getJSONObject("state").getString(
					"errorMsg");
		} catch (JSONException e) {
			e.printStackTrace();
			msg = e.getMessage();
		}
		return msg;

	}

	public String ChangePassword(String userName, String oldPwd, String newPwd, String lang) throws GalriTraException {
		String url = this.host_ip + "Service/UpatePassWord";
		GalriTraParameters bundle = new GalriTraParameters();
       	bundle.add("nameoremail",userName);
		bundle.add("OldPassword",oldPwd);
		bundle.add("Password", newPwd);
		bundle.add("lan", lang);
		String reString = request(url, bundle, "POST");
		String msg = "";
		JSONObject json;
		try
        {
				json = new JSONObject(reString);
				msg = json.getJSONObject("state").getString(
						"errorMsg");
		}
        catch (JSONException e) {
			e.printStackTrace();
			msg = e.getMessage();
		}
		return msg;
   }




	public String updateShangquan(String userId)throws GalriTraException {
       	String url = this.host_ip + "Service/GetNewSharingCount";
       	GalriTraParameters bundle = new GalriTraParameters();
       	bundle.add("userid",userId);
			String reString = request(url, bundle, "POST");
			return reString;
	}

	public RoomList getRoomDetail(String uid)throws GalriTraException{
	   	String url = this.host_ip + "dinodirect/user/Index/action";
	   	GalriTraParameters bundle = new GalriTraParameters();
	   	bundle.add("action","getRoomFullByUid");
	   	bundle.add("uid",uid);
		String reString = request(url, bundle, "POST");
		Log.d("Osellinfo","getRoomDetail :   "+reString);
		RoomList roomList=new RoomList(reString);
		return roomList;
	}
public boolean SaveAppUser(String userid,String usertoken)throws GalriTraException
{
    	String url = this.host_ip + "dinodirect//user/Index/action";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("userid",userid);
    	bundle.add("usertoken", usertoken);
    	bundle.add("settingkey", "O2O.Android");
    	bundle.add("lan",GalriTraCommon.getLanguage());
    	String reString = request(url, bundle, "POST");
    	try {
			JSONObject jo=new JSONObject(reString);
			JSONObject jb=jo.getJSONObject("data");
			String ss=jb.getString("doResult");
			if("success".equals(ss)){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
		return false;
		}
    	}
public LoginResult getUserbyName(String userName)throws GalriTraException{
	String url = this.host_ip + "Service/GetUserInfo";
	GalriTraParameters bundle = new GalriTraParameters();
	bundle.add("nameoremail",userName);
	bundle.add("lan",GalriTraCommon.getLanguage());
	String reString = request(url, bundle, "POST");
	if(!TextUtils.isEmpty(reString))
	return new LoginResult(reString);
	return null;
}
public Long getWebTime()throws GalriTraException{
	String url = this.host_ip + "Service/GetServerDateTime";
	GalriTraParameters bundle = new GalriTraParameters();
	bundle.add("lan",GalriTraCommon.getLanguage());
	String reString = request(url, bundle, "POST");
	try {
		JSONObject obje=new JSONObject(reString);
		String times=obje.getString("data");
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		Date date = sDateFormat.parse(times);
		Log.d("GalritraInfo","  date  :"+date.getTime());
		return Long.valueOf(date.getTime());
	} catch (Exception e) {

	}
	return null;
}
public String updateBirth(String userId,String bitrh)throws GalriTraException {
	String url = this.host_ip + "Service/UpdateUserInfoBackNum";
	GalriTraParameters bundle = new GalriTraParameters();
	bundle.add("UserID",userId);
	bundle.add("Birthday",bitrh);
	bundle.add("UpdateType","birthday");
		String reString = request(url, bundle, "POST");
		if(StringHelper.isNullOrEmpty(reString))
			reString=null;
			return reString;
	}
public String updatafile(String file) throws GalriTraException {
	String url = this.host_ip + "Service/UploadFile";
	if(file!=null){
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("f_upload", file);
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			return reString;
		}
	}
	return null;
}


	public String SaveChatSupplierRecord(String userId,String supplier) throws GalriTraException {
		String url = this.host_ip + "Service/SaveChatSupplierRecord";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid",userId);
		bundle.add("supplier",supplier);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public LoginResult GetProductManInfo(String lan)throws GalriTraException {
		String url = this.host_ip + "Service/GetProjectManagerInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan",lan);
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
		LogHelper.d("reString", reString);
		return new LoginResult(reString);
		}
		return null;
	}

	public int GetShopCarProNum(String id,String lan) throws GalriTraException, JSONException {
		String url = this.host_ip + "Service/GetShoppingCarCount";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid",id);
		bundle.add("lan",lan);
		String reString = request(url, bundle, "POST");
		if(reString!=null&&!reString.equals("")&&!reString.equals("null")){
			LogHelper.d("reString", reString);
			JSONObject MyJsonObject= new JSONObject(reString);
			return MyJsonObject.getInt("data");
		}
		return 0;
	}
	public GalriTraState beFriend(String fuid) throws GalriTraException {
		GalriTraParameters bundle =new GalriTraParameters();
		bundle.add("fuid",fuid);
		bundle.add("action","be_friendnonotice");
		bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
		String url= this.host_ip + "dinodirect/friend/Index/action";
		String reString =request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			LogHelper.d("reString", reString);
			try {
				JSONObject json= new JSONObject(reString);
				if(!json.isNull("state")){
					return new GalriTraState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public void FirstLoginUpdataInfo(String id, String fenbian, String banben,
			String wangluo) throws GalriTraException{ 
		GalriTraParameters bundle = new GalriTraParameters();
		String url = this.host_ip + "Service/SaveUserOSInfo";
		bundle.add("userid",id);
		bundle.add("osversion", banben);
		bundle.add("ostype", "ANDROID");
		bundle.add("resolution", fenbian);
		bundle.add("networktype", wangluo);
		bundle.add("uniqcode",	GalritraCenter.getInstance().helper.getUUID());
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
		}
	}
public LoginResult IsFriend(String uid, String fuid)throws GalriTraException {
		GalriTraParameters bundle =new GalriTraParameters();
		bundle.add("action","is_friend");
		bundle.add("uid",uid);
		bundle.add("fuid",fuid);
		String url= this.host_ip + "dinodirect/friend/Index/action";
		String reString =request(url, bundle, "POST");
		if (reString != null&&!reString.equals("")&&!reString.equals("null")) {
			LogHelper.d("reString", reString);
			return new LoginResult(reString);
		}
		return null;
	}
   }
