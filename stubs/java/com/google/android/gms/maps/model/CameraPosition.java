// Stand-in for Google Maps v2's CameraPosition: a position the list shown ignores.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public static final class Builder {

		public Builder target(LatLng target) { return this; }

		public Builder zoom(float zoom) { return this; }

		public Builder bearing(float bearing) { return this; }

		public Builder tilt(float tilt) { return this; }

		public CameraPosition build() {
			return new CameraPosition();
		}
	}
}
