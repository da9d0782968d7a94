package com.galritra.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter of the wallet transaction list. Dates default to null, every flag to false and the
 * amounts to 0 (no bound).
 */
public class WalletTransactionFilter implements Serializable {

	private static final long serialVersionUID = 1464356475472L;
	public Date fromDate;
	public Date toDate;
	public double minAmount;
	public double maxAmount;
	public boolean isRecharge;
	public boolean isOrder;
	public boolean isFrozen;
	public boolean isRefund;
	public boolean isWithdrawal;
	public boolean isCompleted;
	public boolean isPending;
}
