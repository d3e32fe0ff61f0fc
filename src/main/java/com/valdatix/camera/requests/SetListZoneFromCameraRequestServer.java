/*
 * Sets the active state of one zone of a detector on a background thread, showing a progress
 * dialog beforehand. The URL arrives as the first execute argument, and sendRequest posts through
 * SetZone and reduces the JSON reply to its message or error field. onPostExecute then passes that
 * string, or null on failure, to handleResult on the UI thread. handleResult is empty here, so
 * overriding it is the way to act on the outcome.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SetListZoneFromCameraRequestServer extends AsyncTask {
	private String serialNumber = "";
	private String result = "";
	private String captorId = "";
	private String active = "";
	String tag = "SetListZoneFromCameraRequestServer";
	private ProgressDialog progressDialog;
	static int requestCount=0;
	String zoneId;
	private Activity activity;

	public SetListZoneFromCameraRequestServer(Activity activity,
			String serialNumber, String captorId, String zoneId,
			String Active, ProgressDialog progressDialog) {

		this.activity = activity;
		this.captorId = captorId;
		this.serialNumber = serialNumber;
		// Kept as a string; SetZone sends it under the key bActive.
		this.active = Active;
		this.zoneId = zoneId;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		// setMessage runs before the null check, so the dialog passed in must not be null.
		progressDialog
				.setMessage(activity.getString(R.string.loading) + "...");
		if (!activity.isFinishing()) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	/**
	 * sends the zone state and returns the server's message or error
	 * */
	protected String sendRequest(String... args) {

		JSONObject json;

		try {
			// getting JSON string from URL
			SetZone setZoneFromCamera = new SetZone(serialNumber, captorId,
					zoneId, active);

			// An empty or non-JSON reply throws here, as does a reply without message or error,
			// and null is returned.
			json = new JSONObject(setZoneFromCamera.getJson(args[0]));

			// check for server response
			if (json.has("message")) {
				result = json.getString("message");

			} else {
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
		return sendRequest((String) args[0]);
	}

	@Override
	protected void onPostExecute(Object result) {

		// Runs on the UI thread after doInBackground; a null result means the request or the parse
		// failed.
		handleResult((String) result);

	}

	protected void handleResult(String result) {

	}

}
