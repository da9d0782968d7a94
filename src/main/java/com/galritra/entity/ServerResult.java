package com.galritra.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The "data" object of a server-info reply, kept as its JSON text.
 */
public class ServerResult implements Serializable {

	private static final long serialVersionUID = 1464356475473L;
	public String jsonString = "";

	public ServerResult(JSONObject json) {
		jsonString = json.toString();
	}
}
