/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Turns this library's packets into Smack stanzas and back.
 */
package com.xmpp.push.sns;

import com.xmpp.push.sns.packet.DefaultPacketExtension;
import com.xmpp.push.sns.packet.DeliveryReceipt;
import com.xmpp.push.sns.packet.DeliveryReceiptRequest;
import com.xmpp.push.sns.packet.Message;
import com.xmpp.push.sns.packet.Packet;
import com.xmpp.push.sns.packet.PacketExtension;
import com.xmpp.push.sns.packet.Presence;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.PresenceBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jxmpp.stringprep.XmppStringprepException;

public final class Packets {

	private Packets() {
	}

	/** The Smack stanza for a Message or Presence. */
	public static Stanza toSmack(Packet packet) {
		try {
			if (packet instanceof Message) {
				Message message = (Message) packet;
				MessageBuilder builder = StanzaBuilder.buildMessage(message.getPacketID())
						.ofType(org.jivesoftware.smack.packet.Message.Type.valueOf(message.getType().name()));
				if (message.getTo() != null) {
					builder.to(message.getTo());
				}
				if (message.getFrom() != null) {
					builder.from(message.getFrom());
				}
				if (message.getBody() != null) {
					builder.setBody(message.getBody());
				}
				if (message.getSubject() != null) {
					builder.setSubject(message.getSubject());
				}
				if (message.getThread() != null) {
					builder.setThread(message.getThread());
				}
				for (PacketExtension extension : message.getExtensions()) {
					builder.addExtension(toSmack(extension));
				}
				return builder.build();
			}
			if (packet instanceof Presence) {
				Presence presence = (Presence) packet;
				PresenceBuilder builder = StanzaBuilder.buildPresence(presence.getPacketID())
						.ofType(org.jivesoftware.smack.packet.Presence.Type.valueOf(presence.getType().name()));
				if (presence.getTo() != null) {
					builder.to(presence.getTo());
				}
				if (presence.getFrom() != null) {
					builder.from(presence.getFrom());
				}
				if (presence.getStatus() != null) {
					builder.setStatus(presence.getStatus());
				}
				for (PacketExtension extension : presence.getExtensions()) {
					builder.addExtension(toSmack(extension));
				}
				return builder.build();
			}
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException("not a valid JID in packet " + packet.getPacketID(), e);
		}
		throw new IllegalArgumentException("only messages and presences can be sent: " + packet);
	}

	/** This library's Message or Presence for a Smack stanza; null for any other stanza. */
	public static Packet fromSmack(Stanza stanza) {
		Packet packet;
		if (stanza instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message in = (org.jivesoftware.smack.packet.Message) stanza;
			Message message = new Message();
			message.setType(Message.Type.valueOf(in.getType().name()));
			message.setBody(in.getBody());
			message.setSubject(in.getSubject());
			message.setThread(in.getThread());
			packet = message;
		} else if (stanza instanceof org.jivesoftware.smack.packet.Presence) {
			org.jivesoftware.smack.packet.Presence in = (org.jivesoftware.smack.packet.Presence) stanza;
			Presence presence = new Presence(Presence.Type.valueOf(in.getType().name()));
			presence.setStatus(in.getStatus());
			packet = presence;
		} else {
			return null;
		}
		packet.setPacketID(stanza.getStanzaId());
		packet.setTo(stanza.getTo() == null ? null : stanza.getTo().toString());
		packet.setFrom(stanza.getFrom() == null ? null : stanza.getFrom().toString());
		for (ExtensionElement element : stanza.getExtensions()) {
			packet.addExtension(fromSmack(element));
		}
		return packet;
	}

	static ExtensionElement toSmack(final PacketExtension extension) {
		if (extension instanceof DeliveryReceipt) {
			return new org.jivesoftware.smackx.receipts.DeliveryReceipt(((DeliveryReceipt) extension).getId());
		}
		if (extension instanceof DeliveryReceiptRequest) {
			return new org.jivesoftware.smackx.receipts.DeliveryReceiptRequest();
		}
		return new ExtensionElement() {
			@Override
			public String getNamespace() {
				return extension.getNamespace();
			}

			@Override
			public String getElementName() {
				return extension.getElementName();
			}

			@Override
			public CharSequence toXML(XmlEnvironment enclosingNamespace) {
				return extension.toXML();
			}
		};
	}

	static PacketExtension fromSmack(ExtensionElement element) {
		String name = element.getElementName();
		String namespace = element.getNamespace();
		if (element instanceof org.jivesoftware.smackx.receipts.DeliveryReceipt) {
			return new DeliveryReceipt(((org.jivesoftware.smackx.receipts.DeliveryReceipt) element).getId());
		}
		if (element instanceof org.jivesoftware.smackx.receipts.DeliveryReceiptRequest) {
			return new DeliveryReceiptRequest();
		}
		if (DeliveryReceipt.NAMESPACE.equals(namespace)) {
			if (DeliveryReceipt.ELEMENT.equals(name) && element instanceof StandardExtensionElement) {
				return new DeliveryReceipt(((StandardExtensionElement) element).getAttributeValue("id"));
			}
			if (DeliveryReceiptRequest.ELEMENT.equals(name)) {
				return new DeliveryReceiptRequest();
			}
		}
		return new DefaultPacketExtension(name, namespace, element.toXML(XmlEnvironment.EMPTY).toString());
	}
}
