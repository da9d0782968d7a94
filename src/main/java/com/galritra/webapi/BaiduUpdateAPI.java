/*
 * Posts the user id, the baiduID value, the configured user type and a fixed source value to the
 * URL given at construction. It reads the reply's code and msg into a WebAPIResult. Every value
 * the request sends comes from the four-argument constructor or the app config, and none comes
 * from the InvokeWebAPI arguments.
 */
package com.galritra.webapi;

import android.content.Context;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BaiduUpdateAPI extends WebAPITask {
    /**
     * Set to a new WebAPIResult once the post returns; this field is what InvokeWebAPI returns.
     */
    WebAPIResult result;
    private String uId;
    private String baiduId;
    private Context context;
    private String url;

    public BaiduUpdateAPI() {
        super();
    }

    public BaiduUpdateAPI(Context context, String uId, String baiduID, String url) {
        super();
        this.context = context;
        this.baiduId = baiduID;
        this.uId = uId;
        this.url = url;
    }

    @Override
    protected WebAPIResult InvokeWebAPI(Object... p) throws WebAPIException {
        PersistenceHttpClient mHttpClient = new PersistenceHttpClient(null);
        List<BasicNameValuePair> postparams = new ArrayList<BasicNameValuePair>();
        postparams.add(new BasicNameValuePair("user_id", uId));
        postparams.add(new BasicNameValuePair("baiduID", baiduId));
        postparams.add(new BasicNameValuePair("userType", StringsApp.getInstance()
                .getAppPackageConfig().getUserType()));
        postparams.add(new BasicNameValuePair("source", "updatebaiduuserid"));
        try {
            String json = mHttpClient.post(url, (List) postparams);
            result = new WebAPIResult();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getString throws JSONException when data is absent, so a reply without data
                // leaves the new result without a code or message.
                jsonObject.getString("data");
                String message = jsonObject.getString("msg");
                String code = jsonObject.getString("code");
                // The code arrives as a string and is parsed, so a reply with code "0" gives
                // result.code 0.
                result.code = Integer.parseInt(code);
                result.message = message;
                Log.e("%s", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

}
