package com.galritra.entity;

import java.io.Serializable;

/**
 * Anything the push (XMPP) service hands to the app: a chat message (MessageInfo) or a notice
 * (NotifiyVo).
 */
public class SNSMessage implements Serializable {

	private static final long serialVersionUID = 1464356475461L;
}
