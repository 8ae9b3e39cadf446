// Stand-in for Parse's PushService: keeps the subscribed channels and the activity pushes would open; receives nothing.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PushService {

	static Class<? extends Activity> defaultCallback;
	static final Map<String, Class<? extends Activity>> channels = new HashMap<String, Class<? extends Activity>>();

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultCallback = cls;
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		channels.put(channel, cls);
		Log.i(Parse.LOG_TAG, "subscribe " + channel);
	}
}
