package com.galritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galritra.service.SnsService;
import com.galritra.util.LogHelper;

/**
 * Listens to network changes for the chat service: when a network comes back, the XMPP client
 * reconnects.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private static final String LOGTAG = "ConnectivityReceiver";

	private final SnsService snsService;

	public ConnectivityReceiver(SnsService snsService) {
		this.snsService = snsService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			return;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			LogHelper.d(LOGTAG, "Network connected: " + networkInfo.getTypeName());
			if (snsService.getXmppManager() != null)
				snsService.getXmppManager().startReconnectionThread();
		} else {
			// The connection notices the loss itself and publishes its state.
			LogHelper.d(LOGTAG, "Network unavailable");
		}
	}
}
