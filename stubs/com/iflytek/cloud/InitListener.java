/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), not served by any registry. Plain
 * stand-in: the speech cloud cannot be reached here, so initialisation reports an error code.
 */
package com.iflytek.cloud;

public interface InitListener {
	/** code is 0 (ErrorCode.SUCCESS) when the engine is ready, else an error code. */
	void onInit(int code);
}
