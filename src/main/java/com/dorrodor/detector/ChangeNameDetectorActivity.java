/*
 * Lets the user rename one of a camera's detectors, either by typing a name or by picking a preset
 * name from a grid, and sends the new name to the panel service. The detector and camera details
 * arrive in the "bundle" extra, and the environment string picks the service base URL. Saving runs
 * two requests in a chain: the rename first, then a fetch of the detector's properties. That
 * result opens DetectorSettingsActivity with fresh values and closes this screen. The grid
 * listener tracks one highlighted cell, so only the latest pick stays pink.
 */
package com.dorrodor.detector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrodor.R;
import com.valdatix.camera.adapter.GridAdapter;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.InstalledDetectorPar;
import com.valdatix.camera.requests.GetDetectorPropertiesRequestServer;
import com.valdatix.camera.requests.SetDetectorNameRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

public class ChangeNameDetectorActivity extends Activity {

	private GridView usualNamesGrid;
	private EditText nameInput;
	private Button changeButton, backButton;
	private TextView deleteButton;
	private ProgressDialog progressDialog;
	private CameraPar camera;
	private String detectorName, detectorId, serialNumber;
	Activity activity;
	SessionManager sessionManager;
	Boolean hasInternet = false;
	ConnectionDetector connectionDetector;
	String logTag = "ChangeNameDetectorActivity";
	/**
	 * Stays empty unless the environment is "PROD" or "PREPROD" in any letter case; in that case
	 * every request URL below starts directly with its path.
	 */
	String baseUrl = "";
	String environment = "";
	private ProgressDialog settingsProgressDialog;
	String setNameUrl;
	/**
	 * Static, so it keeps the last tapped grid position beyond this instance; it is written only
	 * by the grid listener.
	 */
	static int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_detector_name_layout);
		activity = this;

		sessionManager = new SessionManager(this);

		usualNamesGrid = (GridView)findViewById(R.id.usualNamesLayout);
		GridAdapter mGridAdapter = new GridAdapter(activity);

		usualNamesGrid.setAdapter(mGridAdapter);

		backButton = (Button)findViewById(R.id.back_btn);
		changeButton = (Button)findViewById(R.id.change_btn);
		nameInput = (EditText)findViewById(R.id.detectorName);
		deleteButton = (TextView)findViewById(R.id.delete_btn);
		
		// When the launching intent carries no "bundle" extra, all detector fields stay null and
		// the environment stays empty.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			camera = bundle.getParcelable("myCamera");
			detectorName = bundle.getString(Constant.KEY_DETECTOR_NAME);
			detectorId = bundle.getString(Constant.KEY_DETECTOR_ID);
			serialNumber = bundle.getString(Constant.KEY_DETECTOR_SERIAL_NUMBER);
			environment = bundle.getString("currentEnvironement");
		}
		if (environment.equalsIgnoreCase("PROD")) {
			Log.e(logTag, "PROD==" + environment);
			baseUrl = "https://api.video-panel.example/PanelService/";
			Log.e(logTag, "baseUrl==" + baseUrl);
		} else if (environment.equalsIgnoreCase("PREPROD")) {
			Log.e(logTag, "PREPROD==" + environment);
			baseUrl = "https://api-prod1.video-panel.example/PanelService/";
		}

		connectionDetector = new ConnectionDetector(this.getApplicationContext());
		// Connectivity is sampled here, and again by the change button at click time.
		hasInternet = connectionDetector.isConnectingToInternet();

		nameInput.setText(detectorName);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameInput.setText("");

			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Built once, so it carries the session id that was current when the screen was created,
		// not the one current at click time.
		setNameUrl = baseUrl + "Panel/SetCaptorPropertie?sessionId=" + sessionManager.getSessionId();
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(activity);
				hasInternet = connectionDetector.isConnectingToInternet();
				if (hasInternet) {

					// The name is read from the input at click time, so a grid pick or the delete
					// button's clearing both change what is sent; an empty field sends an empty
					// name.
					new SetDetectorNameRequestServer(activity, camera.getCameraSerialNumber(), serialNumber, nameInput.getText().toString(), progressDialog) {

						@Override
						protected void onPostExecute(Object result) {
							// onPostExecute runs on the UI thread, so the handlers below can touch
							// views and start activities directly.
							handleNameResult((String) result);
						}

						protected void handleNameResult(String result) {

							// Only null counts as failure here; any non-null reply, whatever its
							// text, moves on to reloading the detector's properties.
							if (result != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// Built only after the rename reply arrives, and it carries both
								// the camera and detector serial numbers as query parameters.
								String getPropertiesUrl = baseUrl + "Panel/GetCaptorPropertie?sessionId=" + sessionManager.getSessionId() + "&serialNumber=" + camera.getCameraSerialNumber() + "&captorId=" + serialNumber;
								settingsProgressDialog = new ProgressDialog(activity);

								new GetDetectorPropertiesRequestServer(activity, camera.getCameraSerialNumber(), serialNumber, settingsProgressDialog) {
									@Override
									protected void onPostExecute(Object result) {

										handlePropertiesResult((InstalledDetectorPar) result);
									}

									protected void handlePropertiesResult(InstalledDetectorPar result) {

										if (result != null) {
											if (settingsProgressDialog.isShowing()) {
												settingsProgressDialog.dismiss();
											}

											// The settings screen is rebuilt from the server's
											// copy of the detector, so it shows the name the
											// service now holds; the serial number is carried over
											// from this screen because the result does not supply
											// it.
											Intent intent = new Intent(activity, DetectorSettingsActivity.class);

											Bundle bundle = new Bundle();
											bundle.putParcelable("myCamera", camera);
											bundle.putString(Constant.KEY_DETECTOR_NAME, result.getName());
											bundle.putString(Constant.KEY_DETECTOR_ID, result.getDetectorId());
											bundle.putString(Constant.KEY_DETECTOR_URL_PICTURE, result.getDetectorUrlPicture());
											bundle.putString(Constant.KEY_DETECTOR_DEBOUNCE_TIME, result.getDetectorDebounceTime());
											bundle.putString(Constant.KEY_DETECTOR_BE_SHOW_ARMED_CONFIGURATION, result.getDetectorBShowArmedConfiguration());
											bundle.putString(Constant.KEY_DETECTOR_BE_SIREN_ALARM, result.getDetectorBSirenAlarm());
											bundle.putString(Constant.KEY_DETECTOR_STATUS, result.getDetectorStatus());
											bundle.putString(Constant.KEY_DETECTOR_SERIAL_NUMBER, serialNumber);

											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

											bundle.putString("currentEnvironement", environment);
											intent.putExtra("bundle", bundle);

											activity.startActivity(intent);
											// Finishing here drops the rename screen, so going
											// back from the settings screen does not return to it.
											activity.finish();

										} else if (result == null) {

											// A null properties result leaves this screen open and
											// calls popUp with the activity.
											popUp(activity);

										}

									}
								}.execute(getPropertiesUrl);

							} else {

								Toast.makeText(activity, activity.getResources().getString(R.string.error_getting_result), Toast.LENGTH_LONG).show();
							}
						}

					}.execute(setNameUrl);
		
				}else{
					
					// No request is made while offline; only the shared alert helper is called.
					ConnectionDetector.showAlertDialog(ChangeNameDetectorActivity.this, getString(R.string.internet_cnx_error), getString(R.string.internet_inactive), false);
				}

			}
		});

		this.usualNamesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Remembers the previously highlighted cell so it can be set back to gray; it starts
			// null, so the first tap only paints the new cell.
			TextView selectedView = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				final TextView cellText = (TextView) v.findViewById(R.id.detector_name);

				if (selectedView != null) {
					selectedView.setBackgroundResource(R.color.grayP24);
				} 
				// Example: tapping cell 2 and then cell 5 first paints 2 pink; the second tap
				// paints 2 gray and 5 pink, and the input then holds cell 5's text.
				cellText.setBackgroundResource(R.color.pinkP24);
				ChangeNameDetectorActivity.this.nameInput.setText(cellText.getText());

				selectedView = cellText;
				selectedPosition = position;
			}

		});

		// Orientation is fixed by screen size: landscape on tablets and portrait otherwise.
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Masks the screen-size bits out of screenLayout and treats LARGE and XLARGE as tablets; a
	 * NORMAL phone screen masks to a value below LARGE, so the method returns false.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
