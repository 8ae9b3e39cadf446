// Stand-in for Google Maps v2's BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}
}
