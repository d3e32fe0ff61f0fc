/*
 * Posts only a detector's serial number and captor id as a JSON object to a given URL and returns
 * the response text. getJson sends the body in a first try block and chooses the input or error
 * stream from the status code. It then reads that stream in a second block whose finally closes it
 * and disconnects. All state is local to the call, and any failure returns the empty string.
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
public class SetProperties {

	String captorId;

	String serialNumber;
	String tag = "SetProperties";

	public SetProperties(String serialNumber, String captorId) {

		this.captorId = captorId;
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
			// Output has to be enabled before connect, or writing the body would not be allowed.
			urlConnection.setDoOutput(true);
			JSONObject data = new JSONObject();
			data.put("serialNumber", serialNumber);
			data.put("captorId", captorId);
			urlConnection.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					urlConnection.getOutputStream()));
			out.write(data.toString());
			out.flush();
			out.close();
			int serverResponseCode;
			serverResponseCode = urlConnection.getResponseCode();
			// Status 200 reads the body; any other status reads the error stream, which may be
			// null.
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
			// With a null stream from a failed request this throws; the catch logs it and result
			// stays empty.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back, since readLine removes line ends.
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();
			// print result
			Log.e("JSON", result);
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		} finally {
			// Runs whether reading succeeded or not, so the stream is closed and the connection
			// released on every path.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		// return JSON String
		return result;
	}

}
