/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: the look of a marker (its hue).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
