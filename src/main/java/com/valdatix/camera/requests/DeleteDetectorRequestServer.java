package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDetectorRequestServer extends AsyncTask {

	/**
	 * Deletes a detector of a camera off the UI thread: posts the camera serial number and the
	 * detector serial number through SetProperties to the URL given to execute()
	 * (Panel/DeleteCaptor). The result is the server's "message" ("1" when deleted) or "error"
	 * (e.g. "No such captor for this ID"), or null. The caller dismisses the dialog.
	 */
	private String serialNumber = "";
	private String captorId = "";
	private String tag = "DeleteDetectorRequestServer";
	private ProgressDialog progressDialog;

	private Activity activity;

	public DeleteDetectorRequestServer(Activity activity, String serialNumber,
			String captorId, ProgressDialog progressDialog) {

		this.activity = activity;
		this.serialNumber = serialNumber;
		this.captorId = captorId;
		this.progressDialog = progressDialog;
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
	 * sends the detector to delete and returns the server's message or error
	 * */
	protected String sendRequest(String... args) {

		JSONObject json;
		String result;

		try {
			SetProperties m_deleteDetector = new SetProperties(serialNumber,
					captorId);
			String response = m_deleteDetector.getJson(args[0]);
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
		return sendRequest((String) args[0]);
	}

}
