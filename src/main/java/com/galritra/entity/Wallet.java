/*
 * Holds three wallet amounts as strings, read from a JSONObject in which each non-null key fills
 * its field and absent keys leave it null.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet implements Serializable
{

	private static final long	serialVersionUID		= 126564654645L;
	public Wallet()
	{
	}
	
	public Wallet(JSONObject json)
	{
		// Any JSONException is printed and swallowed, so the object can come back partly filled,
		// and the amounts are never parsed as numbers here.
		try
		{
			if (!json.isNull("walletAvailableAmount"))
			{
				this.walletAvailableAmount = json.getString("walletAvailableAmount");
			}
			if (!json.isNull("walletFreezeAmount"))
			{
				this.walletFreezeAmount = json.getString("walletFreezeAmount");
			}
			
			if (!json.isNull("walletWithdrawAmount"))
			{
				this.walletWithdrawAmount = json.getString("walletWithdrawAmount");
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 可用余额
	 */
	public String	walletAvailableAmount;
	/**
	 * 冻结余额
	 */
	public String	walletFreezeAmount;
	/**
	 * 已提现金额
	 */
	public String	walletWithdrawAmount;
}
