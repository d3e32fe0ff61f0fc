/*
 * Posts the active state of one zone of a detector as a JSON object to a given URL and returns the
 * response text. getJson sends serial number, captor id, zone id and the active value in a first
 * try block, then picks the input or error stream by status code. A second block reads that stream
 * line by line and its finally closes it and disconnects. Locals hold all state, and any failure
 * yields the empty string.
 */
package com.valdatix.camera.requests;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *Set the active state of a zone of a Detector
 */
public class SetZone {

	String captorId;

	String serialNumber;
	String zoneId;
	String active;
	String tag = "SetZone";

	public SetZone(String serialNumber, String captorId, String zoneId,
			String active) {

		this.captorId = captorId;
		this.serialNumber = serialNumber;
		this.zoneId = zoneId;
		this.active = active;

	}

	// function get json from url
	// by making HTTP POST request
	public String getJson(String urlString) {
		InputStream inputStream = null;
		String result = "";
		HttpURLConnection urlConnection = null;

		// make HTTP request
		try {

			URL urlToRequest = new URL(urlString);
			urlConnection = (HttpURLConnection) urlToRequest
					.openConnection();

			urlConnection.setRequestMethod("POST");

			urlConnection.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setDoOutput(true);
			JSONObject data = new JSONObject();
			data.put("serialNumber", serialNumber);
			data.put("captorId", captorId);
			data.put("zoneId", zoneId);
			// The value is put as a string, so an active of true arrives as the JSON string
			// "true", not a boolean.
			data.put("bActive", active);
			urlConnection.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					urlConnection.getOutputStream()));
			out.write(data.toString());
			out.flush();
			out.close();
			int serverResponseCode;
			serverResponseCode = urlConnection.getResponseCode();
			// Only 200 counts as success; other codes read the error stream, which is null when
			// there is no error body.
			if (serverResponseCode == 200)
				inputStream = urlConnection.getInputStream();
			else
				inputStream = urlConnection.getErrorStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// A null stream from either failure path makes this throw; the catch logs it and the
			// empty string is returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Line ends removed by readLine are added back, one per line.
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();
			// print result
			Log.e("JSON", result);
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		// return JSON String
		return result;
	}

}
