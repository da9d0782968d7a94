/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: a marker added to a GoogleMap; its info window is never drawn here.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void showInfoWindow() {
	}
}
