/*
 * Posts a detector's serial number, captor id and new name as a JSON object to a given URL and
 * returns the raw response text. getJson builds the connection and body in one try block and
 * chooses the input or error stream from the status code. It then reads that stream in a second
 * block whose finally closes it and disconnects. Stream and result are locals, so separate calls
 * share no state, and any failure leaves the result as the empty string.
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

public class SetDetectorName {

	String captorId;
	String name;
	String serialNumber;
	String tag = "SetDetectorName";

	public SetDetectorName(String serialNumber, String captorId, String name) {

		this.captorId = captorId;
		this.name = name;
		this.serialNumber = serialNumber;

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
			// setDoOutput has to be set before the connection is made, that is before connect and
			// getOutputStream below.
			urlConnection.setDoOutput(true);
			JSONObject data = new JSONObject();
			data.put("serialNumber", serialNumber);
			data.put("captorId", captorId);
			data.put("name", name);
			urlConnection.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					urlConnection.getOutputStream()));
			out.write(data.toString());
			out.flush();
			out.close();
			int serverResponseCode;
			serverResponseCode = urlConnection.getResponseCode();
			// Status 200 reads the body; every other code reads the error stream, which is null
			// when the server sent no error body.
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
				// Line ends are re-added after readLine removes them, so the text keeps its line
				// count.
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
