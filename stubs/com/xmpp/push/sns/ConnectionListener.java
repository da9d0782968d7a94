/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Told when the connection ends.
 */
package com.xmpp.push.sns;

public interface ConnectionListener {
	/** The connection was closed by disconnect() or by the server's normal end of the stream. */
	void connectionClosed();

	/** The connection broke (network lost, stream error, conflict with another login, ...). */
	void connectionClosedOnError(Exception e);
}
