/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Any failure of the XMPP client (connect, login, room requests).
 */
package com.xmpp.push.sns;

public class XMPPException extends Exception {

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Wraps a Smack failure; an interruption keeps the thread's interrupt flag. */
	public static XMPPException wrap(String what, Exception e) {
		if (e instanceof InterruptedException) {
			Thread.currentThread().interrupt();
		}
		return new XMPPException(what + ": " + e, e);
	}
}
