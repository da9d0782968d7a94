/*
 * Combines the package-info and package-product calls into one task. It first posts language,
 * tracking number and package number to fetch the PackageInfo, then posts language and package
 * number to fetch that package's product lines. Both parts are returned together in a
 * PackageAndProduct. The two calls share one HTTP client and one result, so the second call's
 * message and code replace the first's. The product call runs only after the package call
 * succeeds, and an IO, HTTP, JSON or unreadable reply at either step aborts with WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.entity.PackageAndProduct;
import com.galritra.entity.PackageInfo;
import com.galritra.entity.PackageProductInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PackageListAPI extends WebAPITask {

	private static final String PACKAGE_API_PATH = "User/UserMobile.ashx?source=GetPackageInfo";
	private static final String PACKAGE_PRODUCT_API_PATH = "User/UserMobile.ashx?source=GetPackageProductInfo";
	private String mLanguage = null;
	private String mTracking_No = null;
	private String mPackage_No = null;

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}

	public String getTracking_No() {
		return mTracking_No;
	}

	public void setTracking_No(String mTracking_No) {
		this.mTracking_No = mTracking_No;
	}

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
		WebAPIResult result = new WebAPIResult();
		PackageInfo packageInfo = null;
		// Starts as an empty list, so the bundle holds no products rather than null if the product
		// call fails.
		List<PackageProductInfo> packageProductInfoList = new ArrayList<PackageProductInfo>();
		List<BasicNameValuePair> params_package = new ArrayList<BasicNameValuePair>();
		params_package.add(new BasicNameValuePair("language", mLanguage));
		params_package.add(new BasicNameValuePair("tracking_no", mTracking_No));
		params_package.add(new BasicNameValuePair("package_no", mPackage_No));

		try {
			String response = httpClient.post("http://api.example/"
					+ PACKAGE_API_PATH, (List) params_package);
			WebAPIResultParserYL<WeakJSONObject> parser = new WebAPIResultParserYL<WeakJSONObject>(
					response, WebAPIResultParserYL.APIDataType.WeakJSONObject);
			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}

			result.message = parser.getMessage();

			if (parser.isSuccess()) {
				packageInfo = PackageInfo.fromQYJSON(parser.getData());
				result.code = WebAPIResult.CODE_SUCCESS;
			} else {
				// The server's failure code is kept and checked right below to stop before the
				// second request.
				result.code = parser.getCode();
			}
		} catch (IOException e) {
			throw new WebAPIException(e);
		} catch (HttpException e) {
			throw new WebAPIException(e);
		} catch (JSONException e) {
			throw new WebAPIException(e);
		}

		// A failed package lookup returns at once with its message and code and no data, so no
		// product request is made.
		if (result.code != WebAPIResult.CODE_SUCCESS) {
			return result;
		}

		// The tracking number is not sent here; only language and package number are.
		List<BasicNameValuePair> params_pacakge_product = new ArrayList<BasicNameValuePair>();
		params_pacakge_product.add(new BasicNameValuePair("language", mLanguage));
		params_pacakge_product
				.add(new BasicNameValuePair("package_no", mPackage_No));
		try {
			String response = httpClient.post("http://api.example/"
					+ PACKAGE_PRODUCT_API_PATH, (List) params_pacakge_product);
			WebAPIResultParserYL<WeakJSONArray> parser = new WebAPIResultParserYL<WeakJSONArray>(
					response, WebAPIResultParserYL.APIDataType.WeakJSONArray);
			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}

			// Overwrites the package call's message, so the returned message always comes from the
			// product call when it is reached.
			result.message = parser.getMessage();

			if (parser.isSuccess()) {
				packageProductInfoList = PackageProductInfo.fromQYJSON(parser
						.getData());
				result.code = WebAPIResult.CODE_SUCCESS;
			} else {
				// This failure code replaces the earlier success, but execution continues, so the
				// bundle is still built with the package info and an empty product list.
				result.code = parser.getCode();
			}
		} catch (IOException e) {
			throw new WebAPIException(e);
		} catch (HttpException e) {
			throw new WebAPIException(e);
		} catch (JSONException e) {
			throw new WebAPIException(e);
		}

		// Data is set however the product call went, so callers should check code before trusting
		// the product list.
		PackageAndProduct info = new PackageAndProduct();
		info.packageInfo = packageInfo;
		info.packageProductInfoList = packageProductInfoList;
		result.data = info;
		return result;
	}

}
