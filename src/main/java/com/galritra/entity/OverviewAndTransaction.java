/*
 * Pairs an overview snapshot with a list of transaction summaries.
 */
package com.galritra.entity;

import java.util.List;

public class OverviewAndTransaction {

	public Overview overviewObj;
	public List<TransactionSummary> transactionSummaryList;
}
