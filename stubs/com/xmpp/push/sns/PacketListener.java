/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Told of each incoming packet that its filter accepts.
 */
package com.xmpp.push.sns;

import com.xmpp.push.sns.packet.Packet;

public interface PacketListener {
	void processPacket(Packet packet);
}
