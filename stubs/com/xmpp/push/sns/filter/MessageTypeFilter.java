/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Accepts the messages of one type (e.g. Message.Type.chat).
 */
package com.xmpp.push.sns.filter;

import com.xmpp.push.sns.packet.Message;
import com.xmpp.push.sns.packet.Packet;

public class MessageTypeFilter implements PacketFilter {
	private final Message.Type type;

	public MessageTypeFilter(Message.Type type) {
		this.type = type;
	}

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof Message && ((Message) packet).getType() == type;
	}
}
