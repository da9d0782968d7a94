/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Chooses the packets a listener gets.
 */
package com.xmpp.push.sns.filter;

import com.xmpp.push.sns.packet.Packet;

public interface PacketFilter {
	boolean accept(Packet packet);
}
