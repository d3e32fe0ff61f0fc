/*
 * Loads the detectors that can be installed on a camera, shows them in a ListView with a footer
 * row, and turns a tap into either an add-detector request or a return to the camera settings
 * screen. The list URL is passed to execute. fetchDetectorList reads the response code and then
 * the 'data' array from that same URL, and onPostExecute hands the list to showDetectorList on the
 * UI thread. A 408 code shows an error popup. Otherwise the base URL is picked from
 * currentEnvironment, and each tap builds the captor URL from it plus the session id. A null list
 * triggers one retry through VideList, and every showDetectorList call ends by dismissing this
 * task's progress dialog.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrodor.R;
import com.dorrodor.detector.AddDetectorActivity;
import com.valdatix.camera.adapter.DetectorCanBeInstalledAdapter;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.DetectorPar;
import com.valdatix.camera.utils.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListDetectorCanBeInstalledRequestServer extends
		AsyncTask {
	Activity activity;
	SessionManager sessionManager;
	CameraPar camera;
	String settingsCameraClassName;
	ConnectionDetector connectionDetector;
	/**
	 * Refreshed at each tap; only a true value lets the add request start.
	 */
	Boolean internetConnected = false;
	String detectorUrl;
	/**
	 * Kept by fetchDetectorList so that VideList can retry with exactly the same URL.
	 */
	String listUrl = "";
	/**
	 * Stays empty when the three-argument constructor is used. In that case neither environment
	 * branch in showDetectorList sets baseUrl.
	 */
	String currentEnvironment = "";
	String baseUrl = "";
	private ProgressDialog progressDialog;
	/**
	 * Holds the code from the last fetch, which showDetectorList compares with "408".
	 */
	private String responseCode = "";
	String logTag = "GetListDetectorCanBeInstalledRequestServer";
	/**
	 * True only on the task that VideList creates, which limits the retry chain to one extra
	 * attempt.
	 */
	private boolean isRetry = false;





	/**
	 * Leaves currentEnvironment empty. The progress dialog and the session manager are created
	 * here for the given activity.
	 */
	public GetListDetectorCanBeInstalledRequestServer(Activity myActivity, CameraPar myCamera,
													  String mySettingsCameraClassName) {
		this.activity = myActivity;
		this.camera = myCamera;
		this.settingsCameraClassName = mySettingsCameraClassName;
		this.progressDialog = new ProgressDialog(activity);
		this.sessionManager = new SessionManager(activity);
		connectionDetector = new ConnectionDetector(
				activity.getApplicationContext());
		// Connectivity is sampled here, and again at each item tap.
		internetConnected = connectionDetector.isConnectingToInternet();

	}

	/**
	 * Same as the first constructor, plus the environment name that selects the base URL. VideList
	 * uses this constructor so the retry keeps the same environment.
	 */
	public GetListDetectorCanBeInstalledRequestServer(Activity context,
													  CameraPar myCamera,
				String mySettingsCameraClassName, String currentEnvironment) {
		this.activity = context;
		this.camera = myCamera;
		this.settingsCameraClassName = mySettingsCameraClassName;
		this.progressDialog = new ProgressDialog(activity);
		this.sessionManager = new SessionManager(activity);
		connectionDetector = new ConnectionDetector(
				activity.getApplicationContext());
		internetConnected = connectionDetector.isConnectingToInternet();
		this.currentEnvironment = currentEnvironment;

	}

	@Override
	protected void onPreExecute() {

		this.progressDialog.setMessage(activity.getString(R.string.loading)
				+ "...");
		if (!activity.isFinishing()) {

			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first argument is used, as the list URL.
		return fetchDetectorList((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread, where views may be changed. The cast expects doInBackground to
		// return a detector list or null.
		showDetectorList((ArrayList) result);
	}

	/**
	 * Static, so the last confirmed position is shared by all instances. It is set only after the
	 * server accepts an add.
	 */
	static int selectedPosition;

	/**
	 * Returns null when no response code comes back, or when 'data' or any expected detector key
	 * is missing. Both parser calls hit the same URL: the first for the code, the second for the
	 * body.
	 */
	protected ArrayList<DetectorPar> fetchDetectorList(String... param) {
		ArrayList<DetectorPar> detectorList = new ArrayList<DetectorPar>();
		listUrl = param[0];

		final JSONParser jParser = new JSONParser();

		ResponseServer code = jParser.getContentTimeOut(param[0]);
		if (code == null) {
			return null;
		}
		responseCode = code.getCodeResponse();

		JSONObject response = jParser.getJsonResponse(param[0]);
			try {
				JSONArray jsonArray = response.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					DetectorPar detector = new DetectorPar();

					JSONObject json = jsonArray.getJSONObject(i);
					detector.setName(json.getString(Constant.KEY_DETECTOR_NAME));
					detector.setDetectorId(json.getString(Constant.KEY_DETECTOR_ID));
					detector.setDetectorTypePanel(json.getString(Constant.KEY_DETECTOR_TYPE_PANEL));
					detector.setDetectorDescription(json.getString(Constant.KEY_DETECTOR_DESCRIPTION));
					detector.setDetectorUrlPicture(json.getString(Constant.KEY_DETECTOR_URL_PICTURE));
					detector.setDetectorUrlDescriptionPicture(json.getString(Constant.KEY_DETECTOR_URL_DESCRIPTION_PICTURE));
					detectorList.add(detector);
				}

			} catch (JSONException e1) {
			e1.printStackTrace();
				return null;
		}

		return detectorList;
	}

	/**
	 * Has three outcomes. A list with code 408 shows the error popup, any other list is bound to
	 * the ListView, and a null list starts the single retry or, on the retry task, shows the
	 * popup.
	 */
	protected void showDetectorList(final ArrayList<DetectorPar> result) {
		if (result != null) {
			Log.e("OnItemClickListener","result != null");
			// 408 is the HTTP request-timeout status. With that code the list is not shown, even
			// if it was parsed.
			if (responseCode.equalsIgnoreCase("408")) {
				popUp(activity);
				Log.e("OnItemClickListener","result response = 408");
			} else {

				// The match ignores case. Any other value, including empty, leaves baseUrl as it
				// was (empty by default), so tap URLs then begin with the path alone.
				if (currentEnvironment.equalsIgnoreCase("PROD")) {
					Log.e(logTag, "PROD"+ currentEnvironment );
					baseUrl = "https://api.camera-service.example/DbServiceP/";

				} else if (currentEnvironment.equalsIgnoreCase("PREPROD")) {
					Log.e(logTag, "PREPROD" + currentEnvironment );
					baseUrl = "https://api-prod1.camera-service.example/DbServiceP/";
				}

				final DetectorCanBeInstalledAdapter adapter = new DetectorCanBeInstalledAdapter(
						activity, result);

				final ListView listView = (ListView) activity.findViewById(R.id.detectors_lv);
				// The footer is inflated against the list for its layout params but not attached;
				// addFooterView attaches it. On older Android versions a footer must be added
				// before setAdapter.
				final ViewGroup footerView = (ViewGroup) activity.getLayoutInflater().inflate(
						R.layout.footer_list_detector_layout, listView, false);

				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

				inflater.inflate(
						R.layout.footer_list_detector_layout, null, false);
				listView.addFooterView(footerView);

				TextView skipStep = (TextView) footerView.findViewById(R.id.finish_btn);

				listView.setAdapter(adapter);

				// The footer follows the adapter rows, so its position equals the number of
				// detectors.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {

						Log.e("OnItemClickListener",
								"position = " + position
										+ "lv.getChildCount() = "
										+ listView.getChildCount()
										+ "result size = " + result.size());
						try {
							// Example: with 3 detectors, taps at positions 0 to 2 add that
							// detector, and a tap at position 3 is the footer.
							if (position <= result.size() - 1) {
								Log.e("OnItemClickListener", "position <= result.size() - 1 = true");

								// Rebuilt on each tap, so the session id is read at tap time.
								detectorUrl = baseUrl
										+ "Panel/SetCaptorPropertie?sessionId="
										+ sessionManager.getSessionId();

								Log.e(logTag, "setDetectorUrl:: " + baseUrl + "Panel/SetCaptorPropertie");

								// When offline at the tap, a tap on a detector does nothing.
								internetConnected = connectionDetector.isConnectingToInternet();
								if (internetConnected) {
									// Sends the camera serial and the tapped detector's id to the
									// captor URL. The reply is handled in the overridden
									// onPostExecute below.
									new AddDetectorRequestServer(activity,
											camera.getCameraSerialNumber(),
											result.get(position)
													.getDetectorId()) {
										@Override
										protected void onPostExecute(Object response) {
											handleAddResult((String) response);
										}

										protected void handleAddResult(
												String response) {

											if (response != null) {

												// Only the string "1" counts as success. Any other
												// non-null reply shows an error toast and closes
												// this screen, while a null reply shows a toast and
												// keeps the screen open.
												if (response.equalsIgnoreCase("1")) {
													// Stored before the bundle is built, and the bundle
													// reads the detector at this position.
													selectedPosition = position;

													Intent intent = new Intent(
															activity,
															AddDetectorActivity.class);

													// The bundle carries the camera, the detector's
													// description, description picture URL and id, the
													// environment and the settings class name, and is
													// sent as the "bundle" extra.
													Bundle bundle = new Bundle();

													bundle.putParcelable(
															"myCamera", camera);

													bundle.putString(
															Constant.KEY_DETECTOR_URL_DESCRIPTION_PICTURE,
															result
																	.get(selectedPosition)
																	.getDetectorUrlDescriptionPicture());
													bundle.putString(
															Constant.KEY_DETECTOR_DESCRIPTION,
															result
																	.get(selectedPosition)
																	.getDetectorDescription());
													bundle.putString("currentEnvironement",
															currentEnvironment);
													bundle.putString(
															Constant.KEY_DETECTOR_ID,
															result.get(selectedPosition)
																	.getDetectorId());
													bundle.putString(
															"mySettingsCameraClassName",
															settingsCameraClassName);
													intent.putExtra("bundle",
															bundle);
													activity.startActivity(intent);
												} else {
													Toast.makeText(
															activity,
															R.string.error_add_detector,
															Toast.LENGTH_SHORT)
															.show();

													activity.finish();
												}

											} else {
												Toast.makeText(
														activity,
														activity.getResources().getString(R.string.add_failed),
														Toast.LENGTH_LONG).show();
											}
										}
									}.execute(detectorUrl);
								}

							} else {

								Log.e("OnItemClickListener", "position <= result.size() - 1 = false");
								Log.e("OnItemClickListener", "mySettingsCameraClassName = \t" + settingsCameraClassName);
								// The footer opens the screen whose class name was given at
								// construction, passing along the camera, class name and
								// environment, and then closes this screen.
								Intent skip_btnIntent = null;
								try {
									skip_btnIntent = new Intent(
											activity,
											Class.forName(settingsCameraClassName));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									Log.e("Exception","ClassNotFoundException = "+ e.toString());
								}

								skip_btnIntent
										.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

								Bundle bun = new Bundle();

								bun.putParcelable("myCamera", camera);
								bun.putString("mySettingsCameraClassName", settingsCameraClassName);
								bun.putString("currentEnvironement", currentEnvironment);
								skip_btnIntent.putExtra("bundle", bun);
								activity.startActivity(skip_btnIntent);
								activity.finish();
							}
						} catch (Exception e) {
							// Any failure during a tap is only logged, so nothing visible happens
							// for the user.
							Log.e("Exception", e.toString() + "\t"
									+ e.getMessage() + "\t" + e.getCause());
						}

					}

				});

			}
		} else if (result == null) {

			// Retries once only while online, through a new task with its own progress dialog. When
			// offline nothing is retried, and a failed retry shows the error popup.
			try {
				Log.e("OnItemClickListener", "result = null");
				if (isRetry) {
					popUp(activity);
				} else {
					VideList(activity);
				}
			} catch (Exception e) {
				Log.e(logTag, "exception"+ e.toString());

			}
		}

		// Reached on every path, so this task's dialog closes whether the list was shown, the
		// popup opened or a retry started. The retry task shows its own dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPostExecute(result);
	}

	/**
	 * Copies the camera, settings class name and environment into the new task, so its list and
	 * taps behave as this one's would. Exceptions here are only logged.
	 */
	public void VideList(Activity context) {


		try {
			Boolean cnx_t = false;
			ConnectionDetector cnx = new ConnectionDetector(context.getApplicationContext());
			cnx_t = cnx.isConnectingToInternet();
			SessionManager sessionManager = new SessionManager(context);
			if (cnx_t) {
				// A new task is needed because an AsyncTask instance cannot be executed twice.
				GetListDetectorCanBeInstalledRequestServer getListDetectorCanBeInstalledRequestServer = new GetListDetectorCanBeInstalledRequestServer(context, camera, settingsCameraClassName, currentEnvironment);
				getListDetectorCanBeInstalledRequestServer.isRetry = true;
				String urlExec = listUrl;
				Log.e(logTag, currentEnvironment + "Panel/GetListCaptorCanBeInstalled" );
				getListDetectorCanBeInstalledRequestServer.execute(urlExec);
			}
		} catch (Exception e) {
			Log.e(logTag, "exception"+ e.toString());

		}

	}

	/**
	 * Pressing OK only closes the dialog, so the user stays on the detector screen.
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

					}
				}).show();

	}

}
