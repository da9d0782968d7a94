/*
 * Exposes a topic's ID and Name through getters only; no code in this class assigns them.
 */
package com.galritra.entity;

import java.io.Serializable;

/**
 * A topic of the business circle.
 */
public class HuaTi implements Serializable {

	private static final long serialVersionUID = 1464356475471L;
	private String ID;
	private String Name;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}
}
