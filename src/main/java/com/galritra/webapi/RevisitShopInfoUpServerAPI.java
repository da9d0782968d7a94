/*
 * Uploads a store visit record as two prebuilt text payloads, store visit info and visit info, to
 * the savestorevisithistory handler. The setters take StringBuffers and keep their text, and
 * InvokeWebAPI posts both as form fields. WebAPIResultParserYL parses the reply. On success the
 * parser's data is converted into a RevisitShopServerReturnInfo and returned in result.data.
 * Otherwise the server's code is returned; in both cases the message is copied. A malformed reply,
 * or any I/O, HTTP or JSON error, becomes a WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.entity.RevisitShopServerReturnInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.LogHelper;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 拜访门店信息上传服务器
 *
 */
public class RevisitShopInfoUpServerAPI extends WebAPITask{
	
	private static final String API_PATH = "/User/UserMobile.ashx?source=savestorevisithistory";
	private static final String TAG = RevisitShopInfoUpServerAPI.class.getSimpleName();
	private String  mStoreVisitInfo = null;
	private String  mVisitInfo = null;
	
	public String getStoreVisitInfo() {
		return mStoreVisitInfo;
	}
	/**
	 * The buffer is turned into a String at call time, so later appends to it are not sent. A null
	 * buffer throws NullPointerException here. The resulting text is logged.
	 */
	public void setStoreVisitInfo(StringBuffer mStoreVisitInfo) {
		this.mStoreVisitInfo = mStoreVisitInfo.toString();
		LogHelper.i(TAG, "mStoreVisitInfo:"+mStoreVisitInfo.toString());
	}
	
	
	public String getVisitInfo() {
		return mVisitInfo;
	}
	/**
	 * Same snapshot rule as setStoreVisitInfo: only the text present when this is called is
	 * posted.
	 */
	public void setVisitInfo(StringBuffer mVisitInfo) {
		this.mVisitInfo = mVisitInfo.toString();
		LogHelper.i(TAG, "mVisitInfo:"+mVisitInfo.toString());
	}
	


	@Override
	protected WebAPIResult InvokeWebAPI(Object... params) throws WebAPIException {
		
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
    	
		List<BasicNameValuePair> postParters = new ArrayList<BasicNameValuePair>();
		postParters.add(new BasicNameValuePair("StoreVisitInfo", mStoreVisitInfo));
		postParters.add(new BasicNameValuePair("VisitInfo", mVisitInfo));
		
		try {
			String response = httpClient.post("http://api.example/" + API_PATH, (List) postParters);
			
			WebAPIResultParserYL<WeakJSONObject> resultParser
				= new WebAPIResultParserYL<WeakJSONObject>(response, WebAPIResultParserYL.APIDataType.WeakJSONObject);
			if(resultParser.parse()){
				WebAPIResult result = new WebAPIResult();
				result.message = resultParser.getMessage();
				
				if(resultParser.isSuccess()){
					// The raw reply data is mapped through RevisitShopServerReturnInfo.fromQYJSON,
					// so callers receive that type, not a WeakJSONObject, in result.data.
					result.data = RevisitShopServerReturnInfo.fromQYJSON(resultParser.getData());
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
	
	}

}
