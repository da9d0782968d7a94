/*
 * Stand-in for ShareSDK (cn.sharesdk), not served by any registry. Plain stand-in: the activity the Yixin app opens to hand
 * back a message. No Yixin app is present to send one, so the activity has nothing to hand on and
 * closes at once.
 */
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** Called with each message from the Yixin app. */
	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
