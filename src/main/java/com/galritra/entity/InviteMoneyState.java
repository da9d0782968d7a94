package com.galritra.entity;

/**
 * One record of the invitation income. IncomeType: 1 income, 2 expense, 3 other.
 */
public class InviteMoneyState {
	public int IncomeType;
	public String Myoney;
	public String TimeYearMonth;
	public String TimeHourMinites;
	public String UserName;
}
