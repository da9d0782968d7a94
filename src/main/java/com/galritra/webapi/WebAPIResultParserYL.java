/*
 * Parses a JSON response text made of code, message and data into typed fields that callers read
 * after parse. The constructor only stores the text and the expected data type. parse does all the
 * work, and it must run before isSuccess, getCode, getMessage or getData return anything but
 * defaults. The chosen type decides which getter reads "data", and the caller's T must match it:
 * the casts are unchecked, so a mismatch only fails where getData's result is used.
 */
package com.galritra.webapi;

import com.galritra.util.WeakJSONObject;

import org.json.JSONException;

public class WebAPIResultParserYL<T>
{
    public enum APIDataType
    {
        Unknown,
        WeakJSONObject,
        WeakJSONArray,
        String,
        Integer,
        Long,
        Double,
        Boolean,
    }

    /**
     * Codes at or above this count as server errors, so 500000 or 500123 make
     * isServerInternalError true while 499999 does not.
     */
    private static final int CODE_SERVER_INTERNAL_ERROR = 500000;

    public static final int CODE_SUCCESS = 0;
    /**
     * Serves as the fallback when reading "code", so a missing code and a code equal to this value
     * are treated the same.
     */
    public static final int CODE_PARSE_FAILED = Integer.MIN_VALUE;
    private String mJSONText;
    private WeakJSONObject mRoot;
    private APIDataType mAPIDataType;
    private int mCode;
    private String mMessage;
    private T mData;

    public WebAPIResultParserYL(String jsonText, APIDataType type)
    {
        mJSONText = jsonText;
        mAPIDataType = type;
    }

    public boolean isSuccess()
    {
        return mCode == CODE_SUCCESS;
    }

    public boolean isServerInternalError()
    {
        return mCode >= CODE_SERVER_INTERNAL_ERROR;
    }

    public int getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public T getData()
    {
        return mData;
    }

    public boolean parse() throws JSONException
    {
        boolean result = true;

        mRoot = new WeakJSONObject(mJSONText);
        mCode = mRoot.getInt("code", CODE_PARSE_FAILED);
        if (mCode == CODE_PARSE_FAILED)
        {
            result = false;
        }
        else
        {
            try
            {
                // Prefers "message" and falls back to "msg". If neither can be read, the second
                // JSONException leaves parse.
                mMessage = mRoot.getString("message");
            }
            catch (JSONException e)
            {
                mMessage = mRoot.getString("msg");
            }
            
            // Unknown has no case, so data stays unset. A nonzero code still reads "data" and
            // parse still returns true.
            switch (mAPIDataType)
            {
            case WeakJSONObject:
                mData = (T)mRoot.getWeakJSONObject("data");
                break;
            case WeakJSONArray:
                mData = (T)mRoot.getWeakJSONArray("data");
                break;
            case String:
                mData = (T)mRoot.getString("data");
                break;
            case Integer:
                mData = (T)Integer.valueOf(mRoot.getInt("data"));
                break;
            case Long:
                mData = (T)Long.valueOf(mRoot.getLong("data"));
                break;
            case Double:
                mData = (T)Double.valueOf(mRoot.getDouble("data"));
                break;
            case Boolean:
                mData = (T)Boolean.valueOf(mRoot.getBoolean("data"));
                break;
            }
        }

        return result;
    }
}
