// Stand-in for Google Analytics v2 (not served for these calls): hands out trackers that only log.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics _instance;
	private boolean _optOut;

	public static GoogleAnalytics getInstance(Context context) {
		if (_instance == null)
			_instance = new GoogleAnalytics();
		return _instance;
	}

	/**
	 * Ignored here; the library turns on debug logging.
	 */
	public void setDebug(boolean debug) {
	}

	public void setAppOptOut(boolean optOut) {
		_optOut = optOut;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId, _optOut);
	}

	public void closeTracker(Tracker tracker) {
		tracker.close();
	}
}
