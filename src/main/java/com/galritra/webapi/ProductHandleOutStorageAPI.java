/*
 * Posts an outgoing-stock record for a list of products to the outstockforproduct handler.
 * setProductList builds one JSON object string holding the user id, the current time, the remark
 * and the product ids. InvokeWebAPI sends that string as its only form field. The user id and
 * remark are read while the string is built, so setUserID and setRemark must be called before
 * setProductList; changing them afterwards leaves the payload as it was. The reply is handled as
 * in the other tasks, with a success code or the server's code.
 */
package com.galritra.webapi;

import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.product.Product;
import com.galritra.util.LogHelper;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductHandleOutStorageAPI extends WebAPITask{
	private static final String API_PATH = "User/UserMobile.ashx?source=outstockforproduct";
	private static final String TAG = SimpleProductEnterStorageAPI.class.getSimpleName();

	private String mProductList = null;
	
	private String mUserID = null;
	private String mRemark = null;

	/**
	 * @return the user id
	 */
	public String getUserID() {
		return mUserID;
	}

	/**
	 * @param mUserID the user id to set
	 */
	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}
	
	public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }



	public String getProductList() {
		return mProductList;
	}

	public void setProductList(List<Product> productList) {
		StringBuffer stringBuffer = new StringBuffer();
		// The user id is written unquoted-escaped between quotes. A null user id appends the text
		// null, giving "UserID":"null".
		stringBuffer.append("{\"UserID\":\"").append(mUserID ).append("\",");
		// The timestamp is taken when the payload is built, not when it is sent, and
		// SimpleDateFormat renders it in the device's default time zone.
		Date   date =   new   Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String strCreatetime = format.format(date);
		stringBuffer.append("\"OutTime\":\"" + strCreatetime + "\",");
		// String.valueOf turns a null remark into the text "null". JSONObject.quote then wraps and
		// escapes it as a JSON string literal.
		stringBuffer.append("\"Remark\":" + JSONObject.quote(String.valueOf(mRemark)) + ",");
		int indexproduct = 0;
		stringBuffer.append("\"UnidCodeList\":");
		// Ids are joined with commas inside one JSON string, not an array. For example, ids a and
		// b give "UnidCodeList":"a,b"}.
		for(Product product : productList) {
            if(indexproduct == 0) {
                stringBuffer.append("\"");
            } else {
                stringBuffer.append(",");
            }
            stringBuffer.append(product.productId);
            indexproduct++;
        }
		// With an empty list the loop writes no opening quote, so one is added here to produce
		// "UnidCodeList":"".
		if(indexproduct == 0) {
			stringBuffer.append("\"");
		}
		stringBuffer.append("\"}");
		this.mProductList = stringBuffer.toString();
		LogHelper.i(TAG, "setProductList :"+mProductList);
	}

	
	
	@Override
	protected WebAPIResult InvokeWebAPI(Object... params) throws WebAPIException {
		
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
    	
		List<BasicNameValuePair> postParters = new ArrayList<BasicNameValuePair>();
		// Only the prebuilt JSON is posted; the user id travels inside it rather than as a
		// separate field.
		postParters.add(new BasicNameValuePair("ProductList", mProductList));
		
		try {
			String response = httpClient.post("http://api.example/" + API_PATH, (List) postParters);
			WebAPIResultParserYL<WeakJSONObject> resultParser
				= new WebAPIResultParserYL<WeakJSONObject>(response, WebAPIResultParserYL.APIDataType.WeakJSONObject);
			if(resultParser.parse()){
				WebAPIResult result = new WebAPIResult();
				result.message = resultParser.getMessage();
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
	
	}

}
