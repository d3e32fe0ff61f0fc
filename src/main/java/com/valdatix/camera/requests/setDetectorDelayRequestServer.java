/*
 * Sends a detector's entry delay on a background thread while a progress dialog is shown. The URL
 * comes in as the first execute argument. sendRequest posts through SetDetectorDelay and reduces
 * the JSON reply to its message or error text, or null when the reply is empty, not JSON or has
 * neither key.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;
import com.valdatix.camera.utils.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class setDetectorDelayRequestServer extends AsyncTask {

	String serialNumber = "";
	String captorId = "";
	String entryTime = "";
	String tag = "setDetectorDelayRequestServer";
	private ProgressDialog progressDialog;

	String result;
	Activity activity;

	public setDetectorDelayRequestServer(Activity activity,
			String serialNumber, String captorId, String entryTime,
			ProgressDialog progressDialog) {
		this.activity = activity;
		this.serialNumber = serialNumber;
		this.captorId = captorId;
		this.entryTime = entryTime;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog must be non-null, because setMessage runs before the null check below.
		progressDialog
				.setMessage(activity.getString(R.string.loading) + "...");
		// A finishing activity cannot reliably show a dialog, so it is only shown while the
		// activity is alive.
		if (!activity.isFinishing()) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		super.onPreExecute();
	}

	/**
	 * sends the detector delay and returns the server's message or error
	 * */
	protected String sendRequest(String... args) {

		Boolean isInternetPresent = false;

		// connection detector (its result is not used)
		ConnectionDetector cd = new ConnectionDetector(
				activity.getApplicationContext());

		JSONObject json;

		try {
			// getting JSON string from URL
			SetDetectorDelay setDetectorDelay = new SetDetectorDelay(
					serialNumber, captorId, entryTime);
			// A failed request returns the empty string, which is not valid JSON, so this throws
			// and null is returned.
			json = new JSONObject(setDetectorDelay.getJson(args[0]));

			// check for server response
			if (json.has("message")) {
				result = json.getString("message");

			} else {
				// Without a message key, getString throws if error is missing too, and the method
				// returns null.
				result = json.getString("error");
			}

		} catch (JSONException e) {

			e.printStackTrace();

			Log.e(tag, " from doInBackground  Error " + e.toString());

			return null;
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object... args) {
		// The first execute argument must be the URL as a String, or the cast throws on the
		// background thread.
		return sendRequest((String) args[0]);
	}

}
