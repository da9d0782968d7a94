/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). A presence: available or not, with a status text.
 */
package com.xmpp.push.sns.packet;

public class Presence extends Packet {

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error, probe
	}

	private Type type;
	private String status;

	public Presence(Type type) {
		setType(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isAvailable() {
		return type == Type.available;
	}
}
