/*
 * Posts a language and a tracking number to the express-tracking operation and converts the reply
 * into a WebAPIResult holding ExpressTrakingInfo. The constructor fills both fields with defaults,
 * so callers normally replace them through the setters before the task runs. The reply is parsed
 * with WebAPIResultParserYL as a single JSON object.
 */
package com.galritra.webapi;

import com.galritra.entity.ExpressTrakingInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetExpressTrackingInfoAPI extends WebAPITask {

    /**
     * Appended to the fixed host in InvokeWebAPI; the source query value selects the tracking
     * operation.
     */
    private final static String API_PATH = "User/UserMobile.ashx?source=GetExpressTrackingInfo";
    private String mLanguage;
    private String mTracking_No;

    public GetExpressTrackingInfoAPI() {
        super();
        // These defaults are sent when setLanguage or setTracking_No is not called.
        mLanguage = "en";
        mTracking_No = "RF140508482SG";
    }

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

    @Override
    protected WebAPIResult InvokeWebAPI(Object... unused) throws WebAPIException {
        PersistenceHttpClient mHttpClient = new PersistenceHttpClient(null);
        List<BasicNameValuePair> postparams = new ArrayList<BasicNameValuePair>();
        postparams.add(new BasicNameValuePair("language", mLanguage));
        postparams.add(new BasicNameValuePair("tracking_no", mTracking_No));
        try {
            String json = mHttpClient.post("http://api.example/" + API_PATH, (List) postparams);
            WebAPIResultParserYL<WeakJSONObject> parser = new WebAPIResultParserYL<WeakJSONObject>(
                    json, WebAPIResultParserYL.APIDataType.WeakJSONObject);

            // A reply the parser cannot read is thrown as WebAPIException, not returned as a
            // failed result.
            if (!parser.parse())
                throw new WebAPIException("unknown server response format");

            WebAPIResult result = new WebAPIResult();

            // The server message is kept in both outcomes. Success converts the data object, and
            // failure passes on the parser's own code rather than a fixed failure code.
            result.message = parser.getMessage();
            if (parser.isSuccess()) {
                result.data = ExpressTrakingInfo.fromQYJSON(parser.getData());
                result.code = WebAPIResult.CODE_SUCCESS;
            } else {
                result.code = parser.getCode();
            }
            return result;
        } catch (IOException e) {
            // Network, HTTP and JSON errors are all wrapped in WebAPIException for the caller.
            throw new WebAPIException(e);
        } catch (HttpException e) {
            throw new WebAPIException(e);
        } catch (JSONException e) {
            throw new WebAPIException(e);
        }
    }

}
