/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). A multi-user chat room (XEP-0045), named by its JID
 * (room@conference.domain): create, join, leave, invite, kick, membership, destroy, messages.
 */
package com.xmpp.push.sns.muc;

import com.xmpp.push.sns.PacketListener;
import com.xmpp.push.sns.Packets;
import com.xmpp.push.sns.XMPPConnection;
import com.xmpp.push.sns.XMPPException;
import com.xmpp.push.sns.packet.Message;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiUserChat {

	private final XMPPConnection connection;
	private final String room;
	private final org.jivesoftware.smackx.muc.MultiUserChat muc;
	private final Map<PacketListener, MessageListener> messageListeners = new HashMap<PacketListener, MessageListener>();

	public MultiUserChat(XMPPConnection connection, String room) {
		this.connection = connection;
		this.room = room;
		try {
			EntityBareJid jid = JidCreate.entityBareFrom(room);
			this.muc = MultiUserChatManager.getInstanceFor(connection.getSmackConnection()).getMultiUserChat(jid);
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException("not a valid room JID: " + room, e);
		}
	}

	/** The room's JID. */
	public String getRoom() {
		return room;
	}

	/** The nickname this user has in the room; null when not joined. */
	public String getNickname() {
		Resourcepart nickname = muc.getNickname();
		return nickname == null ? null : nickname.toString();
	}

	public boolean isJoined() {
		return muc.isJoined();
	}

	/**
	 * Creates the room with this user in it as owner, under nickname, and submits the room's default
	 * configuration so others can enter. Fails when the room exists already.
	 */
	public void create(String nickname) throws XMPPException {
		create(nickname, null);
	}

	/**
	 * Creates the room as create(nickname) does, with the configuration fields given set (e.g.
	 * "muc#roomconfig_persistentroom" to "1", "muc#roomconfig_roomname" to a name); the other fields
	 * keep their defaults.
	 */
	public void create(String nickname, Map<String, String> configuration) throws XMPPException {
		try {
			org.jivesoftware.smackx.muc.MultiUserChat.MucCreateConfigFormHandle handle = muc.create(nickname(nickname));
			if (configuration == null || configuration.isEmpty()) {
				handle.makeInstant();
			} else {
				FillableForm form = muc.getConfigurationForm().getFillableForm();
				for (Map.Entry<String, String> field : configuration.entrySet()) {
					form.setAnswer(field.getKey(), field.getValue());
				}
				muc.sendConfigurationForm(form);
			}
		} catch (Exception e) {
			throw XMPPException.wrap("cannot create room " + room, e);
		}
	}

	public void join(String nickname) throws XMPPException {
		join(nickname, null);
	}

	/** Enters the room under nickname, asking for the room's messages since historySince (none when null: the server's default). */
	public void join(String nickname, Date historySince) throws XMPPException {
		try {
			MucEnterConfiguration.Builder builder = muc.getEnterConfigurationBuilder(nickname(nickname));
			if (historySince != null) {
				builder.requestHistorySince(historySince);
			}
			muc.join(builder.build());
		} catch (Exception e) {
			throw XMPPException.wrap("cannot join room " + room, e);
		}
	}

	public void leave() throws XMPPException {
		try {
			muc.leave();
		} catch (Exception e) {
			throw XMPPException.wrap("cannot leave room " + room, e);
		}
	}

	/** Invites user (a bare JID) to the room. */
	public void invite(String user, String reason) throws XMPPException {
		try {
			muc.invite(JidCreate.entityBareFrom(user), reason);
		} catch (Exception e) {
			throw XMPPException.wrap("cannot invite " + user + " to " + room, e);
		}
	}

	/** Removes the occupant with that nickname from the room (needs moderator rights). */
	public void kickParticipant(String nickname, String reason) throws XMPPException {
		try {
			muc.kickParticipant(nickname(nickname), reason);
		} catch (Exception e) {
			throw XMPPException.wrap("cannot kick " + nickname + " from " + room, e);
		}
	}

	/** Makes user (a bare JID) a member of the room (needs admin rights). */
	public void grantMembership(String user) throws XMPPException {
		try {
			muc.grantMembership(JidCreate.from(user));
		} catch (Exception e) {
			throw XMPPException.wrap("cannot grant membership of " + room + " to " + user, e);
		}
	}

	/** Takes the membership of the room from user (a bare JID), who is removed from it. */
	public void revokeMembership(String user) throws XMPPException {
		try {
			muc.revokeMembership(JidCreate.from(user));
		} catch (Exception e) {
			throw XMPPException.wrap("cannot revoke membership of " + room + " from " + user, e);
		}
	}

	/** Destroys the room (needs owner rights); alternateRoom may be null. */
	public void destroy(String reason, String alternateRoom) throws XMPPException {
		try {
			muc.destroy(reason, alternateRoom == null ? null : JidCreate.entityBareFrom(alternateRoom));
		} catch (Exception e) {
			throw XMPPException.wrap("cannot destroy room " + room, e);
		}
	}

	/** The full JIDs (room@service/nickname) of the occupants; empty when not joined. */
	public List<String> getOccupants() {
		List<String> occupants = new ArrayList<String>();
		for (EntityFullJid occupant : muc.getOccupants()) {
			occupants.add(occupant.toString());
		}
		return occupants;
	}

	/** A group-chat message addressed to the room. */
	public Message createMessage() {
		return new Message(room, Message.Type.groupchat);
	}

	public void sendMessage(String text) throws XMPPException {
		Message message = createMessage();
		message.setBody(text);
		sendMessage(message);
	}

	/** Sends message to the room (its address and type are set to the room's). */
	public void sendMessage(Message message) throws XMPPException {
		message.setTo(room);
		message.setType(Message.Type.groupchat);
		try {
			connection.sendPacket(message);
		} catch (IllegalStateException e) {
			throw new XMPPException("cannot send to room " + room + ": " + e.getMessage(), e);
		}
	}

	/** Calls listener with each group-chat message of the room. */
	public void addMessageListener(final PacketListener listener) {
		MessageListener smackListener = new MessageListener() {
			@Override
			public void processMessage(org.jivesoftware.smack.packet.Message message) {
				listener.processPacket(Packets.fromSmack(message));
			}
		};
		synchronized (messageListeners) {
			removeMessageListener(listener);
			messageListeners.put(listener, smackListener);
		}
		muc.addMessageListener(smackListener);
	}

	public void removeMessageListener(PacketListener listener) {
		MessageListener smackListener;
		synchronized (messageListeners) {
			smackListener = messageListeners.remove(listener);
		}
		if (smackListener != null) {
			muc.removeMessageListener(smackListener);
		}
	}

	/** Calls listener with each invitation to a room that this connection's user gets. */
	public static void addInvitationListener(final XMPPConnection connection, final InvitationListener listener) {
		MultiUserChatManager.getInstanceFor(connection.getSmackConnection()).addInvitationListener(
				new org.jivesoftware.smackx.muc.InvitationListener() {
					@Override
					public void invitationReceived(org.jivesoftware.smack.XMPPConnection conn,
							org.jivesoftware.smackx.muc.MultiUserChat room, EntityJid inviter, String reason,
							String password, org.jivesoftware.smack.packet.Message message, MUCUser.Invite invitation) {
						listener.invitationReceived(connection, room.getRoom().toString(),
								inviter == null ? null : inviter.toString(), reason, password,
								(Message) Packets.fromSmack(message));
					}
				});
	}

	private static Resourcepart nickname(String nickname) throws XmppStringprepException {
		return Resourcepart.from(nickname);
	}
}
