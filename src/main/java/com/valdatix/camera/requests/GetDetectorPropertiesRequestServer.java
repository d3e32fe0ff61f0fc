/*
 * Fetches the properties of one installed detector on a background thread and maps the reply into
 * an InstalledDetectorPar, tagged with the camera serial number given at construction.
 * fetchDetectorProperties calls the parser twice with the same URL: first getContentTimeOut for
 * the response code, where null aborts the fetch, then getJsonResponse for the body. Id, picture
 * URL and status come from the 'data' object; name, type, debounce time, flags and serial come
 * from its nested 'properties'; and online and alarm come from its nested 'state'. No
 * onPostExecute is defined here, so handling the result and dismissing the dialog are left to an
 * override.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.entity.InstalledDetectorPar;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDetectorPropertiesRequestServer extends
		AsyncTask {
	static int selectedPosition;
	private Activity activity;
	private String cameraSerialNumber = "";
	/**
	 * Set from the first parser call. It stays empty when that call returns null.
	 */
	private String responseCode = "";
	private String environment = "";
	String logTag = "GetDetectorPropertiesRequestServer";
	private ProgressDialog progressDialog;

	public GetDetectorPropertiesRequestServer(Activity activity,
			String cameraSerialNumber, String environ, ProgressDialog progressDialog) {
		this.activity = activity;
		this.environment = environ;
		this.cameraSerialNumber = cameraSerialNumber;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setMessage(activity.getString(R.string.loading)
				+ "...");
		// The dialog is shown only if the activity is not finishing and the dialog is not already
		// visible, and touches outside it are ignored.
		if (!activity.isFinishing()) {

			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	@Override
	protected Object doInBackground(Object... args) {
		// Only the first argument is used, as the URL for both parser calls.
		return fetchDetectorProperties((String) args[0]);
	}

	/**
	 * Returns null when no response code comes back, when the reply has no 'data' key, or when any
	 * expected key or nested object is missing, since getString and getJSONObject throw
	 * JSONException in that case. On success, every field holds the server's string value
	 * unchanged.
	 */
	protected InstalledDetectorPar fetchDetectorProperties(String... param) {

		InstalledDetectorPar detector = new InstalledDetectorPar();
		JSONObject json = null;
		try {
			final JSONParser jParser = new JSONParser();
			ResponseServer code;
			JSONObject response;
			Log.e(logTag, " jParser:" + param[0]);

			// This call yields only the status code. The body is fetched again below, so each run
			// requests the URL twice.
			code = jParser.getContentTimeOut(param[0]);
			if (code == null) {
				return null;
			}
			responseCode = code.getCodeResponse();

			response = jParser.getJsonResponse(param[0]);

			// A reply without 'data' returns null rather than a half-filled detector.
			if (response.has("data")) {
				json = response.getJSONObject("data");
				detector.setDetectorId(json.getString(Constant.KEY_DETECTOR_ID));
				detector.setDetectorUrlPicture(json.getString(Constant.KEY_DETECTOR_URL_PICTURE));
				detector.setDetectorStatus(json.getString(Constant.KEY_DETECTOR_STATUS));
				JSONObject jsonProperties = json.getJSONObject("properties");
				detector.setName(jsonProperties.getString(Constant.KEY_DETECTOR_NAME));
				detector.setDetectorType(jsonProperties.getString(Constant.KEY_DETECTOR_TYPE));

				detector.setDetectorDebounceTime(jsonProperties.getString(Constant.KEY_DETECTOR_DEBOUNCE_TIME));
				detector.setDetectorBShowArmedConfiguration(jsonProperties.getString(Constant.KEY_DETECTOR_BE_SHOW_ARMED_CONFIGURATION));
				detector.setDetectorBSirenAlarm(jsonProperties.getString(Constant.KEY_DETECTOR_BE_SIREN_ALARM));
				detector.setDetectorSerialNumber(jsonProperties.getString(Constant.KEY_DETECTOR_SERIAL_NUMBER));
				JSONObject jsonSate = json.getJSONObject("state");
				detector.setDetectorOnline(jsonSate.getString(Constant.KEY_DETECTOR_ONLINE));
				detector.setDetectorAlarm(jsonSate.getString(Constant.KEY_DETECTOR_ALARM));
				// The serial comes from the constructor, not from the reply, which ties the
				// detector to the camera it was queried for.
				detector.setAssociatedCameraSerialNumber(cameraSerialNumber);
			} else{
				return null;
			}


		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(logTag, " Exception e.tostring:: " +e.toString() );
			return null;
		}
		return detector;
	}



	/**
	 * Shows a one-button error dialog. Pressing it closes the dialog and also finishes the given
	 * activity, so the user leaves that screen.
	 */
	public void popUp(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
				R.string.error_getting_result));
		builder.setPositiveButton(
				context.getResources().getString(R.string.geo_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						context.finish();
					}
				}).show();

	}

}
