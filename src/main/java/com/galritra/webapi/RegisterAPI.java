/*
 * Registers a new user account by posting the account fields from the setters to the Register
 * handler. Unlike the neighbouring tasks, it parses the reply with WebAPIResultParserQY, and on
 * success it hands the parser's data back in result.data. Failures are split: business-logic
 * errors get CODE_LOGIC_FAILED, while other rejections keep the code a fresh WebAPIResult starts
 * with. A malformed reply, or any I/O, HTTP or JSON error, is thrown as WebAPIException.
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

public class RegisterAPI extends WebAPITask {
	private static final String API_PATH = "User/UserMobile.ashx?source=Register";
	
	private String mEmail;
	private String mUsername;
	private String mPassword;
	private String mFirstName;
	private String mLastName;
	private String mTelephone;
	/**
	 * Country and language start at US and en, so both fields are sent with these values when
	 * their setters are not called.
	 */
	private String mCountryCode = "US";
	private String mLangue = "en";
	private String mAgentUserName;
	private String mCategoryApp;
	
	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}

	public String getTelephone() {
		return mTelephone;
	}

	public void setTelephone(String mTelephone) {
		this.mTelephone = mTelephone;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	public String getLangue() {
		return mLangue;
	}

	public void setLangue(String langue) {
		this.mLangue = langue;
	}

	
	
	public void setAgentUsername(String agentUsername) {
		this.mAgentUserName = agentUsername;
	}

	public void setCategoryApp(String app) {
		this.mCategoryApp= app;
	}



	@Override
	protected WebAPIResult InvokeWebAPI(Object... params) throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
    	
		List<BasicNameValuePair> postParters = new ArrayList<BasicNameValuePair>();
		// Several request names differ from the member names: the username goes as name, the first
		// name as true_name, the country code as country, and the agent user name as
		// agent_user_name.
		postParters.add(new BasicNameValuePair("email", mEmail));
		postParters.add(new BasicNameValuePair("name", mUsername));
		postParters.add(new BasicNameValuePair("password", mPassword));
		postParters.add(new BasicNameValuePair("true_name", mFirstName));
		postParters.add(new BasicNameValuePair("country", mCountryCode));
		postParters.add(new BasicNameValuePair("langue", mLangue));
		postParters.add(new BasicNameValuePair("agent_user_name", mAgentUserName));
		postParters.add(new BasicNameValuePair("MyCategoryApp", mCategoryApp));
		
		try {
			String response = httpClient.post("http://api.example/" + API_PATH, (List) postParters);
			WebAPIResultParserQY<WeakJSONObject> resultParser
				= new WebAPIResultParserQY<WeakJSONObject>(response, WebAPIResultParserQY.APIDataType.WeakJSONObject);
			if(resultParser.parse()){
				WebAPIResult result = new WebAPIResult();
				result.message = resultParser.getMessage();
				// Only a successful reply fills result.data, using the parser's payload.
				if(resultParser.isSuccess()){
					result.data = resultParser.getData();
					result.code = WebAPIResult.CODE_SUCCESS;
				} else {
				    // Only a business-logic error sets a code here. Any other rejected reply
				    // returns with the default code of a new WebAPIResult, though the server
				    // message has already been copied.
				    if(resultParser.isBizLogicError()) {
		                result.code = WebAPIResult.CODE_LOGIC_FAILED;
		            }
				}
				return result;
			} else{
				// Thrown when the reply cannot be read into the expected envelope; this is
				// distinct from a well-formed rejection.
				throw new WebAPIException("unknown server response format");
			}
		} catch (IOException e) {
			throw new WebAPIException(e);
		}
		catch(HttpException e){
			throw new WebAPIException(e);
		}
		catch(JSONException e){
			throw new WebAPIException(e);
		}
	}
	
}
