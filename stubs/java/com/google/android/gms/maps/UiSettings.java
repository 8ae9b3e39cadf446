// Stand-in for Google Maps v2's UiSettings: the list shown has no zoom controls.
package com.google.android.gms.maps;

public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
