package com.galritra.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galritra.service.SnsService;
import com.galritra.util.LogHelper;

/**
 * Watches the mobile data connection for the chat service and lets the XMPP client reconnect as
 * soon as data is connected again.
 */
public class PhoneStateChangeListener extends PhoneStateListener {
	private static final String LOGTAG = "PhoneStateChangeListener";

	private final SnsService snsService;

	public PhoneStateChangeListener(SnsService snsService) {
		this.snsService = snsService;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		LogHelper.d(LOGTAG, "onDataConnectionStateChanged(), state=" + state);
		if (state == TelephonyManager.DATA_CONNECTED && snsService.getXmppManager() != null) {
			snsService.getXmppManager().startReconnectionThread();
		}
	}
}
