/*
 * Pairs an overview snapshot with a list of order summaries.
 */
package com.galritra.entity;

import java.util.List;

public class OverviewAndOrderList {

	public Overview overviewObj;
	public List<NewOrder> orderList;
}
