/*
 * Stops a manual recording through a URL request on a background thread and reduces the reply to a
 * map with success and error entries. stopRecording fills both keys on every path that does not
 * throw. It writes success 1 with error 0 when the success field is the string "1", otherwise
 * success 0 with error 10, 101 or 104, depending on how far the check got.
 */
package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class StopManualRecordRequestServer extends AsyncTask {

	String tag = "StopCameraRecord";

	protected void onPreExecute() {

	}

	protected Object doInBackground(Object... args) {
		return stopRecording((String) args[0]);
	}

	protected HashMap<String, String> stopRecording(String... args) {
		HashMap<String, String> result_map = new HashMap<String, String>();
		JSONParser jParser = new JSONParser();
		// getting JSON string from URL
		JSONObject json = jParser.getJsonResponse(args[0]);

		Log.e("recordVideo", "StopCameraRecord json :" + json);
		
		try {
			if (json != null) {
				if (json.has("success")) {
					// A reply {"success":"1"} gives success 1, error 0; a reply with success as
					// the number 1 gives success 0, error 10, since get returns an Integer.
					if (json.get("success").equals("1")) {
						result_map.put("success", "1");
						result_map.put("error", "0");

					} else {
						result_map.put("success", "0");
						result_map.put("error", "10");
					}
				} else {
					result_map.put("success", "0");
					result_map.put("error", "101");
				}
			} else {
				result_map.put("success", "0");
				result_map.put("error", "104");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("recordVideo", " exception " + e.getMessage());
		}

		return result_map;
	}
}
