/*
 * Asks the push server to bind a device endpoint token to a user. Callers set the token and user
 * identifier before running the task or calling getWebAPIResult directly. The request posts the
 * token with fixed provider, platform and app values, appends the user identifier to the URL path,
 * and maps the parsed reply onto a WebAPIResult. Transport, HTTP and JSON errors all come out as
 * WebAPIException.
 */
package com.galritra.webapi.push;

import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONObject;
import com.galritra.webapi.WebAPIException;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPIResultParserYL;
import com.galritra.webapi.WebAPITask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class BindEndpointToUserAPI extends WebAPITask
{
    private static final String TAG = BindEndpointToUserAPI.class.getSimpleName();

    private static final String API_PATH = "endpoint/bindendpointtouser";

    private String mEndpointToken;
    private String mUserIdentifier;

    /**
     * Ignores the execute arguments; everything comes from the fields set beforehand.
     */
    @Override
    protected WebAPIResult InvokeWebAPI(Object... objects) throws WebAPIException
    {
        return getWebAPIResult();
    }

    public WebAPIResult getWebAPIResult () throws WebAPIException
    {
        PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("EndpointToken", mEndpointToken));
        params.add(new BasicNameValuePair("PushProvider", "GCM"));
        params.add(new BasicNameValuePair("EndpointPlatform", "Android"));
        params.add(new BasicNameValuePair("AppIdentifier", "com.galritra.app.android"));

        try
        {
            // The user identifier goes straight into the path, so a null identifier becomes the
            // text "null".
            String response = httpClient.post("http://pushserver.example/api/endpoint/bindendpointtouser/" + mUserIdentifier, (List) params);

            WebAPIResultParserYL<WeakJSONObject> resultParser = new WebAPIResultParserYL<WeakJSONObject>(response, WebAPIResultParserYL.APIDataType.WeakJSONObject);
            // A reply without a readable code is rejected here rather than returned with a
            // meaningless code.
            if (!resultParser.parse())
                throw new WebAPIException("unknown server response format");

            WebAPIResult result = new WebAPIResult();
            result.message = resultParser.getMessage();
            // Data is copied only on success; a failed call keeps the server's code and message
            // with no data.
            if (resultParser.isSuccess())
            {
                result.data = resultParser.getData();
                result.code = WebAPIResult.CODE_SUCCESS;
            }
            else
            {
                result.code = resultParser.getCode();
            }

            return result;
        }
        catch (IOException e)
        {
            throw new WebAPIException(e);
        }
        catch (HttpException e)
        {
            throw new WebAPIException(e);
        }
        catch (JSONException e)
        {
            throw new WebAPIException(e);
        }
    }

    public String getEndpointToken()
    {
        return mEndpointToken;
    }

    public void setEndpointToken(String endpointToken)
    {
        mEndpointToken = endpointToken;
    }

    public String getUserIdentifier()
    {
        return mUserIdentifier;
    }

    public void setUserIdentifier(String userIdentifier)
    {
        mUserIdentifier = userIdentifier;
    }
}
