/*
 * Stand-in for Baidu Frontia push (com.baidu.frontia.api), not served by any registry. Plain
 * stand-in: the receiver of the Baidu push service's broadcasts, which hands each one to the matching
 * callback. No Baidu push service runs here, so no such broadcast is ever sent by it.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_listtags";

	/**
	 * Hands the service's broadcast to its callback: a push message to onMessage, a clicked
	 * notification to onNotificationClicked, and the reply to a bind, unbind or tag request (the
	 * method name, an error code and the JSON reply as content) to onBind, onUnbind, onSetTags,
	 * onDelTags or onListTags.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(EXTRA_NOTIFICATION_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			JSONObject reply = parse(intent.getByteArrayExtra(EXTRA_CONTENT));
			String requestId = reply.optString("request_id", null);
			JSONObject params = reply.optJSONObject("response_params");
			if (params == null) {
				params = new JSONObject();
			}
			if (METHOD_BIND.equals(method)) {
				boolean ok = errorCode == 0;
				onBind(context, errorCode, ok ? params.optString("appid", null) : null,
						ok ? params.optString("user_id", null) : null,
						ok ? params.optString("channel_id", null) : null, requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if (METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, errorCode, tags(params, "details", 0, true), tags(params, "details", 0, false),
						requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, errorCode, tags(params, "details", 0, true), tags(params, "details", 0, false),
						requestId);
			} else if (METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, errorCode, names(params.optJSONArray("tags")), requestId);
			}
		}
	}

	private static JSONObject parse(byte[] content) {
		if (content != null) {
			try {
				return new JSONObject(new String(content, "UTF-8"));
			} catch (JSONException e) {
				// an unreadable reply has no fields
			} catch (java.io.UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
		}
		return new JSONObject();
	}

	/** Tags of a set/delete reply: those whose result equals (succeeded) or differs from (failed) ok. */
	private static List<String> tags(JSONObject params, String key, int ok, boolean succeeded) {
		List<String> result = new ArrayList<String>();
		JSONArray details = params.optJSONArray(key);
		if (details != null) {
			for (int i = 0; i < details.length(); i++) {
				JSONObject item = details.optJSONObject(i);
				if (item != null && (item.optInt("result", -1) == ok) == succeeded) {
					result.add(item.optString("tag"));
				}
			}
		}
		return result;
	}

	private static List<String> names(JSONArray tags) {
		List<String> result = new ArrayList<String>();
		if (tags != null) {
			for (int i = 0; i < tags.length(); i++) {
				JSONObject item = tags.optJSONObject(i);
				result.add(item != null ? item.optString("name") : tags.optString(i));
			}
		}
		return result;
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
