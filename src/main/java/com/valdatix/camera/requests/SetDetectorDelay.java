/*
 * Posts a detector's serial number, captor id and delay time as a JSON object to a given URL and
 * returns the response body as text. getJson opens an HttpURLConnection, writes the body, picks
 * the normal or error stream by status code, then reads it line by line into a string. A second
 * try block does the reading, so a failure while sending still reaches the close and disconnect in
 * finally. The stream and result live in static fields, so every instance shares them and each
 * call resets them first.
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
 *Set multiple properties of a Detector
 */
public class SetDetectorDelay {

	String captorId;
	String entryTime;
	String serialNumber;
	static InputStream inputStream = null;
	static String result = "";
	String tag = "AddDetectorRequestServer";

	public SetDetectorDelay(String serialNumber, String captorId,
			String entryTime) {

		this.captorId = captorId;
		this.entryTime = entryTime;
		this.serialNumber = serialNumber;

	}

	// function get json from url
	// by making HTTP POST request
	public String getJson(String urlString) {

		// Reset first because the static fields would otherwise still hold the previous call's
		// stream and text.
		inputStream = null;
		result = "";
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
			// The same entryTime value is sent under both EntryTime and ExitTime.
			data.put("EntryTime", entryTime);
			data.put("ExitTime", entryTime);
			urlConnection.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					urlConnection.getOutputStream()));
			out.write(data.toString());
			out.flush();
			out.close();
			int serverResponseCode;
			serverResponseCode = urlConnection.getResponseCode();
			// Only status 200 reads the normal body; any other code, other 2xx codes included,
			// reads the error stream, which HttpURLConnection returns as null when there is no
			// error body.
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
			// When the request failed or no error body exists, inputStream is null, so this
			// constructor throws, the catch below logs it and the method returns the empty string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline back; a one-line body {}
				// comes out as {} followed by a newline.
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
