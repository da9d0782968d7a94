/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). A message: chat, group chat, or other type, with body, subject
 * and thread.
 */
package com.xmpp.push.sns.packet;

public class Message extends Packet {

	public enum Type {
		normal, chat, groupchat, headline, error
	}

	private Type type = Type.normal;
	private String body;
	private String subject;
	private String thread;

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		setTo(to);
		setType(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type == null ? Type.normal : type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}
}
