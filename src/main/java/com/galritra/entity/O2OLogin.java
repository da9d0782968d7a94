/*
 * Builds a login profile from a JSON object, copying each present, non-null key into a public
 * field.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class O2OLogin implements Serializable {
	public String Id;
	public String UserName;
	public String LastName;
	public String FirstName;
	public String userEmail;
	public String Phone;
	public String Fancy;
	public String FaceImage;

    public O2OLogin() {

    }

	public O2OLogin(JSONObject o2oInfo) {
		try {
			if (!o2oInfo.isNull("Id")) {
				this.Id = o2oInfo.getString("Id");
			}
			if (!o2oInfo.isNull("UserName")) {
				this.UserName = o2oInfo.getString("UserName");
			}
			if (!o2oInfo.isNull("FirstName")) {
				this.FirstName = o2oInfo.getString("FirstName");
			}
			if (!o2oInfo.isNull("LastName")) {
				this.LastName = o2oInfo.getString("LastName");
			}
            // The JSON key Email fills userEmail.
            if (!o2oInfo.isNull("Email")) {
                this.userEmail = o2oInfo.getString("Email");
            }
            if (!o2oInfo.isNull("Phone")) {
                this.Phone = o2oInfo.getString("Phone");
            }
			if (!o2oInfo.isNull("Fancy")) {
				this.Fancy = o2oInfo.getString("Fancy");
			}
            if (!o2oInfo.isNull("FaceImage")) {
                this.FaceImage = o2oInfo.getString("FaceImage");
            }
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
