/*
 * Fetches the upgrade description with a GET from the address in the app package config and turns
 * it into a WebAPIResult holding an AppUpgradeInfo. InvokeWebAPI only delegates to the public
 * InvokeWebAPIDirectly, which a caller can also run synchronously on its own thread.
 */
package com.galritra.webapi;

import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.entity.AppUpgradeInfo;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.StringHelper;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;

import org.json.JSONException;

public class AppUpgradeCheckAPI extends WebAPITask {

    public AppUpgradeCheckAPI() {

    }

    @Override
    protected WebAPIResult InvokeWebAPI(Object... unused) throws WebAPIException {
        return InvokeWebAPIDirectly(unused);
    }

    public WebAPIResult InvokeWebAPIDirectly(Object... unused) throws WebAPIException {
        PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
        try {
            String response = httpClient.get(StringsApp.getInstance().getAppPackageConfig().getAppUpgradeURL(), null);

            // A null or empty body becomes a failed result with CODE_UNKNOWN_FAILED and never
            // reaches the parser.
            if (StringHelper.isNullOrEmpty(response))
                return WebAPIResult.failedResult("Empty API response", WebAPIResult.CODE_UNKNOWN_FAILED);

            WebAPIResultParserYL<WeakJSONObject> parser =
                    new WebAPIResultParserYL<WeakJSONObject>(response,
                            WebAPIResultParserYL.APIDataType.WeakJSONObject);

            parser.parse();
            // On success the parsed object is converted. A server internal error gets a fixed
            // message and CODE_UNKNOWN_FAILED, and any other failure passes on the server's own
            // message and code.
            if (parser.isSuccess()) {
                // 数据解析
                AppUpgradeInfo data = AppUpgradeInfo.valueOf(parser.getData());
                return WebAPIResult.successResult(data);
            } else if (parser.isServerInternalError())
                return WebAPIResult.failedResult("Server Internal Error", WebAPIResult.CODE_UNKNOWN_FAILED);
            else
                return WebAPIResult.failedResult(parser.getMessage(), parser.getCode());
        } catch (IOException e) {
            // Network, HTTP and JSON errors are logged and rethrown wrapped in WebAPIException, so
            // the caller gets a thrown error rather than a failed result.
            Log.w("checking upgrade failed.", e);
            throw new WebAPIException(e);
        } catch (HttpException e) {
            Log.w("checking upgrade failed.", e);
            throw new WebAPIException(e);
        } catch (JSONException e) {
            Log.w("parse app upgrade data failed", e);
            throw new WebAPIException(e);
        }
    }
}
