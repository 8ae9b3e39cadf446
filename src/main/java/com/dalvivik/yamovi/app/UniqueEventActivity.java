package com.dalvivik.yamovi.app;

import android.support.v4.app.Fragment;

import com.dalvivik.yamovi.YamoviApplication;

/**
 * Shows the router's unique event fragment, with the event's dates, for the title in the extras.
 */
public class UniqueEventActivity extends ContentActivity {

	@Override
	protected Fragment CreateFragment() {
		return YamoviApplication.getRouter().getUniqueEventFragment();
	}
}
