/*
 * Loads the user's store list by posting UserID and StoreID to the store-list endpoint, then maps
 * the JSON array reply through MyShopDetailInfo.fromQYJSON. Both IDs are read at call time, so
 * they must be set before the task runs. A reply the YL parser rejects, and IO, HTTP or JSON
 * errors, are rethrown as WebAPIException. A parsed reply always yields the server message, with
 * data only on success.
 */
package com.galritra.webapi;

import com.galritra.entity.MyShopDetailInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MyShopInfoGetFromServerAPI extends WebAPITask {

	private static final String API_PATH = "/User/UserMobile.ashx?source=getmystorelist";

	private String mUserID = null;

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	private String mStoreID = null;

	public String getStoreID() {
		return mStoreID;
	}

	public void setStoreID(String mStoreID) {
		this.mStoreID = mStoreID;
	}

	public MyShopInfoGetFromServerAPI() {
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... objects)
			throws WebAPIException {

		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Both IDs are sent under capitalised field names; an ID that was never set goes out as a
		// null value.
		params.add(new BasicNameValuePair("UserID", mUserID));
		params.add(new BasicNameValuePair("StoreID", mStoreID));

		try {
			String response = httpClient.post("http://api.example/"
					+ API_PATH, (List) params);
			// The array type here must match the store-list payload, because the parsed data goes
			// straight into MyShopDetailInfo.fromQYJSON.
			WebAPIResultParserYL<WeakJSONArray> parser = new WebAPIResultParserYL<WeakJSONArray>(
					response, WebAPIResultParserYL.APIDataType.WeakJSONArray);
			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}

			WebAPIResult result = new WebAPIResult();
			result.message = parser.getMessage();

			if (parser.isSuccess()) {
				result.data = MyShopDetailInfo.fromQYJSON(parser.getData());
				result.code = WebAPIResult.CODE_SUCCESS;
			} else {
				// A non-success reply keeps the server's code, so callers can tell its failure
				// kinds apart.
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
