/*
 * Maps one wallet transaction record from JSON and turns its type code into a localized label.
 */
package com.galritra.entity;

import android.content.Context;

import com.galritra.R;
import com.galritra.util.WeakJSONObject;

import java.math.BigDecimal;

import org.json.JSONException;

public class TransactionSummary {

	public static final String TYPE_REFUND = "E_Enum_OrderType_OrderRefund";
	public static final String TYPE_RECHARGE = "E_Enum_OrderType_Recharge";

	public String transactionType;
	public BigDecimal transactionAmount;
	public String transactionStatus;
	public String transactionDate;
	
	public static TransactionSummary fromQYJSON(WeakJSONObject json) throws JSONException {
		TransactionSummary obj = new TransactionSummary();
		obj.transactionType = json.getString("option");
		// BigDecimal.valueOf goes through Double.toString, so a count of 12.5 becomes exactly
		// 12.5, not the binary expansion of the double.
		obj.transactionAmount = BigDecimal.valueOf(json.getDouble("count"));
		obj.transactionStatus = json.getString("status");
		obj.transactionDate = json.getString("time");
		return obj;
	}
	
	/**
	 * The comparison ignores case, so "e_enum_ordertype_recharge" also gets the recharge label. A
	 * null or empty type returns an empty string, and any other code returns the unknown label.
	 */
	public static String getWalletTransactionTypeText(Context ctx, String type) {
		String result = "";
		
		if(type != null && !type.isEmpty()) {
			if(TYPE_RECHARGE.equalsIgnoreCase(type))
				result = ctx.getString(R.string.wallet_trans_type_recharge);
			else if(TYPE_REFUND.equalsIgnoreCase(type))
				result = ctx.getString(R.string.wallet_trans_type_refund);
			else
				result = ctx.getString(R.string.wallet_trans_type_unknown);
		}
		
		return result;
	}
}
