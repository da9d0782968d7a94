/*
 * Activity subclass that gets Yixin messages through the ShareSDK handler base class.
 */
package com.galritra.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
	/**
	 * The body is empty, so received messages trigger no action here.
	 */
	@Override
	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
