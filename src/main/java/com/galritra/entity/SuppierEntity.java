package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the suppliers of a hall ("see more").
 */
public class SuppierEntity {
	public List<Suppier> SuppierLists;

	public static class Suppier {
		@SerializedName("ID")
		public long iD;
		@SerializedName("SupplierName")
		public String supplierName;
		@SerializedName("FaceImage")
		public String faceImage;
		@SerializedName("Address")
		public String address;
	}
}
