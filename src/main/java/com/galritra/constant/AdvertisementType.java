package com.galritra.constant;

/**
 * What an advertisement opens: the value of its "Type" parameter.
 */
public enum AdvertisementType {
	/** a trend */
	TRENDS("trends"),
	/** an experience hall */
	EXPERIENCELIST("experiencelist"),
	/** an industrial belt */
	INDUSTRIALLIST("industriallist"),
	/** a sample's detail */
	SPECIMENDETIAL("specimendetail"),
	/** the sample centre */
	SPECIMENCENTER("specimencenter"),
	/** a company page */
	COMPINFO("compinfo"),
	/** publishing a business opportunity */
	PUBLISH("publish"),
	/** the list of experience halls */
	EXPERIENCE_LIST("experience_list"),
	/** the list of industrial belts */
	INDUSTRIAl_LIST("industrial_list");

	private final String value;

	AdvertisementType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
