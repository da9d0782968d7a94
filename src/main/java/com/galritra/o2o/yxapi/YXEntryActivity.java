/*
 * Receives Yixin share callbacks through the ShareSDK handler activity and ignores incoming
 * messages.
 */
package com.galritra.o2o.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity{
	@Override
	public void onReceiveMessageFromYX(YXMessage msg) {

	}
}
