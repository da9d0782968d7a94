/*
 * Holds the visit ID read from the VisitID key of a reply; any JSONException from the accessor
 * propagates to the caller.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONObject;

import java.io.Serializable;

import org.json.JSONException;

public class RevisitShopServerReturnInfo implements Serializable {

	public String visitID;
	
	public static RevisitShopServerReturnInfo fromQYJSON(WeakJSONObject json) throws JSONException {
		RevisitShopServerReturnInfo obj = new RevisitShopServerReturnInfo();
		obj.visitID = json.getString("VisitID");
		return obj;
	}
}
