/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). The receipt (XEP-0184) that acknowledges the message whose
 * packet id it carries.
 */
package com.xmpp.push.sns.packet;

public class DeliveryReceipt implements PacketExtension {
	public static final String NAMESPACE = "urn:xmpp:receipts";
	public static final String ELEMENT = "received";

	private final String id;

	public DeliveryReceipt(String id) {
		this.id = id;
	}

	/** The packet id of the acknowledged message. */
	public String getId() {
		return id;
	}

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
		return new org.jivesoftware.smackx.receipts.DeliveryReceipt(id).toXML(org.jivesoftware.smack.packet.XmlEnvironment.EMPTY).toString();
	}
}
