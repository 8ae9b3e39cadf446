// Stand-in for Google Maps v2's LatLngBounds: the box around the points included.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double _south = Double.POSITIVE_INFINITY, _west = Double.POSITIVE_INFINITY;
		private double _north = Double.NEGATIVE_INFINITY, _east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			_south = Math.min(_south, point.latitude);
			_north = Math.max(_north, point.latitude);
			_west = Math.min(_west, point.longitude);
			_east = Math.max(_east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
		}
	}
}
