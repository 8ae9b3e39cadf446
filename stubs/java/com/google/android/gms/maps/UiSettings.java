// Stand-in for Google Maps v2's UiSettings: keeps whether zoom controls are shown.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean _zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		_zoomControlsEnabled = enabled;
	}
}
