/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: a move of the map's camera (nothing is drawn here, so it moves nothing).
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
