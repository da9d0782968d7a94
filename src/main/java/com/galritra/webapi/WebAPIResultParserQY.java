/*
 * Reads a JSON reply that has a status code, a message and a data field, and exposes them typed
 * the way the caller asked. parse reads the status and info keys, while parseAgent reads the code
 * and msg keys; both then pull data according to the APIDataType given at construction. The
 * getters return useful values only after one of the parse methods has run; before that the code
 * is 0 and the message and data are null.
 */
package com.galritra.webapi;

import com.galritra.util.LogHelper;
import com.galritra.util.WeakJSONObject;

import org.json.JSONException;

public class WebAPIResultParserQY<T> {

    /**
     * Both constants equal 0, the same value that isGetAgentSuccess tests for.
     */
    public static final int CODE_UNKNOWN_ERROR = 0;
    public static final int CODE_GET_AGENTS_SUCCESS = 0;

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_BIZ_LOGIC_ERROR = 2;

    // 返回数据中没有状态码时使用
    public static final int CODE_PARSE_FAILED = -999;

    private WeakJSONObject mRoot;
    private String mMessage;
    private int mCode;
    private APIDataType mAPIDataType;
    private T mData;

    private String mJSONText;

    public WebAPIResultParserQY(String json, APIDataType typeOfData) {
        mJSONText = json;
        mAPIDataType = typeOfData;
    }

    public boolean isSuccess() {
        return mCode == CODE_SUCCESS;
    }
    public boolean isGetAgentSuccess() {
        return mCode == CODE_GET_AGENTS_SUCCESS;
    }

    public boolean isBizLogicError() {
        return mCode == CODE_BIZ_LOGIC_ERROR;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public T getData() {
        return mData;
    }

    public boolean parse() throws JSONException {
        mRoot = new WeakJSONObject(mJSONText);
        // A missing status falls back to -999, and parse then returns false before reading info or
        // data, so both keep their earlier values.
        mCode = mRoot.getInt("status", CODE_PARSE_FAILED);
        if (mCode == CODE_PARSE_FAILED)
            return false;

        mMessage = mRoot.getString("info");

        // The cast to T is unchecked, so T must match the chosen type; Unknown reads no data.
        switch (mAPIDataType) {
        case WeakJSONObject:
            mData = (T) mRoot.getWeakJSONObject("data");
            break;
        case WeakJSONArray:
            mData = (T) mRoot.getWeakJSONArray("data");
            break;
        case String:
            mData = (T) mRoot.getString("data");
            break;
        case Integer:
            mData = (T) Integer.valueOf(mRoot.getInt("data"));
            break;
        case Long:
            mData = (T) Long.valueOf(mRoot.getLong("data"));
            break;
        case Double:
            mData = (T) Double.valueOf(mRoot.getDouble("data"));
            break;
        case Boolean:
            mData = (T) Boolean.valueOf(mRoot.getBoolean("data"));
            break;
        case Unknown:
        default:
            break;
        }

        return true;
    }

    public boolean parseAgent() throws JSONException {
        mRoot = new WeakJSONObject(mJSONText);
        mCode = mRoot.getInt("code", CODE_PARSE_FAILED);
        // The message is logged before the status check, so it is read even when the reply has no
        // code key.
        LogHelper.d("agent_debug", "mCode = " + mCode + ", mMessage = " + mRoot.getString("msg"));
        if (mCode == CODE_PARSE_FAILED)
            return false;

        // From here the steps mirror parse and differ only in the key names.
        mMessage = mRoot.getString("msg");

        switch (mAPIDataType) {
        case WeakJSONObject:
            mData = (T) mRoot.getWeakJSONObject("data");
            break;
        case WeakJSONArray:
            mData = (T) mRoot.getWeakJSONArray("data");
            break;
        case String:
            mData = (T) mRoot.getString("data");
            break;
        case Integer:
            mData = (T) Integer.valueOf(mRoot.getInt("data"));
            break;
        case Long:
            mData = (T) Long.valueOf(mRoot.getLong("data"));
            break;
        case Double:
            mData = (T) Double.valueOf(mRoot.getDouble("data"));
            break;
        case Boolean:
            mData = (T) Boolean.valueOf(mRoot.getBoolean("data"));
            break;
        case Unknown:
        default:
            break;
        }

        return true;
    }

    /**
     * Names which getter reads the data field; Integer, Long, Double and Boolean are boxed from
     * the primitive getters.
     */
    public enum APIDataType {
        Unknown, WeakJSONObject, WeakJSONArray, String, Integer, Long, Double, Boolean
    }
}
