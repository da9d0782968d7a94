/*
 * Holds order counts per status, read from a JSON object, plus their sum in all. Each count
 * defaults to zero and is overwritten only when its key is present and non-null.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class OrderNumbers implements Serializable {
	/**
	 * 订单数: 所有  待批复， 待付款， 待发货， 待收货， 争议订单， 已取消
	 */
	public int all = 0;
	public int None = 0;
	public int Inquiry = 0;
	public int Pay = 0;
	public int Send = 0;
	public int Recive = 0;
	public int Dispute = 0;
	public int Cancel = 0;

	public OrderNumbers(JSONObject jsonObject) {
		try {
			if(!jsonObject.isNull("None")) {
				None = jsonObject.getInt("None");
			}
			if(!jsonObject.isNull("Inquiry")) {
				Inquiry = jsonObject.getInt("Inquiry");
			}
			if(!jsonObject.isNull("Pay")) {
				Pay = jsonObject.getInt("Pay");
			}
			if(!jsonObject.isNull("Send")) {
				Send = jsonObject.getInt("Send");
			}
			if(!jsonObject.isNull("Recive")) {
				Recive = jsonObject.getInt("Recive");
			}
			if(!jsonObject.isNull("Dispute")) {
				Dispute = jsonObject.getInt("Dispute");
			}
			if(!jsonObject.isNull("Cancel")) {
				Cancel = jsonObject.getInt("Cancel");
			}
			// The total is computed only after every count has been read; for counts 1, 2, 0, 3,
			// 0, 0, 4 it is 10. If any getInt throws, the catch skips this line, so all stays zero
			// while the counts read before the failure remain set.
			all = (None + Inquiry + Pay + Send + Recive + Dispute + Cancel);
		} catch (JSONException e) {

		}
	}
}
