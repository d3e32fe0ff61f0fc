/*
 * Starts a manual recording through a URL request on a background thread and turns the server's
 * code into a code and message map. doInBackground passes the first execute argument to
 * startRecording, which fetches a JSONObject through getJsonResponse. It then matches the code
 * field against five known values.
 */
package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartManualRecordRequestServer extends AsyncTask {

	String tag = "StartCameraRecord";

	protected void onPreExecute() {

	}

	protected Object doInBackground(Object... args) {
		return startRecording((String) args[0]);
	}

	protected HashMap<String, String> startRecording(String... args) {
		HashMap<String, String> result_map = new HashMap<String, String>();
		JSONParser jParser = new JSONParser();
		// getting JSON string from URL
		JSONObject json = jParser.getJsonResponse(args[0]);

		Log.e("recordVideo", "StartCameraRecord json :" + json);

		if (json != null) {
			try {
				// get returns the stored object, so only string codes match; a numeric 0 is not
				// equal to "0" and, like an unknown code, leaves the map empty.
				if (json.get("code").equals("0")) {
					result_map.put("code", "0");
					result_map.put("message", "sucess");
				}

				else if (json.get("code").equals("-1")) {
					result_map.put("code", "-1");
					result_map.put("message", "A record is already started");
				}

				else if (json.get("code").equals("-2")) {
					result_map.put("code", "-2");
					result_map.put("message", "SendMessageToAbtObjectsKO");
				}

				else if (json.get("code").equals("-3")) {
					result_map.put("code", "-3");
					result_map.put("message",
							"idAbtObjects is not using a valid subscription");
				}

				else if (json.get("code").equals("-4")) {
					result_map.put("code", "-4");
					result_map.put("message", "No such camera exist for ths ID");
				}

				Log.e("map_test", "result :" + result_map);
				return result_map;
			} catch (JSONException e) {

				e.printStackTrace();
				Log.e(tag, " exception " + e.getMessage());
			}
		}

		Log.e("map", "result :" + result_map);
		return result_map;
	}
}
