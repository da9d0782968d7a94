package com.galritra.entity;

/**
 * A country with its dialling code (Phone, e.g. "86").
 */
public class CountryPhone extends Country {

	private static final long serialVersionUID = -146445435455L;
	public String Phone;
}
