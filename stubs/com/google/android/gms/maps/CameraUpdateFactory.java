/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate();
	}
}
