/*
 * Collects string constants shared across the app: short key strings, event names, request names
 * and a folder layout under external storage. Only the path fields are computed; every other value
 * is a literal.
 */
package com.galritra.constant;

import android.os.Environment;

public class StringConstants {

	public static final String GALRITRA = "galritra";
	/**
	 * 地理位置的标记
	 */
	public static final String MYLOCATION = "location";
	public static final String MATCHBUY = "buy";
	/**
	 * 用户的Token
	 */
	public static final String USERTOKEN = "usertoken";
	/**
	 * 用户的uuid
	 */
	public static final String UUID = "uuid";
	public static final String FRISTINSTALL = "firstinstall";
	/**
	 * webview 的文件缓存
	 */
	public static final String WEBFILE = "webfile";
	public static final String WEBVIEWISCACHE = "webviewiscache";
	public static final String HTTP_CACHE = "http_cache";
	/**
	 * 分享标识
	 */
	public static final String SHARE_USER_LOOK = "Experience_the_tube ";//注意这是有个空格的
	
	/**
	 * Read once when the class is first loaded, so every path below keeps the external storage
	 * directory reported at that moment. None of these fields creates a folder, so code that
	 * writes there must create the folder first.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Example layout: SDPATH + "/GalriTra" is the root, and SDPATH + "/GalriTra/photo/cache" is
	 * PHOTOCACHEPATH.
	 */
	public static final String OSELLPATH = SDPATH + "/GalriTra";
	public static final String FILEPATH = OSELLPATH+"/file";//osell软件文件的存放的位置
	public static final String APKDOWNPATH = OSELLPATH+"/apk";   //下载的APK文件的存放的位置

	public static final String PHOTOPATH = OSELLPATH+"/photo";   //osell软件照片的缓存的位置
	/**
	 * Uses PHOTOPATH, so PHOTOPATH must stay declared above it. Static fields are initialised in
	 * source order, and a forward reference in a non-constant initialiser does not compile.
	 */
	public static final String PHOTOCACHEPATH = PHOTOPATH+"/cache";   //osell软件照片的缓存的位置
	public static final String VIDEOPATH = OSELLPATH+"/video";   //osell软件视频的缓存的位置
	public static final String VOICEPATH = OSELLPATH+"/voice";   //osell软件音频的缓存的位置
	public static final String CRASHPATH = OSELLPATH+"/crash";   //osell软件crash Log的缓存的位置

	/**
	 * These ten event names all carry the galritra_ prefix. The value, not the field name, is the
	 * string that leaves this class, so renaming a field is harmless but changing a value is not.
	 */
	public static final String AF_NOCODE_REGISTER = "galritra_nocode_regist";
	public static final String AF_PHONE_REGISTER = "galritra_phone_regist";
	public static final String AF_EMAIL_REGISTER = "galritra_email_regist";
	public static final String AF_COMPLETE_PROFILE = "galritra_complete_profile";
	public static final String AF_APPLY_FOR_AUTHENTICATION = "galritra_apply_for_authentication";
	public static final String AF_PRODUCT_SEARCH = "galritra_product_search";
	public static final String AF_POSTS = "galritra_posts";
	public static final String AF_ADD_FRIENDS = "galritra_add_friends";
	public static final String AF_CONTACT_SUPPLIER = "galritra_contact_supplier";
	public static final String AF_SAMPLE_APPLICATION = "galritra_sample_application";
	
	public static final String GET_WELCOME_ADVERTISEMENTS = "get_welcome_advertisements";
	public static final String GET_ADVERTISEMENTS = "get_advertisements";
	public static final String GET_RECOMMEND_PRODUCTS = "get_recommend_products";
	public static final String GET_RECOMMEND_SAMPLES = "get_recommend_samples";
	public static final String GET_RECOMMEND_SUPPLIERS = "get_recommend_suppliers";
	public static final String GET_INDEX_SORT = "get_index_sort";
}
