// Stand-in for Google Maps v2's LatLng: a point the list shown does not place.
package com.google.android.gms.maps.model;

public final class LatLng {

	/**
	 * Drops both values; the library keeps them as fields.
	 */
	public LatLng(double latitude, double longitude) {
	}
}
