/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), not served by any registry. Plain
 * stand-in: the speech cloud cannot be reached here, so its callers get these codes.
 */
package com.iflytek.cloud;

public final class ErrorCode {
	public static final int SUCCESS = 0;
	/** No network connection to the speech cloud. */
	public static final int ERROR_NO_NETWORK = 20001;

	private ErrorCode() {
	}
}
