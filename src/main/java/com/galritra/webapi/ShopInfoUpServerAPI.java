/*
 * Uploads store information to the savestoreinfo handler as two form fields: the user id and a
 * store-info text taken from a StringBuffer. Both are set through the setters before the task
 * runs, and params is ignored. WebAPIResultParserYL parses the reply. The message is copied, and
 * the code is CODE_SUCCESS or the server's code; no data is returned. I/O, HTTP and JSON errors
 * are wrapped in WebAPIException, and a final catch-all wraps any other exception raised inside
 * the try block.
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

/**
 * 门店信息上传服务器
 *
 */
public class ShopInfoUpServerAPI extends WebAPITask{
	
	private static final String API_PATH = "/User/UserMobile.ashx?source=savestoreinfo";
	private static final String TAG = ShopInfoUpServerAPI.class.getSimpleName();
	private String  mUserID = null;
	private String  mStoreInfo = null;
	
	public String getUserID() {
		return mUserID;
	}
	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	public String getStoreInfo() {
		return mStoreInfo;
	}
	
	/**
	 * Keeps a String copy of the buffer's current text, so later appends are not sent. A null
	 * buffer throws NullPointerException.
	 */
	public void setStoreInfo(StringBuffer mStoreInfo) {
		this.mStoreInfo = mStoreInfo.toString();
	}
	

	@Override
	protected WebAPIResult InvokeWebAPI(Object... params) throws WebAPIException {
		
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
    	
		List<BasicNameValuePair> postParters = new ArrayList<BasicNameValuePair>();
		postParters.add(new BasicNameValuePair("UserID", mUserID));
		postParters.add(new BasicNameValuePair("StoreInfo", mStoreInfo));
		try {
			String response = httpClient.post("http://api.example/" + API_PATH, (List) postParters);
			
			WebAPIResultParserYL<WeakJSONObject> resultParser
				= new WebAPIResultParserYL<WeakJSONObject>(response, WebAPIResultParserYL.APIDataType.WeakJSONObject);
			if(resultParser.parse()){
				WebAPIResult result = new WebAPIResult();
				result.message = resultParser.getMessage();
				
				// Success sets only the code; the reply's data is not copied into the result.
				if(resultParser.isSuccess()){
					result.code = WebAPIResult.CODE_SUCCESS;
				} else{
					result.code = resultParser.getCode();
				}
				return result;
			} else{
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
		catch(Exception e){
		    e.getMessage();
            throw new WebAPIException(e);
        }
	
	}

}
