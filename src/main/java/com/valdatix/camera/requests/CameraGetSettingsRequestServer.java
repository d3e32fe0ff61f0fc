package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that loads the settings of one camera (ArcFct/CameraGetSettings, camera given by
 * its id in the URL passed to execute) as a map of the reply's keys to their values, such as
 * "IsInverseImage". The map is empty when there is no reply or it is not a JSON object.
 */
public class CameraGetSettingsRequestServer extends AsyncTask {

	private String tag = "CameraGetSettingsRequestServer";

	protected void onPreExecute() {

	}

	protected Object doInBackground(Object... args) {
		return getSettings((String) args[0]);
	}

	protected HashMap<String, String> getSettings(String... args) {
		HashMap<String, String> result_map = new HashMap<String, String>();
		JSONParser jParser = new JSONParser();
		// getting JSON string from URL
		String response = jParser.getContent(args[0]);

		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					result_map.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(tag, " exception " + e.getMessage());
			}
		}

		Log.e(tag, "settings :" + result_map.keySet());
		return result_map;
	}
}
