// Stand-in for Google Analytics v2's Tracker: logs each screen view sent, and sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public static final String LOG_TAG = "GAV2";

	private String _trackingId;
	private boolean _closed;

	Tracker(String trackingId, boolean optOut) {
		_trackingId = trackingId;
		_closed = optOut;
	}

	public void sendView(String screen) {
		if (!_closed)
			Log.i(LOG_TAG, _trackingId + " sendView " + screen);
	}

	void close() {
		_closed = true;
	}
}
