// Stand-in for Google Analytics v2's dispatcher: there is nothing to dispatch.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager _instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return _instance;
	}

	/**
	 * Ignored in this stub, unlike the library, which sets how often hits are sent.
	 */
	public void setDispatchPeriod(int seconds) {
	}
}
