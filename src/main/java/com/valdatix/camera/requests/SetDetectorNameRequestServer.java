/*
 * Runs a detector rename on a background thread and shows a progress dialog before it starts. The
 * caller passes the target URL as the first execute argument, and doInBackground hands it to
 * sendRequest. sendRequest uses SetDetectorName to post the data and pulls either the message or
 * the error field out of the JSON reply.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDetectorNameRequestServer extends AsyncTask {

	String serialNumber = "";
	String captorId = "";
	String result;
	String name = "";
	String tag = "SetDetectorNameRequestServer";
	private ProgressDialog progressDialog;

	Activity activity;

	public SetDetectorNameRequestServer(Activity activity, String serialNumber,
			String captorId, String name, ProgressDialog progressDialog) {

		this.activity = activity;
		this.serialNumber = serialNumber;
		this.captorId = captorId;
		this.name = name;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog must be non-null, because setMessage runs before the null check below.
		progressDialog
				.setMessage(activity.getString(R.string.loading) + "...");
		// Showing a dialog for an activity that is finishing can fail, so it is skipped then.
		if (!activity.isFinishing()) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		super.onPreExecute();
	}

	/**
	 * sends the new detector name and returns the server's message or error
	 * */
	protected String sendRequest(String... args) {

		JSONObject json;

		try {
			// getting JSON string from URL
			SetDetectorName m_setDetectorName = new SetDetectorName(
					serialNumber, captorId, name);
			// An empty reply from a failed request is not valid JSON, so it throws here and the
			// method returns null.
			json = new JSONObject(m_setDetectorName.getJson(args[0]));

			// check for server response
			if (json.has("message")) {
				result = json.getString("message");

			} else {
				// When neither key exists, getString throws and null is returned, as for a parse
				// failure.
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

}
