/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), not served by any registry.
 * Plain stand-in: the map's markers and listeners, got from SupportMapFragment.getMap(). No map tiles
 * can be had here, so nothing is drawn: the map type and the camera change nothing.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLongClickListener onMapLongClickListener;

	GoogleMap() {
	}

	public void setMapType(int type) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
	}
}
