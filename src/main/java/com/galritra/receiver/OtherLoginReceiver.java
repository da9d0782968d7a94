/*
 * Reacts to the other-login broadcast by starting a background thread that waits for a usable
 * foreground activity and then passes it to the helper's exitLogin.
 */
package com.galritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;

public class OtherLoginReceiver extends BroadcastReceiver {

	private String cxtName;
	private Context cxt;
	private OutLogin outLoginThread;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.galritra.o2o.galritra_action_other_login")) {
			// Only one thread is started per receiver instance, so repeated broadcasts to this
			// instance start nothing new.
			if (outLoginThread == null) {
				outLoginThread = new OutLogin();
				outLoginThread.start();
			}
			// Removes the sticky copy so receivers registered later do not get it again.
			context.removeStickyBroadcast(intent);
		}

	}

	class OutLogin extends Thread {
		private int i = 0;

		@Override
		public void run() {
			super.run();

			// Wait for a current activity other than the welcome screen, giving up after about 11 tries
			while (i <= 10) {
				if (cxt == null || TextUtils.isEmpty(cxtName) || cxtName.contains("WelcomeActivity")) {
					cxt = StringsApp.getInstance().getCurrentActivity();
					cxtName = StringsApp.getInstance().getCurrentActivityName();
					try {
						Thread.sleep(1000);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}

			// After the tries run out, cxt can still be the welcome activity, and it is used
			// anyway.
			if (cxt != null) {
				GalritraCenter.getInstance().helper.exitLogin(cxt, true);
			}
		}
	}

}
