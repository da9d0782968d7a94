/*
 * Holds the outcome of one call: an HTTP-style code, the server message, a payload whose type each
 * task chooses, and an optional cause. The code is 0 until set.
 */
package com.galritra.webapi;

public class WebAPIResult {
	public static final int CODE_UNKNOWN_FAILED = 500;

	public static final int CODE_SUCCESS = 200;
	/**
	 * 逻辑错误，一般是服务器返回的错误 一般是输入验证未通过、资源未找到、或者服务器端一般性错误，查看获取的Message即可
	 */
	public static final int CODE_LOGIC_FAILED = 400;

	public int code;
	public String message;
	public Object data;
	public Throwable error;

	/**
	 * Always uses 500 and keeps the cause; the int overload below takes the code instead and
	 * leaves error null.
	 */
	public static WebAPIResult failedResult(String msg, Throwable e) {
		WebAPIResult r = new WebAPIResult();
		r.code = CODE_UNKNOWN_FAILED;
		r.message = msg;
		r.error = e;
		return r;
	}

	public static WebAPIResult failedResult(String msg, int code) {
		WebAPIResult r = new WebAPIResult();
		r.code = code;
		r.message = msg;
		return r;
	}

	public static WebAPIResult successResult(Object data) {
		WebAPIResult r = new WebAPIResult();
		r.code = CODE_SUCCESS;
		r.data = data;
		return r;
	}

}
