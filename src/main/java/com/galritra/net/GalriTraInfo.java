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

public class GalriTraInfo implements Serializable{
	private static final long serialVersionUID = 1651654562644564L;
	public static final String OET_SERVER = "http://orders.tradepartner.example/";
	public static final String ORDER_SERVER_PREFIX = "http://api.orderhub.example/";
	public static final String SERVER_PREFIX = "http://main.shopapp.example/";
	public static final String O2OSERVER_PREFIX = "http://main.shopapp.example/";
	public static final String SERVER = "dinodirect/";
	public static final String CAPTURE_PREFIX = "http://main.shopapp.example/";
	public static final String APPDOWNHTTP = "http://main.shopapp.example/app/download?";
	public static final String COMINFOHTTP = "http://main.shopapp.example/supplier/home/";
	public static final String SYSTEM = "OED";
	public static final boolean ISFORMALSERVERS = true;
    public static final String TRANSLATION_API = "http://trans.shopapp.example/";
	public static final String TRANSLATION_VOICE_API = "http://main.shopapp.example/";
	// 正式App 二维码URL前缀
	public static final String QR_LOGIN_URL="http://news.shopapp.example/";

    private String host_ip = SERVER_PREFIX;
    /**
     * 使用集合框架去记录所有的监听类
     */
    private List<OnHostChangListener> listeners;

    public GalriTraInfo(){
        listeners = new ArrayList<>();
    }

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

    public void addOnHostChangListener(OnHostChangListener ls){
        if(ls != null && !listeners.contains(ls)){
            listeners.add(ls);
        }
    }

    public void removeOnHostChangListener(View.OnClickListener ls){
        if(ls != null && listeners.contains(ls)){
            listeners.remove(ls);
        }
    }

    public String request(String url, GalriTraParameters params, String httpMethod) throws GalriTraException {
        Log.d("url____", url);
        String userToken = GalritraCenter.getInstance().helper.getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            params.add("UserToken", userToken);
        }

		String rlt = Utility.openUrl(url, httpMethod, params);
		if (rlt != null && rlt.length() != 0) {
			int c = rlt.indexOf("{");

			if (c != -1) {
				rlt = rlt.subSequence(c, rlt.length()).toString();
			}
		}
		return rlt;
	}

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

		bundle.add("token", GalritraCenter.getInstance().helper.getUUID());
        // 参数 语言
        bundle.add("lan", GalriTraCommon.getLanguage());
		bundle.add("isnewapp","1");
        String url = host_ip + GalriTraInfo.SERVER + "user/Index/action";
        String reString = request(url, bundle, "POST");
        if (reString == null || reString.equals("") || reString.equals("null")) {
            return null;
        }
        reString = reString.trim();
        LoginResult login = new LoginResult(reString);
        return login;
    }

    /**
     * 获取用户好友分组列表
     * @return 好友分组列表GroupList
     */
    public GroupList getUserList() throws GalriTraException {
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

        LoginResult login = null;
        Login mLogin = GalriTraCommon.getLoginResult(StringsApp.getInstance());
        if (mLogin == null) {
            return login;
        }
        if (userFace != null) {
            String res = updataFaceImage(userFace);
            if (res != null) {// 更新成功
                mLogin.userFace = res;
                login = new LoginResult();
                login.mLogin = mLogin;
                login.mState = new GalriTraState();
                DBHelper dbHelper = DBHelper.getInstance(StringsApp
                        .getInstance());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                UserTable userTab = new UserTable(db);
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
        return searchName(userName, "2");
    }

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

	public interface OnHostChangListener {

        /**
         * 当域名发生变化
         * @param newHost 新的域名
         */
        void onChange(String newHost);
    }
}
