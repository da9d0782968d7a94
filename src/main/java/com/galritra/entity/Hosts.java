package com.galritra.entity;

/**
 * One candidate server of Common/GetUrlList; o2oHost is its root without the trailing "/".
 */
public class Hosts {
	public String o2oHost;
}
