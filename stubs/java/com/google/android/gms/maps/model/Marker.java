// Stand-in for Google Maps v2's Marker.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions _options;

	public Marker(MarkerOptions options) {
		_options = options;
	}

	public String getTitle() {
		return _options.getTitle();
	}
}
