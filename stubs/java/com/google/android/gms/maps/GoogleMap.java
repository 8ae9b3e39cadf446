// Stand-in for Google Maps v2's GoogleMap: shows each marker added as a row whose tap is the
// marker's info-window click; the camera does not move.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ViewGroup _view;
	private final UiSettings _uiSettings = new UiSettings();
	private OnInfoWindowClickListener _infoWindowClickListener;

	GoogleMap(ViewGroup view) {
		_view = view;
	}

	public final Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(_view.getContext());
		row.setText(options.getTitle() + "\n" + options.getSnippet());
		row.setPadding(20, 20, 20, 20);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_infoWindowClickListener != null)
					_infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		_view.addView(row);
		return marker;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		_infoWindowClickListener = listener;
	}

	public final UiSettings getUiSettings() {
		return _uiSettings;
	}

	/**
	 * The flag is ignored here, unlike Google Maps, where it turns the my-location layer on or
	 * off.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final void moveCamera(CameraUpdate update) {
	}
}
