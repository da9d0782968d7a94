package com.galritra.entity;

/**
 * Invitation income totals.
 */
public class InviteMoneyEntity {
	public String TotalAmount;
	public String NotAccount;
}
