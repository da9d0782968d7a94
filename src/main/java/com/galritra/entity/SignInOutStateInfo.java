/*
 * Holds sign-in and sign-out flags that fromQYJSON reads from the SingnIn and SingnOut keys,
 * spelled as in the sample reply; any JSONException from the accessors propagates.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONObject;

import java.io.Serializable;

import org.json.JSONException;

public class SignInOutStateInfo implements Serializable {

	/*
	{
	    "SingnIn": false,
	    "SingnOut": false
	}
	 */ 

	public  Boolean signInState;
	public  Boolean signOutState;
	
	public static SignInOutStateInfo fromQYJSON(WeakJSONObject json) throws JSONException {
		SignInOutStateInfo obj = new SignInOutStateInfo();
		obj.signInState = json.getBoolean("SingnIn");
		obj.signOutState = json.getBoolean("SingnOut");
		return obj;
	}
}
