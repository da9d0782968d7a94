package com.galritra.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.PhotoBrowseViewpagerActivity;
import com.galritra.activity.SweepToChat;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.sharesdk.onekeyshare.CancelBtnCallBack;
import com.galritra.activity.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPage;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.land.PlatformPageLand;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.port.PlatformPagePort;
import com.galritra.adapter.RecommendAdapter;
import com.galritra.constant.StringConstants;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Login;
import com.galritra.entity.OperationRecord;
import com.galritra.entity.compInfo.CompInfo;
import com.galritra.entity.home.Hall;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.SharedPreferencesHelper;
import com.galritra.view.photoView.browsephotoview.Info;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.appsflyer.AppsFlyerLib;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app-wide helper reached as GalritraCenter.getInstance().helper: the signed-in user's token
 * and device id, the app version, statistics of the user's operations, share, chat, picture
 * browsing, countries, keyboard and small view helpers, and sign-out.
 */
public class GalritraHelper {

	private static final String TAG = "GalritraHelper";

	/** Preferences file of the app (see StringConstants). */
	private static final String SP_FILE = StringConstants.GALRITRA;
	/** Key of the operations (statistics) not yet uploaded. */
	private static final String SP_OPERATIONS = "operation_record";

	private final SharedPreferencesHelper sharedHelper;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	GalritraHelper(SharedPreferencesHelper sharedHelper) {
		this.sharedHelper = sharedHelper;
	}

	private static Context app() {
		return StringsApp.getInstance();
	}

	// ---- user token, device id, version ----

	/** The token the server gave the signed-in user, sent back with every request; "" when none. */
	public String getUserToken() {
		Login login = GalriTraCommon.getLoginResult(app());
		if (login == null || TextUtils.isEmpty(login.userID)) {
			return "";
		}
		return sharedHelper.getMultiString(login.userID, StringConstants.USERTOKEN);
	}

	/**
	 * Keeps the token of a server reply ("UserToken", in the reply or in its "data") for the user.
	 */
	public void putUserToken(JSONObject reply, String userID) {
		if (reply == null || TextUtils.isEmpty(userID)) {
			return;
		}
		String token = reply.optString("UserToken");
		if (TextUtils.isEmpty(token) && reply.optJSONObject("data") != null) {
			token = reply.optJSONObject("data").optString("UserToken");
		}
		if (!TextUtils.isEmpty(token)) {
			sharedHelper.putMultiString(userID, StringConstants.USERTOKEN, token);
		}
	}

	/** A random id of this installation, made on first use and kept. */
	public String getUUID() {
		String uuid = sharedHelper.getString(SP_FILE, StringConstants.UUID);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			sharedHelper.putString(SP_FILE, StringConstants.UUID, uuid);
		}
		return uuid;
	}

	/** The version code of the app, as text. */
	public String getVersion() {
		PackageInfo info = packageInfo();
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** The version name of the app, e.g. 4.0.0.9. */
	public String getLocalVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private PackageInfo packageInfo() {
		try {
			return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no package info", e);
			return null;
		}
	}

	public int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * True (with a message) when this Android version cannot record sound the way the app sends
	 * it (AMR recording needs Android 2.3.3).
	 */
	public boolean isVersionNotSupport(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			StringsApp.getInstance().showToast(R.string.operate_failed);
			return true;
		}
		return false;
	}

	// ---- statistics of the user's operations ----

	/** Records an operation (its code) with the time, to be uploaded later. */
	public void putOperationToSp(String code) {
		OperationRecord record = getOperationFromSP();
		if (record == null) {
			record = new OperationRecord();
		}
		record.setCodeAndTime(code, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
				.format(new java.util.Date()));
		sharedHelper.putString(SP_FILE, SP_OPERATIONS, record.getOperation());
	}

	/** The operations recorded and not yet uploaded, or null when there are none. */
	public OperationRecord getOperationFromSP() {
		String saved = sharedHelper.getString(SP_FILE, SP_OPERATIONS);
		if (TextUtils.isEmpty(saved)) {
			return null;
		}
		try {
			OperationRecord record = new OperationRecord();
			record.setOperations(new JSONArray(saved));
			return record;
		} catch (JSONException e) {
			Log.w(TAG, "bad operation record, dropped", e);
			clearOperationFromSP();
			return null;
		}
	}

	public void clearOperationFromSP() {
		sharedHelper.removeKeyValue(SP_FILE, SP_OPERATIONS);
	}

	/** Tells the attribution service of an event of the user. */
	public void setAppflyer(String eventName) {
		setAppflyer(eventName, "");
	}

	public void setAppflyer(String eventName, String eventValue) {
		AppsFlyerLib.sendTrackingWithEvent(app(), eventName, eventValue);
	}

	// ---- users ----

	/**
	 * Whether the user is one of the service accounts of the app (they get no verified mark and
	 * cannot be removed); their ids are the application's meta-data "systemUserIds",
	 * comma-separated.
	 */
	public boolean isSystemUser(String userID) {
		if (TextUtils.isEmpty(userID)) {
			return false;
		}
		String ids = null;
		try {
			Bundle meta = app().getPackageManager().getApplicationInfo(app().getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.get("systemUserIds") != null) {
				ids = String.valueOf(meta.get("systemUserIds"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no package info", e);
		}
		if (ids == null) {
			return false;
		}
		for (String id : ids.split(",")) {
			if (id.trim().equals(userID.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Shows the user's display name in the view. */
	public void setNameHelp(TextView textView, Login login) {
		if (textView == null || login == null) {
			return;
		}
		textView.setText(login.getShowName());
	}

	/** A user built from a company page, to be kept in the contacts. */
	public Login newCompInfoToLogin(Login login, CompInfo compInfo) {
		login.uid = String.valueOf(compInfo.getUid());
		login.userID = String.valueOf(compInfo.getUserID());
		login.userName = compInfo.getName();
		login.companyName = compInfo.getName();
		login.userFace = compInfo.getSupimg();
		login.userCountry = compInfo.getCountrycode();
		login.userCountryName = getCountryName(compInfo.getCountrycode());
		login.isFriend = compInfo.getIsFriend();
		return login;
	}

	/** Stores the agent (a user as JSON) in the contacts. */
	public void saveLoginToDb(String loginJson) {
		try {
			Login login = new Login(new JSONObject(loginJson));
			SQLiteDatabase db = DBHelper.getInstance(app()).getWritableDatabase();
			UserTable table = new UserTable(db);
			if (table.query(login.uid) == null) {
				table.insert(login, login.groupId);
			} else {
				table.update(login);
			}
		} catch (JSONException e) {
			Log.w(TAG, "bad agent record", e);
		}
	}

	/** Asks the server to make the user a friend, then says how it went. */
	public void addfriend(final String uid) {
		new Thread() {
			@Override
			public void run() {
				GalriTraState state = null;
				try {
					state = GalriTraCommon.getGalriTraInfo().beFriend(uid);
				} catch (GalriTraException e) {
					Log.w(TAG, "add friend failed", e);
				}
				if (state != null && state.code == 0) {
					StringsApp.getInstance().showToast(R.string.add_friend_success);
				} else if (state != null && !TextUtils.isEmpty(state.errorMsg)) {
					StringsApp.getInstance().showToast(state.errorMsg);
				} else {
					StringsApp.getInstance().showToast(R.string.operate_failed);
				}
			}
		}.start();
	}

	/** Opens the chat with the user (from the contacts when known). */
	public void toChatWith(String uid, Context context) {
		Login login = null;
		try {
			login = new UserTable(DBHelper.getInstance(app()).getReadableDatabase()).query(uid);
		} catch (Exception e) {
			Log.w(TAG, "contact lookup failed", e);
		}
		if (login == null) {
			login = new Login();
			login.uid = uid;
		}
		toChatWith(uid, context, login);
	}

	public void toChatWith(String uid, Context context, Login login) {
		if (login == null) {
			login = new Login();
		}
		if (TextUtils.isEmpty(login.uid)) {
			login.uid = uid;
		}
		Intent intent = new Intent(context, ChatMainActivity.class);
		intent.putExtra("data", login);
		intent.putExtra("isRoom", 0);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Signs the user out: forgets the stored sign-in, stops the chat service, closes the screens
	 * and opens the sign-in screen (with forceQuit it says the account was used elsewhere).
	 */
	public void exitLogin(final Context context, final boolean forceQuit) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				StringsApp application = StringsApp.getInstance();
				application.getSharedPreferences(GalriTraCommon.LOGIN_SHARED, Context.MODE_PRIVATE).edit()
						.remove(GalriTraCommon.LOGIN_RESULT).commit();
				GalriTraCommon.setUid("0");
				GalriTraCommon.setUserId("0");
				GalriTraCommon.setServer("");
				application.getSharedPreferences(GalriTraCommon.SERVER_SHARED, Context.MODE_PRIVATE).edit()
						.remove(GalriTraCommon.SERVER_PREFIX).commit();
				application.clearAfterLogout();
				application.finishAll(true);
				Intent intent = new Intent(application, LoginActivity.class);
				intent.putExtra("forceQuit", forceQuit);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				application.startActivity(intent);
			}
		});
	}

	// ---- countries and phones ----

	/** The name of a country from its ISO code as the app's country list (assets/countrycode.json) gives it, e.g. "CN" -> "China"; "" when unknown. */
	public String getCountryName(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return "";
		}
		String name = new RecommendAdapter(0, null, app()).country_map.get(countryCode.trim().toUpperCase(Locale.ENGLISH));
		return name == null ? "" : name;
	}

	/** The flag picture of a country by its English name (e.g. "Hong Kong (China)"), 0 when none. */
	public int getImage(String countryName, Context context) {
		if (TextUtils.isEmpty(countryName)) {
			return 0;
		}
		String resName = countryName.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_").replace("(", "_")
				.replace(")", "_");
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}

	public int getImage(String countryName) {
		return getImage(countryName, app());
	}

	/** Number of digits of a mobile number in the country (by ISO code); 0 when not fixed. */
	public int phoneCodeVerification(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return 0;
		}
		Integer digits = MOBILE_DIGITS.get(countryCode.trim().toUpperCase(Locale.ENGLISH));
		return digits == null ? 0 : digits;
	}

	private static final HashMap<String, Integer> MOBILE_DIGITS = new HashMap<String, Integer>();

	static {
		MOBILE_DIGITS.put("CN", 11);
		MOBILE_DIGITS.put("US", 10);
		MOBILE_DIGITS.put("CA", 10);
		MOBILE_DIGITS.put("RU", 10);
		MOBILE_DIGITS.put("KZ", 10);
		MOBILE_DIGITS.put("IN", 10);
		MOBILE_DIGITS.put("BR", 11);
		MOBILE_DIGITS.put("VN", 9);
		MOBILE_DIGITS.put("DE", 11);
		MOBILE_DIGITS.put("PL", 9);
		MOBILE_DIGITS.put("IR", 10);
		MOBILE_DIGITS.put("HK", 8);
		MOBILE_DIGITS.put("TW", 9);
		MOBILE_DIGITS.put("SG", 8);
	}

	// ---- share ----

	public void shareinfo(String url, String text) {
		shareinfo(url, text, (String) null, null, null);
	}

	public void shareinfo(String url, String text, String imageUrl) {
		shareinfo(url, text, imageUrl, null, null);
	}

	public void shareinfo(String url, String text, CancelBtnCallBack cancelCallBack) {
		shareinfo(url, text, null, cancelCallBack, null);
	}

	/**
	 * Shares the text (with the link when the text lacks it) through the app's share page (portrait or
	 * landscape as the screen is): it lists the platforms of ShareSDK; the platform picked shares the
	 * content and tells the listener how it ended; the page's cancel calls the cancel callback.
	 */
	public void shareinfo(String url, String text, String imageUrl, CancelBtnCallBack cancelCallBack,
			PlatformActionListener listener) {
		String body = text == null ? "" : text;
		if (!TextUtils.isEmpty(url) && !body.contains(url)) {
			body = body.length() == 0 ? url : body + " " + url;
		}
		OnekeyShareThemeImpl share = new OnekeyShareThemeImpl();
		share.setText(body);
		share.setUrl(url);
		share.setImageUrl(TextUtils.isEmpty(imageUrl) ? null : imageUrl);
		for (Platform platform : ShareSDK.getPlatformList()) {
			share.addPlatform(platform.getName());
		}
		share.setCancelBtnCallBack(cancelCallBack);
		share.setCallback(listener);
		Activity current = StringsApp.getInstance().getCurrentActivity();
		Context context = current != null ? current : app();
		PlatformPage page = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? new PlatformPageLand(share) : new PlatformPagePort(share);
		page.show(context, null);
	}

	/**
	 * The QR card: without a link, the user's own card (SweepToChat); with a link, that link and
	 * its label are shared.
	 */
	public void Qrcode(Context context, String path, String text) {
		if (TextUtils.isEmpty(path)) {
			Intent intent = new Intent(context, SweepToChat.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			shareinfo(path, text);
		}
	}

	// ---- pictures ----

	/** Shows the picture of the address in the view with the options' placeholder. */
	public void setOconnectDefaultImage(String url, ImageView imageView, ImageLoader imageLoader,
			DisplayImageOptions options) {
		if (imageView == null) {
			return;
		}
		imageLoader.displayImage(TextUtils.isEmpty(url) ? null : url, imageView, options);
	}

	/**
	 * Opens the picture(s) (one address, or several comma-separated) full screen, growing from the
	 * view that showed it.
	 */
	public void toBrowseSmoothImageActivity(Activity activity, Object urls, View view) {
		if (urls == null || TextUtils.isEmpty(urls.toString())) {
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String url : urls.toString().split(",")) {
			if (url.trim().length() > 0) {
				list.add(url.trim());
			}
		}
		ArrayList<Info> infos = new ArrayList<Info>();
		for (int i = 0; i < list.size(); i++) {
			infos.add(new Info(view));
		}
		startBrowse(activity, list, infos, 0);
	}

	/** Opens the pictures full screen at the position, each growing from its view. */
	public void toBrowseViewpagerImageActivity(Context context, java.util.List<String> urls,
			SparseArray<ImageView> views, int position) {
		if (urls == null || urls.isEmpty()) {
			return;
		}
		ArrayList<Info> infos = new ArrayList<Info>();
		View fallback = views == null ? null : views.get(position);
		for (int i = 0; i < urls.size(); i++) {
			View view = views == null ? null : views.get(i);
			infos.add(new Info(view != null ? view : fallback));
		}
		startBrowse(context, new ArrayList<String>(urls), infos, position);
	}

	private void startBrowse(Context context, ArrayList<String> urls, ArrayList<Info> infos, int position) {
		Intent intent = new Intent(context, PhotoBrowseViewpagerActivity.class);
		intent.putExtra("urls", (Serializable) urls);
		intent.putExtra("infos", (Serializable) infos);
		intent.putExtra("position", position);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Whether the device has a camera. */
	public boolean checkCameraDevice(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	// ---- views and text ----

	/** Hides the soft keyboard that the view brought up. */
	public void hidekeybo(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** An input filter that keeps at most max characters. */
	public InputFilter getfilter(int max) {
		return new InputFilter.LengthFilter(max);
	}

	public void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/** Whether the screen is on. */
	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}

	/** Text with its \\uXXXX escapes turned into the characters. */
	public String decodeUnicode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				String hex = text.substring(i + 2, i + 6);
				try {
					sb.append((char) Integer.parseInt(hex, 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** Opens the map app at the hall's place, or searches its address. */
	public void navigate(Context context, Hall hall) {
		String address = !TextUtils.isEmpty(hall.address) ? hall.address : hall.hallAddress;
		Uri uri;
		if (hall.latitude != 0 || hall.longitude != 0) {
			uri = Uri.parse("geo:" + hall.latitude + "," + hall.longitude + "?q=" + hall.latitude + ","
					+ hall.longitude + "(" + Uri.encode(hall.name == null ? "" : hall.name) + ")");
		} else {
			uri = Uri.parse("geo:0,0?q=" + Uri.encode(address == null ? "" : address));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			StringsApp.getInstance().showToast(R.string.operate_failed);
		}
	}
}
