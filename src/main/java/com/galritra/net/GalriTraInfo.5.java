package com.galritra.net;
import android.os.Build;
import android.util.Log;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.NewComInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.SendInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalriTraInfo implements Serializable {
	private String host_ip = "http://service.example/";

	public String GetProductByID(String ProductID) throws Exception {
		String url = host_ip + "/Service/GetProductByID";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String MyOpportunityIsUpperLimit(String UserID) throws GalriTraException {
		String url = host_ip + "Service/MyOpportunityIsUpperLimit";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
				JSONObject object;
				try {
					object = new JSONObject(reString);
					GalriTraState state = new GalriTraState(
							object.getJSONObject("state"));
					if (state.code == 0) {
						return object.getString("data");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return "";
	}
	
	public String NewRegist(String phone,String phonecode,String countryName,String countryCode,String InviteCode,String password) throws GalriTraException{
		String url = host_ip + "Service/Register2";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("Telephone", phone);
		bundle.add("PhoneSymbol", phonecode);
		bundle.add("CountryCode", countryCode);
		bundle.add("CountryName", countryName);
		bundle.add("MobileValStatus", "1");
		bundle.add("RegSource", "AndroidAPP注册");
		bundle.add("InviteCode", InviteCode);
		bundle.add("PassWord", password);
		String reString =request(url, bundle, "POST");
		if(reString == null){
			reString = null;
		}
		return reString;
	}
	
	public String NewSendInfo(String UserID, String BOTypeID, String Images,
            String Audios, String Content) throws GalriTraException{
		
		String url = host_ip + "Service/PubOpportunityAddScore";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("BOTypeID", BOTypeID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("Images", Images);
		bundle.add("Audios", Audios);
		bundle.add("Content", Content);
		String reString = request(url, bundle, "POST");
		if(StringHelper.isNullOrEmpty(reString)){
			reString = null;
		}
		return reString;
	}
	
	public List<SendInfo>  GetOpportunityList(String OpportunityID,String userId,String PageIndex) throws  GalriTraException{
		String url = host_ip + "Service/GetOpportunityList";
		GalriTraParameters bundle = new GalriTraParameters();
		List<SendInfo> list = new ArrayList<SendInfo>();
		bundle.add("OpportunityID", OpportunityID);
		bundle.add("PageIndex", PageIndex);
		bundle.add("PageSize", "5");
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject object;
			try {
				object = new JSONObject(reString);
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					SendInfo sendInfo = new SendInfo();
					sendInfo.setOpportunityID(array.getJSONObject(i).optString("OpportunityID"));
					sendInfo.setBOType(array.getJSONObject(i).optString("BOType"));
					sendInfo.setPubLang(array.getJSONObject(i).optString("PubLang"));
					sendInfo.setCreateTime(array.getJSONObject(i).optString("CreateTime"));
					sendInfo.setContent(array.getJSONObject(i).optString("Content"));
					sendInfo.setImages(array.getJSONObject(i).optString("Images"));	
					sendInfo.setAudios(array.getJSONObject(i).optString("Audios"));	
					sendInfo.setCheckStatus(array.getJSONObject(i).optString("CheckStatus"));
					sendInfo.setUserID(array.getJSONObject(i).optString("UserID"));
					sendInfo.setUserName(array.getJSONObject(i).optString("UserName"));
					sendInfo.setUserFace(array.getJSONObject(i).optString("UserFace"));
					sendInfo.setMapperCount(array.getJSONObject(i).optString("MapperCount"));
					sendInfo.setIsDelete(array.getJSONObject(i).optString("IsDelete"));
					sendInfo.setIsOwnerTop(array.getJSONObject(i).optString("IsOwnerTop"));
					sendInfo.setIsRead(array.getJSONObject(i).optInt("IsRead"));
					sendInfo.setMapperType(array.getJSONObject(i).optString("MapperType"));
					sendInfo.setRoomID(array.getJSONObject(i).optString("RoomID"));
					list.add(sendInfo);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public List<SendInfo> GetMyOpportunityPageList(String userId,String PageIndex) throws GalriTraException{
		String url = host_ip + "Service/GetMyOpportunityPageList";
		GalriTraParameters bundle = new GalriTraParameters();
		List<SendInfo> list = new ArrayList<SendInfo>();
		bundle.add("UserID", userId);
		bundle.add("PageIndex", PageIndex);
		bundle.add("PageSize", "5");
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject object;
			try {
				object = new JSONObject(reString);
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					SendInfo sendInfo = new SendInfo();
					sendInfo.setOpportunityID(array.getJSONObject(i).optString("OpportunityID"));
					sendInfo.setBOType(array.getJSONObject(i).optString("BOType"));
					sendInfo.setPubLang(array.getJSONObject(i).optString("PubLang"));
					sendInfo.setCreateTime(array.getJSONObject(i).optString("CreateTime"));
					sendInfo.setContent(array.getJSONObject(i).optString("Content"));
					sendInfo.setImages(array.getJSONObject(i).optString("Images"));	
					sendInfo.setAudios(array.getJSONObject(i).optString("Audios"));	
					sendInfo.setCheckStatus(array.getJSONObject(i).optString("CheckStatus"));
					sendInfo.setUserID(array.getJSONObject(i).optString("UserID"));
					sendInfo.setUserName(array.getJSONObject(i).optString("UserName"));
					sendInfo.setUserFace(array.getJSONObject(i).optString("UserFace"));
					sendInfo.setMapperCount(array.getJSONObject(i).optString("MapperCount"));
					sendInfo.setIsDelete(array.getJSONObject(i).optString("IsDelete"));
					sendInfo.setIsOwnerTop(array.getJSONObject(i).optString("IsOwnerTop"));
					sendInfo.setRoomID(array.getJSONObject(i).optString("RoomID"));
					sendInfo.setRoomName(array.getJSONObject(i).optString("RoomName"));
					sendInfo.setMapperType(array.getJSONObject(i).optString("MapperType"));
					list.add(sendInfo);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public GalriTraState DeleteOpportunity(String OpportunityID,String UserID) throws GalriTraException{
		String url = host_ip + "Service/DeleteOpportunity";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("OpportunityID", OpportunityID);
		bundle.add("UserID", UserID);
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			try {
				JSONObject json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				return state;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public GalriTraState SetOpportunityOwnerTop(String OpportunityID,String UserID,String TopType) throws GalriTraException{
		String url = host_ip + "Service/SetOpportunityOwnerTop";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("OpportunityID", OpportunityID);
		bundle.add("UserID", UserID);
		bundle.add("TopType", TopType);
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			try {
				JSONObject json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				return state;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public boolean checkUserName(String UserID) throws GalriTraException {
		String url = host_ip + "Service/CheckUserName";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		boolean isCanChange = false;
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json;
			try {
				json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				if (state.code == 0) {
					isCanChange = json.optBoolean("data");
				}
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		return isCanChange;
	}

	public GalriTraState updateUserName(String UserName, String UserID)
			throws GalriTraException {
		String url = host_ip + "Service/UpdateUserName";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("UserName", UserName);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			try {
				JSONObject json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				return state;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public GalriTraState checkPhone(String phone) throws GalriTraException {
		String url = host_ip + "Service/CheckMobileNo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("Mobile", phone);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json;
			try {
				json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				return state;
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getProductInfo(String UserID, String ViewUserID,
			String pageIndex) throws GalriTraException {
		return getProductInfo(UserID, ViewUserID, pageIndex, "10");
	}

	public String getProductInfo(String UserID, String ViewUserID,
			String PageIndex, String pageSize) throws GalriTraException {
		String url = host_ip + "Service/GetUserProductList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("ViewUserID", ViewUserID);
		bundle.add("PageIndex", PageIndex);
		bundle.add("PageSize", pageSize);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			Log.d("GalritraInfo ","getProductInforeString : " + reString);
		}else{
			reString = null;
		}
		return reString;
	}
	
	public boolean changeAppLang(String UserID,String languange) throws GalriTraException{
		String url = host_ip + "dinodirect/user/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "changeAppLang");
		bundle.add("userid", UserID);
		bundle.add("lan", languange);
		boolean isChangeSuccess = false;
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json;
			try {
				json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				if (state.code == 0) {
					isChangeSuccess = json.optBoolean("data");
				}
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		return isChangeSuccess;
	}

	public void updateMatchinfo(String OpportunityID,
			String MapperOpportunityID, String RoomID, String MapperType) throws GalriTraException {
		String url = host_ip + "Service/UpdateMapperRoomCode";
		GalriTraParameters bundle = new GalriTraParameters();

		bundle.add("OpportunityID", OpportunityID);
		bundle.add("MapperOpportunityID", MapperOpportunityID);
		bundle.add("MapperType", MapperType);
		bundle.add("RoomID", RoomID);
		bundle.add("lan", GalriTraCommon.getLanguage());

		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
		}
	}

	public String getMatchInfo() throws GalriTraException {
		String url = host_ip + "Service/GetOpportunityExample";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			try {
				JSONObject json = new JSONObject(reString);
				JSONObject jsonData = json.getJSONObject("data");
				String matchStr = jsonData.optString("ExampleContent");

				return matchStr;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public void saveStatistics(String id, String Operation, String resolution)
			throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		String saveStatisticsUrl = host_ip + "Service/SaveStatistics";
		bundle.add("userID", id);
		bundle.add("dataJson", Operation);
		bundle.add("mobileResolution", resolution);
		bundle.add("systemType", "1");
		bundle.add("lan", GalriTraCommon.getLanguage());
		if (!StringHelper.isNullOrEmpty(Build.VERSION.RELEASE)) {
			bundle.add("systemVersion", Build.VERSION.RELEASE);
		}
		bundle.add("appVersion", GalritraCenter.getInstance().helper.getVersion());
		request(saveStatisticsUrl, bundle, "POST");

	}

	public String updatePass(String phone, String pass) throws GalriTraException {
		String url = host_ip + "Service/UpdatePasswordByMobile";

		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("Mobile", phone);
		bundle.add("Password", pass);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getProduct(String id, String page, String size)
			throws GalriTraException {
		String url = host_ip + "Service/GetProductListByID";

		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("OpportunityID", id);
		bundle.add("PageIndex", page);
		bundle.add("PageSize", size);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;

	}

	public GalriTraState updateCerInfo(GalriTraParameters bundle) throws GalriTraException {
		String url = host_ip + "Service/UpdateSupplierApproveInfo";
		bundle.add("lan", GalriTraCommon.getLanguage());	
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json;
			try {
				json = new JSONObject(reString);
				if (!json.isNull("state")) {
					Log.i("CerInfo", reString);
					GalriTraState state = new GalriTraState(
							json.getJSONObject("state"));
					return state;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	public String updateCerImageInfo(GalriTraParameters bundle)
			throws GalriTraException {
		String url = host_ip + "Service/UpdateSupplierApproveInfo";
		bundle.add("lan", GalriTraCommon.getLanguage());
		String retString = request(url, bundle, "POST");
		return retString;
	}

	public NewComInfo getNewComInfo(String userid) throws GalriTraException {
		String url = host_ip + "Service/GetSupplierApproveInfoNewCate";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("supplierid", userid);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");

		return StringHelper.isNullOrEmpty(reString)?null : new NewComInfo(reString);
	}

	public String getNewUserInfo(String vistorid, String userid, String name)
			throws GalriTraException {
		String url = host_ip + "Service/GetSupplierDetailBySupIDAddNewCate";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("supplierid", vistorid);
		bundle.add("ownuserid", userid);
		bundle.add("username", name);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String attention(String vistorid, String userid, String isDelete)
			throws GalriTraException {
		String url = host_ip + "Service/PayAttentionSupplierInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("supplierID", vistorid);
		bundle.add("userID", userid);
		bundle.add("IsDelete", isDelete);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}
	
	public String PayAttentionProducInfo(String vistorid, String userid, String isDelete)
			throws GalriTraException {
		String url = host_ip + "Service/PayAttentionProducInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", vistorid);
		bundle.add("UserID", userid);
		bundle.add("IsDelete", isDelete);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String CheckIsOpenCYD() throws GalriTraException {
		String url = host_ip + "Service/CheckIsOpenCYD";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json;
			try {
				json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				if (state.code == 0) {
					return json.getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String GetMyPurse(String UserID) throws GalriTraException {
		String url = host_ip + "Service/GetMyPurse";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;

	}

	public boolean CountryIsCashing(String UserID, String CountryCode)
			throws GalriTraException {
		boolean hasBank = false;
		String url = host_ip + "Service/CountryIsCashing";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("CountryCode", CountryCode);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json;
			try {
				json = new JSONObject(reString);
				JSONObject jsonobject = json.getJSONObject("state");
				GalriTraState state = new GalriTraState(jsonobject);
				if (state.code == 0) {
					JSONObject jsonobject2 = json.getJSONObject("data");
					hasBank = jsonobject2.getBoolean("IsSupport");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hasBank;
	}

	public GalriTraState SaveBankInfo(String UserID, String CardholderName,
			String BankName, String BankCard, String SWIFTID, String CountryCode)
			throws GalriTraException {
		String url = host_ip + "Service/SaveBankInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("CardholderName", CardholderName);
		bundle.add("BankName", BankName);
		bundle.add("BankCard", BankCard);
		bundle.add("SWIFTID", SWIFTID);
		bundle.add("CountryCode", CountryCode);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		JSONObject json;
		try {
			json = new JSONObject(reString);
			JSONObject jsonobject = json.getJSONObject("state");
			GalriTraState state = new GalriTraState(jsonobject);
			return state;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	public GalriTraState ChangeSetTradePassword(String UserID, String OldPassword,
			String NewPassword, String changeType, String Phone,
			String ValCode, String Zone) throws GalriTraException {
		String url = host_ip + "Service/ChangeSetTradePassword";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("OldPassword", OldPassword);
		bundle.add("NewPassword", NewPassword);
		bundle.add("changeType", changeType);
		bundle.add("Phone", Phone);
		bundle.add("ValCode", ValCode);
		bundle.add("Zone", Zone);
		bundle.add("lan", GalriTraCommon.getLanguage());

		String reString = request(url, bundle, "POST");
		JSONObject json;
		try {
			json = new JSONObject(reString);
			JSONObject jsonobject = json.getJSONObject("state");
			GalriTraState state = new GalriTraState(jsonobject);
			return state;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String GetBankInfo(String UserID) throws GalriTraException {
		String url = host_ip + "Service/GetBankInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * 获取钱包明细
	 */
	public String getMoneyDtail(String UserID, String pageIndex,
			String pageSize, String CurrencyType) throws GalriTraException {
		String url = host_ip + "Service/GetFundsDetail";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("pageIndex", pageIndex);
		bundle.add("pageSize", pageSize);
		bundle.add("CurrencyType", CurrencyType);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

}
