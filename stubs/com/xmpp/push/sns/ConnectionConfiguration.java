/*
 * Stand-in for com.xmpp.push.sns, a repackaged XMPP client library that no registry serves. Working
 * code: a thin mapping, under the old names the project uses, onto Smack 4.4 (org.igniterealtime.smack,
 * served). Where and how to connect: server host and port, the XMPP
 * domain (service name), whether TLS is used, and whether login announces the user as available.
 */
package com.xmpp.push.sns;

public class ConnectionConfiguration {

	public enum SecurityMode {
		/** TLS must be used. */
		required,
		/** TLS is used when the server offers it. */
		enabled,
		/** TLS is never used. */
		disabled
	}

	private final String host;
	private final int port;
	private final String serviceName;
	private SecurityMode securityMode = SecurityMode.enabled;
	private boolean sendPresence = true;
	private int connectTimeout = 30000;

	public ConnectionConfiguration(String host, int port, String serviceName) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	/** The service name is the host name. */
	public ConnectionConfiguration(String host, int port) {
		this(host, port, host);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public SecurityMode getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode(SecurityMode securityMode) {
		this.securityMode = securityMode;
	}

	public boolean isSendPresence() {
		return sendPresence;
	}

	public void setSendPresence(boolean sendPresence) {
		this.sendPresence = sendPresence;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	/** Milliseconds to wait for the server when connecting. */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
}
