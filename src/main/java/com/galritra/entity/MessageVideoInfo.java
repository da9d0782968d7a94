package com.galritra.entity;

/**
 * A chat message that carries a video; the chat screens skip the normal bubble handling for it.
 */
public class MessageVideoInfo extends MessageInfo {

	private static final long serialVersionUID = 1464356475463L;
}
