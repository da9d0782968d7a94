/*
 * Records products put into stock at storage positions. setProUniqueID turns a map from position
 * code to product list into a JSON array string, and InvokeWebAPI posts that string with the user
 * id to the instockforoffice handler. The setter must run before the task, because the request
 * reads the stored string and not the map. WebAPIResultParserYL handles the reply: CODE_SUCCESS on
 * success, otherwise the server's code, with the message copied either way. A malformed reply, or
 * any I/O, HTTP or JSON error, becomes a WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.product.Product;
import com.galritra.util.LogHelper;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ProductEnterStorageAPI extends WebAPITask{
    private static final String API_PATH = "User/UserMobile.ashx?source=instockforoffice";
    	private static final String TAG = ProductEnterStorageAPI.class.getSimpleName();
    
    private String mProUniqueID = null;
    private String mUserID = null;
    	
    
    public String getProUniqueID(){
        return mProUniqueID;
    }
    
    // Builds a JSON array with one entry of product ids per position code
    public void setProUniqueID(Map<String, List<Product>> map){
        // Example: {"A1" -> [p1, p2], "B2" -> [p3]} yields
        // [{"ProUniqueID_nvarchar":["p1","p2"],"PositionCode_nvarchar":"A1"},{"ProUniqueID_nvarchar":["p3"],"PositionCode_nvarchar":"B2"}].
        // Entries follow the map's key iteration order. An empty map yields [], and a key whose
        // list is empty yields an empty id array.
        StringBuffer stringBuffer = new StringBuffer();
        int index = 0;
        int indexproduct = 0;
        Set<String> keySet = map.keySet();
        stringBuffer.append("[");
        // index counts the objects already written, so only the first object is emitted without a
        // leading comma.
        for(String key : keySet) {
            // Reset for each key so that comma placement restarts inside each new id array.
            indexproduct = 0;
            if(index == 0) {
                stringBuffer.append("{\"" + "ProUniqueID_nvarchar" + "\":[");
            } else {
                stringBuffer.append(",{\"" + "ProUniqueID_nvarchar" + "\":[");
            }
            List<Product> list = map.get(key);
            for(Product product : list) {
                if(indexproduct == 0) {
                    stringBuffer.append("\"");
                } else {
                    stringBuffer.append(",\"");
                }
                stringBuffer.append(product.productId);
                stringBuffer.append("\"");
                indexproduct++;
            }
            // Closes the id array before adding the position code, so each object lists its ids
            // first and its key second.
            stringBuffer.append("],")
            .append("\"PositionCode_nvarchar\":\"")
            .append(key)
            .append("\"}");
            index++;
        }
        
        stringBuffer.append("]");
        mProUniqueID = stringBuffer.toString();
        LogHelper.i(TAG, "setProUniqueID :"+mProUniqueID);
    }
    
    public String getUserID(){
        return mUserID;
    }
    
    public void setUserID(String userID){
        this.mUserID = userID;
    }
    
    @Override
    protected WebAPIResult InvokeWebAPI(Object... params) throws WebAPIException {
        
        PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
            
        List<BasicNameValuePair> postParters = new ArrayList<BasicNameValuePair>();
        // ProUniqueID carries the whole JSON array built by setProUniqueID. It stays null if that
        // setter was never called.
        postParters.add(new BasicNameValuePair("ProUniqueID", mProUniqueID));
        postParters.add(new BasicNameValuePair("UserID", mUserID));
            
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
