/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: the look of a marker; nothing is drawn here.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
