package com.galritra.net;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Category;
import com.galritra.entity.LoginResult;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.NewsType;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Recommend;
import com.galritra.entity.RecommendRoom;
import com.galritra.entity.Room;
import com.galritra.entity.Translators;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalriTraInfo implements Serializable {
	private String host_ip = "http://api.service.example/";
	
	/**
	 * 上传异常信息
	 * @throws GalriTraException
	 */
	public void CatchException(String USERID, String EXCEPTIONINFO)
			throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		String url = host_ip + "Service/SaveExceptionInfo";
		bundle.add("userid", USERID);
		bundle.add("exceptioninfo", EXCEPTIONINFO);
		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("source", "android"); // 来源:Android
		if (!StringHelper.isNullOrEmpty(android.os.Build.MODEL)) {
			bundle.add("phonemodel", android.os.Build.MODEL); // 型号
		}
		if (!StringHelper
				.isNullOrEmpty(android.os.Build.VERSION.RELEASE)) {
			bundle.add("systemversion", android.os.Build.VERSION.RELEASE); // 系统版本
		}
		bundle.add("appversion", GalritraCenter.getInstance().helper.getVersion()); //应用版本
		request(url, bundle, "POST");
	}
	
	/**
	 * 改变用户头像
	 * @throws GalriTraException
	 */
	public String updataFaceImage(String f_upload) throws GalriTraException {
		
		String url =  host_ip + "Service/UploadUserFace";
		if (f_upload != null){
			GalriTraParameters bundle = new GalriTraParameters();
			bundle.add("f_upload", f_upload);
			bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
			String reString = request(url, bundle, "POST");
			if (!StringHelper.isNullOrEmpty(reString)) {
				try {
					String face_url = new JSONObject(reString).getJSONObject("data").getString("doResult");
					return face_url;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 翻译
	 * @param TranslationContent
	 */
	public String translation(String TranslationContent) throws GalriTraException {
		return translation(TranslationContent, GalriTraCommon.getTranslationLanguage());
	}
	
	/**
	 * 翻译
	 * @param TranslationContent
	 */
	public String translation(String TranslationContent , String toLan) throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		String url = "http://trans.service.example/Service/Translate";
		bundle.add("target", toLan);
		bundle.add("content", TranslationContent);//需要翻译的内容
		bundle.add("lan", GalriTraCommon.getLanguage());
		return request(url, bundle, "POST");
	}
	
	/**
	 * 搜索用户
	 * @param USERID 
	 * @param SEX 性别 
	 * @param AREA 地区
	 * @param PAGEINDEX页数
	 */
	public String searchFriend(String USERID, String SEX, String AREA, String PAGEINDEX)
			throws GalriTraException {
		List<Recommend> mList = new ArrayList<Recommend>();
		String url = host_ip + "Service/GetPageUserInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid", USERID);
		bundle.add("country", AREA);
		bundle.add("sex", SEX);
		bundle.add("pageindex", PAGEINDEX);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	
	
	
	
	/**
	 * 获取新闻列表
	 * @throws GalriTraException
	 */
	public String  getHeadLine(String pageindex) throws GalriTraException {
		String url = host_ip + "Service/GetNewsPageInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageindex", pageindex);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	
	/**
	 * 获取新闻详情
	 * @throws GalriTraException
	 * @throws JSONException
	 */
	public NewsType getHeadInfo(String NEWSID) throws GalriTraException, JSONException {
		NewsType mNewType = null;
		String url = host_ip + "Service/GetPushNews";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("NewsID", NEWSID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.i("GalriTraDev", reString);
		if (!StringHelper.isNullOrEmpty(reString)) {
			JSONObject json = new JSONObject(reString);
			JSONObject json1 = json.getJSONObject("data");
			mNewType = new NewsType(json1);
			mNewType.code = json.getJSONObject("state").getInt("code");
		}
		return mNewType;
	}
	
	
	
	/**
	 * 修改单个chat
	 * @throws GalriTraException
	 */
	public LoginResult updateRoomInfo(String ChatID , String ChatName) throws GalriTraException {
		String url = host_ip + "Service/AddOrUpdateChatRoom";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ChatID", ChatID);
		bundle.add("ChatName", ChatName);
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			LoginResult mLoginResult = new LoginResult(reString);
			return mLoginResult;
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * 声音翻译
	 * @param OriginalAudioFileURL
	 * @param OriginalLanguage
	 */
	public String translation_voice(String OriginalAudioFileURL,String OriginalLanguage) throws GalriTraException {
		return translation_voice(OriginalAudioFileURL, OriginalLanguage, GalriTraCommon.getTranslationLanguage());
		
	}
	
	/**
	 * 声音翻译
	 * @param OriginalAudioFileURL
	 * @param OriginalLanguage
	 * @param TargetLanguage 翻译成什么语言
	 */
	public String translation_voice(String OriginalAudioFileURL,String OriginalLanguage , String TargetLanguage ) throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		String url = "http://api.service.example/Service/NuanceASRTTS";
		bundle.add("OriginalAudioFileURL", OriginalAudioFileURL);
		bundle.add("OriginalLanguage", OriginalLanguage);
		bundle.add("TargetLanguage", TargetLanguage);//需要翻译成什么语言
		bundle.add("lan", GalriTraCommon.getLanguage());
		TelephonyManager tm = (TelephonyManager) StringsApp.getInstance().getSystemService(StringsApp.getInstance().TELEPHONY_SERVICE); 
		String DEVICE_ID = tm.getDeviceId();
		bundle.add("MobileSerialNumber", DEVICE_ID);//移动的硬件编号
		return request(url, bundle, "POST");
	}
	
	
	/**
	 * 上传产品文件
	 * @throws GalriTraException
	 */
	public String upload_product_file(String f_upload) throws GalriTraException {
		
		String url =  host_ip + "Service/UploadProductFile";
		if (f_upload != null){
			GalriTraParameters bundle = new GalriTraParameters();
			bundle.add("f_upload", f_upload);
			bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
			String reString = request(url, bundle, "POST");
			if (!StringHelper.isNullOrEmpty(reString)) {
				try {
					String upload_product_file = new JSONObject(reString).getJSONObject("data").getString("doResult");
					return upload_product_file;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 搜索用户,摇动
	 * @throws GalriTraException
	 */
	public String ShakeFriend() throws GalriTraException {
		String url = host_ip + "Service/GetRandomUser";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	
	/**
	 * 获取翻译人员列表
	 */
	public Translators getTranslationList() throws GalriTraException {
		String url = host_ip + "Service/GetTranslatorList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (!StringHelper.isNullOrEmpty(reString)) {
			try {
				JSONObject json_all = new JSONObject(reString);
				JSONObject json_data = json_all.getJSONObject("data");
				Translators mTranslators = new Translators(json_data.toString());
				return mTranslators;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	
	/**
	 * 获取服务器IP
	 * @throws GalriTraException
	 */
	public String queryHost() throws GalriTraException {
		String url=  host_ip +  "Dinodirect/OpenFire/GetHost";
		GalriTraParameters bundle = new GalriTraParameters();
		try{
			bundle.add("userid", GalriTraCommon.getUserId(StringsApp.getInstance()));
		} catch (Exception e){
			e.printStackTrace();
		}
		String reString = requestHost(url, bundle, "GET");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	/**
	 * 获取两个用户之间的聊天记录
	 * @throws GalriTraException
	 */
	public List<MessageInfo> GetLogByUser(String uid1, String uid2) throws GalriTraException {
		List<MessageInfo> infos = new ArrayList<MessageInfo>();
		String url = host_ip + "dinodirect/ChatLogs/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "GetLogByUser");
		bundle.add("uid", uid1);
		bundle.add("fuid", uid2);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GetLogByUser", reString);
		try {
			JSONObject dataJson = new JSONObject(reString);
			GalriTraState mState = new GalriTraState(dataJson.getJSONObject("state"));
			if (mState.code != 0) {
				infos = null;
			} else {
				JSONArray json_array = dataJson.getJSONArray("data");
				for (int i = 0; i < json_array.length(); i++) {
					String json_str = json_array.getString(i);
					MessageInfo info = new MessageInfo(json_str, "");
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	/**
	 * 获取摇奖次数
	 * @throws GalriTraException
	 */
	public String shakePrizeInit() throws GalriTraException {
		String url = host_ip + "Service/GetLuckTimes";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	/**
	 * 获取摇奖结果
	 * @throws GalriTraException
	 */
	public String shakePrize() throws GalriTraException {
		String url = host_ip + "Service/GetLuckResult";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	/**
	 * 获取当前用户的产品详情
	 * @throws GalriTraException
	 */
	public String getMyProduct(String ProductID) throws GalriTraException {
		String url = host_ip + "Service/GetMyProductDetail";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("ProductID", ProductID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	
	
	/**
	 * 获取展会详情
	 * @throws GalriTraException
	 */
	public Room getRoomFullByRoom(String roomID) throws GalriTraException {
		String url=  host_ip +  "dinodirect/user/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();  
		bundle.add("action", "getRoomFullByRoom");  
		bundle.add("roomID", roomID);  
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));  
		String reString = request(url, bundle, "POST"); 
		Log.d("Osellinfo", "getRoomDetail :   " + reString);
		
		Room roomInfo = null;
		try {
			JSONObject obJson = new JSONObject(reString);
			JSONObject dataJson = obJson.getJSONObject("data");
			roomInfo = new Room(dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return roomInfo;
	}
	
	/**
	 * 获取产品详情
	 * @param pid
	 * @throws GalriTraException
	 */
	public String GetMyProductDetail(String pid) throws GalriTraException {
		String url=  host_ip +  "Service/GetMyProductDetail";
		GalriTraParameters bundle = new GalriTraParameters();  
		bundle.add("UserID", "0");  
		bundle.add("ProductID", pid);  
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	

	public GalriTraState InsertRoomUserForProduct(String roomID, String invitedUid,
			String roleType)throws GalriTraException{
		String url=  host_ip +  "user/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();  
		bundle.add("action", "insertRoomUserForProduct");  
		bundle.add("roomID", roomID);  
		bundle.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		bundle.add("invitedUid", invitedUid);
		bundle.add("roleType", roleType);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST"); 	
		if(!(reString==null||reString.equals("")|| reString.equals("null"))){
			LogHelper.d("reString", reString);
			GalriTraState mState = null;
			try{
				JSONObject dataJson = new JSONObject(reString);
				if (!dataJson.isNull("state")) {
					JSONObject json_state = dataJson.getJSONObject("state");
					mState = new GalriTraState(json_state);
					return mState;
				} else {
					if (StringHelper.isNullOrEmpty(reString)) {
						return null;
					} 
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 邀请用户
	 * @throws GalriTraException
	 */
	public GalriTraState inviteUsersForEvent(String RoomID,String invitedUids) throws GalriTraException {
		GalriTraParameters para = new GalriTraParameters();
		
		para.add("action", "inviteUser");
		para.add("uid", "0");
		para.add("roomID", String.valueOf(RoomID));
		para.add("invitedUids", invitedUids);
		
		String url = host_ip + "user/Index/action";
		String reString = request(url, para, "POST"); 
		if(!(reString==null||reString.equals("")||reString.equals("null"))){
			LogHelper.d("reString", reString);
			GalriTraState mState = null;
			try {
			JSONObject dataJson = new JSONObject(reString); // 获取接口返回的json数据字符串
			if (!dataJson.isNull("state")) {
				JSONObject json_state = dataJson.getJSONObject("state");
				mState = new GalriTraState(json_state);
				return mState;
			}else {
				if (StringHelper.isNullOrEmpty(reString)) {
					return null;
				} 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		return null;
	}
	
	/**
	 * 查看用户认证信息
	 * @throws GalriTraException
	 */
	public int getCertificationCInfor(String UserID) throws GalriTraException{
		int status = 0;
		GalriTraParameters para = new GalriTraParameters();
		para.add("UserID", UserID);
		para.add("lan", GalriTraCommon.getLanguage());
		para.add("isnewapp", "1");

		String url = host_ip + "Service/GetApprove";
		String reString = request(url, para, "POST"); 
		
		if(!(reString==null||reString.equals("")||reString.equals("null"))){
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(reString);
				JSONObject data=dataJson.getJSONObject("data");
				status= data.getInt("Status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	/**
	 * 检查是否在其他设备登录
	 * @throws GalriTraException
	 */
	public String GetIsOtherLogin() throws GalriTraException {
		String url = host_ip + "dinodirect/user/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "checktoken");
		bundle.add("userid", GalriTraCommon.getUserId(StringsApp.getInstance()));
		bundle.add("token", GalritraCenter.getInstance().helper.getUUID());
		String reString = request(url, bundle, "POST");

		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}

	}
	
	/**
	 * 通知
	 * @throws GalriTraException
	 */
	public GalriTraState sendNotice(String touid, String content , int type) throws GalriTraException {
		GalriTraParameters para = new GalriTraParameters();
		
		para.add("action", "customsendnotice");
		para.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		para.add("touid", touid);
		para.add("type", String.valueOf(type));//通知类型
		para.add("content", content);//内容
		// 发送者名称
		LoginResult mLoginResult = GalriTraCommon.getLoginResult(StringsApp.getInstance());
		para.add("noticecontent",mLoginResult.userName);
		
		String url = host_ip + "dinodirect/snotice/Index/action";
		String reString = request(url, para, "POST"); 
		if(!(reString==null||reString.equals("")||reString.equals("null"))){
			LogHelper.d("reString", reString);
			GalriTraState mState = null;
			try {
			JSONObject dataJson = new JSONObject(reString); // 获取接口返回的json数据字符串
			if (!dataJson.isNull("state")) {
				JSONObject json_state = dataJson.getJSONObject("state");
				mState = new GalriTraState(json_state);
				return mState;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		return null;
	}
	
	
	/**
	 * 更新用户最后登录时间
	 * 
	 * @param userid
	 * @param lasttime
	 * @throws GalriTraException
	 */
	public String UpdateOrAddLastTime(String userid, String lasttime)
			throws GalriTraException {
		String url = host_ip + "Service/UpdateOrAddLastTime";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid", userid);
		bundle.add("lasttime", lasttime);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			return reString;
		}
	}
	
	/**
	 * 获取用户最后登录时间
	 * 
	 * @param userid
	 * @throws GalriTraException
	 */
	public Long GetLastTime(String userid) throws GalriTraException {
		String url = host_ip + "Service/GetLastTime";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid", userid);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString)) {
			return 0L;
		} else {
			try {
				JSONObject dataJson = new JSONObject(reString);
				GalriTraState mState = null;

				if (!dataJson.isNull("state")) {
					JSONObject json_state = dataJson.getJSONObject("state");
					mState = new GalriTraState(json_state);

					if (mState.code == 0) {
						JSONObject json_data = dataJson.getJSONObject("data");

						String time = json_data.getString("time");
						return Long.valueOf(time);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return 0L;
		}
	}
	
	
	/**
	 * 获取推荐用户
	 * @throws GalriTraException
	 */
	public List<Recommend> GetRecomUser(String userid) throws GalriTraException {
		String url = host_ip + "Service/GetRecomUser";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid", userid);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString))
			return null;
		else {
			try {
				Log.d("Osellinfo", " GetRecomUser : " + reString);
				List<Recommend> mList = new ArrayList<Recommend>();

				JSONObject dataJson = new JSONObject(reString);
				GalriTraState mState = new GalriTraState(
						dataJson.getJSONObject("state"));

				if (mState.code == 0 && !StringHelper.isNullOrEmpty(reString)) {
					JSONArray json_array = dataJson.getJSONArray("data");

					for (int i = 0; i < json_array.length(); i++) {
						String json_str = json_array.getString(i).toString();
						Recommend mRecommend = new Recommend(json_str);
						mList.add(mRecommend);
					}
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	
	/**
	 * 获取问题列表
	 * @throws GalriTraException
	 */
	public String GetQusList() throws GalriTraException {
		String url = host_ip + "Service/GetQusList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", GalriTraCommon.getLanguage());
		return request(url, bundle, "POST");
	}

	/**
	 * 获取展会列表
	 * @param pageIndex
	 * @param roomName
	 * @throws GalriTraException
	 */
	public List<RecommendRoom> GetBusinessRoomList(int pageIndex,
			String roomName) throws GalriTraException {
		String url = host_ip + "Service/GetBusinessRoomList";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("pageindex", String.valueOf(pageIndex));

		if (!StringHelper.isNullOrEmpty(roomName)) {
			bundle.add("roomname", roomName);
		}

		bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("userid", GalriTraCommon.getUserId(StringsApp.getInstance()));
		String reString = request(url, bundle, "POST");

		if (StringHelper.isNullOrEmpty(reString)) {
			return null;
		} else {
			try {
				List<RecommendRoom> mList = new ArrayList<RecommendRoom>();
				JSONObject dataJson = new JSONObject(reString);
				GalriTraState mState = new GalriTraState(
						dataJson.getJSONObject("state"));

				if (mState.code == 0) {
					JSONObject data_json = dataJson.getJSONObject("data");
					JSONArray json_array = data_json.getJSONArray("model");
					int pagecount = data_json.getInt("pagecount");
					try {
						for (int i = 0; i < json_array.length(); i++) {
							String json_str = json_array.getString(i)
									.toString();
							RecommendRoom mRecommend = new RecommendRoom(
									json_str);
							mRecommend.setPagecount(pagecount);
							mList.add(mRecommend);
						}
					} catch (Exception e) {
						// 解析失败时返回已解析的部分
						e.printStackTrace();
					}
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * 通过样册id获取产品id
	 */
	public String GetProductIDBySamID(String samid) throws GalriTraException{
		String productid="";
		
		String url = host_ip + "Service/GetProductIDBySamID";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("sampleid", samid);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String i =request(url, bundle, "POST");
		if (!TextUtils.isEmpty(i)) {
			try {
				JSONObject jsonObject = new JSONObject(i);
				productid = jsonObject.optString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return productid;
	}
	
	/**
	 * 保存通讯录信息
	 * @param ProductJson
	 * @throws Exception 
	 */
	public String UpdatePhoneInfo(String ProductJson) throws Exception{
		String url = host_ip + "Service/SaveBookInfo";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("content", ProductJson);
		bundle.add("lan", GalriTraCommon.getLanguage());
		
		String i = request(url, bundle, "POST");
		GalriTraState mState = null;
		
		Log.d("Osellinfo", "SaveBook  :" + "\n" + i);
		JSONObject JSonObj = new JSONObject(i);
		mState = new GalriTraState(JSonObj);
		return i;
	}
	/**
	 * 获取用户类型
	 * @param userid
	 * @throws Exception
	 */
	public List<Category> getMysCat(String userid) throws Exception {
		
		String url = host_ip + "Service/GetUserCategory";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", userid);
		bundle.add("lan", GalriTraCommon.getLanguage());

		String i = request(url, bundle, "POST");

		List<Category> list = new ArrayList<Category>();
		if (!TextUtils.isEmpty(i)) {
			JSONObject jsonObject = new JSONObject(i);
			JSONArray array = jsonObject.getJSONArray("data");
			for (int j = 0; j < array.length(); j++) {
				jsonObject = new JSONObject(array.getString(j));
				Category cat = new Category();
				cat.TypeID = jsonObject.getString("Cid");
				cat.CategoryName = jsonObject.getString("CategoryName");
				list.add(cat);
			}
		} else
			list = null;
		return list;

	}
	
	/**
	 * 获取历史记录
	 * @param uid
	 * @param roomids
	 * @throws Exception
	 */
	public String  GetLogByRooms(String uid , String roomids) throws Exception {
		String url = host_ip + "dinodirect/ChatLogs/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "GetLogByRooms");  
		bundle.add("uid", uid);  
		bundle.add("roomsJson", roomids);
		bundle.add("lan", GalriTraCommon.getLanguage());
		
		
		String i = request(url, bundle, "POST");

		List<MessageInfo> list = new ArrayList<MessageInfo>();
		if (TextUtils.isEmpty(i)) {
			i = null;
		}
		return i;

	}
	
	/**
	 * 分页获取推荐用户
	 * @throws GalriTraException
	 */
	public List<Recommend> GetRecomUser(String userid, int page) throws GalriTraException {
		String url = host_ip + "Service/GetRecomUser_New";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid", userid);
		bundle.add("pageindex", String.valueOf(page));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		if (StringHelper.isNullOrEmpty(reString))
			return null;
		else {
			try {
				List<Recommend> mList = new ArrayList<Recommend>();

				JSONObject dataJson = new JSONObject(reString);
				GalriTraState mState = new GalriTraState(
						dataJson.getJSONObject("state"));

				if (mState.code == 0) {
					JSONArray json_array = dataJson.getJSONArray("data");

					for (int i = 0; i < json_array.length(); i++) {
						String json_str = json_array.getString(i).toString();
						Recommend mRecommend = new Recommend(json_str);
						mList.add(mRecommend);
					}
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	
	/**
	 * 修改缓存时间
	 * @param uid
	 * @throws Exception 
	 */
	public String ChangeCacheTime(String uid) throws Exception{
		String url = host_ip + "dinodirect/ChatLogs/Index/action";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("action", "ChangeCacheTime");  
		bundle.add("uid", uid);  
		
		String i = request(url, bundle, "POST");

		if (!TextUtils.isEmpty(i)) {
			Log.d("GalritraInfo", " ChangeCacheTime String:  " + i);
			return i;
		}
		else{
			return null;
		}
	}
	
}
