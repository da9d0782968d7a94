/*
 * Serializable pair of an image string and an int type, defaulting to "" and 0, with getters and
 * setters.
 */
package com.galritra.entity;

import java.io.Serializable;

public class ProductImageInfo  implements Serializable{
	public String Images="";
	public int Type=0;
	public String getImages() {
		return Images;
	}
	public int getType() {
		return Type;
	}
	public void setImages(String images) {
		Images = images;
	}
	public void setType(int type) {
		Type = type;
	}
	
}
