// Stand-in for the Parse SDK: keeps the application's keys and connects to nothing.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {

	static final String LOG_TAG = "Parse";
	static String applicationId;
	static String clientKey;

	public static void initialize(Context context, String appId, String key) {
		applicationId = appId;
		clientKey = key;
		Log.i(LOG_TAG, "initialize " + appId);
	}
}
