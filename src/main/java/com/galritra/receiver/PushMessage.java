package com.galritra.receiver;

import com.galritra.entity.MessageInfo;

/**
 * Sends a chat message from the app to the XMPP server.
 */
public interface PushMessage {

	/**
	 * @param message the message to send
	 * @param group_id the room name for a group message, null for a chat with one user
	 */
	void pushMessage(MessageInfo message, String group_id);
}
