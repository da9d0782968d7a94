/*
 * Handles incoming cloud-messaging pushes: onHandleIntent reads the "content" extra as JSON and
 * dispatches on its "type" field to one handler per kind of push. Each handler first checks that
 * someone is logged in and that the push names that user. Order, wallet and product pushes then
 * store a NotifiyVo row through NotifyTable and post a system notification via sendNotification.
 * Instant-message pushes only rerun the app's post-login setup. Order pushes first fetch the order
 * detail, so their row and notification are produced inside the web call's success callback.
 */
package com.galritra.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.WalletActivity;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.entity.Login;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Order;
import com.galritra.entity.OrderDetail;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.WeakJSONObject;
import com.galritra.webapi.OrderDetailAPI;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;
import com.galritra.webview.ShoppingWebViewActivity;

import org.json.JSONException;

public class GcmIntentService extends IntentService {
	
	private static final String TAG = GcmIntentService.class.getSimpleName();
	
	/**
	 * Values of the push JSON "type" field; the dispatcher compares with equalsIgnoreCase, so
	 * "ORDER_STATUS" matches as well as "order_status".
	 */
	private static final String PUSH_CONTENT_TYPE_ORDER_STATUS = "order_status";
	private static final String PUSH_CONTENT_TYPE_WALLET_TRANS = "wallet_transaction";
	private static final String PUSH_CONTENT_TYPE_PRODUCT_UP = "product_up";
	private static final String PUSH_CONTENT_TYPE_PRODUCT_DOWN = "product_down";
	private static final String PUSH_CONTENT_TYPE_PRODUCT_PRICE = "product_price";
	private static final String PUSH_CONTENT_TYPE_INSTANT_MSG = "instant_msg";
	
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    
    /**
     * The name passed to IntentService labels its worker thread; intents are handled one at a time
     * on that thread, not on the main thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Runs once per intent delivered by GcmBroadcastReceiver. Only data messages with a non-empty
     * "content" extra are parsed; other message types fall straight through to the wake-lock
     * release. A push whose "type" matches none of the known values is only logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message types
             * are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // POST notification of received message.
            	String pushContent = extras.getString("content");
            	// This early exit skips the release at the end of the method, so the wake lock has
            	// to be released here too.
            	if (pushContent == null || pushContent.isEmpty()) {
            		Log.i(TAG, "empty push content property");
            		GcmBroadcastReceiver.completeWakefulIntent(intent);
            		return;
            	}
            	try {
            		// A JSONException raised while parsing is caught below; the push is then
            		// logged and dropped with nothing stored or shown.
            		WeakJSONObject pushContentJSON = new WeakJSONObject(pushContent);
            		String pushContentType = pushContentJSON.getString("type");
            		if (PUSH_CONTENT_TYPE_ORDER_STATUS.equalsIgnoreCase(pushContentType)) {
            			handleOrderStatusPush(pushContentJSON);
            		} else if (PUSH_CONTENT_TYPE_WALLET_TRANS.equalsIgnoreCase(pushContentType)) {
            			handleWalletTransPush(pushContentJSON);
            		} else if (PUSH_CONTENT_TYPE_PRODUCT_UP.equalsIgnoreCase(pushContentType)) {
            			// The three product types share one handler, which picks notify type 1025,
            			// 1026 or 1027 from the type string passed in.
            			handleProductPush(pushContentJSON, pushContentType);
            		} else if (PUSH_CONTENT_TYPE_PRODUCT_DOWN.equalsIgnoreCase(pushContentType)) {
            			handleProductPush(pushContentJSON, pushContentType);
            		} else if (PUSH_CONTENT_TYPE_PRODUCT_PRICE.equalsIgnoreCase(pushContentType)) {
            			handleProductPush(pushContentJSON, pushContentType);
            		} else if (PUSH_CONTENT_TYPE_INSTANT_MSG.equalsIgnoreCase(pushContentType)) {
            			handleInstantMessagePush(pushContentJSON);
            		} else {
            			Log.i(TAG, "unknown push content type: " + pushContentType);
            		}
            	} catch (JSONException e) {
            		Log.e(TAG, "can not parse push content: " + pushContent, e);
            	}
                // Logged only for data messages, and only after the push has been dispatched.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Handles an order-status push for the logged-in user. It reads "order_id" and asks
     * OrderDetailAPI for that order. The notification row is stored, and notification type 1023 is
     * posted with the order id, only in the success callback; on failure nothing is stored or
     * shown.
     */
    private void handleOrderStatusPush(WeakJSONObject pushContentJSON) {
    	Login loginInfo = GalriTraCommon.getLoginResult(GcmIntentService.this);
    	// With no stored login there is nobody to notify, so the push is ignored.
    	if (loginInfo == null) {
    		return;
    	}
    	String userId = null;
    	try {
    		userId = pushContentJSON.getString("user_id");
    	}catch (JSONException e) {
    		Log.e(TAG, "handleOrderStatusPush, parse 'user_id' failed.", e);
    	}
    	if (!loginInfo.userID.equals(userId)) {
    		return;
    	}

        // Declared final so the anonymous callback can fill in its content once the order detail
        // arrives.
        final NotifiyVo n = new NotifiyVo();
        n.setProcessed(0);
		n.setTime(System.currentTimeMillis());
		n.setType(1023);
		
    	try {
    		// userId is reused here to hold the order id, so from now on it carries "order_id",
    		// and that value is what goes into the row's user-id field.
    		userId = pushContentJSON.getString("order_id");
    	} catch (JSONException e) {
    		Log.e(TAG, "handleOrderStatusPush, parse 'order_id' failed.", e);
    		return;
    	}
		n.setUserId(userId);

		// A separate final copy is needed because userId is reassigned above, and the callback can
		// only capture a final or effectively final variable.
		final String finalOrderId = userId;
			OrderDetailAPI api = new OrderDetailAPI();
        api.setOrderDetailId(finalOrderId);
        api.setCallback(new WebAPITask.WebAPICallback() {
            @Override
            public void onSuccess(WebAPIResult result) {
            	OrderDetail orderDetail = (OrderDetail) result.data;
                // Stored content is the order number and status joined by a comma, e.g. order A100
                // in status 3 gives "A100,3".
                n.setContent(orderDetail.mOrder.orderNo + "," + orderDetail.mOrder.orderStatus);
				SQLiteDatabase db = DBHelper.getInstance(GcmIntentService.this).getWritableDatabase();
				NotifyTable nt = new NotifyTable(db);
		        nt.insert(n);
        		String title = getResources().getString(R.string.push_order_status_notification_text, orderDetail.mOrder.orderNo, Order.getOrderStatusText(GcmIntentService.this, orderDetail.mOrder.orderStatus));
        		// Type 1023 makes sendNotification open OrderDetailActivity with this order id.
        		sendNotification(title, 1023, finalOrderId);
            }
            @Override
            public void onFailure(WebAPIResult result) {
            	
            }
        });
        api.execute();
    }
    
    /**
     * Applies the same login and user checks as the other handlers. It then records a type-1024
     * row whose user-id and content fields both hold "trans_number", and posts a notification that
     * opens WalletActivity.
     */
    private void handleWalletTransPush(WeakJSONObject pushContentJSON) {
    	Login loginInfo = GalriTraCommon.getLoginResult(GcmIntentService.this);
    	if (loginInfo == null) {
    		return;
    	}
    	String userId = null;
    	try {
    		userId = pushContentJSON.getString("user_id");
    	}catch (JSONException e) {
    		// A parse failure is only logged; userId stays null, and the equals check below drops
    		// the push.
    		Log.e(TAG, "handleProductPush, parse 'user_id' failed.", e);
    	}
    	if (!loginInfo.userID.equals(userId)) {
    		return;
    	}
    	String transNo;
		try {
			transNo = pushContentJSON.getString("trans_number");
		} catch (JSONException e) {
			Log.e(TAG, "handleWalletTransPush, parse 'trans_number' failed.", e);
			// Without a transaction number nothing is stored or shown.
			return;
		}
		NotifiyVo n = new NotifiyVo();
		n.setProcessed(0);
		n.setTime(System.currentTimeMillis());
		n.setType(1024);
		n.setUserId(transNo);
		n.setContent(transNo);

		// insert into database
		SQLiteDatabase db = DBHelper.getInstance(GcmIntentService.this).getWritableDatabase();
		NotifyTable nt = new NotifyTable(db);
        nt.insert(n);
        
		// The message is a fixed string resource. The transaction number is passed along, but the
		// 1024 branch of sendNotification does not put it into the intent.
		String title = getResources().getString(R.string.push_wallet_trans_notification_text);
		sendNotification(title, 1024, transNo);
    }

    /**
     * Serves the product up, down and price pushes. pushType selects the stored type and the UI
     * type (1025, 1026 or 1027), plus the message resource, which is formatted with "sku". The sku
     * also becomes the row's user-id and content, and the last segment of the product page URL the
     * notification opens.
     */
    private void handleProductPush(WeakJSONObject pushContentJSON, String pushType) {
    	Login loginInfo = GalriTraCommon.getLoginResult(GcmIntentService.this);
    	if (loginInfo == null) {
    		return;
    	}
    	String userId = null;
    	try {
    		userId = pushContentJSON.getString("user_id");
    	}catch (JSONException e) {
    		Log.e(TAG, "handleProductPush, parse 'user_id' failed.", e);
    	}
    	if (!loginInfo.userID.equals(userId)) {
    		return;
    	}
    	// MIN_VALUE remains only if pushType matches none of the three names. In that case the row
    	// is still inserted with no type set, and sendNotification logs the unknown type and shows
    	// nothing.
    	int pushType_ui = Integer.MIN_VALUE;
    	String title = "";
    	String productId = "";
    	NotifiyVo n = new NotifiyVo();
		n.setProcessed(0);
		n.setTime(System.currentTimeMillis());
		try {
	    	if (PUSH_CONTENT_TYPE_PRODUCT_UP.equalsIgnoreCase(pushType)) {
	    		n.setType(1025);
	    		pushType_ui = 1025;
	    		title = getResources().getString(R.string.push_product_up_notification_text, pushContentJSON.getString("sku"));
	    	} else if (PUSH_CONTENT_TYPE_PRODUCT_DOWN.equalsIgnoreCase(pushType)) {
	    		n.setType(1026);
	    		pushType_ui = 1026;
	    		title = getResources().getString(R.string.push_product_down_notification_text, pushContentJSON.getString("sku"));
	    	} else if (PUSH_CONTENT_TYPE_PRODUCT_PRICE.equalsIgnoreCase(pushType)) {
	    		n.setType(1027);
	    		pushType_ui = 1027;
	    		title = getResources().getString(R.string.push_product_price_notification_text, pushContentJSON.getString("sku"));
	    	}
			// If reading "sku" throws, the method returns before anything is stored, whichever
			// branch ran.
			productId = pushContentJSON.getString("sku");
		} catch (JSONException e) {
			Log.e(TAG, "handleProductPush, failed to parse JSON property.", e);
			return;
		}
		n.setUserId(productId);
		n.setContent(productId);

		// insert into database
		SQLiteDatabase db = DBHelper.getInstance(GcmIntentService.this).getWritableDatabase();
		NotifyTable nt = new NotifyTable(db);
        nt.insert(n);
        
		// For sku 12345 the notification opens the product detail path above ending in /12345.
		sendNotification(title, pushType_ui, "http://www.shop-site.example/Product/Detail/" + productId);
    }
    
    /**
     * Matches the push's "to" field against the logged-in user name, not the user id. On a match
     * it reruns the app's post-login setup for that name; no row or notification is created.
     */
    private void handleInstantMessagePush(WeakJSONObject pushContentJSON) {
    	Login loginInfo = GalriTraCommon.getLoginResult(GcmIntentService.this);
    	if (loginInfo == null) {
    		return;
    	}
    	String to = null;
    	try {
    		to = pushContentJSON.getString("to");
    	}catch (JSONException e) {
    		Log.e(TAG, "handleInstantMessagePush, parse 'to' failed. " + pushContentJSON.toString());
    	}
    	// The null check keeps a login without a user name from failing on equals. A null "to"
    	// left by a parse failure also fails the match and returns.
    	if (loginInfo.userName == null || !loginInfo.userName.equals(to)) {
    		return;
    	}
    	
    	StringsApp.getInstance().initAfterLogin(to, false);
    }
    
    
    // notify types: 1023 order status, 1024 wallet transaction, 1025/1026/1027 product up/down/price
    private void sendNotification(String msg, int type, Object data) {
    	
    	// Each known type picks the activity to open and the notification title; an unknown type
    	// returns before anything is posted. msg becomes both the short text and the expanded
    	// big-text body.
    	String title = null;
    	Intent intent = null;
    	if (1023 == type) {
    		intent = new Intent(this, OrderDetailActivity.class);
    		// Only the order type passes data as "order_id". The product types pass it as a page
    		// URL, and the wallet type ignores it.
    		intent.putExtra("order_id", data.toString());
    		title = getResources().getString(R.string.push_order_status_notification_title);
    	} else if (1024 == type) {
    		intent = new Intent(this, WalletActivity.class);
    		title = getResources().getString(R.string.push_wallet_trans_notification_title);
    	} else if (1025 == type) {
            intent = new Intent(this, ShoppingWebViewActivity.class);
            // Opens the web view on the shopping tab at the product URL carried in data.
            intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
            intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, data.toString());
    		title = getResources().getString(R.string.push_product_up_notification_title);
    	} else if (1026 == type) {
            intent = new Intent(this, ShoppingWebViewActivity.class);
            intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
            intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, data.toString());
    		title = getResources().getString(R.string.push_product_down_notification_title);
    	} else if (1027 == type) {
            intent = new Intent(this, ShoppingWebViewActivity.class);
            intent.putExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB, "shopping");
            intent.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, data.toString());
    		title = getResources().getString(R.string.push_product_price_notification_title);
    	} else {
    		Log.i(TAG, "sendNotification, unknown notify type: " + type);
    		return;
    	}
    	
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time, cast to int, is the request code. This gives each PendingIntent its
        // own identity, so FLAG_UPDATE_CURRENT does not overwrite the extras of a notification
        // still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.small_logo)
		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.noti_logo))
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Device-default sound, vibration and lights are OR-ed in after build(), so they add to
        // whatever the builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The notification id is the type, so a new push of the same type replaces the one still
        // shown. For example, a second order update replaces the first, while a wallet notice
        // stays alongside it.
        mNotificationManager.notify(type, notification);
    }

}
