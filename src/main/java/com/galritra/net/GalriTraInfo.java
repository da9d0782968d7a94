/*
 * Calls the app's HTTP endpoints. Most methods fill a GalriTraParameters bundle, append an
 * endpoint path to host_ip, send it through request, and then either return the reply text or
 * parse it into an entity, a GalriTraState, a list or a primitive. request adds the stored user
 * token when one exists and cuts any text before the first '{'. requestWithProgress skips the
 * token, and requestHost skips both. setHost_ip replaces host_ip and notifies each registered
 * OnHostChangListener, and later calls build their URLs from the new value. Many parse failures
 * are only printed and turn into null, an empty string, false or zero, so callers must check
 * results.
 */
package com.galritra.net;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.AddGroup;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.VersionInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.UpdataProgressListener;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.content.SharedPreferences;
import com.galritra.entity.CameraInfoResult;
import com.galritra.entity.O2OLoginResult;
import com.galritra.entity.RoomList;
import com.galritra.entity.RoomUsrList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONArray;
import android.telephony.TelephonyManager;
import com.galritra.entity.Category;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.NewsType;
import com.galritra.entity.Recommend;
import com.galritra.entity.RecommendRoom;
import com.galritra.entity.Room;
import com.galritra.entity.Translators;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.entity.ComInfo;
import java.util.HashMap;
import com.galritra.entity.NewComInfo;
import com.galritra.entity.SendInfo;
import com.galritra.entity.VoteEntity;
import com.galritra.util.JSONHelper;
import com.galritra.entity.HuaTi;
import com.galritra.entity.CountryList;
import com.galritra.entity.OrderNumbers;
import com.galritra.entity.DeliveryInfo;
import com.galritra.entity.OrderDetail;

/**
 * The class is Serializable with a fixed serialVersionUID. Its two instance fields, host_ip and
 * the listener list, are both ordinary fields, so both belong to the serialized form that standard
 * Java serialization writes.
 */
public class GalriTraInfo implements Serializable{
	private static final long serialVersionUID = 1651654562644564L;
	/**
	 * Only cancelOrder uses this base. That call therefore keeps going to this host whatever
	 * setHost_ip has stored, while the host-relative methods move with host_ip.
	 */
	public static final String OET_SERVER = "http://orders.tradepartner.example/";
	public static final String ORDER_SERVER_PREFIX = "http://api.orderhub.example/";
	/**
	 * Starting value of host_ip. Every instance starts on this host until setHost_ip stores
	 * another one.
	 */
	public static final String SERVER_PREFIX = "http://main.shopapp.example/";
	public static final String O2OSERVER_PREFIX = "http://main.shopapp.example/";
	/**
	 * Path segment placed between host_ip and the action-style endpoints, for example host_ip +
	 * SERVER + "user/Index/action". Several methods write the same path out in full
	 * (dinodirect/user/Index/action and the friend and ChatLogs variants), so changing this
	 * constant does not move those calls.
	 */
	public static final String SERVER = "dinodirect/";
	public static final String CAPTURE_PREFIX = "http://main.shopapp.example/";
	public static final String APPDOWNHTTP = "http://main.shopapp.example/app/download?";
	public static final String COMINFOHTTP = "http://main.shopapp.example/supplier/home/";
	/**
	 * Sent as landingSystem by getLogin and as belongTO by getUserList, searchName and
	 * cancelOrder, so the server sees the same system tag on login and on these lookups.
	 */
	public static final String SYSTEM = "OED";
	public static final boolean ISFORMALSERVERS = true;
    public static final String TRANSLATION_API = "http://trans.shopapp.example/";
	public static final String TRANSLATION_VOICE_API = "http://main.shopapp.example/";
	// 正式App 二维码URL前缀
	public static final String QR_LOGIN_URL="http://news.shopapp.example/";

    /**
     * Base onto which every host-relative URL is concatenated with no separator added, so the
     * value carries its own trailing slash. It is read when each request is built, so a change
     * through setHost_ip affects every later call but not one already being sent.
     */
    private String host_ip = SERVER_PREFIX;
    /**
     * 使用集合框架去记录所有的监听类
     */
    private List<OnHostChangListener> listeners;

    /**
     * Creates only the listener list. host_ip keeps its SERVER_PREFIX initializer, and no listener
     * is notified about that starting value.
     */
    public GalriTraInfo(){
        listeners = new ArrayList<>();
    }

    /**
     * Stores the new value before notifying, so a listener that calls getHost_ip inside onChange
     * already sees it. Listeners run synchronously on the caller's thread in registration order,
     * and null entries are skipped. The value itself is not checked, so whatever string is passed,
     * null included, is stored and forwarded as is.
     */
    public void setHost_ip(String host_ip) {
        this.host_ip = host_ip;
        if(listeners != null && listeners.size() > 0){
            for (OnHostChangListener ls : listeners){
                if(ls != null){
                    ls.onChange(host_ip);
                }
            }
        }
    }

    public String getHost_ip() {
        return host_ip;
    }

    /**
     * Ignores null and any listener already in the list by equals. Each listener therefore appears
     * once and is notified at most once per setHost_ip call.
     */
    public void addOnHostChangListener(OnHostChangListener ls){
        if(ls != null && !listeners.contains(ls)){
            listeners.add(ls);
        }
    }

    /**
     * Removes the listener when it is present. A null or unregistered listener leaves the list
     * unchanged.
     */
    public void removeOnHostChangListener(OnHostChangListener ls){
        if(ls != null && listeners.contains(ls)){
            listeners.remove(ls);
        }
    }

    /**
     * Shared send path for nearly every endpoint method here. It reads the user token from
     * GalritraCenter's helper and adds it as UserToken only when it is non-empty, which changes
     * the caller's bundle. It then sends through Utility.openUrl and returns the reply with any
     * text before the first '{' removed. A GalriTraException from openUrl propagates unchanged to
     * the caller.
     */
    public String request(String url, GalriTraParameters params, String httpMethod) throws GalriTraException {
        Log.d("url____", url);
        String userToken = GalritraCenter.getInstance().helper.getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            params.add("UserToken", userToken);
        }

		String rlt = Utility.openUrl(url, httpMethod, params);
		if (rlt != null && rlt.length() != 0) {
			// Example: a reply of abc{"state":{}} becomes {"state":{}}. A reply with no '{' is
			// returned unchanged. For that reason the later startsWith("{") checks fail only for
			// replies that contain no brace at all.
			int c = rlt.indexOf("{");

			if (c != -1) {
				rlt = rlt.subSequence(c, rlt.length()).toString();
			}
		}
		return rlt;
	}

    /**
     * Applies the same brace trimming as request, but UserToken is not added and the progress
     * listener is handed to Utility.openUrl. Within this class only updataImageWithProgress calls
     * it.
     */
    public String requestWithProgress(String url, GalriTraParameters params, String httpMethod, UpdataProgressListener listener) throws GalriTraException {
		String rlt = Utility.openUrl(url, httpMethod, params, listener);
		if (rlt != null && rlt.length() != 0) {
			int c = rlt.indexOf("{");
			if (c != -1) {
				rlt = rlt.subSequence(c, rlt.length()).toString();
			}
		}
		return rlt;
	}

    /**
     * Returns the reply exactly as Utility.openUrl gives it, with no token and no trimming.
     * queryHost and questHostIp call it with GET.
     */
    public String requestHost(String url, GalriTraParameters params, String httpMethod)
            throws GalriTraException {
        return Utility.openUrl(url, httpMethod, params);
    }

    /**
     * 获取登录信息
     * @param username
     * @param password
     * @return 登录后的用户数据LoginResult
     */
    public LoginResult getLogin(String username,String password)
            throws GalriTraException {
        // Builds the login form. It holds the credentials, SYSTEM as landingSystem, the device OS
        // and app versions, the user type from the app package config, the device UUID as token
        // and the UI language. The form is posted to the user action endpoint under SERVER on the
        // current host_ip.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "login");
        bundle.add("username", username);
        bundle.add("password", password);
        bundle.add("landingSystem", GalriTraInfo.SYSTEM);
        bundle.add("systemmodel", "android");
        // 手机系统版本
        if (!StringHelper.isNullOrEmpty(Build.VERSION.RELEASE)) {
            bundle.add("systemversion", Build.VERSION.RELEASE);
        }
        // 应用版本
        bundle.add("appversion", GalritraCenter.getInstance().helper.getVersion());
        // 手机型号
        if (!StringHelper.isNullOrEmpty(Build.MODEL)) {
            bundle.add("mobilemodel", Build.MODEL);
        }
        // 初始化用户类型
        bundle.add("userType", StringsApp.getInstance().getAppPackageConfig().getUserType());

		// GetIsOtherLogin sends this same helper UUID as its token, so both calls identify the
		// device with one value.
		bundle.add("token", GalritraCenter.getInstance().helper.getUUID());
        // 参数 语言
        bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("isnewapp","1");
        // The URL is built after the bundle is filled. A setHost_ip made before this point already
        // applies to this login.
        String url = host_ip + GalriTraInfo.SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        // Besides null and the empty string, the literal text null counts as no reply and yields
        // null instead of a LoginResult.
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return null;
        }
        // Trimming happens after the emptiness check, so a reply made only of spaces passes the
        // check and reaches LoginResult as an empty string.
        reString = reString.trim();
        LoginResult login = new LoginResult(reString);
        return login;
    }

    /**
     * 获取用户好友分组列表
     * @return 好友分组列表GroupList
     */
    public GroupList getUserList() throws GalriTraException {
        // Fetches the friend-group list of the current user. The UI language is sent under both
        // language and lan. uid goes through String.valueOf, so whatever getUid returns is sent as
        // its text form.
        GalriTraParameters bundle = new GalriTraParameters();
        String language = GalriTraCommon.getLanguage();
        bundle.add("action", "get_f_list2");
        bundle.add("language", language);
        bundle.add("lan", language);
        bundle.add("belongTO", SYSTEM);
        bundle.add("uid", String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance())));
        // 初始化用户类型
        bundle.add("userType", StringsApp.getInstance().getAppPackageConfig().getUserType());
        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GroupList grouplist = null;
        if (reString == null || reString.equals("") || reString.equals("null") ) {
            return grouplist;
        }else {
            // request has already moved any '{' to the front, so this check fails only when the
            // reply contains no brace. Such replies give null instead of a GroupList.
            if (reString.startsWith("{")) {
                grouplist = new GroupList(reString);
            }else {
                grouplist = null;
            }
        }
        return grouplist;
    }

    /**
     * 获取用户信息：用于显示个人信息
     * @param uid
     * @return 登录后的用户数据LoginResult
     */
    public LoginResult getUserInfo(String uid) throws GalriTraException {
        // Looks up one user by findUid with the find_user_byuid action, the same action
        // searchUserById uses. This version builds a LoginResult only when the reply starts with
        // '{' and returns null otherwise.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "find_user_byuid");
        bundle.add("findUid", uid);
        bundle.add("uid",String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance())));
        String url = host_ip + SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        LoginResult  result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            if (reString.startsWith("{")) {
                result= new LoginResult(reString);
            }else {
                result = null;
            }
        }
        return result;
    }

    /**
     * 上传文件
     * @param f_upload
     * @param type
     * @return 上传后的文件地址，失败时为空字符串
     */
    public String uploadFile(String f_upload ,int type) throws GalriTraException {
        // Posts f_upload with a numeric type to the file action endpoint and reads data.photoUrl
        // from the reply. Example: {"data":{"photoUrl":"p"}} returns p. A missing or null data or
        // photoUrl, a reply without a brace, or invalid JSON leaves the starting empty string, so
        // callers test for emptiness rather than null.
        String path = "";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "upload");
        bundle.add("f_upload", f_upload);
        bundle.add("type", String.valueOf(type));
        bundle.add("uid",String.valueOf(GalriTraCommon.getUid(StringsApp.getInstance())));
        String url = host_ip + SERVER + "file/Index/action";
        String reString = request(url, bundle, "POST");
        if (reString == null || reString.equals("") || reString.equals("null")) {}else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);

                    if (!json.isNull("data")) {
                        JSONObject data = json.getJSONObject("data");
                        if (!data.isNull("photoUrl")) {
                            path = data.getString("photoUrl");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * 备注好友
     * @param fuid
     * @param remark
     * @return
     */
    public GalriTraState remarkFriend(String fuid , String remark ) throws GalriTraException {
        // Sends a remark for friend fuid and returns the parsed state object. The same handling
        // recurs in the friend and block methods below. An absent reply, an empty reply or the
        // text null gives null. A reply without a brace gives null. Invalid JSON is printed and
        // gives null. A JSON reply whose state is missing or JSON null gives null. Only otherwise
        // is a GalriTraState built.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "friend_mark");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("fuid",fuid);
        bundle.add("markName",remark);

        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return state;
        }else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    /**
     * 用户拉黑
     * @param blackUid
     * @return
     */
    public GalriTraState addBlock(String blackUid) throws GalriTraException {
        // Blacklists blackUid for the current uid through the user action endpoint. Reply handling
        // matches remarkFriend, so every failure shows up as null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "addBlack");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("blackUid",blackUid);

        String url = host_ip + SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return state;
        }else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }


    /**
     * 删除好友
     * @param fuid
     * @return
     */
    public GalriTraState deleteFriend(String fuid) throws GalriTraException {
        // Removes friend fuid through the friend action endpoint with action del_friend. Reply
        // handling matches remarkFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "del_friend");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("fuid",fuid);

        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return state;
        }else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }



    /**
     * 举报用户
     * @param touid
     * @param content
     * @return
     */
    public GalriTraState reportedFriend(String touid , String content) throws GalriTraException {
        // Reports a user to the system action endpoint. The target id is sent as jubaoID and the
        // text as content. Reply handling matches remarkFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "jubao");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("jubaoID",touid);
        bundle.add("content",content);

        String url = host_ip + SERVER + "system/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return state;
        }else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    /**
     * 取消拉黑
     * @param blackUid
     * @return
     */
    public GalriTraState cancelBlock(String blackUid) throws GalriTraException {
        // Reverses addBlock. The parameters and endpoint are the same, and only the action changes
        // to cancelBlack. Reply handling matches remarkFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "cancelBlack");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("blackUid",blackUid);

        String url = host_ip + SERVER + "user/Index/action";

        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return state;
        }else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }


    /**
     * 编辑个人信息： 姓，名，头像 ，个性签名
     * @param userFace
     * @param usersign
     * @param firstName
     * @param lastName
     * @return 登录成功后的用户信息LoginResult
     */
    public LoginResult editProfile(String userFace, String usersign,
                                   String firstName, String lastName , String userCountry) throws GalriTraException {

        // Takes one of two paths. With userFace set, only the face image is uploaded through
        // updataFaceImage. On success the stored login gets the new URL, a locally built
        // LoginResult with a fresh GalriTraState is returned, and the cached user row is updated.
        // Names and sign are not sent on this path. Without userFace, any non-empty names and sign
        // go to Service/UpdateUserInfo, and the server reply becomes the result. The method
        // returns null when no login is stored, when the upload fails or when the reply is empty.
        LoginResult login = null;
        Login mLogin = GalriTraCommon.getLoginResult(StringsApp.getInstance());
        if (mLogin == null) {
            return login;
        }
        if (userFace != null) {
            String res = updataFaceImage(userFace);
            // updataFaceImage returns null on every failure it handles. A failed upload therefore
            // skips all the local updates below, and the method returns null.
            if (res != null) {// 更新成功
                mLogin.userFace = res;
                login = new LoginResult();
                login.mLogin = mLogin;
                login.mState = new GalriTraState();
                DBHelper dbHelper = DBHelper.getInstance(StringsApp
                        .getInstance());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                UserTable userTab = new UserTable(db);
                // The local row is looked up by the stored userID and rewritten only when it
                // exists. A missing row leaves the database untouched, while the returned result
                // still carries the new face URL.
                Login user = userTab.queryUserId(mLogin.userID);
                if (userTab != null && user != null) {
                    user.userFace = res;
                    userTab.update(user);
                }
            }
        } else {// 可以同时再编辑个性签名
            GalriTraParameters bundle = new GalriTraParameters();
            if (firstName != null && !firstName.equals("")) {
                bundle.add("FirstName", firstName);
            }
            if (lastName != null && !lastName.equals("")) {
                bundle.add("LastName", lastName);
            }
            if ( usersign != null && !usersign.equals("")) {
                // UpdateType is added only together with a sign, so an edit that changes only the
                // names carries no UpdateType key.
                bundle.add("UpdateType", "usersign");
                bundle.add("Sign", usersign);
            }
            bundle.add("UserID", GalriTraCommon.getLoginResult(StringsApp.getInstance()).userID);

            // 参数 语言
            bundle.add("lan", GalriTraCommon.getLanguage());
            String url = host_ip + "Service/UpdateUserInfo";
            String reString = request(url, bundle, "POST");
            if (reString == null || reString.equals("") || reString.equals("null")) {
                return login;
            } else if (reString.startsWith("{")) {
                login = new LoginResult(reString);

            }
        }
        return login;
    }

    /**
     * Sends only the personal signature, with UpdateType usersign and no emptiness check on
     * usersign. UserID is read straight from the stored login, so a login must be stored before
     * calling. Reply handling matches the second branch of editProfile: a reply starting with '{'
     * becomes a LoginResult, and anything else gives null.
     */
    public LoginResult editProfileSing( String usersign ) throws GalriTraException {
        LoginResult login = null;
        Login mLogin = GalriTraCommon.getLoginResult(StringsApp.getInstance());

        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UpdateType", "usersign");
        bundle.add("Sign", usersign);
        bundle.add("UserID", GalriTraCommon.getLoginResult(StringsApp
                .getInstance()).userID);

        // 参数 语言
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + "Service/UpdateUserInfo";
        String reString = request(url, bundle, "POST");
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return login;
        } else if (reString.startsWith("{")) {
            login = new LoginResult(reString);

        }
        return login;
    }

    /**
     * 取消订单
     * @param orderID
     * @return
     */
    public GalriTraState cancelOrder(String orderID) throws GalriTraException {
        // Posts to OET_SERVER instead of host_ip, so setHost_ip does not redirect this call. It
        // sends the order id, a fixed source tag, the stored user id and SYSTEM as belongTO. The
        // state object is parsed as in remarkFriend, and every failure gives null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("orderID", orderID);
        bundle.add("source", "app22");
        bundle.add("userID", GalriTraCommon.getUserId(StringsApp.getInstance()));
        bundle.add("belongTO", GalriTraInfo.SYSTEM);
        String url = GalriTraInfo.OET_SERVER + "Order/OrderMobile.ashx";
        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {}else {
            if (reString.startsWith("{")) {

                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    /**
     * 意见反馈
     * @param content
     * @return
     */
    public GalriTraState feedback(String content) throws GalriTraException {
        // Posts feedback content for the current uid to the system action endpoint. Reply handling
        // matches remarkFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "feedback");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("content",content);

        String url = host_ip + SERVER + "system/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState state = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return state;
        }else {
            if (reString.startsWith("{")) {
                JSONObject json;
                try {
                    json = new JSONObject(reString);
                    if (!json.isNull("state")) {
                        state = new GalriTraState(json.getJSONObject("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    /**
     * 加为好友
     * @param fuid
     * @return 请求结果状态OSellState
     */
    public GalriTraState addFriend(String fuid) throws GalriTraException {
        // Sends a friend request to fuid. Unlike remarkFriend there is no startsWith check. A
        // reply without a brace fails in the JSONObject constructor instead, the JSONException is
        // printed, and the result stays null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("fuid", fuid);
        bundle.add("action", "to_friend");
        bundle.add("uid", GalriTraCommon.getUid(StringsApp
                .getInstance()));
        String url = host_ip + GalriTraInfo.SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            try {
                JSONObject json = new JSONObject(reString);
                if (!json.isNull("state")) {
                    result = new GalriTraState(
                            json.getJSONObject("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据用户编码添加用户的搜索
     * @param userName
     * @return 用户信息LoginResult
     */
    public LoginResult searchName(String userName) throws GalriTraException {
        // Defaults the user type to "2" and delegates to the two-argument form below.
        return searchName(userName, "2");
    }

	/**
	 * Finds a user by name. The current user's userID and uid are both sent, SYSTEM goes as
	 * belongTO, and the language key here is lang instead of the usual lan. Any reply other than
	 * null, empty or the text null goes straight to LoginResult with no brace check.
	 */
	public LoginResult searchName(String userName, String userType) throws GalriTraException {
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("userName", userName);
        bundle.add("action", "find_user_byname");
        bundle.add("userID",GalriTraCommon.getUserId(StringsApp.getInstance()));
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("belongTO", SYSTEM);
		bundle.add("userType", userType);
		bundle.add("lang", GalriTraCommon.getLanguage());


        String url = host_ip + SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        LoginResult  result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            result = new LoginResult(reString);
        }
        return result;
    }

    /**
     * 根据用户ID获取用户信息，并返回实体
     * @param userId
     * @return 用户信息LoginResult
     * @throws GalriTraException
     */
    public LoginResult searchUserById(String userId) throws GalriTraException {
        // Uses the same action and endpoint as getUserInfo, but skips the startsWith check. A
        // reply without a brace is therefore handed to LoginResult too, instead of turning into
        // null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("findUid", userId);
        bundle.add("action", "find_user_byuid");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        String url = host_ip + SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        LoginResult  result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            result = new LoginResult(reString);
        }
        return result;
    }

    /**
     * 接受好友请求
     * @param toUid
     * @return result
     * @throws GalriTraException
     */
    public GalriTraState agreeFriend( String toUid) throws GalriTraException {
        // Accepts a request from toUid, which is sent under the key fuid with action be_friend.
        // State parsing matches addFriend, so a non-JSON reply gives null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("fuid", toUid);
        bundle.add("action", "be_friend");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            try {
                JSONObject json = new JSONObject(reString);
                if (!json.isNull("state")) {
                    result = new GalriTraState(json.getJSONObject("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 拒绝成为好友
     * @param toUid 发送者ID
     * @return result数据成功与失败
     * @throws GalriTraException
     */
    public GalriTraState refuseFriend(String toUid)throws  GalriTraException{
        // Declines a request. Unlike agreeFriend, the other user's id goes under toUid. State
        // parsing matches addFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("toUid", toUid);
        bundle.add("action", "refuse_f");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            try {
                JSONObject json = new JSONObject(reString);
                if (!json.isNull("state")) {
                    result = new GalriTraState(json.getJSONObject("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 添加分组
     * @param name
     * @return
     */
    public AddGroup AddGroup(String name) throws GalriTraException {
        // Creates a friend group named teamName for the current uid. Any reply besides null, empty
        // or the text null is wrapped in an AddGroup, so checking the result is left to that
        // class.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("teamName", name);
        bundle.add("action", "addTeam");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        if (reString == null || reString.equals("") || reString.equals("null")) {}else {
            return new AddGroup(reString);
        }
        return null;
    }

    /**
     * 版本更新
     * @param version
     * @return
     */
    public VersionInfo checkUpgrade(int version)  throws GalriTraException {
        // Sends the caller's int version as decimal text with the fixed type ochat. A usable reply
        // becomes a VersionInfo, and anything else gives null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("version", String.valueOf(version));
        bundle.add("action", "version");
        bundle.add("type", "ochat");

        String url = host_ip + SERVER + "sundry/Index/action";
        String reString = request(url, bundle, "POST");
        if (reString == null || reString.equals("") || reString.equals("null")) {}else {
            return new VersionInfo(reString);
        }
        return null;
    }

    /**
     * @param uid
     * @param teamID
     * @return result
     * @throws GalriTraException
     */
    public GalriTraState moveGroup(String uid, int teamID)throws GalriTraException {
        // Puts friend uid into team teamID. The friend goes under fuid, and the team id is sent as
        // decimal text. State parsing matches addFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("fuid", uid);
        bundle.add("action", "addTeamMember");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("teamID",String.valueOf(teamID));
        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            try {
                JSONObject json = new JSONObject(reString);
                if (!json.isNull("state")) {
                    result = new GalriTraState(json.getJSONObject("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 删除分组
     * @param gid
     * @return result
     * @throws GalriTraException
     */
    public GalriTraState deleteGroup(int gid) throws GalriTraException {
        // Deletes a team by id. The bundle holds only the action and teamID and no uid, so the
        // only user identity sent is the UserToken that request may add. State parsing matches
        // addFriend.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action",
                "delTeam");
        bundle.add("teamID",String.valueOf(gid));
        String url = host_ip + SERVER + "friend/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            try {
                JSONObject json = new JSONObject(reString);
                if (!json.isNull("state")) {
                    result = new GalriTraState(json.getJSONObject("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

	/**
	 * 多人添加到一个分组当中去
	 * @param teamID 组id
	 * @param userids 多个用户ID
	 * @return
	 * @throws GalriTraException
	 */
	public GalriTraState addMulPerponToGroup(int teamID,String userids) throws GalriTraException {
		// Batch form of moveGroup. userids is sent unchanged as one fuids string, so the separator
		// format is whatever the caller builds. State parsing matches addFriend.
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("fuids",
				userids);
		bundle.add("action", "addTeamMembers");
		bundle.add("uid", GalriTraCommon.getUid(StringsApp
				.getInstance()));
		bundle.add("teamID", String.valueOf(teamID));
		String url = host_ip + GalriTraInfo.SERVER + "friend/Index/action";
		String reString = request(url, bundle, "POST");
		GalriTraState result = null;
		if (reString == null || reString.equals("") || reString.equals("null")) {
			return result;
		}else {
			LogHelper.d("reString", reString);
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					result = new GalriTraState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * Creates a room and invites uids in one call. String.valueOf leaves a String roomID
     * unchanged, except that null becomes the text null. State parsing matches addFriend.
     */
    public GalriTraState createRoom(String roomID, String uids)throws GalriTraException  {
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action",
                "createRoomAndInviteUsers");
        bundle.add("uid",GalriTraCommon.getUid(StringsApp.getInstance()));
        bundle.add("roomID",String.valueOf(roomID));
        bundle.add("invitedUids",uids);
        String url = host_ip + SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        GalriTraState result = null;
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return result;
        }else {
            LogHelper.d("reString", reString);
            try {
                JSONObject json = new JSONObject(reString);
                if (!json.isNull("state")) {
                    result = new GalriTraState(json.getJSONObject("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }




	/**
	 * Invites uids into an existing room. The path is written out instead of using SERVER. The
	 * method returns from inside the checks, so null covers an empty reply, invalid JSON and a
	 * missing state alike.
	 */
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
	/**
	 * Deletes the room with action delRoom. The path and reply handling are the same as in
	 * inviteUsers.
	 */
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
	/**
	 * Removes one user, sent as toUid with action delUserFromRoom. The List overload further down
	 * removes several users at once. Reply handling matches inviteUsers.
	 */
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
	/**
	 * Writes 1 under flg_get_room_list in the private preferences file get_room_list. commit
	 * writes to storage before it returns.
	 */
	private void setFlag() {
		SharedPreferences preferences= StringsApp.getInstance().getSharedPreferences("get_room_list", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("flg_get_room_list",1);
		editor.commit();
	}
	

	/**
	 * Requests a room's members. Any reply besides null, empty or the text null is wrapped in
	 * RoomUsrList without further inspection here.
	 */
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
	/**
	 * The current user leaves roomName. Reply handling matches inviteUsers.
	 */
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

	/**
	 * Registers an account at Service/Register. Every field argument is added whether or not it is
	 * empty, together with a fixed RegSource label. lan comes from the caller instead of
	 * GalriTraCommon. A reply that StringHelper.isNullOrEmpty rejects gives null, and any other
	 * reply goes to LoginResult.
	 */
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
	
	/**
	 * Reads data.doResult from Service/GetIPCountryCode. data is fetched with getString and parsed
	 * again, which works whether data holds a nested object or a string of JSON. For example, data
	 * holding {"doResult":"US"} returns US. Any JSONException turns the result into the fixed code
	 * CN.
	 */
	public String getCountryCode(String lan)throws GalriTraException {
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("lan", lan);
		String url = this.host_ip + "Service/GetIPCountryCode";
		String reString = request(url, bundle, "POST");
		String countryCode = null;
		try {
			JSONObject jo = new JSONObject(reString);
			String dataText = jo.getString("data");
			JSONObject data = new JSONObject(dataText);
			countryCode = data.getString("doResult");
		} catch (JSONException e) {
			e.printStackTrace();
			countryCode = "CN";
		}
		return countryCode;
	}

	/**
	 * Logs in through Service/Login with a combined name-or-email field. The reply is trimmed
	 * before it becomes an O2OLoginResult. null, empty or the text null give null.
	 */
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
	
	
	/**
	 * Uploads one file under o2oWebImg and returns the last string in the data array. For data
	 * ["a","b"] the loop overwrites mpath twice and returns b, while an empty array returns the
	 * starting empty string. A null file returns null without any request, and so do empty replies
	 * and JSON errors.
	 */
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

	/**
	 * Parses the reply the same way as updataImage, but sends through requestWithProgress. The
	 * listener is therefore passed on, and no UserToken is added to this upload.
	 */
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


	/**
	 * Each optional field is added only when it is non-null and non-empty, so blank inputs are
	 * left out of the request instead of being sent empty. UserID is read from login, which
	 * therefore must be non-null, and Type is sent as UpdateType. Only a reply starting with '{'
	 * becomes an O2OLoginResult.
	 */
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

	/**
	 * Follows the same field rules as O2OEditProfile but posts to Service/UpdateUserInfoBackNum.
	 * It returns the reply text itself, or null when the reply is empty, is the text null or has
	 * no leading brace.
	 */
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


	/**
	 * The only method here that catches GalriTraException from request itself. A failed request is
	 * printed and leaves reString null, so the method returns null instead of throwing. The hall
	 * id is sent as decimal text, and lan is fixed at cn instead of the UI language.
	 */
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

	/**
	 * Returns the raw top-level product category reply, null included, with no parsing.
	 */
	public String getCategory(String lan)throws GalriTraException {
        		String url = this.host_ip + "Service/GetProductTopTypeList";
        		GalriTraParameters bundle = new GalriTraParameters();
        		bundle.add("lan",lan);
        		String reString = request(url, bundle, "POST");
        		return reString;
	}
	   /**
	    * Uses the same endpoint as the one-argument form, with the extra isnotall flag passed
	    * through unchanged.
	    */
	   public String getCategory(String lan,String isnotall)throws GalriTraException {
	    		  String url = this.host_ip + "Service/GetProductTopTypeList";
	    		  GalriTraParameters bundle = new GalriTraParameters();
	    		  bundle.add("isnotall",isnotall);
	    		  bundle.add("lan",lan);
	    		  String reString = request(url, bundle, "POST");
        		return reString;
     }
	   	/**
	   	 * Saves country name and code through Service/UpdateUserInfoBackNum. The reply text is
	   	 * returned, and values that StringHelper.isNullOrEmpty rejects are turned into null.
	   	 */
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
	   	/**
	   	 * Updates the phone number with UpdateType phone and the given PhoneSymbol. A non-empty
	   	 * reply becomes a LoginResult, and an empty one gives null.
	   	 */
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
	/**
	 * Sends a suggestion with contact fields and images and the fixed source android. Device model
	 * and OS version are added only when present, and the app version always. Only a reply
	 * starting with '{' becomes a LoginResult. Anything else gives null.
	 */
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
	
	
	/**
	 * Returns state.errorMsg from the reply. When parsing fails, the JSONException's own message
	 * is returned instead, so the caller receives a string either way.
	 */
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

	/**
	 * Reply handling is the same as UpdateCompanyInfo: the server's state.errorMsg, or the
	 * parser's message when the reply is not the expected JSON. The account is named by
	 * nameoremail.
	 */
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




	/**
	 * Returns the raw reply of Service/GetNewSharingCount for userId, null included.
	 */
	public String updateShangquan(String userId)throws GalriTraException {
       	String url = this.host_ip + "Service/GetNewSharingCount";
       	GalriTraParameters bundle = new GalriTraParameters();
       	bundle.add("userid",userId);
			String reString = request(url, bundle, "POST");
			return reString;
	}

	/**
	 * Fetches every room of uid and wraps the reply in RoomList with no emptiness check, so
	 * RoomList also receives null or empty replies.
	 */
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
/**
 * Registers the user's push token under the fixed setting key O2O.Android. It returns true only
 * when data.doResult equals success. Any other value gives false, and so does any exception thrown
 * while parsing, since the catch takes every Exception.
 */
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
			JSONObject data=jo.getJSONObject("data");
			String doResult=data.getString("doResult");
			if("success".equals(doResult)){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
		return false;
		}
    	}
/**
 * Looks up a user by name or email. A reply that TextUtils.isEmpty rejects gives null, and any
 * other reply becomes a LoginResult.
 */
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
/**
 * Reads data as text in the form yyyy-MM-dd HH:mm:ss.SSS and interprets it as Asia/Shanghai time,
 * eight hours ahead of UTC. A value showing 08:00:00.000 therefore maps to midnight UTC of that
 * day. The result is epoch milliseconds. Every failure, including a parse error, is swallowed and
 * gives null.
 */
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
/**
 * Saves the birthday through Service/UpdateUserInfoBackNum with UpdateType birthday. It returns
 * the reply text, or null when StringHelper.isNullOrEmpty rejects it.
 */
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
/**
 * Uploads f_upload to Service/UploadFile and returns the raw reply. A null file skips the request
 * and returns null.
 */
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


	/**
	 * Records that userId chatted with supplier and returns the raw reply.
	 */
	public String SaveChatSupplierRecord(String userId,String supplier) throws GalriTraException {
		String url = this.host_ip + "Service/SaveChatSupplierRecord";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("userid",userId);
		bundle.add("supplier",supplier);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Fetches the project manager's profile in the given language. A reply other than null, empty
	 * or the text null becomes a LoginResult.
	 */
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

	/**
	 * Returns data as an int. JSONException is declared, so a malformed reply or a non-numeric
	 * data propagates to the caller. Only null, empty or the text null give 0, which looks the
	 * same as an empty cart.
	 */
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
	/**
	 * Adds fuid as a friend with action be_friendnonotice, unlike the be_friend that agreeFriend
	 * sends. Reply handling matches inviteUsers.
	 */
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
	/**
	 * Reports OS version, screen resolution and network type, with ostype ANDROID and the device
	 * UUID as uniqcode. The method returns nothing, so only a thrown GalriTraException tells the
	 * caller the request failed.
	 */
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
/**
 * Checks friendship between uid and fuid. Both ids come from the caller, not from GalriTraCommon.
 * A reply other than null, empty or the text null is wrapped in LoginResult.
 */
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

	
	/**
	 * 上传异常信息
	 * @throws GalriTraException
	 */
	public void CatchException(String USERID, String EXCEPTIONINFO)
			throws GalriTraException {
		// Posts an exception report with the user id, the text, the source android and device and
		// app versions. The reply is not returned.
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
		
		// Uploads a face image for the stored user and returns data.doResult, which editProfile
		// stores as the new userFace. A null argument, an empty reply or a JSON error gives null.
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
		// Uses the translation target language stored in GalriTraCommon.
		return translation(TranslationContent, GalriTraCommon.getTranslationLanguage());
	}
	
	/**
	 * 翻译
	 * @param TranslationContent
	 */
	public String translation(String TranslationContent , String toLan) throws GalriTraException {
		// Posts to a fixed translation URL that does not use host_ip, so setHost_ip does not
		// redirect it. target is the language to translate into, while lan carries the UI
		// language. The raw reply is returned.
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
		// Returns one page of users matching sex and area as raw text, or null when
		// StringHelper.isNullOrEmpty rejects the reply.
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
		// Returns one page of news as raw text, or null when the reply is empty.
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
		// Builds a NewsType from data and copies state.code into it. JSONException is declared, so
		// a reply that lacks data or state, or is not JSON, throws to the caller. Only an empty
		// reply returns null.
		NewsType mNewType = null;
		String url = host_ip + "Service/GetPushNews";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("NewsID", NEWSID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.i("GalriTraDev", String.valueOf(reString));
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
		// Renames chat ChatID. A non-empty reply is wrapped in LoginResult, and an empty one gives
		// null.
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
		// Defaults the target to the translation language stored in GalriTraCommon.
		return translation_voice(OriginalAudioFileURL, OriginalLanguage, GalriTraCommon.getTranslationLanguage());
		
	}
	
	/**
	 * 声音翻译
	 * @param OriginalAudioFileURL
	 * @param OriginalLanguage
	 * @param TargetLanguage 翻译成什么语言
	 */
	public String translation_voice(String OriginalAudioFileURL,String OriginalLanguage , String TargetLanguage ) throws GalriTraException {
		// Posts to a fixed speech-translation URL outside host_ip. The audio file URL, the source
		// and target languages and the UI language are sent with the device id.
		GalriTraParameters bundle = new GalriTraParameters();
		String url = "http://api.service.example/Service/NuanceASRTTS";
		bundle.add("OriginalAudioFileURL", OriginalAudioFileURL);
		bundle.add("OriginalLanguage", OriginalLanguage);
		bundle.add("TargetLanguage", TargetLanguage);//需要翻译成什么语言
		bundle.add("lan", GalriTraCommon.getLanguage());
		TelephonyManager tm = (TelephonyManager) StringsApp.getInstance().getSystemService(StringsApp.getInstance().TELEPHONY_SERVICE); 
		// The device id comes from the TelephonyManager system service and is sent as
		// MobileSerialNumber.
		String DEVICE_ID = tm.getDeviceId();
		bundle.add("MobileSerialNumber", DEVICE_ID);//移动的硬件编号
		return request(url, bundle, "POST");
	}
	
	
	/**
	 * 上传产品文件
	 * @throws GalriTraException
	 */
	public String upload_product_file(String f_upload) throws GalriTraException {
		
		// Follows the same flow as updataFaceImage against Service/UploadProductFile. It returns
		// data.doResult, or null for a null file, an empty reply or a JSON error.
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
		// Asks Service/GetRandomUser for the stored user and returns the raw reply, or null when
		// it is empty.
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
		// Extracts the data object and hands its JSON text to Translators. An empty reply or any
		// JSONException gives null.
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
		// Fetches the host with GET through requestHost, so the reply is untrimmed and carries no
		// UserToken. The path begins with Dinodirect, capitalised unlike SERVER. Reading the user
		// id is wrapped in a try block, so if it throws, the request goes out without userid.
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
		// Returns the chat log between uid1 and uid2. Each data element's text is passed to
		// MessageInfo with an empty second argument. A non-zero state.code returns null. A
		// JSONException is printed, and the list is returned as filled so far, which is empty when
		// state or data is missing.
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
		// Returns the raw Service/GetLuckTimes reply for the stored user, or null when it is
		// empty.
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
		// Same shape as shakePrizeInit, against Service/GetLuckResult.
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
		// Fetches a product detail for the stored user and returns the raw reply, or null when it
		// is empty.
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
		// Builds a Room from the reply's data object. Any JSONException, including a missing data
		// key or a reply that is not JSON, leaves the result null.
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
		// Hits the same endpoint as getMyProduct but always sends UserID 0 instead of the stored
		// user.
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
	

	/**
	 * Adds invitedUid with the given roleType to roomID and returns the parsed state. A missing
	 * state, any exception while parsing (the catch takes every Exception), or an empty reply
	 * gives null.
	 */
	public GalriTraState InsertRoomUserForProduct(String roomID, String invitedUid,
			String roleType)throws GalriTraException{
		String url=  host_ip +  SERVER + "user/Index/action";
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
		// Sends the same inviteUser action as inviteUsers, but with uid 0 instead of the current
		// user and with the path built from SERVER. Returns the state, or null for an empty reply,
		// a missing state or invalid JSON.
		GalriTraParameters para = new GalriTraParameters();
		
		para.add("action", "inviteUser");
		para.add("uid", "0");
		para.add("roomID", String.valueOf(RoomID));
		para.add("invitedUids", invitedUids);
		
		String url = host_ip + SERVER + "user/Index/action";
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
		// Returns data.Status from Service/GetApprove. status starts at 0, so 0 comes back both
		// for a real status of 0 and for an empty reply or any JSON error.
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
		// Sends action checktoken with the stored user id and the same helper UUID that getLogin
		// sent as token. Returns the raw reply, or null when it is empty.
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
		// Sends a notice of the given numeric type to touid. The sender's userName goes as
		// noticecontent. The stored login is dereferenced directly, so a login must be stored.
		// Returns the state, or null.
		GalriTraParameters para = new GalriTraParameters();
		
		para.add("action", "customsendnotice");
		para.add("uid", GalriTraCommon.getUid(StringsApp.getInstance()));
		para.add("touid", touid);
		para.add("type", String.valueOf(type));//通知类型
		para.add("content", content);//内容
		// 发送者名称
		Login mLoginResult = GalriTraCommon.getLoginResult(StringsApp.getInstance());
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
		// Saves lasttime for userid exactly as given. Returns the raw reply, or null when it is
		// empty.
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
		// Returns data.time as a Long only when state.code is 0. Every other outcome gives 0L: an
		// empty reply, a missing state, a non-zero code or a JSONException. A time that is not a
		// decimal number makes Long.valueOf throw NumberFormatException, which propagates to the
		// caller.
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
		// Parses the text of each data element into a Recommend. A list, possibly empty, comes
		// back only when state.code is 0. An empty reply, any other code and JSON errors give
		// null.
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
		// Returns the raw question-list reply in the UI language, null included.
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
		// Pages through business rooms, sending roomname only when it is non-empty. An empty
		// reply, a non-zero state.code or an error outside the inner loop gives null.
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
					// pagecount is read once and copied into every RecommendRoom. With pagecount 4
					// and three models, all three items report 4. A missing pagecount throws
					// before the loop and ends in the outer catch, so the result is null.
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
		// Maps a sample id to a product id with optString on data. A missing data key gives an
		// empty string, as do an empty reply and invalid JSON.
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
		// Uploads contact data and returns the raw reply. The reply is parsed into a JSONObject
		// before it is returned, so a reply that is not JSON throws JSONException to the caller
		// instead of being returned.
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
		
		// Turns each data element into a Category, copying Cid into TypeID along with
		// CategoryName. An empty reply gives null. JSON errors, including a missing Cid, propagate
		// to the caller.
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
		// Requests the logs of the rooms in roomids, sent as roomsJson. The raw reply is returned,
		// and an empty one is turned into null.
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
		// Paged form of GetRecomUser, against GetRecomUser_New. page is sent as decimal text, and
		// parsing matches the unpaged version.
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
		// Posts ChangeCacheTime for uid and returns the raw reply, or null when it is empty.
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
	

	
	/**
	 * Fetches one business-circle entry by id and returns the raw reply, or null when it is empty.
	 */
	public String getDynamic(String id) throws Exception {
    	String url = host_ip + "Service/GetBusinessCircleByID";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("id", id);
    	String reString = request(url , bundle , "POST");
    	if(!TextUtils.isEmpty(reString)){
    		Log.d("dev_user", " reString="+reString);
    	}else{
    		reString = null;
    	}
    	return reString;
	}
	
    /**
     * 获取用户的详细信息
     * @param userName
     * @param usrid
     * @param ownuserid
     * @return
     * @throws Exception
     */
    public String getUserinfo(String userName, String usrid, String ownuserid) throws Exception {
    	// Fetches supplier detail for usrid as seen by ownuserid. Returns the raw reply, or null
    	// when it is empty.
    	String url = host_ip + "Service/GetSupplierDetailByID";
    	GalriTraParameters bundle = new GalriTraParameters();
    	Log.e("inred", "userName=" + userName + "  usrid=" + usrid + "  ownuserid=" + ownuserid);
    	bundle.add("userid" , usrid);
    	bundle.add("ownuserid" , ownuserid);
    	bundle.add("username" , userName);
    	bundle.add("lan" , GalriTraCommon.getLanguage());
    	String reString = request(url, bundle, "POST");
    	if(!StringHelper.isNullOrEmpty(reString)){
			 return reString;
    	}
    	return null;
	}
    
    /**
     * 收藏或取消
     * @param usrid 厂商ID
     * @param ownuserid 用户ID
     * @param operType 操作类型
     * @return
     * @throws Exception
     */
    public GalriTraState favorit(String usrid, String ownuserid, String operType) throws Exception {
    	// Favorites or unfavorites supplier usrid for ownuserid according to operType. JSON errors
    	// are not caught here. Only an empty reply returns null.
    	String url = host_ip + "Service/FavoriteSupplier";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("userid" , usrid);
    	bundle.add("ownuserid" , ownuserid);
    	bundle.add("lan" , GalriTraCommon.getLanguage());
    	bundle.add("operType" , operType);
    	GalriTraState rstate = null;
    	String reString = request(url, bundle, "POST");
    	if(!StringHelper.isNullOrEmpty(reString)){
    		JSONObject object = new JSONObject(reString);
    		GalriTraState state = new GalriTraState(object.getJSONObject("state"));
    		
			rstate = state;
    	} 
    	return rstate;
    }
    
    
    /**
     * 获取聊天的超级新建群组等的记录。
     * 
     * @param uid              用户的uid
     * @param time             开始时间
     * @return 
     * @throws Exception
     */
    public String GetLogsByUser(String uid, String time) throws Exception {
    	// Requests uid's chat records from the begin time given. Returns the raw reply, or null
    	// when it is empty.
    	String url = host_ip + "dinodirect/ChatLogs/Index/action";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("action" , "GetLogsByUser");
    	bundle.add("uid" , uid);
    	bundle.add("begin" , time);
    	bundle.add("lan" , GalriTraCommon.getLanguage());

    	String reString = request(url, bundle, "POST");
    	if(TextUtils.isEmpty(reString)){
    		reString = null;
    	}
    	return reString;
    }
    
    //用户注册信息
    public GalriTraState registCom(String username, String useemail, String phone) throws Exception {
    	// Checks name, email and phone with Service/RegValidate before registration. Returns the
    	// state. JSON errors propagate, and an empty reply gives null.
    	String url = host_ip + "Service/RegValidate";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("UserName" , username);
    	bundle.add("UserEmail" , useemail);
    	bundle.add("Telephone" , phone);
    	bundle.add("lan" , GalriTraCommon.getLanguage());
    	GalriTraState rstate = null;
    	String reString = request(url, bundle, "POST");
    	if(!StringHelper.isNullOrEmpty(reString)){
    		JSONObject object = new JSONObject(reString);
    		GalriTraState state = new GalriTraState(object.getJSONObject("state"));
    		rstate = state;
    	} 
    	return rstate;
    }
    
    /**
     * Records a verification value for a user. The method returns nothing, so only an exception
     * tells the caller something failed.
     */
    public void vCodeValue(String userid, String oscellurl) throws Exception {
    	String url = host_ip + "Service/VCodeRecord";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("UserID" , userid);
    	bundle.add("VCodeValue" , oscellurl);
    	request(url, bundle, "POST");
    }
    
    /**
     * 
     * updateRoomUserMarkName: 修改群内的备注
     * @param  roomName  请求参数     
     * @param  uid  请求参数     
     * @param  nickName  请求参数     
     * @return
     * @throws GalriTraException 
     * 
     */
    public String updateRoomUserMarkName(String roomName, String uid, String nickName) throws GalriTraException {
        // Sets the given user's display name in a room. The raw reply is returned, null included.
        String url = host_ip + "dinodirect/user/Index/action";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "updateRoomUserMarkName");
        bundle.add("uid", uid);
        bundle.add("roomID", roomName);
        bundle.add("roomMarkName", nickName);
        
        String reString = request(url, bundle, "POST");
        if(reString != null){
            Log.d("GalritraInfo ", "updateRoomUserMarkNamereString : " + reString); 
        }
        return reString;
    }

    /**
     * 
     * SMSSendMsg: 发送验证码
     * @param  code  手机区域   
     * @param  phone  手机号码     
     * @param  source  来源     
     * @return
     * @throws GalriTraException 
     * 
     */
    public String SMSSendMsg(String code, String phone, String source) throws GalriTraException {
        // Requests a verification SMS. SMSSendMsgSanto further down posts to the same endpoint
        // with the same keys and differs only in argument order and logging.
        String url = host_ip + "Service/SMSSendMsgSanto";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("phone", phone);
        bundle.add("zone", code);
        bundle.add("source", source);
        bundle.add("AppVision", GalritraCenter.getInstance().helper.getLocalVersionName());
        bundle.add("lan", GalriTraCommon.getLanguage());
        
        String reString = request(url, bundle, "POST");
        if(reString != null){
            Log.d("GalritraInfo SMSSendMsg", "reString : " + reString); 
        }
        return reString;
    }
    
    /**
     * 
     * SMSCheckCode: 验证码检测
     * @param  code  手机区域   
     * @param  phone  手机号码     
     * @param  safeCode  验证码     
     * @return
     * @throws GalriTraException 
     * 
     */
    public String SMSCheckCode(String code, String phone, String safeCode) throws GalriTraException {
        // Checks a received code and returns the raw reply. CheckValidateCodeSanto uses the same
        // endpoint but also sends lan and parses the state.
        String url = host_ip + "Service/CheckValidateCodeSanto";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("phone", phone);
        bundle.add("zone", code);
        bundle.add("valcode", safeCode);
        
        String reString = request(url, bundle, "POST");
        if(reString != null){
            Log.d("GalritraInfo SMSCheckCode", "reString : " + reString); 
        }
        return reString;
    }
    
    /**
     * 
     * changeAppChatLang: 修改app聊天翻译语言
     * @param  uid  请求参数     
     * @return
     * @throws GalriTraException 
     * 
     */
    public String changeAppChatLang(String uid) throws GalriTraException{
        // Saves the translation language currently stored in GalriTraCommon as chatlang for uid.
        // Returns the raw reply.
        String url = host_ip + "dinodirect/user/Index/action";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "changeAppChatLang");
        bundle.add("uid", uid);
        bundle.add("chatlang", GalriTraCommon.getTranslationLanguage());
        String reString = request(url, bundle, "POST");
        return reString;
    }
    
    /**
     * 
     * getAppChatLang: 获取app聊天翻译语言
     * @param  uid  请求参数     
     * @return
     * @throws GalriTraException 
     * 
     */
    public String getAppChatLang(String uid) throws GalriTraException {
        // Reads the chat translation language stored for uid. Returns the raw reply, null
        // included.
        String url = host_ip + "dinodirect/user/Index/action";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "getAppChatLang");
        bundle.add("uid", uid);
        
        String reString = request(url, bundle, "POST");
        if(reString != null){
            Log.d("GalritraInfo", " getAppChatLangreString : " + reString); 
        }
        return reString;
    }
    
    /**
     * 
     * isExistsUser: 查询是否注册用户
     * @param  username  请求参数     
     * @return
     * @throws GalriTraException 
     * 
     */
    public boolean isExistsUser(String username) throws GalriTraException{
    	// Returns false only when data is the text 0. Any other data returns true, including an
    	// absent key, for which optString gives an empty string. An empty reply or invalid JSON
    	// keeps the starting false. The user name is sent under the key VCodeValue.
    	boolean isExistUser = false;
        String url = host_ip + "Service/IsExistsUser";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("VCodeValue", username);
        String reString = request(url, bundle, "POST");
        if(!TextUtils.isEmpty(reString))
        try {
			if(new JSONObject(reString).optString("data").equals("0")){//没注册的用户
				isExistUser = false;
			}else{
				isExistUser = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return isExistUser;
    }
    
    /**
     * 交会Oconnect列表
     * 
     * @return
     * @throws GalriTraException
     */
    public List<OconnectEntity> GetOpartyPageList(String PageIndex, String PageSize,String HallID) throws GalriTraException {
        // Builds one OconnectEntity per party. A missing key makes getString throw, which ends the
        // whole page in the catch and returns null. An empty reply and a non-zero state.code also
        // give null.
        String url = host_ip + "Service/GetOpartyPageList";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", PageSize);
        bundle.add("HallID", HallID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = new JSONObject(data.getString(i));
                        OconnectEntity entity = new OconnectEntity();
                        entity.setOconnect_id(temp.getString("PartyID"));// ID
                        entity.setOconnect_Title(temp.getString("PartyName"));// 标题
                        entity.setOconnect_url(temp.getString("PartyImage"));// 图片
                        entity.setOconnect_addres(temp.getString("HoldAddress"));// 地址
                        entity.setOconnect_jbtime(temp.getString("HoldTime"));// 举办时间
                        // The sign-up window is joined as begin, a hyphen and end, so SignBegin 1
                        // and SignEnd 5 become 1-5.
                        entity.setOconnect_bmtime(temp.getString("SignBegin")+"-"+temp.getString("SignEnd"));// 报名时间
                        entity.setOconnect_num(temp.getString("SignCount"));//报名数
                        entity.setOconnect_state_tag(temp.getString("Status"));//状态数
                        entity.setOconnect_state(temp.getString("StatusRemark"));// 状态
                        list.add(entity);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 交会展厅的列表
     * 
     * @return
     * @throws GalriTraException
     */
    public List<OconnectEntity> GetExperienceHallInformation(String PageIndex, String PageSize,String HallType,String keyWords,String ProductID) throws GalriTraException {
        // Reads halls from data.HallList and maps id, name, image, address, country and category.
        // A missing key or a non-zero code gives null for the whole page.
        String url = host_ip + "Service/GetExperienceHallInformation";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("pageIndex", PageIndex);
        bundle.add("pageSize", PageSize);
        bundle.add("HallType", HallType);
        bundle.add("keyWords", keyWords);
        bundle.add("ProductID", ProductID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONArray data = object.getJSONObject("data").getJSONArray("HallList");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = new JSONObject(data.getString(i));
                        OconnectEntity entity = new OconnectEntity();
                        entity.setOconnect_id(temp.getString("HallID"));// ID
                        entity.setOconnect_Title(temp.getString("HallName"));// 标题
                        entity.setOconnect_url(temp.getString("HallImage"));// 图片
                        entity.setOconnect_addres(temp.getString("HallAddress"));// 地址
                        entity.setCoutryName(temp.getString("CoutryName"));//区域
                        entity.setCatgory(temp.getString("catgory"));//分成列表
                        list.add(entity);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 交会seemore
     * 
     * @return
     * @throws GalriTraException
     */
    public List<OconnectEntity> GetSeeMore(String PageIndex, String PageSize,String hallID,String keyWords) throws GalriTraException {
        // Maps data.SuppierLists to entities holding id, supplier name and face image. Failure
        // handling matches GetExperienceHallInformation.
        String url = host_ip + "Service/GetSeeMore";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("hallID", hallID);
        bundle.add("pageIndex", PageIndex);
        bundle.add("pageSize", PageSize);
        bundle.add("keyWords", keyWords);
        bundle.add("lan", GalriTraCommon.getLanguage());
        
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONArray data = object.getJSONObject("data").getJSONArray("SuppierLists");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = new JSONObject(data.getString(i));
                        OconnectEntity entity = new OconnectEntity();
                        entity.setOconnect_id(temp.getString("ID"));// ID
                        entity.setOconnect_Title(temp.getString("SupplierName"));// 标题
                        entity.setOconnect_url(temp.getString("FaceImage"));// 图片
                        list.add(entity);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 交会详情
     * @param PartyID 交会ID
     * @param UserID 用户ID
     * @return
     * @throws GalriTraException
     */
    public OconnectEntity GetOpartyDetail(String PartyID,String UserID) throws GalriTraException {
        // Builds a single entity from data with the description, praise flag and count, share
        // text, room code and sign-up flag. A non-zero code, a missing key or invalid JSON gives
        // null.
        String url = host_ip + "Service/GetOpartyDetail";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PartyID", PartyID);
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONObject temp = object.getJSONObject("data");
                    OconnectEntity entity = new OconnectEntity();
                    entity.setOconnect_content(temp.getString("PartyDes"));//内容
                    entity.setOconnect_zan(temp.getString("IsPraise"));// 赞否
                    entity.setOconnect_num(temp.getString("PraiseCount"));// 赞的个数
                    entity.setShareContent(temp.getString("ShareContent"));
                    entity.setPartyRoomCode(temp.getString("PartyRoomCode"));//房间码
                    entity.setIsCanSign(temp.getString("IsCanSign"));//是否可以报名
                    return entity;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
   
    
    
    /**
     * 交会评论
     * @return
     * @throws GalriTraException
     */
    public List<OconnectEntity> GetPartyCommentPageList(String PartyID,String PageIndex,String PageSize) throws GalriTraException {
        // Maps each comment to an entity, putting user id, face and name into the id, url and
        // title fields. The whole page is null on any missing key.
        String url = host_ip + "Service/GetPartyCommentPageList";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PartyID", PartyID);
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", PageSize);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = new JSONObject(data.getString(i));
                        OconnectEntity entity = new OconnectEntity();
                        entity.setOconnect_id(temp.getString("UserID"));// ID
                        entity.setOconnect_url(temp.getString("FaceImage"));// 图片
                        entity.setOconnect_Title(temp.getString("UserName"));//名字
                        entity.setOconnect_opentime(temp.getString("CommentTime"));
                        entity.setOconnect_content(temp.getString("CommentContent"));//内容
                        entity.setAuthStatus(temp.getString("AuthStatus"));//是否认证
                        list.add(entity);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * oconnect 展厅详情
     * @param UserID 用户ID
     * @param hallID 展厅ID
     * @return
     * @throws GalriTraException
     */
    public OconnectEntity GetPavilionContent(String UserID,String hallID) throws GalriTraException {
        // Builds one hall entity plus four lists of string maps from SuppierList, ProductList,
        // lang and AnnexList. Content and Mp4MainPicurl use optString and may be empty. Every
        // other key uses getString, so one missing key anywhere returns null for the whole hall.
        String url = host_ip + "Service/GetPavilionContent";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("hallID", hallID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONObject temp = object.getJSONObject("data");
                    OconnectEntity entity = new OconnectEntity();
                    entity.setOconnect_id(temp.getString("HallID"));
                    entity.setOconnect_url(temp.getString("MainImage"));
                    // SuppierCount is read as an int and stored as its decimal text, so a count of
                    // 7 is stored as "7".
                    entity.setOconnect_num(String.valueOf(temp.getInt("SuppierCount")));
                    entity.setJD(temp.getString("JD"));
                    entity.setWD(temp.getString("WD"));
                    JSONArray SuppierList = temp.getJSONArray("SuppierList");
                    List<HashMap<String, String>> SuppierhashMapList = new ArrayList<HashMap<String,String>>();
                    for (int i = 0; i < SuppierList.length(); i++) {
                        JSONObject temp01 = new JSONObject(SuppierList.getString(i));
                       HashMap<String, String> hashMap = new HashMap<String, String>();
                       hashMap.put("ID", temp01.getString("ID"));
                       hashMap.put("SupplierName", temp01.getString("SupplierName"));
                       hashMap.put("FaceImage", temp01.getString("FaceImage"));
                       SuppierhashMapList.add(hashMap);
                    }
                    entity.setSuppierList(SuppierhashMapList);
                    
                    //商品列表
                    JSONArray ProductList = temp.getJSONArray("ProductList");
                    List<HashMap<String, String>> ProducthashMapList = new ArrayList<HashMap<String,String>>();
                    for (int i = 0; i < ProductList.length(); i++) {
                        JSONObject temp01 = new JSONObject(ProductList.getString(i));
                       HashMap<String, String> hashMap = new HashMap<String, String>();
                       hashMap.put("ProductID", temp01.getString("ProductID"));
                       hashMap.put("ProductName", temp01.getString("ProductName"));
                       hashMap.put("ProductImage", temp01.getString("ProductImage"));
                       ProducthashMapList.add(hashMap);
                    }
                    entity.setProductList(ProducthashMapList);
                    //多语言列表
                    JSONArray langList = temp.getJSONArray("lang");
                    List<HashMap<String, String>> langhashMapList = new ArrayList<HashMap<String,String>>();
                    for (int i = 0; i < langList.length(); i++) {
                        JSONObject temp01 = new JSONObject(langList.getString(i));
                       HashMap<String, String> hashMap = new HashMap<String, String>();
                       hashMap.put("Type", temp01.getString("Type"));
                       hashMap.put("Content", temp01.optString("Content"));//有些是没有的Type，没有内容比
                       langhashMapList.add(hashMap);
                    }
                    entity.setLang(langhashMapList);                    
                    
                    //附件列表
                    JSONArray AnnexList = temp.getJSONArray("AnnexList");
                    List<HashMap<String, String>> AnnexhashMapList = new ArrayList<HashMap<String,String>>();
                    for (int i = 0; i < AnnexList.length(); i++) {
                        JSONObject temp01 = new JSONObject(AnnexList.getString(i));
                       HashMap<String, String> hashMap = new HashMap<String, String>();
                       hashMap.put("ID", temp01.getString("ID"));
                       hashMap.put("type", temp01.getString("type"));
                       hashMap.put("url", temp01.getString("url"));
                       hashMap.put("Mp4MainPicurl", temp01.optString("Mp4MainPicurl"));//视屏上传
                       AnnexhashMapList.add(hashMap);
                    }
                    entity.setAnnexList(AnnexhashMapList); 
                    
                    
                    return entity;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 历史交会记录列表
     * @return
     * @throws GalriTraException
     */
    public List<OconnectEntity> PartyHistory(String PageIndex, String PageSize,String HallID) throws GalriTraException {
        // Copies each party's Images array into a String array of the same length, so three URLs
        // fill images[0] to images[2]. Failure handling matches GetOpartyPageList.
        String url = host_ip + "Service/PartyHistory";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", PageSize);
        bundle.add("HallID", HallID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                JSONObject object = new JSONObject(reString);
                GalriTraState state = new GalriTraState(object.getJSONObject("state"));
                if(state.code ==0){
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = new JSONObject(data.getString(i));
                        OconnectEntity entity = new OconnectEntity();
                        //ID
                        entity.setOconnect_id(temp.getString("ID"));
                        // 标题
                        entity.setOconnect_Title(temp.getString("PartyName"));
                        // 图片
                        entity.setOconnect_url(temp.getString("DefaultImage"));
                        //组图更多
                        JSONArray imgs = temp.getJSONArray("Images");
                        String[] images = new String[imgs.length()];
                        for (int j = 0; j < imgs.length(); j++) {
                            images[j] = imgs.getString(j);
                        }
                        entity.setImgLists(images);
                        list.add(entity);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    
    /**
     * 展厅商品列表
     * @param id 展厅ID
     * @return
     * @throws GalriTraException
     */
    public String GetProductInfoList(String id,String page,String size) throws GalriTraException {
        // Returns the raw page of products for hall id.
        String url = host_ip + "Service/GetProductInfoList";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("hallID", id);
        bundle.add("pageIndex", page);
        bundle.add("pageSize", size);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        return reString;
    }
    
    /**
     * 赞，取消赞
     * @param PartyID 点赞的ID
     * @param OperType 操作类型
     * @param UserID 用户ID
     * @return
     * @throws GalriTraException
     */
    public String PartyPraise(String PartyID,String OperType,String UserID) throws GalriTraException {
        // Likes or unlikes a party according to OperType and returns the new data.PraiseCount as
        // text. An empty reply, a non-zero code or a JSON error gives null.
        String url = host_ip + "Service/PartyPraise";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PartyID", PartyID);
        bundle.add("OperType", OperType);
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
          try {
              JSONObject object = new JSONObject(reString);
              GalriTraState state = new GalriTraState(object.getJSONObject("state"));
              if(state.code ==0){
                  JSONObject temp = object.getJSONObject("data");
                  return temp.getString("PraiseCount");
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }
        return null;
    }
    
    /**
     * 发送评论
     * @param PartyID 交会ID
     * @param UserID 用户ID
     * @param Content 评论内容
     * @return
     * @throws Exception
     */
    public GalriTraState AddPartyComment(String PartyID,String UserID,String Content) throws Exception {
        // Posts a comment and returns its state. JSON errors propagate, and an empty reply gives
        // null.
        String url = host_ip + "Service/AddPartyComment";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PartyID", PartyID);
        bundle.add("UserID", UserID);
        bundle.add("Content", Content);
        bundle.add("lan", GalriTraCommon.getLanguage());
        GalriTraState rstate = null;
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            JSONObject object = new JSONObject(reString);
            GalriTraState state = new GalriTraState(object.getJSONObject("state"));
            rstate = state;
        } 
        return rstate;
    }
    
    /**
     * 交会报名
     * @param PartyID 交会ID
     * @param UserID 用户ID
     * @return
     * @throws Exception
     */
    public GalriTraState PartySign(String PartyID,String UserID) throws Exception {
        // Signs UserID up for PartyID. Handling matches AddPartyComment.
        String url = host_ip + "Service/PartySign";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("PartyID", PartyID);
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        GalriTraState rstate = null;
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            JSONObject object = new JSONObject(reString);
            GalriTraState state = new GalriTraState(object.getJSONObject("state"));
            rstate = state;
        } 
        return rstate;
    }
    
    
    /**
     * 查询个人信息
     * @param userid
     * @return
     * @throws GalriTraException
     */
    public ComInfo getCominfo(String userid) throws GalriTraException {
        // Wraps any non-empty reply in ComInfo, and returns null otherwise.
        String url = host_ip + "Service/GetCompanyInfo";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID" , userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(!StringHelper.isNullOrEmpty(reString)){
            return new ComInfo(reString);
        }
        return null;
    }
	
    /**
     * Updates the single company field named by UpdateKey to UpdateValue. Returns the raw reply,
     * or null when it is empty.
     */
    public String updateCominfo(String userId, String UpdateKey, String UpdateValue) throws Exception {
    	String url = host_ip + "Service/UpdateCompanyInfoAddScore";
    	GalriTraParameters bundle = new GalriTraParameters();
    	bundle.add("UserID" , userId);
    	bundle.add("UpdateKey" , UpdateKey);
    	bundle.add("UpdateValue" , UpdateValue);
    	bundle.add("lan" , GalriTraCommon.getLanguage());
    	
    	String reString = request(url, bundle, "POST");
    	if(StringHelper.isNullOrEmpty(reString)){
    		reString = null;
    	}
    	return reString;
    }	


	/**
	 * Fetches one product and returns the raw reply, null included.
	 */
	public String GetProductByID(String ProductID) throws Exception {
		String url = host_ip + "/Service/GetProductByID";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ProductID", ProductID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Returns data as text when state.code is 0, and an empty string otherwise. The empty string
	 * also covers empty replies and JSON errors.
	 */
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
	
	/**
	 * Phone registration with MobileValStatus fixed at 1, where RegisterByEmail sends 0. The raw
	 * reply is returned as received.
	 */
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
	
	/**
	 * Publishes an opportunity with image and audio lists passed as strings. Returns the raw
	 * reply, or null when it is empty.
	 */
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
	
	/**
	 * Returns pages of 5 opportunities. Fields are read with optString, so missing ones become
	 * empty strings, and IsRead with optInt, which defaults to 0. Returns the list, possibly
	 * empty, or null when the reply is empty or data is missing or not an array.
	 */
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
	
	/**
	 * Uses the same page size and parsing as GetOpportunityList for the user's own opportunities,
	 * with RoomName added and IsRead left out.
	 */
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
	
	/**
	 * Returns the parsed state. A reply without state, or one that is not JSON, gives null.
	 */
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
	
	/**
	 * Pins or unpins according to TopType. Reply handling matches DeleteOpportunity.
	 */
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

	/**
	 * Returns data as a boolean only when state.code is 0. optBoolean gives false when data is
	 * missing, and errors and empty replies also leave false.
	 */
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

	/**
	 * Renames the user. Reply handling matches DeleteOpportunity.
	 */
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

	/**
	 * Checks a mobile number. Reply handling matches DeleteOpportunity.
	 */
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

	/**
	 * Defaults the page size to 10.
	 */
	public String getProductInfo(String UserID, String ViewUserID,
			String pageIndex) throws GalriTraException {
		return getProductInfo(UserID, ViewUserID, pageIndex, "10");
	}

	/**
	 * Lists ViewUserID's products as seen by UserID. Returns the raw reply, or null when it is
	 * empty.
	 */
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
	
	/**
	 * Here lan carries the new language argument instead of the current UI language. Returns data
	 * as a boolean when state.code is 0, and false otherwise.
	 */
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

	/**
	 * Links an opportunity to its match and room. The method returns nothing, so only
	 * GalriTraException signals failure.
	 */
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

	/**
	 * Returns data.ExampleContent, or an empty string when it is missing or the reply is empty or
	 * unparsable.
	 */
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

	/**
	 * Sends usage data as the dataJson string with systemType 1, the resolution and the OS and app
	 * versions. Returns nothing.
	 */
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

	/**
	 * Resets the password for a mobile number and returns the raw reply.
	 */
	public String updatePass(String phone, String pass) throws GalriTraException {
		String url = host_ip + "Service/UpdatePasswordByMobile";

		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("Mobile", phone);
		bundle.add("Password", pass);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Returns the products of an opportunity, paged, as the raw reply.
	 */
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

	/**
	 * Uses the caller's bundle and adds lan to it, plus UserToken through request. After the call
	 * the object no longer holds only the caller's fields. Returns the state, or null when it is
	 * missing or the reply is empty or unparsable.
	 */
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

	/**
	 * Same endpoint and bundle handling as updateCerInfo, but returns the raw reply.
	 */
	public String updateCerImageInfo(GalriTraParameters bundle)
			throws GalriTraException {
		String url = host_ip + "Service/UpdateSupplierApproveInfo";
		bundle.add("lan", GalriTraCommon.getLanguage());
		String retString = request(url, bundle, "POST");
		return retString;
	}

	/**
	 * Wraps a non-empty reply in NewComInfo, and returns null otherwise.
	 */
	public NewComInfo getNewComInfo(String userid) throws GalriTraException {
		String url = host_ip + "Service/GetSupplierApproveInfoNewCate";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("supplierid", userid);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");

		return StringHelper.isNullOrEmpty(reString)?null : new NewComInfo(reString);
	}

	/**
	 * Returns supplier detail by supplier id, viewer id and name as the raw reply.
	 */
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

	/**
	 * Follows or unfollows a supplier according to isDelete. Returns the raw reply.
	 */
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
	
	/**
	 * String-flag form of following a product. The boolean overload further down turns true into 1
	 * and false into 0 for the same key.
	 */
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

	/**
	 * Returns data as text when state.code is 0, and an empty string otherwise.
	 */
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

	/**
	 * Returns the raw wallet reply for UserID.
	 */
	public String GetMyPurse(String UserID) throws GalriTraException {
		String url = host_ip + "Service/GetMyPurse";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;

	}

	/**
	 * Returns data.IsSupport when state.code is 0, and false for every other outcome.
	 */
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

	/**
	 * Parses the reply without an emptiness check. An empty reply throws JSONException inside the
	 * try block and, like any other unparsable reply, gives null.
	 */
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

	/**
	 * Sends the old and new trade passwords with the change type, phone, code and zone. Reply
	 * handling matches SaveBankInfo.
	 */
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

	/**
	 * Returns the raw bank info reply.
	 */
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
		// Returns a raw page of fund details for the given currency type.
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


	/**
	 * Posts a recharge request and returns the raw reply.
	 */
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

	/**
	 * Returns the raw reply without logging it, where SMSSendMsg logs it first.
	 */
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

	/**
	 * Saves a recharge tied to a bank info id and returns the raw reply.
	 */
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

	/**
	 * Returns the detail of one recharge record as the raw reply.
	 */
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

	/**
	 * Parsed counterpart of SMSCheckCode: same endpoint and keys plus lan, returning the state.
	 */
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

	/**
	 * Saves product labels given as the JSON text json, with type passed through. Returns the raw
	 * reply.
	 */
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

	/**
	 * Sets UserType through Service/IsSupplier and returns the raw reply.
	 */
	public String changeUserType(String id, String type) throws GalriTraException {
		String url = host_ip + "Service/IsSupplier";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", id);
		bundle.add("UserType", type);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Reads back the labels that updateProName saves, as the raw reply.
	 */
	public String getProName(String id) throws GalriTraException {
		String url = host_ip + "Service/GetProductLable";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", id);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * String.valueOf turns each non-String getter result into text, and a null object becomes the
	 * text null. getVoteoption must return a non-null list, because its size drives the loop.
	 */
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

	/**
	 * Transfers room ownership from mUid to ToUid and returns the raw reply.
	 */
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

	/**
	 * Deletes a vote and returns the raw reply.
	 */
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

	/**
	 * Returns a page of followed products as the raw reply. The page values are sent as decimal
	 * text without checks.
	 */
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

	/**
	 * Returns the raw IsOpenSkipFunction reply for UserID.
	 */
	public String getIsOpenSkipFunction(String UserID) throws GalriTraException {
		String url = host_ip + "Service/IsOpenSkipFunction";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("UserID", UserID);
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		return reString;
	}

	/**
	 * Returns a raw home page of entries for UserID.
	 */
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

	/**
	 * Submits a forgotten-password request with contact and remark, and returns the raw reply.
	 */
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
		// Counterpart for several users of the earlier kickParticipant, which sends
		// delUserFromRoom and a single toUid.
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

	/**
	 * Returns the raw favorite status of a product for UserID.
	 */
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
		// Sends KeyWords and Type as given, even when empty, and returns the raw reply.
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

	/**
	 * Sends every product field exactly as given and returns the raw reply.
	 */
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

	/**
	 * Sends CheckStatus to Service/ProductPutOn and returns the raw reply.
	 */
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

	/**
	 * Returns the raw area list in the UI language.
	 */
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


	/**
	 * Returns the raw sample detail for SampleID, UserID and ReceviedID.
	 */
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

	/**
	 * AreaInfo must be non-null, because its toString is called while the bundle is built.
	 */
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


	/**
	 * Returns the raw issuance records, 10 per page.
	 */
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

	/**
	 * Applies to receive a sample, sending the name, country, address, phone, material, receiving
	 * type, hall and address id as given. Returns the raw reply.
	 */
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

	/**
	 * Sends only AdressID, with no lan, and returns the raw reply.
	 */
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

	/**
	 * Same shape as GetMyReceivedSampleInfo, against Service/GetMySampleInfo.
	 */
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

	/**
	 * The four scores are sent as decimal text with no range check, so a score of 5 is sent as
	 * "5".
	 */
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

	/**
	 * Returns the raw report detail.
	 */
	public String GetExperienceReportDetail(String ReportID) throws GalriTraException {
		String url = host_ip + "Service/GetExperienceReportDetail";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ReportID", String.valueOf(ReportID));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetExperienceReportDetail :\n" + reString);
		return reString;
	}

	/**
	 * Returns the raw receiving method for ReceiveID.
	 */
	public String GetMyReceivedMetod(String ReceiveID) throws GalriTraException {
		String url = host_ip + "Service/GetMyReceivedMetod";
		GalriTraParameters bundle = new GalriTraParameters();
		bundle.add("ReceiveID", String.valueOf(ReceiveID));
		bundle.add("lan", GalriTraCommon.getLanguage());
		String reString = request(url, bundle, "POST");
		Log.d("GalritraInfo", "GetMyReceivedMetod :\n" + reString);
		return reString;
	}

	/**
	 * Cancels a sample and returns the raw reply.
	 */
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

    /**
     * Sets the like status on a hall entry. The ids and status are sent as decimal text.
     */
    public String LikesHallDynamic(String UserID,int DynamicID,int Status) throws GalriTraException{
        String url = host_ip+"Service/LikesHallDynamic";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", String.valueOf(UserID));
        bundle.add("DynamicID", String.valueOf(DynamicID));
        bundle.add("Status", String.valueOf(Status));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        Log.d("GalritraInfo","LikesHallDynamic :\n"+reString);
        return reString;
    }
    /**
     * Replies to an entry. String.valueOf turns a null Content or UserID into the text null.
     */
    public String SaveTalkingRepley(String UserID,int DynamicID,int ReplyUserID,String Content) throws GalriTraException{
        String url = host_ip+"Service/SaveTalkingRepley";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", String.valueOf(UserID));
        bundle.add("DynamicID", String.valueOf(DynamicID));
        bundle.add("ReplyUserID", String.valueOf(ReplyUserID));
        bundle.add("Content", String.valueOf(Content));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        Log.d("GalritraInfo","LikesHallDynamic :\n"+reString);
        return reString;
    }

    /**
     * Posts a hall entry. A null argument is sent as the text null, as in SaveTalkingRepley.
     */
    public String SaveHallDynamic(String UserID,String HallID,String Pictures,String Content) throws GalriTraException {
        String url = host_ip+"Service/SaveHallDynamic";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", String.valueOf(UserID));
        bundle.add("HallID", String.valueOf(HallID));
        bundle.add("Pictures", String.valueOf(Pictures));
        bundle.add("Content", String.valueOf(Content));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        Log.d("GalritraInfo","SaveHallDynamic :\n"+reString);
        return reString;
    }
    /**
     * Returns the raw product list, or null when it is empty.
     */
    public String GetUserProductListBySupplier(String UserID,String ViewUserID,String  PageIndex,String PageSize) throws GalriTraException{
        String url = host_ip+"Service/GetUserProductListBySupplier";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("ViewUserID", ViewUserID);
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", PageSize);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        if(StringHelper.isNullOrEmpty(reString)){
            reString = null;
        }
        return reString;
    }
    /**
     * Returns raw search results for Type and KeyWords.
     */
    public String GetSearchInforList(String Type,String KeyWords,String  PageIndex,String PageSize) throws GalriTraException {
        String url = host_ip+"Service/GetSearchInforListByKeyWords";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("Type", Type);
        bundle.add("KeyWords", KeyWords);
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", PageSize);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        Log.d("GalritraInfo","GetMyReceivedMetod :\n"+reString);
        return reString;
    }

    /**
     * Returns the raw company labels for userid.
     */
    public String getCompanyLable(String userid) throws GalriTraException{
        String url = host_ip+"Service/GetCompanyLable";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }
    /**
     * labels must be non-null, because it is logged through toString before sending.
     */
    public String saveCompanyLable(String userid,String labels) throws GalriTraException{
        String url = host_ip+"Service/SaveCompanyLable";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("LableInfo", labels);
        bundle.add("lan", GalriTraCommon.getLanguage());
        Log.e("saveCompanyLable",labels.toString());
        String reString = request(url, bundle,"POST");
        return reString;
    }

    /**
     * Returns the raw list of all categories.
     */
    public String GetAllCatgory() throws GalriTraException{
        String url = host_ip+"Service/GetAllCatgory";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        Log.e("GetAllCatgory",reString);
        return reString;
    }

    /**
     * KeyWord is added only when it is non-empty. page and size are sent as decimal text.
     */
    public String GetMyProductPageListNew(String userid,String keyword,int page,int size) throws Exception{
        String url = host_ip+"/Service/GetMyProductPageListNew";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);

        if(!StringHelper.isNullOrEmpty(keyword)){
            bundle.add("KeyWord", keyword);
        }
        bundle.add("PageIndex", String.valueOf(page));
        bundle.add("PageSize", String.valueOf(size));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }

    /**
     * Maps the halls of a sample, 10 per page, with id, name, address, country and phone. An empty
     * reply, a non-zero code or any missing key gives null.
     */
    public List<OconnectEntity> GetAreaHall(String SampleID, String PageIndex) throws GalriTraException{
        String url=host_ip+"Service/GetAreaHall";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("SampleID",SampleID);
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", "10");
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        if (!StringHelper.isNullOrEmpty(reString)) {
            JSONObject data;
            try {
                List<OconnectEntity> list = new ArrayList<OconnectEntity>();
                data = new JSONObject(reString);
                GalriTraState state = new GalriTraState(data.getJSONObject("state"));
                if (state.code==0){
                    JSONArray halls = data.getJSONArray("data");
                    for (int i = 0; i < halls .length(); i++) {
                        JSONObject temp = new JSONObject(halls.getString(i));
                        OconnectEntity entity= new OconnectEntity();
                        entity.setOconnect_id(temp.getString("HallID"));
                        entity.setOconnect_Title(temp.getString("HallName"));
                        entity.setOconnect_addres(temp.getString("HallAddress"));
                        entity.setCoutryName(temp.getString("CoutryName"));
                        entity.setOconnect_tel(temp.getString("Phone"));
                        list.add(entity);
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the raw reply.
     */
    public String deleteCatgoryAndComplany(String userid) throws Exception{
        String url = host_ip+"Service/DeleteCatgoryAndComplany";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }
    /**
     * Returns the raw points reply for userid.
     */
    public String GetIntegra(String userid) throws Exception{
        String url = host_ip+"Service/GetIntegra";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }

    /**
     * Works like editUserInfo but against the AddScore endpoint, always for the stored user.
     */
    public String EditUserInfoAddScore(String type,String content) throws GalriTraException{
        String url = host_ip+"Service/EditUserInfoAddScore";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
        bundle.add("Contant", content);
        bundle.add("Type", type);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        return reString;
    }

    /**
     * Returns the raw status list for UserID.
     */
    public String GetMyUserInfoStatusList(String UserID)throws GalriTraException{
        String url = host_ip+"Service/GetMyUserInfoStatusList";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        return reString;
    }
    /**
     * Returns data as an int rendered as text when state.code is 0. optInt makes a missing data 0,
     * which comes back as the text 0. Other codes and JSON errors give an empty string.
     */
    public String GetMyScore(String UserID) throws GalriTraException{
        String url = host_ip+"Service/GetMyScore";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        try {
            JSONObject data = new JSONObject(reString);
            GalriTraState state = new GalriTraState(data.getJSONObject("state"));
            if (0 == state.code) {
                return data.optInt("data") + "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The currency type is sent under the key Type.
     */
    public String GetIntegralDetail(String UserID,String pageIndex,String pageSize,String CurrencyType) throws GalriTraException{
        String url = host_ip+"Service/GetIntegralDetail";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("PageIndex", pageIndex);
        bundle.add("PageSize", pageSize);
        bundle.add("Type",CurrencyType);
        bundle.add("lan", GalriTraCommon.getLanguage());
        return request(url, bundle, "POST");
    }
    /**
     * Deletes pending pushes for Packetid and returns the raw reply.
     */
    public String DeleteOpenfireRequestAPNSPushs(String Packetid) throws Exception{
        String url = host_ip+"Service/DeleteOpenfireRequestAPNSPushs";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("Packetid", Packetid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;

    }
    /**
     * Same result rule as GetMyScore, but JSON errors are not caught here and propagate to the
     * caller.
     */
    public String ShareAddScore(String UserID,String Type) throws Exception{
        String url = host_ip+"Service/ShareAddScore";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("Type", Type);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        JSONObject data = new JSONObject(reString);
        GalriTraState state = new GalriTraState(data.getJSONObject("state"));
        if (0 == state.code)
        {
            return data.optInt("data")+ "";
        }
        return "" ;
    }
    /**
     * Returns the raw donation detail, 10 per page.
     */
    public String GetIntegralDonationDetail(String UserID,int PageIndex) throws Exception{
        String url = host_ip+"Service/GetIntegralDonationDetail";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("PageIndex", String.valueOf(PageIndex));
        bundle.add("PageSize", "10");
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        Log.d("GalritraInfo","GetIntegralDonationDetail :\n"+reString);
        return reString;
    }
    /**
     * Gives Num points from UserID to FriendUserID. Num is sent as the text given.
     */
    public String DonationIntegral(String UserID,String FriendUserID,String Num) throws Exception{
        String url = host_ip+"Service/DonationIntegral";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("FriendUserID", FriendUserID);
        bundle.add("Num", Num);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        Log.d("GalritraInfo","DonationIntegral  :\n"+reString);
        return reString;
    }
    /**
     * Records a check-in for UserID and returns the raw reply.
     */
    public String SaveSign(String UserID) throws Exception{
        String url = host_ip+"Service/SaveSign";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        Log.d("GalritraInfo","SaveSign :\n"+reString);
        return reString;
    }
    /**
     * Sends pageIndex and pageSize as decimal text and returns the raw reply.
     */
    public String getMyLotteryDetail(String userID,int pageIndex,int pageSize) throws Exception{
        String url = host_ip+"Service/GetMyLotteryDetail";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userID);
        bundle.add("PageIndex", String.valueOf(pageIndex));
        bundle.add("PageSize", pageSize+"");
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }

    /**
     * Returns the raw user lookup by email.
     */
    public String GetUserInfoByEmail(String Email) throws Exception{
        String url = host_ip+"Service/GetUserInfoByEmail";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("Email", Email);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        Log.d("GalritraInfo","GetUserInfoByEmail :\n"+reString);
        return reString;
    }

    /**
     * Sends the same SMS keys as SMSSendMsg plus UserID. Returns the raw reply.
     */
    public String CheckPhoneAndSendSanto(String  UserID,String phone,String zone,String source)throws GalriTraException {
        String url= host_ip+"Service/CheckPhoneAndSendSanto";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("UserID",UserID);
        bundle.add("phone",phone);
        bundle.add("zone",zone);
        bundle.add("source",source);
        bundle.add("AppVision", GalritraCenter.getInstance().helper.getLocalVersionName());
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.d("GalritraInfo SMSSendMsg","reString : "+reString);
        }
        return reString;
    }

    /**
     * Email registration with MobileValStatus 0 and the fixed RegSource label. Returns the raw
     * reply.
     */
    public String RegisterByEmail(String  Email,String  MobilePhoneNumber,String  MobileAreaCode,String  InviteCode,String  PassWord)throws GalriTraException {
        String url= host_ip+"Service/RegisterByEmail";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("Email", Email);
        bundle.add("MobileValStatus", "0");
        bundle.add("RegSource", "AndroidAPP注册");
        bundle.add("InviteCode", InviteCode);
        bundle.add("PassWord",PassWord);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        if(reString==null){
            reString=null;
        }
        return reString;
    }
    /**
     * Sends the same keys as SMSCheckCode plus UserID and lan. Returns the raw reply.
     */
    public String CheckValidateCodeSantoBindPhone(String userid,String code,String phone ,String safeCode) throws GalriTraException{
        String url= host_ip+"Service/CheckValidateCodeSantoBindPhone";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("UserID",userid);
        bundle.add("phone",phone);
        bundle.add("zone",code);
        bundle.add("valcode",safeCode);
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.d("GalritraInfo"," CheckValidateCodeSantoBindPhonereString : "+reString);
        }
        return reString;
    }

    /**
     * The id argument is sent under the key isnotall.
     */
    public String GetItemTopTypeListByNew(String id) throws GalriTraException{
        String url= host_ip+"Service/GetItemTopTypeListByNew";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("isnotall",id);
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.e("GetItemTopTypeListByNew",reString);
        }
        return reString;
    }



    /**
     * Returns the raw management reply for the user id.
     */
    public String GetMyManagerMent(String id) throws GalriTraException{
        String url= host_ip+"Service/GetMyManagerMent";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("UserID",id);
        String reString=request(url,bundle,"POST");
        return reString;
    }
    /**
     * Sends time as given and returns the raw reply.
     */
    public String GetTargetLanguage(String time) throws GalriTraException{
        String url= host_ip+"/Common/GetTargetLanguage";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("time",time);
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.e("GetTargetLanguage",reString);
        }
        return reString;
    }

    /**
     * Uses the ProductAbout path family instead of Service. Returns the raw reply.
     */
    public String GetProductDetailByID(String ProductID,String UserID) throws GalriTraException {
        String url= host_ip+"ProductAbout/GetProductDetailByID";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("UserID",UserID);
        bundle.add("ProductID", ProductID);
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.e("GetProductDetailByID",reString);
        }
        return  reString;
    }

    /**
     * Returns raw related products for ProductID.
     */
    public String GetYourLikeProuctList(String ProductID) throws GalriTraException {
        String url= host_ip+"ProductAbout/GetYourLikeProuctList";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("ProductID", ProductID);
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.e("GetYourLikeProuctList",reString);
        }
        return  reString;
    }

    /**
     * Uses the MoneyAbout path family. Returns the raw reply.
     */
    public String GetAccessDetails(String DealsType ,String DealsNo ,String UserID) throws GalriTraException {
        String url= host_ip+"MoneyAbout/GetAccessDetails";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("DealsType", DealsType);
        bundle.add("DealsNo", DealsNo);
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        if(reString!=null){
            Log.e("GetAccessDetails",reString);
        }
        return  reString;
    }

    /**
     * Uses the SupplierAbout path family with the same keys as getNewUserInfo. Returns the raw
     * reply.
     */
    public String GetSupplierInfo(String vistorid,String userid ,String name) throws GalriTraException {
        String url= host_ip+"SupplierAbout/GetSupplierInfo";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("supplierid", vistorid);
        bundle.add("ownuserid", userid);
        bundle.add("username", name);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }
    /**
     * Returns the raw supplier contact reply.
     */
    public String GetSupplierContact(String vistorid) throws GalriTraException {
        String url= host_ip+"SupplierAbout/GetSupplierContact";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("supplierid", vistorid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }
    /**
     * Returns the raw supplier introduction reply.
     */
    public String GetSupplierIntroduce(String vistorid) throws GalriTraException {
        String url= host_ip+"SupplierAbout/GetSupplierIntroduce";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("supplierid", vistorid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }
    /**
     * min and max are added only when non-null, so an empty string is still sent. isSample is left
     * out when it is -1, while Sort is always sent. Pages hold 10 items.
     */
    public String GetProductSearchInforListByKeyWords(String KeyWords,String Country ,String cid,String min,String max ,int isSample,int Sort,String PageIndex) throws GalriTraException {
        String url= host_ip+"ProductAbout/GetProductSerchByCidCountyMoqSample";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("KeyWords", KeyWords);
        bundle.add("Country", Country);
        bundle.add("cid", cid);
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", "10");
        if(min!=null){
            bundle.add("min", min);
        }

        if(max!=null){
            bundle.add("max", max);
        }
        if(isSample!=-1){
            bundle.add("isSample", String.valueOf(isSample));
        }
        bundle.add("Sort", String.valueOf(Sort));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }
    /**
     * A shopType of -1 leaves Type out. Pages hold 10 items.
     */
    public String SearchProduct(String KeyWords,String Country ,String cid,int shopType,int Sort,String PageIndex) throws GalriTraException {
        String url= host_ip+"ProductAbout/SearchProduct";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("KeyWords", KeyWords);
        bundle.add("Country", Country);
        bundle.add("cid", cid);
        bundle.add("PageIndex", PageIndex);
        bundle.add("PageSize", "10");
        if(shopType!=-1){
            bundle.add("Type", String.valueOf(shopType));
        }
        bundle.add("Sort", String.valueOf(Sort));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }

    /**
     * Type is left out for shopType -1, and Longitude and Latitude are left out when they are
     * empty.
     */
    public String SearchHallList(String KeyWords,String Country,String cid,int shopType, String Longitude, String Latitude, String PageIndex) throws GalriTraException{
        String url= host_ip+"SupplierAbout/SearchHallList";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("KeyWords", KeyWords);
        bundle.add("Country", Country);
        bundle.add("cid", cid);
        bundle.add("PageIndex", PageIndex);
        if(shopType!=-1){
            bundle.add("Type", String.valueOf(shopType));
        }
        if (!StringHelper.isNullOrEmpty(Longitude)){
            bundle.add("Longitude", Longitude);
        }
        if (!StringHelper.isNullOrEmpty(Latitude)){
            bundle.add("Latitude", Latitude);
        }
        bundle.add("PageSize", "10");
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return  reString;
    }



    /**
     * 查询服务器地址
     * @param host
     * @throws GalriTraException
     */
    public String questHostIp(String host) throws GalriTraException{
        // Builds the URL from the host argument instead of host_ip, so it neither reads nor
        // changes the current host. Sends GET through requestHost with an empty bundle and returns
        // the raw reply, or null when it is empty.
        String url = host+"Dinodirect/OpenFire/GetHost";
        GalriTraParameters bundle = new GalriTraParameters();
        String reString = requestHost(url, bundle, "GET");
        if(StringHelper.isNullOrEmpty(reString)){
            reString = null;
        }
        return reString;
    }


    /**
     * 订单详情
     */
    public OrderDetail getOrderDetail(String orderId) throws GalriTraException {
        // A non-empty reply other than the text null becomes an OrderDetail.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "get_order_detail");
        bundle.add("orderid", orderId);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + SERVER + "order/Index/action";
        String reString = request(url, bundle, "POST");
        if (StringHelper.isNullOrEmpty(reString) || reString.equals("null")) {
            return null;
        }
        return new OrderDetail(reString);
    }

    /**
     * 订单物流跟踪
     */
    public DeliveryInfo trackOrder(String orderId) throws GalriTraException {
        // Same reply rule as getOrderDetail, producing a DeliveryInfo.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "track_order");
        bundle.add("orderid", orderId);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + SERVER + "order/Index/action";
        String reString = request(url, bundle, "POST");
        if (StringHelper.isNullOrEmpty(reString) || reString.equals("null")) {
            return null;
        }
        return new DeliveryInfo(reString);
    }

    /**
     * 各状态的订单数量
     */
    public OrderNumbers getOrderNum(String userId) throws GalriTraException {
        // Builds OrderNumbers from the data object. A missing data or a JSON error gives null.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("action", "get_order_num");
        bundle.add("userid", userId);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + SERVER + "order/Index/action";
        String reString = request(url, bundle, "POST");
        if (StringHelper.isNullOrEmpty(reString) || reString.equals("null")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reString);
            if (!json.isNull("data")) {
                return new OrderNumbers(json.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 国家列表
     */
    public CountryList getCountryList() throws GalriTraException {
        // A non-empty reply other than the text null becomes a CountryList.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + "Service/GetCountryList";
        String reString = request(url, bundle, "POST");
        if (StringHelper.isNullOrEmpty(reString) || reString.equals("null")) {
            return null;
        }
        return new CountryList(reString);
    }

    /**
     * 关注的供应商（全部）
     */
    public String getFavComInfo(String userId) throws GalriTraException {
        // Requests page 1 with page size Integer.MAX_VALUE, sent as 2147483647, to ask for all
        // followed suppliers in one page.
        return getFavComInfo(userId, 1, Integer.MAX_VALUE);
    }

    /**
     * 商圈话题
     */
    public List<HuaTi> getHuati() throws GalriTraException {
        // Returns an empty list instead of null for empty or unparsable replies. Otherwise it adds
        // the data array that JSONHelper parses into HuaTi objects.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + "Service/GetHuaTiList";
        String reString = request(url, bundle, "POST");
        List<HuaTi> huaTis = new ArrayList<HuaTi>();
        if (StringHelper.isNullOrEmpty(reString) || reString.equals("null")) {
            return huaTis;
        }
        try {
            JSONObject json = new JSONObject(reString);
            if (!json.isNull("data")) {
                huaTis.addAll(java.util.Arrays.asList(JSONHelper.<HuaTi>parseArray(json.getJSONArray("data"), HuaTi.class)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return huaTis;
    }

    /**
     * 我的各项数量（在售、已售、已购、询盘、收藏、好友、订单）
     */
    public String getMyinfoSize() throws GalriTraException {
        // Returns the raw counts reply for the stored user.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", GalriTraCommon.getUserId(StringsApp.getInstance()));
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + "Service/GetMyInfoSize";
        return request(url, bundle, "POST");
    }

    /**
     * 发布商圈动态
     * @param images 图片地址，逗号分隔
     * @param video 视频地址
     * @param catId 类目
     * @param huatiId 话题
     */
    public String releaseInfo(String userId, String content, String images, String video, String catId, String huatiId)
            throws GalriTraException {
        // Sends every argument as given and returns the raw reply.
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userId);
        bundle.add("Content", content);
        bundle.add("Images", images);
        bundle.add("Video", video);
        bundle.add("CatID", catId);
        bundle.add("HuaTiID", huatiId);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String url = host_ip + "Service/ReleaseInfo";
        return request(url, bundle, "POST");
    }

    /**
     * Two fixed host bases. hosts lists HOST_OUT first and HOST_IN second.
     */
    public static class Hosts {
        public final static String HOST_OUT = "http://203.0.113.20:988/";
        public final static String HOST_IN = "http://203.0.113.10:9888/";

        public String[] hosts  = {HOST_OUT,HOST_IN};

    }

	/**
	 * Callback that setHost_ip invokes with the new host after storing it.
	 */
	public interface OnHostChangListener {

        /**
         * 当域名发生变化
         * @param newHost 新的域名
         */
        void onChange(String newHost);
    }
}
