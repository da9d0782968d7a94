/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). The parts every packet has: id, addresses and extensions.
 */
package com.xmpp.push.sns.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class Packet {

	private String packetID;
	private String to;
	private String from;
	private final List<PacketExtension> extensions = new ArrayList<PacketExtension>();

	/** The packet id; a new unique one is given to a packet that has none. */
	public synchronized String getPacketID() {
		if (packetID == null) {
			packetID = UUID.randomUUID().toString().substring(0, 13);
		}
		return packetID;
	}

	public synchronized void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public synchronized void addExtension(PacketExtension extension) {
		if (extension != null) {
			extensions.add(extension);
		}
	}

	public synchronized List<PacketExtension> getExtensions() {
		return Collections.unmodifiableList(new ArrayList<PacketExtension>(extensions));
	}
}
