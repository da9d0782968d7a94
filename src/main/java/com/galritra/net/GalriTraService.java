/*
 * Declares the client's HTTP endpoints as a Retrofit interface: each method maps to one POST path
 * and returns an RxJava 1 Observable of a ResponseData envelope typed by the payload that call
 * expects. Retrofit generates the implementation at runtime. Through the RxJava call adapter,
 * calling a method only builds the request; it is sent when the Observable is subscribed, and each
 * new subscription sends it again. Most methods are form-encoded, so every @Field argument becomes
 * one key=value pair in the body. The methods share no state, and the only call order that matters
 * is the one the server enforces.
 */
package com.galritra.net;

import com.galritra.entity.CateList;
import com.galritra.entity.ChooseHall;
import com.galritra.entity.HelpQuestion;
import com.galritra.entity.Hosts;
import com.galritra.entity.InviteMoneyEntity;
import com.galritra.entity.InviteMoneyState;
import com.galritra.entity.MyChooseHall;
import com.galritra.entity.NewSendInfoEntity;
import com.galritra.entity.NewUserInfo;
import com.galritra.entity.ProductDetailEntry;
import com.galritra.entity.Room;
import com.galritra.entity.SuppierEntity;
import com.galritra.entity.TrendHall;
import com.galritra.entity.Trends;
import com.galritra.entity.TrendsMe;
import com.galritra.entity.UserEntity;
import com.galritra.entity.WalletMessageEntity;
import com.galritra.entity.chat.ChatParentAccount;
import com.galritra.entity.chat.MsgData;
import com.galritra.entity.chat.ProductChat;
import com.galritra.entity.chat.ThreeChatRoom;
import com.galritra.entity.compInfo.CompInfo;
import com.galritra.entity.hall.HallAddress;
import com.galritra.entity.hall.HallListEntity;
import com.galritra.entity.hall.HallListStatusEntity;
import com.galritra.entity.hall.HallShopEntity;
import com.galritra.entity.hall.OpartyEntity;
import com.galritra.entity.hall.SampleCenterListEntity;
import com.galritra.entity.home.Advertisement;
import com.galritra.entity.home.Hall;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.home.ShopingCarEntity;
import com.galritra.entity.order.Address;
import com.galritra.entity.payment.PayBaseEntity;
import com.galritra.entity.payment.PayFirmEntity;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.order.Order;
import com.galritra.order.OrderSummary;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Paths here have no leading slash, so Retrofit resolves them relative to the base URL of the
 * instance that creates this interface. A leading slash would replace the base URL's path instead.
 * Several paths are reused by more than one method; those requests differ only in the field keys
 * or values they send.
 */
public interface GalriTraService {
     /**
      * Product is fully qualified because com.galritra.entity.home.Product is imported under the
      * short name. This endpoint returns the order package's Product instead.
      */
     @FormUrlEncoded
     @POST("Service/GetMyProductPageListNew")
     Observable<ResponseData<List<com.galritra.entity.order.Product>>> getProductList(@Field("UserID") String userId,
                                                               @Field("KeyWord") String keyWord, @Field("PageIndex") String pageIndex, @Field("PageSize") String pageSize);
    @FormUrlEncoded
    @POST("BussinessAbout/GetDynamicDetailByID")   //动态
    Observable<ResponseData<Trends>> GetDynamicDetailByID(@Field("DynamicID") String DynamicID);

    @POST("Common/GetUrlList")  //网址
    Observable<ResponseData<List<Hosts>>> GetUrlList();

    /**
     * All nine values go out as strings, including Longitude and Latitude. The caller controls
     * their formatting, such as decimal places, before they reach the body.
     */
    @FormUrlEncoded
    @POST("Common/SaveIwishInfo")  //记录你的需求
    Observable<ResponseData<Object>> SaveIwishInfo(@Field("UserID") String UserID,
                                                   @Field("SearchType") String SearchType,
                                                   @Field("KeyWords") String KeyWords,
                                                   @Field("CountryName") String CountryName,
                                                   @Field("Type") String Type,
                                                   @Field("cid") String cid,
                                                   @Field("Longitude") String Longitude,
                                                   @Field("Latitude") String Latitude,
                                                   @Field("Resource") String Resource);

    /**
     * Paging is passed as text, for example "1" and "20". Whether the first page is 0 or 1 is
     * decided by the server, not here.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/GetDynamicInfoAboutMe")  //与我相关
    Observable<ResponseData<List<TrendsMe>>> GetDynamicInfoAboutMe(@Field("UserID") String UserID,
                                                                   @Field("PageIndex") String PageIndex,
                                                                   @Field("PageSize") String PageSize);

    /**
     * Returns only a number, so the unread count can be refreshed without loading the full list
     * from GetDynamicInfoAboutMe.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/GetDynamicInfoAboutMeCount")  //与我相关  未读消息数
    Observable<ResponseData<Integer>> GetDynamicInfoAboutMeCount(@Field("UserID") String UserID);

    /**
     * UserID and uid are separate keys with different spelling, so both are sent as distinct
     * fields alongside fuid and the coordinates.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/GetHallIDByUserID")   //档口是否成立
    Observable<ResponseData<TrendHall>> GetHallIDByUserID(@Field("UserID") String UserID,
                                                          @Field("Longitude") String Longitude,
                                                          @Field("Latitude") String Latitude,
                                                          @Field("fuid") String fuid,
                                                          @Field("uid") String uid);

    /**
     * No user field is sent, so the result depends only on the two paging values.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/GetHistorySigel")
    Observable<ResponseData<List<Trends>>> GetHistorySigel(@Field("PageIndex") String PageIndex,
                                                           @Field("PageSize") String PageSize);

    @FormUrlEncoded
    @POST("BussinessAbout/GetUserIspush")
    Observable<ResponseData<Boolean>> GetUserIspush(@Field("UserID") String UserID);

    /**
     * The blank line between the annotations and the method changes nothing. Status is sent
     * exactly as the caller passes it, and the Object payload means callers can rely only on the
     * envelope, not on a typed result.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/LikeClikDynamic")

    Observable<ResponseData<Object>> LikeClikDynamic(@Field("DynamicID") String DynamicID,
                                                     @Field("UserID") String UserID,
                                                     @Field("Status") String Status);

    /**
     * Only text fields are sent; any image reaches the server solely through the ImgUrl string,
     * with no file content in this request.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/PublishDynamic")
    Observable<ResponseData<Object>> PublishDynamic(@Field("UserID") String UserID,
                                                    @Field("Content") String Content,
                                                    @Field("ImgUrl") String ImgUrl);

    /**
     * The server answers with a Trends object rather than an untyped payload, so the caller can
     * update the dynamic from the response instead of fetching it again.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/SaveTalkingDynamic")
    Observable<ResponseData<Trends>> SaveTalkingDynamic(@Field("DynamicID") String DynamicID,
                                                        @Field("UserID") String UserID,
                                                        @Field("ReplyUserID") String ReplyUserID,
                                                        @Field("Content") String Content);

    /**
     * Both the dynamic and the acting user are sent, so the server can match the two.
     */
    @FormUrlEncoded
    @POST("BussinessAbout/DeleteDynamic")
    Observable<ResponseData<Object>> DeleteDynamic(@Field("DynamicID") String DynamicID,
                                                   @Field("UserID") String UserID);

    /**
     * Takes the same three keys as GetSupplierInfo below but calls a different path and decodes a
     * NewUserInfo payload instead of CompInfo.
     */
    @FormUrlEncoded
    @POST("Service/GetSupplierDetailBySupIDAddNewCate")
    Observable<ResponseData<NewUserInfo>> GetSupplierDetailBySupIDAddNewCate(@Field("supplierid") String supplierid,
                                                                             @Field("ownuserid") String ownuserid,
                                                                             @Field("username") String username);

    @FormUrlEncoded
    @POST("SupplierAbout/GetSupplierInfo") //供应商
    Observable<ResponseData<CompInfo>> GetSupplierInfo(@Field("supplierid") String supplierid,
                                                       @Field("ownuserid") String ownuserid,
                                                       @Field("username") String username);

    @FormUrlEncoded
    @POST("UserAbout/GetInviteList") //我的邀请
    Observable<ResponseData<List<InviteMoneyState>>> GetInviteList(@Field("InviteID") String InviteID,
                                                                   @Field("PageIndex") String pageIndex,
                                                                   @Field("PageSize") String pageSize);

    @FormUrlEncoded
    @POST("UserAbout/GetInviteMoney") //邀请人数
    Observable<ResponseData<InviteMoneyEntity>> GetInviteMoney(@Field("InviteID") String InviteID);

    /**
     * Returns a UserEntity on success. A null InviteCode or RegSource drops that key from the
     * body.
     */
    @FormUrlEncoded
    @POST("UserAbout/RegisterByEMail")
    Observable<ResponseData<UserEntity>> RegisterByEMail(@Field("EMail") String EMail,
                                                         @Field("PassWord") String PassWord,
                                                         @Field("InviteCode") String InviteCode,
                                                         @Field("RegSource") String RegSource);

    /**
     * All eight values are strings. ValidateCode is passed through unchanged, and this interface
     * never checks it.
     */
    @FormUrlEncoded
    @POST("UserAbout/RegisterByMobile")
    Observable<ResponseData<UserEntity>> RegisterByMobile(@Field("PhoneSymbol") String PhoneSymbol,
                                                          @Field("Mobile") String Mobile,
                                                          @Field("ValidateCode") String ValidateCode,
                                                          @Field("CountryCode") String CountryCode,
                                                          @Field("CountryName") String CountryName,
                                                          @Field("PassWord") String PassWord,
                                                          @Field("InviteCode") String InviteCode,
                                                          @Field("RegSource") String RegSource);

    /**
     * These keys are lower case ("phone", "zone", "valcode") except "Password". They are sent
     * exactly as written, which differs from the capitalised keys in RegisterByMobile.
     */
    @FormUrlEncoded
    @POST("UserAbout/RetrievePasswordByMobile")
    Observable<ResponseData<Object>> RetrievePasswordByMobile(@Field("phone") String phone,
                                                              @Field("zone") String zone,
                                                              @Field("valcode") String valcode,
                                                              @Field("Password") String Password);

    /**
     * isGroupChat, totalCount and beginDateStamp all travel as strings, so the caller must format
     * the timestamp in the unit the server expects.
     */
    @FormUrlEncoded
    @POST("ChatAbout/GetMyChatContent")
    Observable<ResponseData<MsgData>> GetMyChatContent(@Field("curId") String curId,
                                                       @Field("otherId") String otherId,
                                                       @Field("isGroupChat") String isGroupChat,  //是否群聊
                                                       @Field("totalCount") String totalCount,
                                                       @Field("beginDateStamp") String beginDateStamp);

    /**
     * Looks up a product chat by room. GetProductChatByBuyerAndProduct reaches the same
     * ProductChat type from the buyer and hall product instead.
     */
    @FormUrlEncoded
    @POST("ChatAbout/GetProductChat")
    Observable<ResponseData<ProductChat>> GetProductChat(@Field("RoomID") String RoomID);

    @FormUrlEncoded
    @POST("ChatAbout/GetProductChatByBuyerAndProduct")
    Observable<ResponseData<ProductChat>> GetProductChatByBuyerAndProduct(@Field("HallProductID") String HallProductID,
                                                                             @Field("BuyerID") String BuyerID);

    /**
     * Both detail lookups decode into ProductDetailEntry. This one is keyed by hall product and
     * hall, while GetProductDetailByID is keyed by the plain product id.
     */
    @FormUrlEncoded
    @POST("ProductAbout/GetHallProductDetails")
    Observable<ResponseData<ProductDetailEntry>> GetHallProductDetails(@Field("HallProductID") String HallProductID,
                                                                     @Field("UserID") String UserID,
                                                                    @Field("HallID") String HallID);
    @FormUrlEncoded
    @POST("ProductAbout/GetProductDetailByID")
    Observable<ResponseData<ProductDetailEntry>> GetProductDetailByID(@Field("UserID") String UserID,
                                                       @Field("ProductID") String ProductID);

    /**
     * These keys start with a lower-case letter ("pageIndex", "keyWords") except HallType and
     * ProductID, and each is sent exactly as spelled.
     */
    @FormUrlEncoded
    @POST("Service/GetExperienceHallInformation")
    Observable<ResponseData<HallListEntity>> GetExperienceHallInformation(@Field("pageIndex") String pageIndex,
                                                        @Field("pageSize") String pageSize,
                                                        @Field("HallType") String hallType,//0是档口区，1是城中城
                                                        @Field("keyWords") String keyWords,
                                                        @Field("ProductID") String productID);

    /**
     * Sends coordinates plus paging and returns a list of ChooseHall, the same element type as
     * getMyShopProductHall at the end.
     */
    @FormUrlEncoded
    @POST("HallAbout/GetHallListInfo")  //推荐档口
    Observable<ResponseData<List<ChooseHall>>> GetHallListInfo(@Field("ShopType") String ShopType,
                                                      @Field("Longitude") String Longitude,
                                                      @Field("Latitude") String Latitude,
                                                      @Field("UserID") String UserID,
                                                      @Field("PageIndex") String PageIndex,
                                                      @Field("PageSize") String PageSize);

    /**
     * Returns a single ShopingCarEntity rather than a list, so the whole cart arrives as one
     * object.
     */
    @FormUrlEncoded
    @POST("OrderAbout/GetTrolleyList") //购物车列表
    Observable<ResponseData<ShopingCarEntity>> GetTrolleyList(@Field("UserID") String UserID);

    @FormUrlEncoded
    @POST("OrderAbout/GetHallAdress") //详细地址列表
    Observable<ResponseData<List<HallAddress>>> GetHallAdress(@Field("HallID") String HallID);

    /**
     * Sends the pay id together with the chosen method, and the result is decoded as
     * PayFirmEntity.
     */
    @FormUrlEncoded
    @POST("PayAbout/ComFirmPayMent") //是否付款以后服务器返回
    Observable<ResponseData<PayFirmEntity>> ComFirmPayMent(@Field("PayID") String PayID,
                                                           @Field("PaymentMethod") String PaymentMethod);

    /**
     * Keyed only by OrderID, so the available methods are tied to an order rather than to a user.
     */
    @FormUrlEncoded
    @POST("PayAbout/GetPayMethodList") //付款方式
    Observable<ResponseData<PayBaseEntity>> GetPayMethodList(@Field("OrderID") String OrderID);


    /**
     * The payload is a boxed Long, so the envelope can carry null when the server sends no id.
     */
    @FormUrlEncoded
    @POST("HallAbout/GetHallIDByUid")  //我的档口
    Observable<ResponseData<Long>> GetHallIDByUid(@Field("Uid") String Uid);

    /**
     * Retrofit calls the annotated path, GetAccessDetailsByDetailID, whatever the Java method is
     * named.
     */
    @FormUrlEncoded
    @POST("MoneyAbout/GetAccessDetailsByDetailID")
    Observable<ResponseData<WalletMessageEntity>> GetAccessDetails(@Field("ID") String ID);

    @FormUrlEncoded
    @POST("HallAbout/GetMyJoinHallInfo") //进驻档口
    Observable<ResponseData<MyChooseHall>> GetMyJoinHallInfo(@Field("ID") String ID);

    /**
     * Unlike most write calls here, the payload is decoded as a String rather than Object.
     */
    @FormUrlEncoded
    @POST("HallAbout/CancelJoinHallInfo") //进驻档口 取消
    Observable<ResponseData<String>> CancelJoinHallInfo(@Field("ID") String ID);

    /**
     * Nine string fields. ShopImg is a single string, so no image bytes travel with this request,
     * and the key "Mobiel" is sent exactly as spelled.
     */
    @FormUrlEncoded
    @POST("HallAbout/ApplicationTojoin") //申请进驻档口
    Observable<ResponseData<Object>> ApplicationTojoin(@Field("UserID") String UserID,
                                                      @Field("ShopType") String ShopType,
                                                      @Field("JoinID") String JoinID,
                                                      @Field("RealName") String RealName,
                                                      @Field("Mobiel") String Mobiel,
                                                      @Field("Email") String Email,
                                                      @Field("ShopImg") String ShopImg,
                                                      @Field("ShopAdress") String ShopAdress,
                                                      @Field("ShopSize") String ShopSize);


    @FormUrlEncoded
    @POST("HallAbout/SetArrivalreminder") //设置到货提醒
    Observable<ResponseData<Object>> SetArrivalreminder(@Field("UserID") String UserID,
                                                        @Field("HallProductID") String HallProductID);

    /**
     * IsCollect is a String here, while favouriteHall takes an int for the same key. An int such
     * as 1 is converted to "1" before sending, so both produce the same text in the body.
     */
    @FormUrlEncoded
    @POST("ProductAbout/SetCollectProduct") //收藏产品
    Observable<ResponseData<Boolean>> SetCollectProduct(@Field("UserID") String UserID,
                                                        @Field("HallProductID") String HallProductID,
                                                        @Field("IsCollect") String IsCollect);

    @FormUrlEncoded
    @POST("ProductAbout/GetUserCateList")  //类目
    Observable<ResponseData<List<CateList>>> GetUserCateList(@Field("UserID") String UserID);

    /**
     * The id list is sent as one field value. The caller must join the ids into a single string,
     * because this declaration sends no repeated keys.
     */
    @FormUrlEncoded
    @POST("ProductAbout/SetCollectProductList")
    Observable<ResponseData<Object>> SetCollectProductList(@Field("UserID") String UserID,
                                                           @Field("TrolleyIDList") String TrolleyIDList);

    /**
     * hallId is a long and is sent as its decimal text, so 1024 becomes "1024".
     */
    @FormUrlEncoded
    @POST("HallAbout/SetCollectHall") //收藏档口
    Observable<ResponseData<Object>> favouriteHall(@Field("UserID") String userId, @Field("HallID") long hallId, @Field("IsCollect") int isCollect);

    @FormUrlEncoded
    @POST("HallAbout/GetHallInfo")
    Observable<ResponseData<Hall>> getHallInfo(@Field("UserID") String userId, @Field("HallID") long hallId);

    /**
     * Seven string fields in this order: keywords, country, type, coordinates, then paging. A null
     * keyword omits KeyWords entirely.
     */
    @FormUrlEncoded
    @POST("HallAbout/SearchHallList")
    Observable<ResponseData<List<Hall>>> searchHallList(@Field("KeyWords") String keyWords, @Field("CountryName") String countryName, @Field("Type") String type, @Field("Longitude") String longitude, @Field("Latitude") String latitude, @Field("PageIndex") String pageIndex, @Field("PageSize") String pageSize);

    @FormUrlEncoded
    @POST("HallAbout/GetMyCollectHall")
    Observable<ResponseData<List<Hall>>> getMyCollectHall(@Field("UserID") String userId, @Field("PageIndex") String pageIndex, @Field("PageSize") String pageSize);

    @FormUrlEncoded
    @POST("ProductAbout/GetMyCollectProduct")
    Observable<ResponseData<List<Product>>> getMyCollectProduct(@Field("UserID") String userId, @Field("PageIndex") String pageIndex, @Field("PageSize") String pageSize);

    /**
     * Status is passed as text and filters the user's own halls on the server side.
     */
    @FormUrlEncoded
    @POST("HallAbout/GetMyHallListInfo")
    Observable<ResponseData<List<Hall>>> getMyHallListInfo(@Field("UserID") String userId, @Field("Status") String status, @Field("PageIndex") String pageIndex, @Field("PageSize") String pageSize);

    /**
     * Doubles are sent through Double.toString, so a coordinate of 22.5 becomes "22.5", but 0.0001
     * becomes "1.0E-4". int paging values are sent as plain digits.
     */
    @FormUrlEncoded
    @POST("HallAbout/GetRecommondHallInfo")
    Observable<ResponseData<List<Hall>>> getRecommendHalls(@Field("UserID") String userId, @Field("Longitude") double longitude, @Field("Latitude") double latitude, @Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize);

    /**
     * Both SetHallChat and SetProductChat return ProductChat. One starts from a hall and the other
     * from a hall product, each with the buyer id.
     */
    @FormUrlEncoded
    @POST("ChatAbout/SetHallChat")
    Observable<ResponseData<ProductChat>> SetHallChat(@Field("HallID") String hallId, @Field("BuyerID") String buyerId);

    @FormUrlEncoded
    @POST("ChatAbout/SetProductChat")
    Observable<ResponseData<ProductChat>> SetProductChat(@Field("HallProductID") String hallProductId, @Field("BuyerID") String buyerId);

    /**
     * Five fields, including RoomID and SupplierID. The response is decoded as ThreeChatRoom, not
     * ProductChat.
     */
    @FormUrlEncoded
    @POST("ChatAbout/CreateThreeProductChat")
    Observable<ResponseData<ThreeChatRoom>> CreateThreeProductChat(@Field("ProductID") String productId, @Field("BuyerID") String buyerId, @Field("SalerID") String salerId,
                                                                   @Field("RoomID") String roomId,@Field("SupplierID") String supplierId);

    /**
     * All four arguments are primitives, so every key is always present. A type of 0 is sent as
     * "0", not omitted.
     */
    @FormUrlEncoded
    @POST("HallAbout/GetHallAllProduct")
    Observable<ResponseData<List<Product>>> getHallAllProduct(@Field("HallID") long hallId, @Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize, @Field("Type") int type);

    @FormUrlEncoded
    @POST("SupplierAbout/GetParentSupplier")
    Observable<ResponseData<ChatParentAccount>> GetParentSupplier(@Field("UserID") String userId);

    @FormUrlEncoded
    @POST("ChatAbout/GetThreeProductChat")
    Observable<ResponseData<ProductChat>> GetThreeProductChat(@Field("RoomID") String roomId);

    /**
     * The key "type" is lower case, unlike the capitalised RoomID and SupplierID.
     */
    @FormUrlEncoded
    @POST("ChatAbout/ThreeProductChatGagInterface")
    Observable<ResponseData<Object>> ThreeProductChatGagInterface(@Field("RoomID") String RoomID,
                                                                  @Field("type") String type,
                                                                  @Field("SupplierID") String SupplierID);

    /**
     * Mixes the keys "hallID", "pageIndex", "pageSize" and "keyWords" with a lower-case first
     * letter. They must stay exactly as written for the server to match them.
     */
    @FormUrlEncoded
    @POST("Service/GetSeeMore")
    Observable<ResponseData<SuppierEntity>> GetSeeMore(@Field("hallID") String hallID,
                                                                 @Field("pageIndex") String pageIndex,
                                                                 @Field("pageSize") String pageSize,
                                                                 @Field("keyWords") String keyWords);

    @FormUrlEncoded
    @POST("Service/GetPavilionContent")
    Observable<ResponseData<HallShopEntity>> GetPavilionContent(@Field("UserID") String UserID,
                                                                        @Field("hallID") String hallID);

    /**
     * The Java parameters are camel case, but the sent keys are ProductID, UserID and AreaInfo.
     */
    @FormUrlEncoded
    @POST("Service/ApplicationDeliverySample")   //送样申请
    Observable<ResponseData<Object>> ApplicationDeliverySample(@Field("ProductID") String productId,
                                                         @Field("UserID") String userId,
                                                         @Field("AreaInfo") String areaInfo);

    /**
     * The score comes back as a String payload, so any numeric use needs parsing by the caller.
     */
    @FormUrlEncoded
    @POST("Service/GetMyScore")     //我的积分
    Observable<ResponseData<String>> GetMyScore(@Field("UserID") String UserID);

    @FormUrlEncoded
    @POST("Service/GetOpartyPageList")  //活动
    Observable<ResponseData<List<OpartyEntity>>> GetOpartyPageList(@Field("PageIndex") String PageIndex,
                                                                   @Field("PageSize") String PageSize,
                                                                   @Field("HallID") String HallID);

    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("Service/GetQusList")
    Observable<ResponseData<List<HelpQuestion>>> GetQusList();

    @FormUrlEncoded
    @POST("Service/GetSampleDetail") //样品详情
    Observable<ResponseData<SampleDetail>> GetSampleDetail(@Field("SampleID") String SampleID,
                                                           @Field("UserID") String UserID,
                                                           @Field("ReceviedID") String ReceviedID);

    /**
     * Returns one SampleCenterListEntity object for the page rather than a List.
     */
    @FormUrlEncoded
    @POST("Service/GetSampleListInfo")
    Observable<ResponseData<SampleCenterListEntity>> GetSampleListInfo(@Field("pageIndex") String pageIndex,
                                                               @Field("pageSize") String pageSize);
    /**
     * Ten string fields. A null ShippingAdressID or CertifiedMaterial simply drops that key, so
     * the server sees fewer fields rather than empty values.
     */
    @FormUrlEncoded
    @POST("Service/ReceivedAddSample") //申请样品
    Observable<ResponseData<Object>> ReceivedAddSample(@Field("SampleID") String SampleID,
                                                        @Field("UserID") String UserID,
                                                        @Field("MyName") String MyName,
                                                        @Field("MyCounTry") String MyCounTry,
                                                        @Field("MyAdressDetail") String MyAdressDetail,
                                                        @Field("MyPhone") String MyPhone,
                                                        @Field("CertifiedMaterial") String CertifiedMaterial,
                                                        @Field("RecivedType") String RecivedType,
                                                        @Field("HallID") String HallID,
                                                        @Field("ShippingAdressID") String ShippingAdressID);


    /**
     * Type is an int and always sent, while the result is a list of per-status summaries.
     */
    @FormUrlEncoded
    @POST("OrderAbout/GetOrderStatusSize")
    Observable<ResponseData<List<OrderSummary>>> getOrderSummary(@Field("UserID") String userId, @Field("Type") int type);

    /**
     * Only KeyWords can be omitted (by passing null). The other four numeric values are always
     * sent, for example pageIndex 2 as "2".
     */
    @FormUrlEncoded
    @POST("OrderAbout/GetOrderList")
    Observable<ResponseData<List<Order>>> getOrders(@Field("UserID") String userId, @Field("KeyWords") String keyWords, @Field("OrderStatus") int orderStatus, @Field("Type") int type, @Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize);

    @FormUrlEncoded
    @POST("OrderAbout/GetOrderInfoNew")
    Observable<ResponseData<Order>> getOrderDetail(@Field("OrderID") String orderId, @Field("Type") int type);

    /**
     * Shares the CreateOrder path with the two-field CreateOrder below; the server sees only which
     * keys arrive. Here every numeric field, including TakeHallID and PayType, is always sent,
     * while a null AddressID or Note is dropped.
     */
    @FormUrlEncoded
    @POST("OrderAbout/CreateOrder")
    Observable<ResponseData<Object>> createOrder(@Field("UserID") String userId, @Field("HallProductID") long hallProductId, @Field("Count") long count, @Field("ProductStoreID") long productStoreId, @Field("OrderGetType") int orderGetType, @Field("PayType") int payType, @Field("AddressID") String addressId, @Field("TakeHallID") int takeHallId, @Field("Note") String note);

    /**
     * Sends the whole order set as one OrderList string. Its format is built by the caller, not by
     * this declaration.
     */
    @FormUrlEncoded
    @POST("OrderAbout/CreateOrder")
    Observable<ResponseData<Object>> CreateOrder(@Field("UserID") String userId, @Field("OrderList") String orderList);

    /**
     * ReasonID is an int and always present, while a null Note is omitted.
     */
    @FormUrlEncoded
    @POST("OrderAbout/CancelOrder")
    Observable<ResponseData<Object>> cancelOrder(@Field("UserID") String userId, @Field("OrderID") String orderId, @Field("ReasonID") int reasonId, @Field("Note") String note);

    /**
     * The Java name differs from the path, and ComFirmInquireOrder is what gets called.
     */
    @FormUrlEncoded
    @POST("OrderAbout/ComFirmInquireOrder")
    Observable<ResponseData<Object>> comfirmOrder(@Field("UserID") String userId, @Field("OrderID") String orderId);

    @FormUrlEncoded
    @POST("OrderAbout/ComFirmReceipt")
    Observable<ResponseData<Object>> confirmReceipt(@Field("UserID") String userId, @Field("OrderID") String orderId);

    @FormUrlEncoded
    @POST("OrderAbout/GetShippingAddressList")
    Observable<ResponseData<List<Address>>> getShippingAddressList(@Field("UserID") String userId);

    /**
     * Eleven fields; every string may be omitted by passing null, but IsDefault, an int, is always
     * sent, for example 0 as "0".
     */
    @FormUrlEncoded
    @POST("OrderAbout/UpdateShippingAddress")
    Observable<ResponseData<Object>> updateShippingAddress(@Field("UserID") String userId, @Field("AddressID") String addressId, @Field("Name") String name, @Field("CountryCode") String countryCode, @Field("Country") String country, @Field("Phone") String phone, @Field("State") String state, @Field("City") String city, @Field("Address") String address, @Field("PostCode") String postCode, @Field("IsDefault") int isDefault);

    /**
     * Only the address id is sent, with no UserID, unlike setDefaultShippingAddress.
     */
    @FormUrlEncoded
    @POST("OrderAbout/DeleteShippingAddress")
    Observable<ResponseData<Object>> deleteShippingAddress(@Field("AddressID") String addressId);

    @FormUrlEncoded
    @POST("OrderAbout/SetDefaultShippingAddress")
    Observable<ResponseData<Object>> setDefaultShippingAddress(@Field("UserID") String userId, @Field("AddressID") String addressId);

    /**
     * Same argument shape as CreateOrder above, but posts to CreateOrderByTrolley, so the choice
     * of method selects the server path.
     */
    @FormUrlEncoded
    @POST("OrderAbout/CreateOrderByTrolley")
    Observable<ResponseData<Object>> createOrders(@Field("UserID") String userId, @Field("OrderList") String orderList);

    /**
     * Same fields as createOrder minus PayType and Note, sent to CreateIwishOrder.
     */
    @FormUrlEncoded
    @POST("OrderAbout/CreateIwishOrder")
    Observable<ResponseData<Object>> recordYourRequirement(@Field("UserID") String userId, @Field("HallProductID") long hallProductId, @Field("Count") long count, @Field("ProductStoreID") long productStoreId, @Field("OrderGetType") int orderGetType, @Field("AddressID") String addressId, @Field("TakeHallID") int takeHallId);

    @FormUrlEncoded
    @POST("OrderAbout/SavePayVoucher")
    Observable<ResponseData<Object>> savePayVoucher(@Field("UserID") String userId, @Field("OrderID") String orderId, @Field("PayVoucher") String payVoucher);

    /**
     * Boolean payload answering for the user as a whole; no product id is sent.
     */
    @FormUrlEncoded
    @POST("OrderAbout/GetIsExsitInTrolley")
    Observable<ResponseData<Boolean>> GetIsExsitInTrolley(@Field("UserID") String userId);

    /**
     * SettlementVerification and DeleteTrolleyList take the same joined TrolleyIDList string and
     * differ only in path.
     */
    @FormUrlEncoded
    @POST("OrderAbout/SettlementVerification")
    Observable<ResponseData<Object>> SettlementVerification(@Field("UserID") String userId, @Field("TrolleyIDList") String trolleyIdList);

    @FormUrlEncoded
    @POST("OrderAbout/DeleteTrolleyList")
    Observable<ResponseData<Object>> DeleteTrolleyList(@Field("UserID") String userId, @Field("TrolleyIDList") String trolleyIdList);

    /**
     * Count and StoreID are strings here, while createOrder sends its count and store id as longs.
     */
    @FormUrlEncoded
    @POST("OrderAbout/AddTrolley")
    Observable<ResponseData<Object>> AddTrolley(@Field("UserID") String userId, @Field("HallProductID") String hallProductId, @Field("HallID") String hallId, @Field("Count") String count, @Field("StoreID") String storeId);

    /**
     * Changes one cart line by TrolleyID; the new Count is sent as text.
     */
    @FormUrlEncoded
    @POST("OrderAbout/EditTrolleyCount")
    Observable<ResponseData<Object>> EditTrolleyCount(@Field("UserID") String userId, @Field("TrolleyID") String trolleyId, @Field("Count") String count);

    @FormUrlEncoded
    @POST("OrderAbout/ClearTrolley")
    Observable<ResponseData<Object>> ClearTrolley(@Field("UserID") String userId);

    /**
     * getRoomDetail, getAppChatLang and exitRoom all post to this one path. They differ only in
     * the fields they send and the payload type they decode, so the caller's action value must
     * match the expected response shape.
     */
    @FormUrlEncoded
    @POST("dinodirect/user/Index/action")
    Observable<ResponseData<List<Room>>> getRoomDetail(@Field("uid") String uid,@Field("action") String action);


    /**
     * Uses the sibling friend path rather than the user path, with both fuid and uid plus an
     * action value.
     */
    @FormUrlEncoded
    @POST("dinodirect/friend/Index/action")
    Observable<ResponseData<Object>> agreeFriend(@Field("fuid") String fuid,@Field("uid") String uid,@Field("action") String action);

    @FormUrlEncoded
    @POST("dinodirect/user/Index/action")
    Observable<ResponseData<String>> getAppChatLang(@Field("uid") String uid,@Field("action") String action);
    @FormUrlEncoded
    @POST("dinodirect/user/Index/action")
    Observable<ResponseData<Object>> exitRoom(@Field("roomID") String roomID,@Field("uid") String uid,@Field("action") String action);

    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("Common/GetIndexBannerInfo")
    Observable<ResponseData<List<Advertisement>>> getAdvertisements();

    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("Common/GetLoginAdInfo")
    Observable<ResponseData<List<Advertisement>>> getLoginAdInfo();

    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("Service/GetOpportunityExample")
    Observable<ResponseData<NewSendInfoEntity>> getMatchInfo();

    /**
     * Server time arrives as a String payload; parsing it into a date is left to the caller.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("Service/GetServerDateTime")
    Observable<ResponseData<String>> getWebTime();

    @FormUrlEncoded
    @POST("Common/SaveIndexClick")
    Observable<ResponseData<Object>> saveIndexClick(@Field("UserID") String userId, @Field("Type") String type);

    /**
     * Type is an int and always sent, while a null OrderID is dropped from the body.
     */
    @FormUrlEncoded
    @POST("Common/SendPushMessage")
    Observable<ResponseData<Object>> sendPushMessage(@Field("OwnUserID") String ownUserId, @Field("ToUserID") String toUserId, @Field("Type") int type, @Field("OrderID") String orderId);

    /**
     * Coordinates are doubles converted with Double.toString, as in getRecommendHalls, and Type is
     * always present.
     */
    @FormUrlEncoded
    @POST("ProductAbout/GetNewRecommendProductList")
    Observable<ResponseData<List<Product>>> getRecommendProducts(@Field("UserID") String userId, @Field("Longitude") double longitude, @Field("Latitude") double latitude, @Field("Type") int type);

    /**
     * All seven values are strings, so any of them, including Sort, can be left out by passing
     * null.
     */
    @FormUrlEncoded
    @POST("ProductAbout/SearchProduct")
    Observable<ResponseData<List<Product>>> searchProduct(@Field("KeyWords") String keyWords, @Field("CountryName") String countryName, @Field("cid") String cid, @Field("Type") String type, @Field("Sort") String sort, @Field("PageIndex") String pageIndex, @Field("PageSize") String pageSize);
    @FormUrlEncoded
    @POST("HallAbout/GetMyHallListStatus")
    Observable<ResponseData<HallListStatusEntity>> getMyHallListStatus(@Field("UserID") String UserID);

    /**
     * Uses the same paging keys as the other list calls, keyed by ProductID rather than by user.
     */
    @FormUrlEncoded
    @POST("HallAbout/GetMyShopProductHall")   //获取商品加驻的档口
    Observable<ResponseData<List<ChooseHall>>> getMyShopProductHall(@Field("ProductID") String ProductID,
                                                                    @Field("PageIndex") String PageIndex,
                                                                    @Field("PageSize") String PageSize);
}
