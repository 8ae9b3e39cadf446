// Stand-in for the Parse SDK: logs its initialization and connects to nothing.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {

	static final String LOG_TAG = "Parse";

	public static void initialize(Context context, String appId, String key) {
		Log.i(LOG_TAG, "initialize " + appId);
	}
}
