/*
 * Serializable set of order search criteria: a date range plus six boolean flags for order states.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.Date;

public class OrderFilter implements Serializable{
	public Date fromDate;
	public Date toDate;
	public boolean isUnpaid;
	public boolean isApproved;
	public boolean isApproving;
	public boolean isDispatched;
	public boolean isProcessing;
	public boolean isCanceled;
}
