/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). An extension element carried in a packet.
 */
package com.xmpp.push.sns.packet;

public interface PacketExtension {
	String getElementName();

	String getNamespace();

	/** The element as XML text. */
	String toXML();
}
