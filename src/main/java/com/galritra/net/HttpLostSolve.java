/*
 * Checks a status service and reacts to its answer. httpLost posts to a fixed address, reads the
 * whole reply and parses it as JSON. If state.code is 0 and data.WHStatus is "1", it opens
 * HttpLostSolveActivity with WHEndTime as the int extra "hour". Every other answer, and every
 * exception, sends message 7 to the handler. The call blocks while the request runs.
 */
package com.galritra.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galritra.StringsApp;
import com.galritra.activity.HttpLostSolveActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/**
 * 判断网络状态
 * 
 */
public class HttpLostSolve {
	private Context context;

	/**
	 * 不需要url，使用默认地址
	 * 
	 * @param context
	 */
	public HttpLostSolve(Context context) {
		this.context = context;
	}

	public void httpLost(Handler handler) {
		try {
			HttpPost httpPost;
			httpPost = new HttpPost("http://wh.market.example/Service/GetWHStatus");

			HttpClient client = new DefaultHttpClient();
			// Both limits are in milliseconds: 5000 ms to connect and 5000 ms of read inactivity.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			InputStream is = null;
			BufferedReader br = null;
			try {
				HttpResponse response = client.execute(httpPost);
				is = response.getEntity().getContent();

				br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null)
					sb.append(line);
				String json = sb.toString();
				JSONObject root = new JSONObject(json);
				JSONObject state = root.optJSONObject("state");
				// If "state" is absent, optJSONObject returns null and optInt throws
				// NullPointerException. The outer catch then sends message 7.
				int code = state.optInt("code");
				if (code == 0) {
					JSONObject json_data = root.optJSONObject("data");
					String WHStatus = json_data.optString("WHStatus");
					String WHEndTime = json_data.optString("WHEndTime");
					// Only the exact string "1" opens the page; any other or missing WHStatus
					// takes the else branch.
					if ("1".equals(WHStatus)) {
						//维护中，显示维护页面
						Activity activity = StringsApp.getInstance().getCurrentActivity();
						// With no current activity the page is not opened and no message is sent.
						if(activity != null) {
							Intent intent = new Intent(activity, HttpLostSolveActivity.class);
							// parseInt throws NumberFormatException for a missing or non-numeric
							// WHEndTime. The outer catch then sends message 7, and the page is not
							// opened.
							intent.putExtra("hour", Integer.parseInt(WHEndTime));
							activity.startActivity(intent);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(7);
						}
					}

				} else {
					if (handler != null) {
						handler.sendEmptyMessage(7);
					}
				}
			} finally {
				// The reader is closed before the stream beneath it, and both closes also run when
				// parsing throws.
				if (br != null)
					br.close();
				if (is != null)
					is.close();
			}

		} catch (Exception e) {
			e.getMessage();
			if (handler != null) {
				handler.sendEmptyMessage(7);
			}
		}

	}

}
