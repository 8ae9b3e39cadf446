/*
 * Downloads only the first URL, on AsyncTask's background thread. It reads the body as UTF-8 lines
 * and parses it into a JSONObject. Any exception, such as a connection, HTTP or JSON failure, is
 * logged and turns into null. onPostExecute then hands the result, null included, to the listener
 * on the main thread.
 */
package com.dalvivik.yamovi.helpers;

import android.os.AsyncTask;

import com.dalvivik.yamovi.YamoviApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON document and hands it to its listener; a failed download hands on null.
 */
public class DownloadTask extends AsyncTask<String, Integer, JSONObject> {

	public interface OnDownloadTaskListener {
		public void onDownloadTaskDone(JSONObject result);
	}

	private OnDownloadTaskListener _listener;

	public DownloadTask(OnDownloadTaskListener listener) {
		_listener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... urls) {
		YamoviApplication.Logd(DownloadTask.class + " downloading: " + urls[0]);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder text = new StringBuilder();
				String line;
				// readLine strips the line ends, so '\n' is added back; the JSON parse is not
				// affected either way.
				while ((line = reader.readLine()) != null)
					text.append(line).append('\n');
				return new JSONObject(text.toString());
			} finally {
				// The connection is closed after a parse, whether it succeeded or failed.
				connection.disconnect();
			}
		} catch (Exception e) {
			YamoviApplication.Loge(DownloadTask.class + " download failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		_listener.onDownloadTaskDone(result);
	}
}
