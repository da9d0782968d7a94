/*
 * Queries the agent service in one of two modes chosen by setGetAgentList: recommended agents for
 * a country and language, or one agent looked up by user name. Callers set the mode, plus the
 * fields that mode needs, before the task runs. Both branches post form pairs and parse the reply
 * with WebAPIResultParserQY. On success the WebAPIResult carries a List<CommendedAgent> or a
 * single CommendedAgent. Transport errors, JSON errors and replies the parser rejects are all
 * thrown as WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.entity.CommendedAgent;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CommendedAgentAPI extends WebAPITask {

    /**
     * Both paths are appended to mPrexURL, and the source query value picks the server operation.
     */
    private final static String API_LIST_PATH = "User/UserMobile.ashx?source=GetRecommendedAgents";
    private final static String API_AGENT_PATH = "User/UserMobile.ashx?source=GetAgentInfoByUserName";
    /**
     * This is false by default, so without setGetAgentList(true) the single-agent lookup runs and
     * needs setAgentUserName.
     */
    private boolean mGetAgentList;
    private String mCountryCode;
    private String mlanguage;
    private String mAgentUserName;
    private final static String mPrexURL = "http://api.example/";
    /**
     * The list branch fills this list and, on success, sets it as result.data, so the caller
     * receives this same list object.
     */
    List<CommendedAgent> agentList = new LinkedList<CommendedAgent>();

    public CommendedAgentAPI() {
        super();
        // These values are sent when setLanguage or setCountryCode is not called.
        mlanguage = "zh-Hans";
        mCountryCode = "CN";
    }

    public void setGetAgentList(boolean getlist) {
        mGetAgentList = getlist;
    }

    public void setLanguage(String language) {
        mlanguage = language;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setAgentUserName(String userName) {
        mAgentUserName = userName;
    }

    @Override
    protected WebAPIResult InvokeWebAPI(Object... unused) throws WebAPIException {
        PersistenceHttpClient mHttpClient = new PersistenceHttpClient(null);
        List<BasicNameValuePair> postparams = new ArrayList<BasicNameValuePair>();
        String json = "";
        if (mGetAgentList) {
            postparams.add(new BasicNameValuePair("country_code", mCountryCode));
            postparams.add(new BasicNameValuePair("language", mlanguage));
            try {
                json = mHttpClient.post(mPrexURL + API_LIST_PATH, (List) postparams);
                WebAPIResultParserQY<WeakJSONArray> parser = new WebAPIResultParserQY<WeakJSONArray>(
                        json, WebAPIResultParserQY.APIDataType.WeakJSONArray);

                // When parseAgent returns false, the body lacked the expected shape, and this is
                // thrown rather than returned as a failed result.
                if (!parser.parseAgent())
                    throw new WebAPIException("unknown server response format");
                WebAPIResult result = new WebAPIResult();
                result.message = parser.getMessage();
                final WeakJSONArray orderArray = parser.getData();
                // Every array element becomes a CommendedAgent before the success flag is checked.
                // On failure the list is built but not attached to the result.
                int cateCnt = orderArray.length();
                for (int i = 0; i < cateCnt; i++)
                    agentList.add(new CommendedAgent(orderArray.getWeakJSONObject(i)));
                if (parser.isGetAgentSuccess()) {
                    result.data = agentList;
                    result.code = WebAPIResult.CODE_SUCCESS;
                } else {
                    result.code = WebAPIResult.CODE_UNKNOWN_FAILED;
                }
                return result;
            } catch (IOException e) {
                // IOException, HttpException and JSONException are wrapped the same way in both
                // branches.
                throw new WebAPIException(e);
            } catch (HttpException e) {
                throw new WebAPIException(e);
            } catch (JSONException e) {
                throw new WebAPIException(e);
            }
        } else {
            // The single-agent branch sends only country_code and agent_user_name, so setLanguage
            // has no effect here.
            postparams.add(new BasicNameValuePair("country_code", mCountryCode));
            postparams.add(new BasicNameValuePair("agent_user_name", mAgentUserName));
            try {
                json = mHttpClient.post(mPrexURL + API_AGENT_PATH, (List) postparams);
                WebAPIResultParserQY<WeakJSONObject> parser = new WebAPIResultParserQY<WeakJSONObject>(
                        json, WebAPIResultParserQY.APIDataType.WeakJSONObject);
                if (!parser.parseAgent())
                    throw new WebAPIException("unknown server response format");
                WebAPIResult result = new WebAPIResult();
                result.message = parser.getMessage();
                // On success the reply's data object becomes one CommendedAgent. Otherwise the
                // result carries only the message and CODE_UNKNOWN_FAILED.
                if (parser.isGetAgentSuccess()) {
                    final CommendedAgent agent = new CommendedAgent(parser.getData());
                    result.data = agent;
                    result.code = WebAPIResult.CODE_SUCCESS;
                } else {
                    result.code = WebAPIResult.CODE_UNKNOWN_FAILED;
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

}
