package com.galritra.net;

import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.LastOrderInfo;
import com.galritra.entity.order.TradeClause;
import com.galritra.entity.order.TransportPort;
import com.galritra.order.DeliveryInfo;
import com.galritra.order.Enquiry;
import com.galritra.order.Reason;
import com.galritra.order.RefundInfo;
import com.galritra.order.UserPayInfo;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 订单接口
 */
public interface OrderService {
	/**
	 * 获取与某人沟通的订单数量
	 * 
	 * @param OwnUserID
	 *            ：当前用户ID
	 * @param ToUserID
	 *            ：要比较的用户ID
	 */
	@FormUrlEncoded
	@POST("OrderService/GetDoingCount")
	public Observable<ResponseData<String>> GetDoingCount(@Field("OwnUserID") String OwnUserID, @Field("ToUserID") String ToUserID);

	/**
	 * 获取最后一个订单
	 * 
	 * @param UserID
	 *            用户ID
	 */
	@FormUrlEncoded
	@POST("OrderService/GetLastOrderInfo")
	public Observable<ResponseData<LastOrderInfo>> GetLastOrderInfo(@Field("UserID") String UserID);

	/**
	 * 更换支付信息保存
	 * 
	 * @param UserID
	 *            ：用户ID
	 * @param FirstName
	 *            ：名字
	 * @param LastName
	 *            ：姓氏
	 * @param Country
	 *            ：国家
	 * @param State
	 *            ：州
	 * @param City
	 *            ：城市
	 * @param Zip
	 *            ：邮编
	 * @param Address
	 *            ：地址
	 * @param Email
	 *            ：邮箱
	 * @param Phone
	 *            ：电话
	 */
	@FormUrlEncoded
	@POST("OrderService/UpdateUserPayInfo")
	public Observable<ResponseData<Object>> UpdateUserPayInfo(@Field("UserID") String UserID, @Field("FirstName") String FirstName,
			@Field("LastName") String LastName, @Field("Country") String Country, @Field("State") String State, @Field("City") String City,
			@Field("Zip") String Zip, @Field("Address") String Address, @Field("Email") String Email, @Field("Phone") String Phone);

	/**
	 * 处理退款请求(同意or拒绝)
	 * 
	 * @param OrderID
	 *            : 订单ID
	 * @param UserID
	 *            :用户ID
	 * @param AccessType
	 *            :退款种类
	 */
	@FormUrlEncoded
	@POST("OrderService/AccessRefund")
	public Observable<ResponseData<Object>> accessRefund(@Field("OrderID") String OrderID, @Field("UserID") String UserID, @Field("AccessType") int AccessType);

	/**
	 * 申请退款
	 * 
	 * @param OrderID
	 *            ：订单ID
	 * @param UserID
	 *            ：用户ID
	 * @param RefundID
	 *            ：退款原因ID
	 * @param RefundMessage
	 *            ：自定义退款信息
	 * @param ImgUrl
	 *            ：图片URL
	 */
	@FormUrlEncoded
	@POST("OrderService/ApplyRefund")
	public Observable<ResponseData<Object>> applyForRefund(@Field("OrderID") String OrderID, @Field("UserID") String UserID,
			@Field("RefundID") int RefundID, @Field("RefundMessage") String RefundMessage, @Field("ImgUrl") String ImgUrl);

	/**
	 * 取消订单 or 关闭订单
	 * 
	 * @param OrderID
	 *            订单ID
	 * @param UserID
	 *            ：用户ID
	 * @param CancelType
	 *            :取消或关闭类型
	 * @param ReasonID
	 *            ：取消原因，关闭原因
	 * @param Note
	 *            :填写的备注
	 */
	@FormUrlEncoded
	@POST("OrderService/CancelOrder")
	public Observable<ResponseData<Object>> cancelOrCloseOrder(@Field("OrderID") String OrderID, @Field("UserID") String UserID,
			@Field("CancelType") int CancelType, @Field("ReasonID") int ReasonID, @Field("Note") String Note);

	/**
	 * 确认询价订单
	 * 
	 * @param OrderID
	 *            ：订单ID
	 * @param UserID
	 *            ：用户ID
	 */
	@FormUrlEncoded
	@POST("OrderService/ComFirmInquireOrder")
	public Observable<ResponseData<Object>> comfirmEnquireOrder(@Field("OrderID") String OrderID, @Field("UserID") String UserID);

	/**
	 * 卖家发货
	 * 
	 * @param OrderID
	 *            ：订单ID
	 * @param UserID
	 *            ：用户ID
	 * @param RransportNO
	 *            ：快递单号
	 * @param Comment
	 *            ：备注信息
	 * @param ImgUrl
	 *            :快递单图片
	 */
	@FormUrlEncoded
	@POST("OrderService/SetRransport")
	public Observable<ResponseData<Object>> deliver(@Field("OrderID") String OrderID, @Field("UserID") String UserID,
			@Field("RransportNO") String RransportNO, @Field("Comment") String Comment, @Field("ImgUrl") String ImgUrl);

	@FormUrlEncoded
	@POST("OrderService/GetRransportInfo")
	public Observable<ResponseData<DeliveryInfo>> getDeliveryInfo(@Field("OrderID") String OrderID);

	/**
	 * 获取询价回复
	 * 
	 * @param OrderID
	 *            订单ID
	 */
	@FormUrlEncoded
	@POST("OrderService/GetInquireOrderReply")
	public Observable<ResponseData<Enquiry>> getEnquiry(@Field("OrderID") String OrderID);

	/**
	 * 获取取消或关闭原因列表
	 * 
	 * @param GroupKey
	 *            ：原因分组Key
	 */
	@FormUrlEncoded
	@POST("OrderService/GetContextList")
	public Observable<ResponseData<List<Reason>>> getReasons(@Field("GroupKey") String GroupKey);

	/**
	 * 获取申请退款信息
	 * 
	 * @param OrderID
	 *            订单ID
	 */
	@FormUrlEncoded
	@POST("OrderService/GetReturnMoneyContext")
	public Observable<ResponseData<RefundInfo>> getRefundInfo(@Field("OrderID") String OrderID);

	/**
	 * 获取获取交易条款列表
	 */
	@POST("OrderService/GetTradeTermsList")
	public Observable<ResponseData<List<TradeClause>>> getTradeTermsList();

	/**
	 * 获取配送航运和港口列表
	 * 
	 * @param CountryCode
	 *            ：国家Code
	 * @param KeyWords
	 *            ：关健字
	 */
	@FormUrlEncoded
	@POST("OrderService/GetTransportPortList")
	public Observable<ResponseData<List<TransportPort>>> getTransportPortList(@Field("CountryCode") String CountryCode,
			@Field("KeyWords") String KeyWords);

	/**
	 * 获取保存的支付信息
	 * 
	 * @param UserID
	 *            ：用户ID
	 */
	@FormUrlEncoded
	@POST("OrderService/GetUserPayInfo")
	public Observable<ResponseData<UserPayInfo>> getUserPayInfo(@Field("UserID") String UserID);

	/**
	 * 回复or修改询价订单
	 * 
	 * @param OrderID
	 *            询价Order ID
	 * @param Length
	 *            包裹长
	 * @param Width
	 *            包裹宽
	 * @param Height
	 *            包裹高
	 * @param Weight
	 *            :包裹重
	 * @param DayCount
	 *            :卖家费时(天)
	 * @param PostCompanyID
	 *            :物流公司名称代码
	 * @param PostCompanyName
	 *            :物流公司名称
	 * @param FreightAmount
	 *            :运费
	 * @param OrderAmount
	 *            :订单金额(商品货款)
	 * @param PayType
	 *            :报价付款方式
	 * @param Proportion
	 *            :第一阶段订金比例
	 * @param SalerID
	 *            :卖家ID
	 */
	@FormUrlEncoded
	@POST("OrderService/ReplyInquireOrder")
	public Observable<ResponseData<Object>> replyOrModifyEnquiry(@Field("OrderID") String OrderID, @Field("Length") int Length,
			@Field("Width") int Width, @Field("Height") int Height, @Field("Weight") float Weight, @Field("DayCount") int DayCount,
			@Field("PostCompanyID") String PostCompanyID, @Field("PostCompanyName") String PostCompanyName,
			@Field("FreightAmount") float FreightAmount, @Field("OrderAmount") float OrderAmount, @Field("PayType") int PayType,
			@Field("Proportion") int Proportion, @Field("SalerID") String SalerID);

	/**
	 * 支付凭证上传保存
	 * 
	 * @param OrderID
	 *            :订单ID
	 * @param UserID
	 *            :用户ID
	 * @param payParam
	 *            :支付参数
	 * @param payVoucher
	 *            :支付凭证URL
	 */
	@FormUrlEncoded
	@POST("OrderService/SavePayVoucher")
	public Observable<ResponseData<Object>> savePaymentVoucher(@Field("OrderID") String OrderID, @Field("UserID") String UserID,
			@Field("PayParam") String payParam, @Field("PayVoucher") String payVoucher);

	/**
	 * 保存询价订单，生成询价订单
	 * 
	 * @param BuyerID
	 *            :买家ID
	 * @param SalerID
	 *            :卖家ID
	 * @param TradeTermsID
	 *            :交易条款ID
	 * @param ShippingMethodID
	 *            :配送方式ID
	 * @param ShippingID
	 *            :港口ID
	 * @param PayType
	 *            :付款方式
	 * @param Proportion
	 *            :押金比例
	 * @param AddressID
	 *            :收货地址
	 * @param JsonProductList
	 *            :产品JSON数据
	 */
	@FormUrlEncoded
	@POST("OrderService/SetInquireOrder")
	public Observable<ResponseData<String>> sendOrder(@Field("BuyerID") String BuyerID, @Field("SalerID") String SalerID,
			@Field("TradeTermsID") int TradeTermsID, @Field("ShippingMethodID") int ShippingMethodID, @Field("PortID") int ShippingID,
			@Field("PayType") int PayType, @Field("Proportion") int Proportion, @Field("AddressID") String AddressID,
			@Field("JsonProductList") String JsonProductList);
}
