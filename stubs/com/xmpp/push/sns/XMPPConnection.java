/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). A client connection to an XMPP server: connect, log in, send
 * packets, listen for incoming packets and for the connection's end, disconnect.
 */
package com.xmpp.push.sns;

import com.xmpp.push.sns.filter.PacketFilter;
import com.xmpp.push.sns.packet.Packet;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.HashMap;
import java.util.Map;

public class XMPPConnection {

	private final ConnectionConfiguration config;
	private XMPPTCPConnection connection;
	private final Map<PacketListener, StanzaListener> packetListeners = new HashMap<PacketListener, StanzaListener>();
	private final Map<ConnectionListener, org.jivesoftware.smack.ConnectionListener> connectionListeners =
			new HashMap<ConnectionListener, org.jivesoftware.smack.ConnectionListener>();

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	/**
	 * The Smack connection, made from the configuration as it is at the first use (so settings changed
	 * after construction and before connect() apply).
	 */
	private synchronized XMPPTCPConnection smack() {
		if (connection == null) {
			try {
				XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
						.setXmppDomain(config.getServiceName())
						.setHost(config.getHost())
						.setPort(config.getPort())
						.setSendPresence(config.isSendPresence())
						.setSecurityMode(securityMode(config.getSecurityMode()));
				builder.setConnectTimeout(config.getConnectTimeout());
				connection = new XMPPTCPConnection(builder.build());
			} catch (org.jxmpp.stringprep.XmppStringprepException e) {
				throw new IllegalArgumentException("not a valid XMPP service name: " + config.getServiceName(), e);
			}
		}
		return connection;
	}

	private static org.jivesoftware.smack.ConnectionConfiguration.SecurityMode securityMode(ConnectionConfiguration.SecurityMode mode) {
		switch (mode) {
		case required:
			return org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.required;
		case disabled:
			return org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled;
		default:
			return org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.ifpossible;
		}
	}

	/** The Smack connection this one maps to. */
	public XMPPTCPConnection getSmackConnection() {
		return smack();
	}

	public ConnectionConfiguration getConfiguration() {
		return config;
	}

	public void connect() throws XMPPException {
		try {
			smack().connect();
		} catch (Exception e) {
			throw XMPPException.wrap("cannot connect to " + config.getHost() + ":" + config.getPort(), e);
		}
	}

	/** Logs in as username (the local part of the JID) on the resource given. */
	public void login(String username, String password, String resource) throws XMPPException {
		try {
			if (resource == null || resource.isEmpty()) {
				smack().login(username, password);
			} else {
				smack().login(username, password, Resourcepart.from(resource));
			}
		} catch (Exception e) {
			throw XMPPException.wrap("login of " + username + " failed", e);
		}
	}

	public void login(String username, String password) throws XMPPException {
		login(username, password, null);
	}

	public void disconnect() {
		smack().disconnect();
	}

	public boolean isConnected() {
		return smack().isConnected();
	}

	public boolean isAuthenticated() {
		return smack().isAuthenticated();
	}

	/** The stream id the server gave this connection; null when not connected. */
	public String getConnectionID() {
		return smack().getStreamId();
	}

	/** The XMPP domain, e.g. "example.org" (rooms are at "conference." + it). */
	public String getServiceName() {
		return smack().getXMPPServiceDomain().toString();
	}

	public String getHost() {
		return config.getHost();
	}

	public int getPort() {
		return config.getPort();
	}

	/** The full JID of the logged-in user (user@domain/resource); null before login. */
	public String getUser() {
		return smack().getUser() == null ? null : smack().getUser().toString();
	}

	/** Sends a message or presence. Throws IllegalStateException when not connected. */
	public void sendPacket(Packet packet) {
		try {
			smack().sendStanza(Packets.toSmack(packet));
		} catch (SmackException.NotConnectedException e) {
			throw new IllegalStateException("Not connected to server.", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while sending", e);
		}
	}

	/**
	 * Calls listener, one packet after the other in the order they arrive, with each incoming
	 * message or presence that filter accepts (every one when filter is null).
	 */
	public void addPacketListener(final PacketListener listener, final PacketFilter filter) {
		StanzaListener smackListener = new StanzaListener() {
			@Override
			public void processStanza(Stanza stanza) {
				Packet packet = Packets.fromSmack(stanza);
				if (packet != null && (filter == null || filter.accept(packet))) {
					listener.processPacket(packet);
				}
			}
		};
		synchronized (packetListeners) {
			removePacketListener(listener);
			packetListeners.put(listener, smackListener);
		}
		smack().addSyncStanzaListener(smackListener, new StanzaFilter() {
			@Override
			public boolean accept(Stanza stanza) {
				return stanza instanceof org.jivesoftware.smack.packet.Message
						|| stanza instanceof org.jivesoftware.smack.packet.Presence;
			}
		});
	}

	public void removePacketListener(PacketListener listener) {
		StanzaListener smackListener;
		synchronized (packetListeners) {
			smackListener = packetListeners.remove(listener);
		}
		if (smackListener != null) {
			smack().removeSyncStanzaListener(smackListener);
		}
	}

	public void addConnectionListener(final ConnectionListener listener) {
		org.jivesoftware.smack.ConnectionListener smackListener = new org.jivesoftware.smack.ConnectionListener() {
			@Override
			public void connectionClosed() {
				listener.connectionClosed();
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				listener.connectionClosedOnError(e);
			}
		};
		synchronized (connectionListeners) {
			removeConnectionListener(listener);
			connectionListeners.put(listener, smackListener);
		}
		smack().addConnectionListener(smackListener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		org.jivesoftware.smack.ConnectionListener smackListener;
		synchronized (connectionListeners) {
			smackListener = connectionListeners.remove(listener);
		}
		if (smackListener != null) {
			smack().removeConnectionListener(smackListener);
		}
	}
}
