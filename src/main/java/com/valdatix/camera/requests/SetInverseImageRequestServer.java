/*
 * Sends an inverse-image flag for one detector on a background thread, with a progress dialog
 * shown first. The URL comes in as the first execute argument. sendRequest passes it to
 * SetInverseImage together with the serial number, captor id and flag, logs the reply and returns
 * it unparsed.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;
import com.valdatix.camera.utils.ConnectionDetector;

public class SetInverseImageRequestServer extends AsyncTask {

	String serialNumber = "";
	String captorId = "";
	boolean  flag;
	String tag = "SetInverseImageRequestServer";
	private ProgressDialog progressDialog;

	Activity activity;

	public SetInverseImageRequestServer(Activity activity, String serialNumber,
			String captorId, boolean  flag, ProgressDialog progressDialog) {

		this.activity = activity;
		this.serialNumber = serialNumber;
		this.captorId = captorId;
		this.flag = flag;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog must be non-null, since setMessage is called before the null check.
		progressDialog
				.setMessage(activity.getString(R.string.loading) + "...");
		// A dialog cannot be shown reliably for a finishing activity, so it is skipped in that
		// case.
		if (!activity.isFinishing()) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
		
	}

	/**
	 * sends the inverse image setting and returns the server's JSON string
	 * */
	protected String sendRequest(String... args) {

		Boolean isInternetPresent = false;

		// connection detector (its result is not used)
		ConnectionDetector cd = new ConnectionDetector(
				activity.getApplicationContext());

		String json = null;

		// getting JSON string from URL
		SetInverseImage m_setInverseImage = new SetInverseImage(serialNumber,
				captorId, flag);

		// The reply is not reduced to a message or error field here, so callers get the raw JSON
		// text.
		json = m_setInverseImage.getJson(args[0]);
		Log.e("SetInverseImageRequestServer", json);

		return json;

	}

	@Override
	protected Object doInBackground(Object... args) {
		// args[0] must be the URL as a String; any other type throws ClassCastException on the
		// background thread.
		return sendRequest((String) args[0]);
	}

}
