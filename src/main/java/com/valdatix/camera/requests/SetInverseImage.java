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
 *Set the inverse image flag of a camera
 */
public class SetInverseImage {

	String captorId;

	/**
	 * The flag is sent as the string "true" or "false" under "IsInverseImage", the key that
	 * ArcFct/CameraGetSettings gives back.
	 */
	String serialNumber;
	boolean flag;
	String tag = "SetInverseImage";

	public SetInverseImage(String serialNumber, String captorId, boolean flag) {

		this.captorId = captorId;
		this.serialNumber = serialNumber;
		this.flag = flag;

	}

	// function get json from url
	// by making HTTP POST request
	public String getJson(String urlString) {

		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		// null unless a reply is read
		String result = null;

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
			data.put("IsInverseImage", String.valueOf(flag));
			urlConnection.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					urlConnection.getOutputStream()));
			out.write(data.toString());
			out.flush();
			out.close();
			int serverResponseCode;
			serverResponseCode = urlConnection.getResponseCode();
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
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();
			// print result
			Log.e("JSON", result);
		} catch (Exception e) {
			// a null stream (no reply) also ends here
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
