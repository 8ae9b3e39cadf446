// Stand-in for Parse's installation record: saving it is only logged, nothing is sent.
package com.parse;

import android.util.Log;

public class ParseInstallation {

	private static final ParseInstallation _current = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return _current;
	}

	public void saveEventually() {
		Log.i(Parse.LOG_TAG, "saveEventually installation");
	}
}
