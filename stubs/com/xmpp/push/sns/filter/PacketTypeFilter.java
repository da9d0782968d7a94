/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Accepts the packets of one class (e.g. Message.class).
 */
package com.xmpp.push.sns.filter;

import com.xmpp.push.sns.packet.Packet;

public class PacketTypeFilter implements PacketFilter {
	private final Class<? extends Packet> packetType;

	public PacketTypeFilter(Class<? extends Packet> packetType) {
		this.packetType = packetType;
	}

	@Override
	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
