/*
 * Receives callbacks from the Frontia push SDK. After a successful bind, if a user is logged in,
 * it sends this device's push user id and channel id for that user to two backend endpoints
 * through BaiduUpdateAPI. A failed bind shows a toast with the error code. Incoming messages of
 * type 1 are posted as a system notification that opens a web view at the message's url. The
 * unbind, tag and click callbacks do nothing.
 */
package com.galritra.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.LogHelper;
import com.galritra.webapi.BaiduUpdateAPI;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;
import com.galritra.webview.TwoDimensionCodeWebViewActivity;

import java.util.List;

import org.json.JSONObject;

public class PushMessageRecevier extends FrontiaPushMessageReceiver implements WebAPITask.WebAPICallback {
	/**
	 * Both endpoints receive the same registration; onBind sends one request to each.
	 */
	private String urlb = "http://push-b.backend.example/User/UserMobile.ashx";
	private String url = "http://push.backend.example/User/UserMobile.ashx";
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server提供的单播推送接口。 
	 *  @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 -成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		if (errorCode == 0) {
			Login login = GalriTraCommon.getLoginResult(context);
			// With no stored login, a successful bind uploads nothing.
			if (login != null) {
				// 绑定成功
				String id = GalriTraCommon.getUserId(context);
				// The device key is the push user id and channel id joined by a comma, e.g. user
				// 123 and channel 456 give "123,456".
				String baiduId = String.format("%s,%s", userId, channelId);
				// Each upload gets its own empty callback, so the results of both requests are
				// ignored rather than handled by this class's onSuccess and onFailure.
				BaiduUpdateAPI bu = new BaiduUpdateAPI(context, id, baiduId,urlb);
				bu.setCallback(new WebAPITask.WebAPICallback() {

					@Override
					public void onSuccess(WebAPIResult result) {

					}

					@Override
					public void onFailure(WebAPIResult result) {

					}
				});
				bu.execute();
				BaiduUpdateAPI bu2= new BaiduUpdateAPI(context, id, baiduId,url);
				bu2.setCallback(new WebAPITask.WebAPICallback() {

					@Override
					public void onSuccess(WebAPIResult result) {

					}

					@Override
					public void onFailure(WebAPIResult result) {

					}
				});
				bu2.execute();
			}

		}
		else {
			// The toast reads the baiduerror string, a colon and the code, e.g. error 5 gives
			// "<baiduerror text>: 5".
			String errorinfo = String.format("%s: %s",context.getString(R.string.baiduerror), String.valueOf(errorCode));
			StringsApp.getInstance().showToast(errorinfo);
		}

	}

	/**
	 * 接收UnBind接口的返回值，用来判断UnBind请求结果是否成功
	 * 
	 * @param context
	 *            BroadcastReceiver执行的Context
	 * @param errorCode
	 *            解绑定接口返回值，0 - 成功
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * listTags 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	/**
	 * Parses message as JSON, and a missing or null "type" defaults to 1. "msg", "url" and "title"
	 * are read before the type check, so a message lacking any of them is dropped by the catch-all
	 * below even when it is not type 1. Other types are parsed but produce no notification.
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			int type = 1;
			if (!jsonObject.isNull("type")) {
				type = jsonObject.getInt("type");
			}
			String msg = jsonObject.getString("msg");
			String url = jsonObject.getString("url");
			String title = jsonObject.getString("title");
			if (type == 1) {
					Intent intent = new Intent(context, TwoDimensionCodeWebViewActivity.class);
			        intent.putExtra(TwoDimensionCodeWebViewActivity.INTENT_EXTERA_URL, url);
			        NotificationManager mNotificationManager = (NotificationManager)
			                context.getSystemService(Context.NOTIFICATION_SERVICE);
			        // The time-based request code keeps each PendingIntent distinct, so every
			        // notification keeps its own url extra.
			        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(),
			                intent, PendingIntent.FLAG_UPDATE_CURRENT);
			       
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.small_logo)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_logo))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);
			        mBuilder.setContentIntent(contentIntent);
			        Notification notification = mBuilder.build();
			        notification.defaults |= Notification.DEFAULT_SOUND;
			        notification.defaults |= Notification.DEFAULT_VIBRATE;
			        notification.defaults |= Notification.DEFAULT_LIGHTS;
			        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			        // The fixed id 1029 means each new type-1 message replaces the previous one if
			        // it is still shown.
			        mNotificationManager.notify(1029, notification);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}


	@Override
	public void onSuccess(WebAPIResult result) {
		
	}

	@Override
	public void onFailure(WebAPIResult result) {
		// Only a result code of 0 is logged as success; any other code is logged as failure.
		if(result.code==0){
			LogHelper.i("devlog", "成功");
		}else{
			LogHelper.i("devlog", "失败");
		}
	}

}
