package com.galritra.net;
import android.text.TextUtils;
import android.util.Log;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ComInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OSell的API
 * 向OSell公司请求信息
 */
public class GalriTraInfo implements Serializable {

	// 接口的基础地址
	private String host_ip = "http://service.example/";
	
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
                    entity.setOconnect_num(String.valueOf(temp.getInt("SuppierCount")));
                    entity.setJD(String.valueOf(temp.getInt("JD")));
                    entity.setWD(String.valueOf(temp.getInt("WD")));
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
}
