/*
 * Holds app-wide static state and helpers: a cached network flag that verifyNetwork and
 * setNetWorkState update, the user's ids, and a serialized Login kept in SharedPreferences. getUid
 * and getUserId prefer the in-memory ids and fall back to deserializing the stored Login through
 * getLoginResult, so that fallback yields a value only after saveLoginResult has stored one. Other
 * helpers turn the stored language index into a code, fill web URL templates, and keep small
 * values (ignored update code, current chat partner, message fetch time) in preference files.
 */
package com.galritra.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.language.TransLanguage;
import com.galritra.net.GalriTraInfo;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class GalriTraCommon {
	/**
	 * Cached result of the last network check; false until verifyNetwork or setNetWorkState has
	 * run, and read back through getNetWorkState.
	 */
	private static Boolean mIsNetWorkAvailable = false;

	private static GalriTraInfo mGalriTraInfo = new GalriTraInfo();
	private static String mSystemServerPrefix = "";
	private static String mSystemName = "";
	/**
	 * "0" marks the id as not yet set in memory; getUid then falls back to the stored Login.
	 */
	private static String mUid = "0";
	/**
	 * Same "0" rule as mUid, used by getUserId.
	 */
	private static String mUserId = "0";

	public static final String LOGIN_SHARED = "login_shared";
	public static final String LOGIN_RESULT = "login";

	public static final String REMENBER_SHARED = "remenber_shared";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String ISREMENBER = "isRemenber";

	public static final String ENGLISH = "en";
	public static final String CHINESE = "zh";
	public static final String RUSSIAN = "ru";
	public static final String LANGUAGE_SHARED = "language_shared";
	public static final String LANGUAGE_CHOOSED = "language_choosed";

	public static final String SERVER_SHARED = "server_shared";
	public static final String SERVER_PREFIX = "server_prefix";

	public static final String SHOWGUDIEVERSION = "version_shared";

	public static final String VERSION_IGONRE = "version_igonre";
	public static final String VERSION_CODE_IGONRE = "version_code_igonre";

	public static final String GET_ROOM_LIST = "get_room_list";
	public static final String GET_ROOM_LIST_FLAG = "flg_get_room_list";

	// Signature permission (declared in the manifest) that dynamic receivers require of senders below
	// API 33, where RECEIVER_NOT_EXPORTED is not taken, so only this app's broadcasts reach them.
	public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION =
			"com.galritra.o2o.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	public static void setNetWorkState(boolean connected) {
		mIsNetWorkAvailable = connected;
	}

	public static boolean getNetWorkState() {
		return mIsNetWorkAvailable;
	}

	/**
	 * Returns true only when an active network exists and reports connected; a missing active
	 * network and a disconnected one both give false, and every path also updates the cached flag.
	 */
	public static boolean verifyNetwork(Context ctx) {
		boolean available = true;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected())
				GalriTraCommon.setNetWorkState(true);
			else {
				available = false;
				GalriTraCommon.setNetWorkState(false);
			}
		} else {
			available = false;
			GalriTraCommon.setNetWorkState(false);
		}
		return available;
	}

	/**
	 * False when there is no active network at all, so callers need no separate null check.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static GalriTraInfo getGalriTraInfo() {
		return mGalriTraInfo;
	}

	public static void setServer(String server) {
		mSystemServerPrefix = server;
	}

	/**
	 * Turns the Login into bytes with Java serialization, Base64-encodes them and stores the text
	 * under LOGIN_RESULT, replacing any earlier login; getLoginResult reverses these steps in the
	 * opposite order.
	 */
	public static void saveLoginResult(final Context ctx, final Login login) {
		SharedPreferences sp = ctx.getSharedPreferences(LOGIN_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// 把对象写入内存
		ByteArrayOutputStream baos = new ByteArrayOutputStream(3000);
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(login);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// base64编码对象
		String objectval = new String(Base64.encode(baos.toByteArray(),
				Base64.DEFAULT));
		editor.putString(LOGIN_RESULT, objectval);
		// commit writes synchronously, so a getLoginResult call made after this returns reads the
		// new value.
		editor.commit();
	}

	/**
	 * Returns null for a null context or when nothing is stored; any failure to decode or
	 * deserialize is printed and also leaves the result null.
	 */
	public static Login getLoginResult(final Context ctx) {
		Login login = null;
		if (ctx == null)
			return null;

		SharedPreferences sp = ctx.getSharedPreferences(LOGIN_SHARED,
				Context.MODE_PRIVATE);
		String val = sp.getString(LOGIN_RESULT, "");
		// An empty string is the default when the key is absent, so it stands for no saved login.
		if (val.equals(""))
			return null;

		// 对象base64解码
		byte[] base64 = Base64.decode(val.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			login = (Login) ois.readObject();

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return login;
	}

	public static void setUid(String uid) {
		mUid = uid;
	}

	/**
	 * While mUid is still "0", every call re-reads and deserializes the stored Login, and the
	 * value found is not copied into mUid; with no stored login the result stays "0".
	 */
	public static String getUid(Context ctx) {
		String uid = "0";
		if (mUid.equals("0")) {
			Login l = GalriTraCommon.getLoginResult(ctx);
			if (l != null) {
				uid = l.uid;
			}
		} else {
			uid = mUid;
		}
		return uid;
	}

	public static void setUserId(String userid) {
		mUserId = userid;
	}

	/**
	 * Same lookup as getUid, but it reads the Login's userID field and falls back to mUserId.
	 */
	public static String getUserId(Context ctx) {
		String userId = "0";
		if (mUserId.equals("0")) {
			Login l = GalriTraCommon.getLoginResult(ctx);
			if (l != null) {
				userId = l.userID;
			}
		} else {
			userId = mUserId;
		}
		return userId;
	}

	public static final int LOAD_SIZE = 20;

	/**
	 * Turns the stored preference index into a language code, e.g. index 2 gives "ru"; any index
	 * outside 0 to 8, such as 9 or -1, falls back to "en".
	 */
	public static String getLanguage() {
		int lanId = StringsApp.getInstance().getLanguageFromPreferencesInt();
		String lan = null;
		switch (lanId) {
		case 0:
			lan = CHINESE;
			break;
		case 1:
			lan = ENGLISH;
			break;
		case 2:
			lan = RUSSIAN;
			break;
		case 3:
			lan = "ar";
			break;
		case 4:
			lan = "vn";
			break;
		case 5:
			lan = "de";
			break;
		case 6:
			lan = "pl";
			break;
		case 7:
			lan = "br";
			break;
		case 8:
			lan = "fa";
			break;
		default:
			lan = ENGLISH;
		}
		return lan;
	}

	/**
	 * With a stored login, fills the template with the URI-encoded user name, the upper-cased
	 * result of MD5.getMD5ofStr on the password, and returnUrl exactly as passed; with no login,
	 * or if formatting throws, both credentials are left empty.
	 */
	public static String buildMobileSiteUrl(Context ctx, String returnUrl) {
		Login login = GalriTraCommon.getLoginResult(ctx);
		String urlNoLogin = "http://m.shop.example/User/UrlLogin?language=1&userName=%s&pwd=%s&returnUrl=%s";

		if (login != null) {
			String userName = Uri.encode(login.userName);
			String pwd = new MD5().getMD5ofStr(login.password).toUpperCase();
			try {
				return String.format(urlNoLogin, userName, pwd, returnUrl);
			} catch (Exception e) {
				// do nothing
			}
		}

		return String.format(urlNoLogin, "", "", returnUrl);
	}

	/**
	 * A null argument skips formatting, so the returned string still contains the literal %s
	 * placeholder; the other build methods below follow the same rule.
	 */
	public static String buildAgentInfoUrl(String agentUserName) {
		String urlAgentInfo = "http://m.shop.example/User/AgentIntroduce/%s";

		if (agentUserName != null) {
			urlAgentInfo = String.format(urlAgentInfo, agentUserName);
		}

		return urlAgentInfo;
	}

	public static String buildOutStorageUrl(String agentUserOId) {
		String urlOutStorage = "http://backend.example/order/DeliverOrderListforphone?phoneuserid=%s&lan=ru";

		if (agentUserOId != null) {
			urlOutStorage = String.format(urlOutStorage, agentUserOId);
		}

		return urlOutStorage;
	}

	public static String buildDeliverProductUrl(String agentUserOId) {
		String urlOutStorage = "http://backend.example/order/PhoneInvoice?phoneuserid=%s";

		if (agentUserOId != null) {
			urlOutStorage = String.format(urlOutStorage, agentUserOId);
		}

		return urlOutStorage;
	}

	/**
	 * The same id fills both placeholders, the path segment and the phoneuserid parameter.
	 */
	public static String buildMyShopUrl(String agentUserOId) {
		String urlMyShop = "http://backend.example/customer/customerstoreListForPhone/%s?phoneuserid=%s&lan=ru";

		if (agentUserOId != null) {
			urlMyShop = String.format(urlMyShop, agentUserOId, agentUserOId);
		}

		return urlMyShop;
	}

	/**
	 * Like buildMyShopUrl, the one id fills both the path and the phoneUserid parameter.
	 */
	public static String buildSignInOutUrl(String agentUserOId) {
		String urlMyShop = "http://backend.example/SysManager/ViewAttendance/%s?phoneUserid=%s&lan=ru";

		if (agentUserOId != null) {
			urlMyShop = String.format(urlMyShop, agentUserOId, agentUserOId);
		}

		return urlMyShop;
	}

	/**
	 * Only one ignored version code is kept; a new call replaces the previous one.
	 */
	public static void setUpdateIngonre(final Context ctx, final int code) {
		SharedPreferences sp = ctx.getSharedPreferences(VERSION_IGONRE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(VERSION_CODE_IGONRE, code);
		editor.commit();
	}

	/**
	 * True only when code equals the stored code; since the default is 0, a code of 0 counts as
	 * ignored even when nothing was stored.
	 */
	public static boolean IsIgonreUpdate(final Context ctx, final int code) {
		SharedPreferences sp = ctx.getSharedPreferences(VERSION_IGONRE,
				Context.MODE_PRIVATE);

		int val = sp.getInt(VERSION_CODE_IGONRE, 0);
		if(val == code){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads a per-user choice keyed by the current uid, so it depends on getUid; a missing or
	 * empty entry falls back to the interface language from getLanguage.
	 */
	public static String getTranslationLanguage(){
		SharedPreferences preLanguges = StringsApp.getInstance().getSharedPreferences("transtion_language_TRANSTION_LANGUAGE", Context.MODE_MULTI_PROCESS);
		String language = preLanguges.getString(getUid(StringsApp.getInstance()), null);
		if(StringHelper.isNullOrEmpty(language)){
			language = GalriTraCommon.getLanguage();
		} 
		return language ;
	}

	// Looks the code up in the stored translation language list, then falls back to built-in names
	public static String getLanguageName(String lanCode) {
		
		String result = null;
		try{
			// The stored list is JSON text; if it is missing, unparsable or has no matching entry,
			// the error is printed and the built-in table below is used.
			String anLanguge = GalritraCenter.getInstance().sharedHelper.getString("transtion_language_TRANSTION_LANGUAGE", "transtion_langLIST_RANSTION_LANGUAGE");
			JSONArray json = new JSONArray(anLanguge);
			TransLanguage[] languages  = JSONHelper.parseArray(json,TransLanguage.class );
		
			List<TransLanguage> datas = Arrays.asList(languages);
			for (TransLanguage transLanguage : datas) {
				// Only lanCode is lower-cased before comparing; the stored codes are compared as
				// they are.
				if(lanCode.toLowerCase().equals(transLanguage.getCode())){
					return transLanguage.getName();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The built-in table compares lanCode exactly as given, so "ZH" matches here only if the
		// stored list already matched it; any code not listed returns null.
		if(lanCode.equals("zh")){
			result =StringsApp.getInstance().getString(R.string.language_chinese);
		}else if(lanCode.equals("en")){
			result = StringsApp.getInstance().getString(R.string.language_english);
		}else if(lanCode.equals("ru")){
			result =  StringsApp.getInstance().getString(R.string.language_russian);
		}else if(lanCode.equals("de")){
			result =  StringsApp.getInstance().getString(R.string.language_German);
		}else if(lanCode.equals("fr")){
			result =StringsApp.getInstance().getString(R.string.language_French);
		}else if(lanCode.equals("pl")){
			result =  StringsApp.getInstance().getString(R.string.language_Polish);
		}else if(lanCode.equals("ar")){
			result = StringsApp.getInstance().getString(R.string.language_Arabic);
		}else if(lanCode.equals("es")){
			result =  StringsApp.getInstance().getString(R.string.language_Spanish);
		}else if(lanCode.equals("pt")){
			result =  StringsApp.getInstance().getString(R.string.language_Portuguese);
		}else if(lanCode.equals("ja")){
			result =  StringsApp.getInstance().getString(R.string.language_Japanese);
		}else if(lanCode.equals("ko")){
			result =  StringsApp.getInstance().getString(R.string.language_Korean);
		}else if(lanCode.equals("tr")){
			result =  StringsApp.getInstance().getString(R.string.language_Turkish);
		}else if(lanCode.equals("th")){
			result =  StringsApp.getInstance().getString(R.string.language_Thai);
		}else if(lanCode.equals("nl")){
			result =  StringsApp.getInstance().getString(R.string.language_Dutch);
		}else if(lanCode.equals("el")){
			result =  StringsApp.getInstance().getString(R.string.language_Greek);
		}else if(lanCode.equals("cs")){
			result =  StringsApp.getInstance().getString(R.string.language_Czech);
		}else if(lanCode.equals("sv")){
			result =  StringsApp.getInstance().getString(R.string.language_Swedish);
		}else if(lanCode.equals("it")){
			result =  StringsApp.getInstance().getString(R.string.language_Italian);
		}else if(lanCode.equals("ms")){
			result =  StringsApp.getInstance().getString(R.string.language_Indonesian);
		}
		return result;
	}

	/**
	 * Stored in a MODE_MULTI_PROCESS file so that other processes of the app can read it through
	 * getCurrentChatWith.
	 */
	public static void setCurrentChatWith(String chatWithUid) {
		SharedPreferences firstLogin = StringsApp.getInstance()
				.getSharedPreferences(
						"fist_login_share_prefrences",
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed_ = firstLogin.edit();
		ed_.putString("_CURRENT_CHATWITHCURRENT_CHATWITH", chatWithUid);
		ed_.commit();
	}

	public static String getCurrentChatWith() {
		SharedPreferences firstLogin = StringsApp.getInstance()
				.getSharedPreferences(
						"fist_login_share_prefrences",
						Context.MODE_MULTI_PROCESS);
		// Null when no chat partner has been stored.
		String uid = firstLogin.getString("_CURRENT_CHATWITHCURRENT_CHATWITH", null);
		return uid;
	}

	public static boolean mChatInit = false;

	/**
	 * The Long is stored as a primitive long under a fixed key and read back by getGetMsgTime.
	 */
	public static void setGetMsgTime(Long getMsgTime) {
		SharedPreferences firstLogin = StringsApp.getInstance()
				.getSharedPreferences(
						"fist_login_share_prefrences",
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed_ = firstLogin.edit();
		ed_.putLong("GET_MESSAGE_TIME_sdfadsfads", getMsgTime);
		ed_.commit();
	}
	public static Long getGetMsgTime() {
		Long defultLog = 0L;
		SharedPreferences firstLogin = StringsApp.getInstance()
				.getSharedPreferences(
						"fist_login_share_prefrences",
						Context.MODE_MULTI_PROCESS);
		// Gives 0 until setGetMsgTime has stored a time.
		long time = firstLogin.getLong("GET_MESSAGE_TIME_sdfadsfads", defultLog);
		return time;
	}
}
