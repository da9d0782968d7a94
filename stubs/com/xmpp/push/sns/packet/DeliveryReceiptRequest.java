/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Asks the receiver of a message to send back a DeliveryReceipt
 * (XEP-0184).
 */
package com.xmpp.push.sns.packet;

public class DeliveryReceiptRequest implements PacketExtension {
	public static final String NAMESPACE = DeliveryReceipt.NAMESPACE;
	public static final String ELEMENT = "request";

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}
}
