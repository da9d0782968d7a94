/*
 * Single-method callback interface whose implementers supply the no-argument cancelCallBack.
 */
package com.galritra.activity.sharesdk.onekeyshare;

public interface CancelBtnCallBack {

	void cancelCallBack();
}
