/*
 * Checked exception that can carry an integer status code alongside the usual message and cause.
 * The code starts at -1, and only the constructors that take statusCode, or setStatusCode, change
 * it, so -1 means no code was given.
 */
package com.galritra.net;

public class GalriTraException extends Exception {
	private static final long serialVersionUID = 475022994858770424L;
	private int statusCode = -1;
	private int msgId = -1;

	/**
	 * 构造函数
	 */
	public GalriTraException() {
		super();
	}

	/**
	 * 构造函数
	 */
	public GalriTraException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	/**
	 * 构造函数
	 * 
	 * @param cause
	 *            重载参数，异常原因
	 */
	public GalriTraException(Exception cause) {
		// A caller passing an Exception binds to this overload rather than the Throwable one,
		// because Java picks the most specific parameter type. Both overloads hand the cause to
		// the superclass.
		super(cause);
	}

	/**
	 * 构造函数
	 * 
	 * @param message
	 *            重载参数，异常信息
	 */
	public GalriTraException(String message) {
		super(message);
	}

	public GalriTraException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	/**
	 * 构造函数
	 * 
	 * @param message
	 *            重载参数，异常信息
	 * @param cause
	 *            重载参数，异常原因
	 */
	public GalriTraException(String message, Exception cause) {
		super(message, cause);
	}

	public GalriTraException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	/**
	 * 构造函数
	 * 
	 * @param detailMessage
	 *            重载参数，异常信息
	 * @param throwable
	 *            重载参数，异常抛出
	 */
	public GalriTraException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * 构造函数
	 * 
	 * @param throwable
	 *            重载参数，异常抛出
	 */
	public GalriTraException(Throwable throwable) {
		super(throwable);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
