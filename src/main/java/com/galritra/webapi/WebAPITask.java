/*
 * Runs a web API call off the UI thread and reports its outcome through an optional callback.
 * Subclasses implement InvokeWebAPI. doInBackground calls it unless the task is already cancelled,
 * and it turns a WebAPIException into a failed result. onPostExecute then picks onSuccess or
 * onFailure by the result code.
 */
package com.galritra.webapi;

import android.os.AsyncTask;
import android.util.Log;

public abstract class WebAPITask extends AsyncTask<Object, Integer, WebAPIResult>
{
    private static final String TAG = WebAPITask.class.getSimpleName();

    public interface WebAPICallback
    {
        public void onSuccess(WebAPIResult webAPIResult);
        public void onFailure(WebAPIResult webAPIResult);
    }

    private WebAPICallback mCallback;

    public WebAPICallback getCallback()
    {
        return mCallback;
    }

    /**
     * Returns this so the callback can be set and the task executed in one chained expression.
     */
    public WebAPITask setCallback(WebAPICallback callback)
    {
        mCallback = callback;
        return this;
    }

    protected abstract WebAPIResult InvokeWebAPI(Object... objects) throws WebAPIException;

    @Override
    protected WebAPIResult doInBackground(Object... objects)
    {
        WebAPIResult apiResult = null;
        if (isCancelled())
        {
            apiResult = null;
        }
        else
        {
            try
            {
                apiResult = InvokeWebAPI(objects);
            }
            catch (WebAPIException e)
            {
                Log.e(TAG, "invoke web api failed, " + e.toString());
                apiResult = WebAPIResult.failedResult(e.getMessage(), e);
            }
        }

        return apiResult;
    }

    @Override
    protected void onPostExecute(WebAPIResult result)
    {
        // A null result, as from the cancelled branch, reaches no callback.
        if (result != null)
        {
            if (result.code == WebAPIResult.CODE_SUCCESS)
            {
                if (mCallback != null)
                    mCallback.onSuccess(result);
            }
            else
            {
                if (mCallback != null)
                    mCallback.onFailure(result);
            }
        }
    }
}
