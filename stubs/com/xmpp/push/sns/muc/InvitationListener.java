/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Told when another user invites this one to a room.
 */
package com.xmpp.push.sns.muc;

import com.xmpp.push.sns.XMPPConnection;
import com.xmpp.push.sns.packet.Message;

public interface InvitationListener {
	/** room is the room's JID, inviter the JID of who invited; reason and password may be null. */
	void invitationReceived(XMPPConnection connection, String room, String inviter, String reason, String password,
			Message message);
}
