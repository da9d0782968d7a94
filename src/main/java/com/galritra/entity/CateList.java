/*
 * Gson-mapped pair of a category id and name, read from the Cid and Cname keys.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

public class CateList {
	  @SerializedName("Cid")
	  public int Cid;
	  @SerializedName("Cname")
	  public String Cname;
	   
}
