/*
 * Sends a product unique id and a user id to the server's savescanunidcode handler and turns the
 * reply into a WebAPIResult. Both values come only from the setters, so they must be set before
 * the task runs; InvokeWebAPI reads the fields and ignores its params. WebAPIResultParserYL parses
 * the reply as a WeakJSONObject. The server message is always copied, and the code is CODE_SUCCESS
 * on success or the server's own code otherwise.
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
 * Saves a scanned product unique id for a user.
 *
 */
public class ProductDeliverGoodsAPI extends WebAPITask{

    /**
     * Query string that picks the server-side action; InvokeWebAPI appends it to the base URL.
     */
    private static final String API_PATH = "User/UserMobile.ashx?source=savescanunidcode";
    	private static final String TAG = ProductDeliverGoodsAPI.class.getSimpleName();
    
    private String mProUniqueID = null;
    private String mUserID = null;
    	
    
    public String getProUniqueID(){
        return mProUniqueID;
    }
    
    public void setProUniqueID(String proUniqueID){
        this.mProUniqueID = proUniqueID;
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
        postParters.add(new BasicNameValuePair("ProUniqueID", mProUniqueID));
        postParters.add(new BasicNameValuePair("UserID", mUserID));
            
        try {
            String response = httpClient.post("http://api.example/" + API_PATH, (List) postParters);
            WebAPIResultParserYL<WeakJSONObject> resultParser
                = new WebAPIResultParserYL<WeakJSONObject>(response, WebAPIResultParserYL.APIDataType.WeakJSONObject);
            // A false parse() means the reply lacked the expected envelope. That case is thrown
            // rather than returned, so callers meet failure either as a non-success code or as a
            // WebAPIException.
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
