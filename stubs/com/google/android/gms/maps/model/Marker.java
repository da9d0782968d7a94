/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: a marker added to a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private boolean infoWindowShown;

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
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
