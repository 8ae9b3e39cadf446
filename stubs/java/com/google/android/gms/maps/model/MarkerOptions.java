// Stand-in for Google Maps v2's MarkerOptions: keeps the title and snippet a row shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String _title;
	private String _snippet;

	public MarkerOptions position(LatLng position) { return this; }

	public MarkerOptions title(String title) { _title = title; return this; }

	public MarkerOptions snippet(String snippet) { _snippet = snippet; return this; }

	public MarkerOptions icon(BitmapDescriptor icon) { return this; }

	public String getTitle() { return _title; }

	public String getSnippet() { return _snippet; }
}
