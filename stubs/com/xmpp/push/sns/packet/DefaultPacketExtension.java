/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Any received extension that has no class of its own here: its
 * name, namespace and XML text.
 */
package com.xmpp.push.sns.packet;

public class DefaultPacketExtension implements PacketExtension {
	private final String elementName;
	private final String namespace;
	private final String xml;

	public DefaultPacketExtension(String elementName, String namespace, String xml) {
		this.elementName = elementName;
		this.namespace = namespace;
		this.xml = xml;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toXML() {
		return xml;
	}
}
