/*
 * Stand-in for the TUTK IOTC camera SDK (com.tutk.IOTC, a native P2P device SDK), not served by any
 * registry. Plain stand-in: no camera device and no TUTK P2P server can be
 * reached here, so a connect is reported to the listeners as the SDK reports a UID that no device
 * answers to: CONNECTION_STATE_CONNECTING, then CONNECTION_STATE_UNKNOWN_DEVICE. No session is ever
 * made, so no frames, channel info or IO control data arrive. Listeners are told on the main thread.
 */
package com.tutk.IOTC;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Camera {

	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_UNSUPPORTED = 7;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	private static boolean initialized;

	private final List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();
	private final Set<Integer> startedChannels = new HashSet<Integer>();
	private final Set<Integer> listeningChannels = new HashSet<Integer>();
	private final Set<Integer> showingChannels = new HashSet<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Camera() {
	}

	/** Starts the SDK; called once before connecting. */
	public static synchronized void init() {
		initialized = true;
	}

	public static synchronized void uninit() {
		initialized = false;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				return false;
			}
			return listeners.add(listener);
		}
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	public void connect(String uid) {
		reportSession(CONNECTION_STATE_CONNECTING);
		// No device answers to this UID here.
		reportSession(CONNECTION_STATE_UNKNOWN_DEVICE);
	}

	public void connect(String uid, String password) {
		connect(uid);
	}

	public void disconnect() {
		startedChannels.clear();
		listeningChannels.clear();
		showingChannels.clear();
	}

	/** Opens a video channel once the session is up; without a session it stays closed. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		startedChannels.add(avChannel);
	}

	public void stop(int avChannel) {
		startedChannels.remove(avChannel);
		listeningChannels.remove(avChannel);
		showingChannels.remove(avChannel);
	}

	public void startListening(int avChannel) {
		listeningChannels.add(avChannel);
	}

	public void stopListening(int avChannel) {
		listeningChannels.remove(avChannel);
	}

	public void startShow(int avChannel, boolean avoidDelay) {
		showingChannels.add(avChannel);
	}

	public void stopShow(int avChannel) {
		showingChannels.remove(avChannel);
	}

	private void reportSession(final int state) {
		final List<IRegisterIOTCListener> current;
		synchronized (listeners) {
			current = new ArrayList<IRegisterIOTCListener>(listeners);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (IRegisterIOTCListener listener : current) {
					listener.receiveSessionInfo(Camera.this, state);
				}
			}
		});
	}
}
