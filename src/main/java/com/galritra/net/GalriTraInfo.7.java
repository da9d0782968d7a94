package com.galritra.net;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalriTraInfo implements Serializable {

    /**服务IP地址*/
    private String host_ip = "http://service.example/";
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

    public String getCompanyLable(String userid) throws GalriTraException{
        String url = host_ip+"Service/GetCompanyLable";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }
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

    public String GetAllCatgory() throws GalriTraException{
        String url = host_ip+"Service/GetAllCatgory";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        Log.e("GetAllCatgory",reString);
        return reString;
    }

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

    public List<OconnectEntity> GetAreaHall(String SampleID) throws GalriTraException{
        String url=host_ip+"Service/GetAreaHall";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("SampleID",SampleID);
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

    public String deleteCatgoryAndComplany(String userid) throws Exception{
        String url = host_ip+"Service/DeleteCatgoryAndComplany";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }
    public String GetIntegra(String userid) throws Exception{
        String url = host_ip+"Service/GetIntegra";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", userid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;
    }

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

    public String GetMyUserInfoStatusList(String UserID)throws GalriTraException{
        String url = host_ip+"Service/GetMyUserInfoStatusList";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        return reString;
    }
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
    public String DeleteOpenfireRequestAPNSPushs(String Packetid) throws Exception{
        String url = host_ip+"Service/DeleteOpenfireRequestAPNSPushs";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("Packetid", Packetid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        return reString;

    }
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
    public String SaveSign(String UserID) throws Exception{
        String url = host_ip+"Service/SaveSign";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("UserID", UserID);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle, "POST");
        Log.d("GalritraInfo","SaveSign :\n"+reString);
        return reString;
    }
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

    public String GetUserInfoByEmail(String Email) throws Exception{
        String url = host_ip+"Service/GetUserInfoByEmail";
        GalriTraParameters bundle = new GalriTraParameters();
        bundle.add("Email", Email);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString = request(url, bundle,"POST");
        Log.d("GalritraInfo","GetUserInfoByEmail :\n"+reString);
        return reString;
    }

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



    public String GetMyManagerMent(String id) throws GalriTraException{
        String url= host_ip+"Service/GetMyManagerMent";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("lan", GalriTraCommon.getLanguage());
        bundle.add("UserID",id);
        String reString=request(url,bundle,"POST");
        return reString;
    }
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
    public String GetSupplierContact(String vistorid) throws GalriTraException {
        String url= host_ip+"SupplierAbout/GetSupplierContact";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("supplierid", vistorid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }
    public String GetSupplierIntroduce(String vistorid) throws GalriTraException {
        String url= host_ip+"SupplierAbout/GetSupplierIntroduce";
        GalriTraParameters bundle=new GalriTraParameters();
        bundle.add("supplierid", vistorid);
        bundle.add("lan", GalriTraCommon.getLanguage());
        String reString=request(url,bundle,"POST");
        return  reString;
    }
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
        String url = host+"Dinodirect/OpenFire/GetHost";
        GalriTraParameters bundle = new GalriTraParameters();
        String reString = requestHost(url, bundle, "GET");
        if(StringHelper.isNullOrEmpty(reString)){
            reString = null;
        }
        return reString;
    }


    public static class Hosts {
        public final static String HOST_OUT = "http://203.0.113.20:988/";
        public final static String HOST_IN = "http://203.0.113.10:9888/";

        public String[] hosts  = {HOST_OUT,HOST_IN};

    }

    public interface OnHostChangListener{
        public void onChange(String str);
    }
}
