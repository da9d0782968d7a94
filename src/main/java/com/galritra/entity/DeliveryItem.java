package com.galritra.entity;

/**
 * One tracking event of a delivery; deliveryInfoTime is a Unix time in seconds.
 */
public class DeliveryItem {
	public String deliveryInfoTime;
	public String deliveryInfoContent;
}
