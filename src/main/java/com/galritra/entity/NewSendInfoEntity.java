package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The sample text shown when posting a business opportunity.
 */
public class NewSendInfoEntity {
	@SerializedName("ExampleContent")
	public String exampleContent;
}
