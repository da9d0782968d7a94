/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: the default marker looks.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
