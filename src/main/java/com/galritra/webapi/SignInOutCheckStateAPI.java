/*
 * Sends the same hand-built attendance JSON as the save call, but to the check-attendance
 * endpoint, and on success turns the reply's data object into a SignInOutStateInfo. The fields are
 * set first, setAttendaceInfo then serializes them into mAttendaceInfo, and InvokeWebAPI posts
 * that string as the AttendaceInfo form field. The result carries the server message, a code of
 * 200 on success or the parser's code otherwise, and the state object only on success. Transport
 * and parse errors become WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.entity.SignInOutStateInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.LogHelper;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SignInOutCheckStateAPI extends WebAPITask {

	/**
	 * 签到签退检测接口
	 */

	private static final String TAG = SignInOutCheckStateAPI.class
			.getSimpleName();

	private String mUserID = null;
	private String mAttendanceType = null;
	private String mLongitude = null; // 经度
	private String mLatitude = null; // 纬度
	private String mAttendaceTime = null;
	private String mRemark = null;
	/**
	 * Built by setAttendaceInfo and read by InvokeWebAPI, so setAttendaceInfo must run before the
	 * task does.
	 */
	private String mAttendaceInfo = null;

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	public String getAttendanceType() {
		return mAttendanceType;
	}

	public void setAttendanceType(String attendaceType) {
		this.mAttendanceType = attendaceType;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}

	public String getAttendaceTime() {
		return mAttendaceTime;
	}

	public void setAttendaceTime(String attendaceTime) {
		this.mAttendaceTime = attendaceTime;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	private static final String API_PATH = "/User/UserMobile.ashx?source=checkuserattendace";

	public String getAttendaceInfo() {
		return mAttendaceInfo;
	}

	// 转义备注中的特殊字符，避免破坏 JSON 结构
	private static String escapeJson(String value) {
		// Null maps to the bare word null; because the caller adds quotes, the Remark field then
		// holds that four-letter string rather than JSON null.
		if (value == null)
			return "null";
		// Escapes only backslash, double quote, newline and carriage return; tabs and other
		// control characters pass through untouched.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public void setAttendaceInfo() {
		StringBuffer itemJsonSB = new StringBuffer();

		itemJsonSB.append("{\"UserID\":\"");
		itemJsonSB.append(mUserID);
		itemJsonSB.append("\",");

		itemJsonSB.append("\"AttendanceType\":\"");
		itemJsonSB.append(mAttendanceType);
		itemJsonSB.append("\",");

		itemJsonSB.append("\"Longitude\":\"");
		itemJsonSB.append(mLongitude);
		itemJsonSB.append("\",");

		itemJsonSB.append("\"Latitude\":\"");
		itemJsonSB.append(mLatitude);
		itemJsonSB.append("\",");

		// These values go in without escaping, so they must not contain quotes or backslashes if
		// the result is to stay valid JSON.
		itemJsonSB.append("\"AttendaceTime\":\"" + mAttendaceTime + "\",");
		itemJsonSB.append("\"Remark\":\"" + escapeJson(mRemark) + "\"");

		itemJsonSB.append("}");
		mAttendaceInfo = itemJsonSB.toString();
		LogHelper.i(TAG, "setAttendaceInfo :" + mAttendaceInfo);
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... states)
			throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("AttendaceInfo", mAttendaceInfo));
		try {
			String rawResult = httpClient.post(WebAPIManager.sWebAPIRootUrl
					+ API_PATH, params);

			WebAPIResultParserYL<WeakJSONObject> parser = new WebAPIResultParserYL<WeakJSONObject>(
					rawResult, WebAPIResultParserYL.APIDataType.WeakJSONObject);
			if (!parser.parse())
				throw new WebAPIException("unknown server response format");

			WebAPIResult result = new WebAPIResult();
			result.message = parser.getMessage();
			if (parser.isSuccess()) {
				// Data is converted only on success; after a failure reply result.data stays null,
				// so callers must check the code before casting it.
				result.data = SignInOutStateInfo.fromQYJSON(parser.getData());
				result.code = WebAPIResult.CODE_SUCCESS;
			} else {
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
