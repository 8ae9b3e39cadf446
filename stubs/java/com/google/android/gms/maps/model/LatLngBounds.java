// Stand-in for Google Maps v2's LatLngBounds: the box around the markers, which the list shown ignores.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public static final class Builder {

		public Builder include(LatLng point) {
			return this;
		}

		/**
		 * Builds even with no point included, unlike the library, which throws then.
		 */
		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
