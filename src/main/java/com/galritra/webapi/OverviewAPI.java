/*
 * Fetches the user's overview summary by posting uid and language to the overview endpoint, then
 * maps the object payload through Overview.fromQYJSON. The combined order-list task sends this
 * same request when it is asked for the overview too. Parse failures and IO, HTTP or JSON errors
 * surface as WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.entity.Overview;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 获取 概览信息
 * 
 */
public class OverviewAPI extends WebAPITask {
	private static final String API_PATH = "User/UserMobile.ashx?source=getoverviewinfo";
	private String mUserId;
	/**
	 * Sent as the "langue" field, and defaults to "en" when no language is set.
	 */
	private String mLanguage = "en";

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... objects)
			throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", mUserId));
		params.add(new BasicNameValuePair("langue", mLanguage));
		try {
			String response = httpClient
					.post("http://api.example/" + API_PATH, (List) params);
			WebAPIResultParserQY<WeakJSONObject> parser = new WebAPIResultParserQY<WeakJSONObject>(
					response, WebAPIResultParserQY.APIDataType.WeakJSONObject);
			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}
			WebAPIResult result = new WebAPIResult();
			result.message = parser.getMessage();
			// Unlike the YL-based calls, the server's code is not copied. Only a success or a
			// business logic error sets result.code, so any other failure leaves the value
			// WebAPIResult starts with, while the message is still filled.
			if (parser.isSuccess()) {
				result.data = Overview.fromQYJSON(parser.getData());
				result.code = WebAPIResult.CODE_SUCCESS;
			}  else if (parser.isBizLogicError()) {
				result.code = WebAPIResult.CODE_LOGIC_FAILED;
			}
			return result;
		} catch (IOException e) {
			throw new WebAPIException(e);
		} catch (HttpException e) {
			throw new WebAPIException(e);
		} catch (JSONException e) {
			throw new WebAPIException(e);
		}
	}
}
