/*
 * Fetches the product lines of one package by posting language and package number to the
 * package-product endpoint, then maps the JSON array reply into PackageProductInfo entries. The
 * fields are read when InvokeWebAPI runs, so the setters must be called first. An unreadable
 * reply, and IO, HTTP or JSON errors, become WebAPIException. Otherwise the result holds the
 * server message, plus either the success code with data or the server's failure code.
 */
package com.galritra.webapi;

import com.galritra.entity.PackageProductInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetPackageProductInfoList extends WebAPITask {
	private static final String API_PATH = "User/UserMobile.ashx?source=GetPackageProductInfo";

	private String mLanguage = null;

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}

	private String mPackage_No;

	public String getPackage_No() {
		return mPackage_No;
	}

	public void setPackage_No(String mPackage_No) {
		this.mPackage_No = mPackage_No;
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... objects)
			throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("language", mLanguage));
		params.add(new BasicNameValuePair("package_no", mPackage_No));
		try {
			String response = httpClient.post("http://api.example/"
					+ API_PATH, (List) params);
			// The array data type makes the parser expect a JSON array payload, which is the shape
			// PackageProductInfo.fromQYJSON is given.
			WebAPIResultParserYL<WeakJSONArray> parser = new WebAPIResultParserYL<WeakJSONArray>(
					response, WebAPIResultParserYL.APIDataType.WeakJSONArray);
			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}
			WebAPIResult result = new WebAPIResult();
			result.message = parser.getMessage();
			
			if (parser.isSuccess()) {
				result.data = PackageProductInfo.fromQYJSON(parser.getData());
				result.code = WebAPIResult.CODE_SUCCESS;
			} else {
				// On failure the server's code passes through unchanged, and data is left unset.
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
