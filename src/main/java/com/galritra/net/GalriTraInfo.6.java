package com.galritra.net;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.VoteEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side wrappers for the server API. Each method fills an GalriTraParameters form and POSTs it
 * with request. Most methods add the UI language as "lan"; getAdressInfo does not. Each method
 * returns either the raw reply text or a parsed GalriTraState.
 */
public class GalriTraInfo implements Serializable{
	/**
	 * Base URL for every endpoint in this class. Each method appends its own path to it.
	 */
	private String host_ip = "https://api.service.example/";
	public String updateTopUpInfo(String UserID, String RechargeCount,
			String CurrencyType, String CountryCode) throws GalriTraException {
		String url = host_ip + "Service/Recharge";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("RechargeCount", RechargeCount);
		bundle.add("CurrencyType", CurrencyType);
		bundle.add("CountryCode", CountryCode);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String SMSSendMsgSanto(String phone, String zone, String source)
			throws GalriTraException {
		String url = host_ip + "Service/SMSSendMsgSanto";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("phone", phone);
		bundle.add("zone", zone);
		bundle.add("source", source);

		// The local app version name is sent with the SMS request under the key "AppVision".
		bundle.add("AppVision", GalritraCenter.getInstance().helper.getLocalVersionName());

		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String SaveRechargeInfo(String UserID, String CurrencyType,
			String RechargeCount, String BankInfoID) throws GalriTraException {

		String url = host_ip + "Service/SaveRechargeInfo";
		GalriTraParameters bundle = new GalriTraParameters();

		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("CurrencyType", CurrencyType);
		bundle.add("RechargeCount", RechargeCount);
		bundle.add("BankInfoID", BankInfoID);

		// The log line prints the bank info id and the amount together with the user id.
		Log.e("@@@", BankInfoID+" "+UserID+" "+CurrencyType+" "+RechargeCount);
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getTixianInfo(String UserID, String RechargeInfoID)
			throws GalriTraException {
		String url = host_ip + "Service/GetRechargeInfoDetail";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("RechargeInfoID", RechargeInfoID);
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public GalriTraState CheckValidateCodeSanto(String phone, String zone,
			String valcode) throws GalriTraException {
		String url = host_ip + "Service/CheckValidateCodeSanto";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("phone", phone);
		bundle.add("zone", zone);
		bundle.add("valcode", valcode);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		// This stays null if the reply is not JSON or has no "state" object. getJSONObject throws
		// JSONException in that case, and the exception is only printed, so callers get null
		// instead of an exception.
		GalriTraState state = null;
		try {
			JSONObject json = new JSONObject(reString);
			state = new GalriTraState(json.getJSONObject("state"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	public String updateProName(String id, String json, String type)
			throws GalriTraException {
		String url = host_ip + "Service/SaveProductLable";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", id);
		bundle.add("LableInfo", json);
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("type", type);
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String changeUserType(String id, String type) throws GalriTraException {
		String url = host_ip + "Service/IsSupplier";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", id);
		bundle.add("UserType", type);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getProName(String id) throws GalriTraException {
		String url = host_ip + "Service/GetProductLable";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", id);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String addVote(String id, VoteEntity voteEntity) throws GalriTraException {
		String url = host_ip + "Service/AddInitiateVote";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", id);
		bundle.add("Votetheme", voteEntity.getVotetheme());
		bundle.add("VoteType", String.valueOf(voteEntity.getVoteType()));
		bundle.add("AmVote", String.valueOf(voteEntity.getAmVote()));
		bundle.add("Isopen", String.valueOf(voteEntity.getIsopen()));
		bundle.add("RoomCode", String.valueOf(voteEntity.getRoomCode()));
		bundle.add("ThemeImge", String.valueOf(voteEntity.getThemeImge()));
		bundle.add("StartTime", String.valueOf(voteEntity.getStartTime()));
		bundle.add("EndTime", String.valueOf(voteEntity.getEndTime()));
		// The creation time is the device clock in epoch milliseconds, not a time taken from the
		// server.
		bundle.add("CreateTime", String.valueOf(System.currentTimeMillis()));
		JSONArray array = new JSONArray();
		// Options whose names are null or empty are left out, so an entity with only blank options
		// sends "[]". Each kept option becomes {"optionName": ...}.
		for(int i=0;i<voteEntity.getVoteoption().size();i++){
			if(StringHelper.isNullOrEmpty(voteEntity.getVoteoption().get(i).getOptionName()))continue;
			JSONObject object = new JSONObject();
			try {
				object.put("optionName", voteEntity.getVoteoption().get(i).getOptionName());
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// All options travel as one JSON array string in a single form field, not as repeated
		// keys.
		bundle.add("Voteoption",array.toString());
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("Osellinfo","AddInitiateVote : \n" + reString);
		return reString;
	}

	public String ChangeGroupHolder(String mUid, String ToUid, String RoomCode) throws GalriTraException {
		String url = host_ip + "Service/ChangeGroupHolder";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("Uid", mUid);
		bundle.add("ToUid", ToUid);
		bundle.add("RoomCode", RoomCode);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("Osellinfo","ChangeGroupHolder : \n" + reString);
		return reString;
	}

	public String GetVoteList(String UserID, String RoomCode, String PageIndex) throws GalriTraException {
		String url = host_ip + "Service/GetVoteList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID",UserID);
		bundle.add("PageIndex",PageIndex);
		bundle.add("RoomCode",RoomCode);
		// The page size is fixed at 5 here, unlike the 10 used by the sample lists. PageIndex
		// paging depends on that size.
		bundle.add("PageSize","5");
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("Osellinfo","GetVoteList : \n" + reString);
		return reString;
	}

	public String DeleteVote(String UserID, String VoteID) throws GalriTraException {
		String url = host_ip + "Service/DeleteVote";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID",UserID);
		bundle.add("VoteID",VoteID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("Osellinfo","DeleteVote : \n" + reString);
		return reString;
	}

	public String getFavComInfo(String id, int pageIndex, int pageSize)
			throws GalriTraException {
		String url = host_ip + "Service/PayAttentionList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("UserID", id);
		// pageIndex and pageSize are sent exactly as passed, with no check for zero or negative
		// values.
		bundle.add("pageIndex", String.valueOf(pageIndex));
		bundle.add("pageSize", String.valueOf(pageSize));
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getProComInfo(String id, int pageIndex, int pageSize)
			throws GalriTraException {
		String url = host_ip + "Service/GetMyFavoriteProductListNew";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageIndex", String.valueOf(pageIndex));
		bundle.add("pageSize", String.valueOf(pageSize));
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("UserID", id);
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getIsOpenSkipFunction(String UserID) throws GalriTraException {
		String url = host_ip + "Service/IsOpenSkipFunction";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String GetHompageInfomation(String UserID,String pageIndex,String pageSize)
			throws GalriTraException {
		String url = host_ip + "Service/GetHompageInfomationNew";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("pageIndex", pageIndex);
		bundle.add("pageSize", pageSize);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String saveForgetPwd(String contact, String remark)
			throws GalriTraException {
		String url = host_ip + "Service/SaveForgetPwd";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("contact", contact);
		bundle.add("remark", remark);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Returns the parsed "state" object, or null in several cases: the reply is null, empty or the
	 * literal text "null", it has no non-null "state", or it is not valid JSON. Callers must
	 * handle a null result.
	 */
	public GalriTraState kickParticipant(String roomName, List<Login> checkMap)
			throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "delUsersFromRoom");
		// The acting user comes from GalriTraCommon for the app instance, not from a parameter. The
		// room goes under the key "roomID".
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		bundle.add("roomID", String.valueOf(roomName));
		// The loop puts a comma before every uid, so the first character is dropped below. For
		// uids 7 and 9 the loop builds ",7,9" and the server receives "7,9".
		String s = "";
		for (Login l : checkMap) {
            s += "," + l.uid;
		}
		// An empty list leaves s empty. The guard then skips substring, and toUids is sent as an
		// empty string.
		if(s.length()>0)
			s = s.substring(1);
		Log.d("GalritraInfo"," kickParticipant  s  :" + s);
		bundle.add("toUids", s);
		// This endpoint uses a different path from the Service/ calls. It picks its operation from
		// the "action" parameter, not from the URL.
		String url = host_ip+ "dinodirect/user/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !(reString.equals("") || reString.equals("null"))) {
			Log.d("GalritraInfo"," kickParticipant :" + reString);
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					return new GalriTraState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String GetProductFavorite(String ProductID,String UserID) throws GalriTraException {
		String url = host_ip + "Service/GetProductFavorite";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String PayAttentionProducInfo(String ProductID,String UserID,boolean isFav) throws GalriTraException {
		String url = host_ip + "Service/PayAttentionProducInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("UserID", UserID);
		// isFav true is sent as IsDelete "1" and false as "0". Flipping the meaning of the
		// argument flips the server action.
		bundle.add("IsDelete", (isFav?"1":"0"));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * The paging keys here are capitalised (PageIndex/PageSize). The viewed user's id goes in the
	 * UserID field.
	 */
	public String GetMyProduct(String ViewUserID,String page,String size,String type,String KeyWords) throws GalriTraException {
		String url = host_ip + "Service/GetUserProductListNew";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", ViewUserID);
		bundle.add("PageIndex", page);
		bundle.add("PageSize",size);
		bundle.add("Type", type);
		bundle.add("KeyWords", KeyWords);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String AddorEditProduct(String ProductID,String ProductName,String ProductImages,String PriceRange,String Cid,String UserID,String Currecy) throws GalriTraException {
		String url = host_ip + "Service/AddorEditProduct";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("ProductName",ProductName);
		bundle.add("ProductImages",ProductImages);
		bundle.add("PriceRange",PriceRange);
		bundle.add("Cid",Cid);
		bundle.add("UserID",UserID);
		bundle.add("Currecy",Currecy);
		bundle.add("lan", GalriTraCommon.getLanguage());
		Log.e("AddorEditProduct","ProductID"+ProductID+"ProductName"+ProductName+"ProductImages"+ProductImages+"PriceRange"+PriceRange+"Cid"+Cid+"UserID"+UserID+"Currecy"+Currecy);
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String ProductOffline(String ProductID,String CheckStatus) throws GalriTraException {
		String url = host_ip + "Service/ProductPutOn";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("CheckStatus",CheckStatus);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}


	public String editUserInfo(String type,String content) throws GalriTraException {
		String url = host_ip + "Service/EditUserInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		// The user id comes from GalriTraCommon for the app instance, not from a parameter. This call
		// can only edit that user's info.
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("Contant",content);
		bundle.add("Type",type);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getMyUserInfoStatus(String type) throws GalriTraException {
		String url = host_ip + "Service/GetMyUserInfoStatus";
		GalriTraParameters bundle = new GalriTraParameters();
		// As in editUserInfo, the status is always requested for the user id held by GalriTraCommon.
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("Type",type);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * This hits the same endpoint as GetMyProduct. It sends lowercase pageIndex/pageSize keys, an
	 * empty ViewUserID, Type "0" and no keyword filter.
	 */
	public String GetUserProductListNew(String UserID, int PageIndex, int PageSize) throws GalriTraException {
		String url = host_ip + "Service/GetUserProductListNew";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("ViewUserID","");
		bundle.add("pageIndex",String.valueOf(PageIndex));
		bundle.add("pageSize",String.valueOf(PageSize));
		bundle.add("Type", "0");
		bundle.add("KeyWords", "");
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String GetAreaList() throws GalriTraException {
		String url = host_ip + "Service/GetAreaList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Pages hold a fixed 10 items. The page number is sent as given, with no range check.
	 */
	public String GetSampleListInfo(int page) throws GalriTraException {
		String url = host_ip + "Service/GetSampleListInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageIndex", String.valueOf(page));
		bundle.add("pageSize", "10");
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}


	public String GetSampleDetail(String SampleID,String UserID,String ReceviedID) throws GalriTraException {
		String url = host_ip + "Service/GetSampleDetail";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("SampleID", SampleID);
		bundle.add("UserID", UserID);
		bundle.add("ReceviedID", ReceviedID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo","GetSampleDetail :\n" + reString);
		return reString;
	}

	public GalriTraState ApplicationDeliverySample(String ProductID,String UserID,JSONArray AreaInfo) throws GalriTraException {
		String url = host_ip + "Service/ApplicationDeliverySample";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("UserID", UserID);
		// The area list is sent as the JSON array's text in one form field.
		bundle.add("AreaInfo", AreaInfo.toString());
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		// This stays null when the reply cannot be parsed or lacks "state", because the
		// JSONException is only printed. Callers must check for null before reading the state.
		GalriTraState state = null;
		try {
			JSONObject json = new JSONObject(reString);
			state = new GalriTraState(json.getJSONObject("state"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}


	public String GetIssuanceRecord(int page, String UserID) throws GalriTraException {
		String url = host_ip + "Service/GetIssuanceRecord";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageIndex", String.valueOf(page));
		bundle.add("pageSize", "10");
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo","GetIssuanceRecord :\n" + reString);
		return reString;
	}

	public String SpecimenApplyGet(String SampleID, String UserID,
								   String MyName, String MyCounTry, String MyAdressDetail,
								   String MyPhone, String CertifiedMaterial, String RecivedType,
								   String HallID,String ShippingAdressID) throws GalriTraException {
		String url = host_ip + "Service/ReceivedAddSample";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("SampleID", SampleID);
		bundle.add("UserID", UserID);
		bundle.add("MyName", MyName);
		bundle.add("MyCounTry", MyCounTry);
		bundle.add("MyAdressDetail", MyAdressDetail);
		bundle.add("MyPhone", MyPhone);
		bundle.add("CertifiedMaterial", CertifiedMaterial);
		bundle.add("RecivedType", RecivedType);
		bundle.add("HallID", HallID);
		bundle.add("ShippingAdressID", ShippingAdressID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	public String getAdressInfo(String id) throws GalriTraException {
		String url = host_ip + "Service/GetMyAdress";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("AdressID", id);
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Status is sent as its decimal text. Pages are fixed at 10 items, matching the other sample
	 * lists.
	 */
	public String GetMyReceivedSampleInfo(int page, String UserID, int Status) throws GalriTraException {
		String url = host_ip + "Service/GetMyReceivedSampleInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageIndex", String.valueOf(page));
		bundle.add("pageSize", "10");
		bundle.add("UserID", UserID);
		bundle.add("Status", String.valueOf(Status));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetMyReceivedSampleInfo :\n" + reString);
		return reString;
	}

	public String GetMySampleInfo(int page, String UserID, int Status) throws GalriTraException {
		String url = host_ip + "Service/GetMySampleInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageIndex", String.valueOf(page));
		bundle.add("pageSize", "10");
		bundle.add("UserID", UserID);
		bundle.add("Status", String.valueOf(Status));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetMySampleInfo :\n" + reString);
		return reString;
	}

	public String AddExperienceReport(String SampleID, String ReceiveID, String UserID, int QualityScore,
									  int CostPerformanceScore, int PowerScore, int LocalDemandScore,
									  String ReportImg, String ReportDescript) throws GalriTraException {
		String url = host_ip + "Service/AddExperienceReport";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("SampleID", SampleID);
		bundle.add("ReceiveID", ReceiveID);
		bundle.add("UserID", UserID);
		bundle.add("QualityScore", String.valueOf(QualityScore));
		bundle.add("CostPerformanceScore", String.valueOf(CostPerformanceScore));
		bundle.add("PowerScore", String.valueOf(PowerScore));
		bundle.add("LocalDemandScore", String.valueOf(LocalDemandScore));
		bundle.add("ReportImg", ReportImg);
		bundle.add("ReportDescript", ReportDescript);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "AddExperienceReport :\n" + reString);
		return reString;
	}

	public String GetExperienceReportDetail(String ReportID) throws GalriTraException {
		String url = host_ip + "Service/GetExperienceReportDetail";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ReportID", String.valueOf(ReportID));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetExperienceReportDetail :\n" + reString);
		return reString;
	}

	public String GetMyReceivedMetod(String ReceiveID) throws GalriTraException {
		String url = host_ip + "Service/GetMyReceivedMetod";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ReceiveID", String.valueOf(ReceiveID));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetMyReceivedMetod :\n" + reString);
		return reString;
	}

	public String CancelSample(String SampleID) throws GalriTraException {
		String url = host_ip + "Service/CancelSample";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("SampleID", String.valueOf(SampleID));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetMyReceivedMetod :\n" + reString);
		return reString;
	}

	public String GetHallDynamicInfo(String HallID, String UserID, int page, boolean isRefreshBtn) throws GalriTraException {
		String url = host_ip + "Service/GetHallDynamicInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		// String.valueOf on a String argument turns null into the text "null". A missing hall or
		// user id therefore reaches the server as "null" instead of being dropped.
		bundle.add("HallID", String.valueOf(HallID));
		bundle.add("pageIndex", String.valueOf(page));
		bundle.add("UserID", String.valueOf(UserID));
		// "Type" is added only for a refresh. Otherwise the key is absent, not sent empty.
		if(isRefreshBtn) {
			bundle.add("Type", "refresh");
		}
		bundle.add("pageSize", "10");
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetHallDynamicInfo :\n" + reString);
		return reString;
	}
}
