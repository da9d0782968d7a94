/*
 * Checked exception the web API tasks throw, carrying either a message for an unreadable reply or
 * the wrapped IO, HTTP or JSON cause.
 */
package com.galritra.webapi;

public class WebAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebAPIException() {
		super();
	}

	public WebAPIException(String detailMessage) {
		super(detailMessage);
	}

	public WebAPIException(Throwable throwable) {
		super(throwable);
	}

	public WebAPIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
