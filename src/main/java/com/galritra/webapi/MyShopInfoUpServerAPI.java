/*
 * Saves store details by posting the user ID and a prepared store-info string to the save
 * endpoint, and reports only whether the server accepted them. The store info must be set from a
 * StringBuffer before the task runs. Parse failures and IO, HTTP or JSON errors become
 * WebAPIException. A success result holds the message and the success code but no data.
 */
package com.galritra.webapi;

import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MyShopInfoUpServerAPI extends WebAPITask {
	private static final String API_PATH = "/User/UserMobile.ashx?source=savestoreinfo";

	private String mUserID = null;

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	private String mStoreInfo = null;

	public String getStoreInfo() {
		return mStoreInfo;
	}

	/**
	 * The buffer is copied into a String at set time, so later edits to the buffer are not sent; a
	 * null buffer throws NullPointerException here.
	 */
	public void setStoreInfo(StringBuffer store) {
		this.mStoreInfo = store.toString();
	}

	public MyShopInfoUpServerAPI() {

	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... objects)
			throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("UserID", mUserID));
		params.add(new BasicNameValuePair("StoreInfo", mStoreInfo));
		try {
			String response = httpClient.post("http://api.example/"
					+ API_PATH, (List) params);
			WebAPIResultParserYL<WeakJSONObject> parser = new WebAPIResultParserYL<WeakJSONObject>(
					response, WebAPIResultParserYL.APIDataType.WeakJSONObject);

			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}

			WebAPIResult result = new WebAPIResult();
			result.message = parser.getMessage();

			// Nothing is read from the payload on success; callers get only the code and the
			// message.
			if (parser.isSuccess()) {
				result.code = WebAPIResult.CODE_SUCCESS;
			} else {
				// The server's failure code is passed through as is.
				result.code = parser.getCode();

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
