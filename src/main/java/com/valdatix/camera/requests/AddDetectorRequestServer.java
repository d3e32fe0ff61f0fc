package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDetectorRequestServer extends AsyncTask {

	/**
	 * Adds a detector of the given type to a camera off the UI thread: posts the camera serial
	 * number and the detector type id through SetProperties to the URL given to execute()
	 * (Panel/SetCaptorPropertie). The result is the server's "message" ("1" when added) or
	 * "error", or null.
	 */
	private String serialNumber = "";
	private String captorId = "";
	private String tag = "AddDetectorRequestServer";
	private ProgressDialog progressDialog;

	private Activity activity;

	public AddDetectorRequestServer(Activity activity, String serialNumber,
			String captorId) {

		this.activity = activity;
		this.serialNumber = serialNumber;
		this.captorId = captorId;
		// The task owns its dialog, as the callers give none.
		this.progressDialog = new ProgressDialog(activity);
	}

	@Override
	protected void onPreExecute() {
		progressDialog
				.setMessage(activity.getString(R.string.loading) + "...");
		if (!activity.isFinishing()) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		super.onPreExecute();
	}

	/**
	 * sends the detector to add and returns the server's message or error
	 * */
	protected String sendRequest(String... args) {

		JSONObject json;
		String result;

		try {
			SetProperties m_setProperties = new SetProperties(serialNumber,
					captorId);
			String response = m_setProperties.getJson(args[0]);
			if (response == null) {
				return null;
			}
			json = new JSONObject(response);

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
		String response = sendRequest((String) args[0]);
		dismissProgressDialog();
		return response;
	}

	/**
	 * The callers replace onPostExecute, so the dialog is closed from the UI thread here, before
	 * their onPostExecute runs.
	 */
	protected void dismissProgressDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

}
