// Stand-in for Parse's PushService: logs each channel subscribed; receives nothing.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushService {

	/**
	 * Does nothing here, unlike Parse, which opens this activity for pushes.
	 */
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		Log.i(Parse.LOG_TAG, "subscribe " + channel);
	}
}
