/*
 * Display data for one payment method: head image, name and content text.
 */
package com.galritra.entity;

public class PayMethodInfo {

	public String headImage;
	public String name;
	public String content;
}
