/*
 * Lets the user change one installed detector's delay in seconds. onCreate reads the camera,
 * detector serial and environment from the nested bundle and maps the environment to a base URL.
 * It then fetches the detector's properties, whose debounce time sets the seek bar and its label.
 * Moving the seek bar rewrites the label, and the confirm tap sends the label's number back with a
 * SetCaptorPropertie request, closing the screen when the reply is non-null. The label, not the
 * seek bar, is what gets sent.
 */
package com.dorrodor.detector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.InstalledDetectorPar;
import com.valdatix.camera.requests.GetDetectorPropertiesRequestServer;
import com.valdatix.camera.requests.setDetectorDelayRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

public class TemporisationDetectorActivity extends Activity {

	Activity activity;
	private Button backButton;
	private Button confirmButton;
	private TextView progressValueText;

	ConnectionDetector connectionDetector;
	Boolean connected = false;

	private CameraPar camera;
	private String detectorId;
	private String detectorName;
	/**
	 * The detector's own serial, sent to the server as captorId.
	 */
	private String serialNumber;
	/**
	 * Raw server value such as "15s"; the unit suffix is stripped before parsing.
	 */
	private String debounceTime;

	private SessionManager sessionManager;
	private ProgressDialog progressDialog;
	/**
	 * Shown for the properties fetch; progressDialog is made fresh on each confirm tap.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Built once in onCreate with the session id current then; the camera serial, detector serial
	 * and delay go to the request's constructor instead.
	 */
	String setPropertyUrl;
	String logTag = "TemporisationDetectorActivity";
	String baseUrl = "";
	String environment = "";

	SeekBar seekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temporisation_detector_layout);

		activity = this;
		sessionManager = new SessionManager(activity);

		backButton = (Button) findViewById(R.id.back_btn);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		progressValueText = (TextView) findViewById(R.id.progress_value);
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			camera = bundle.getParcelable("myCamera");
			detectorName = bundle.getString(Constant.KEY_DETECTOR_NAME);
			detectorId = bundle.getString(Constant.KEY_DETECTOR_ID);
			serialNumber = bundle.getString(Constant.KEY_DETECTOR_SERIAL_NUMBER);
			environment = bundle.getString("currentEnvironement");
		}

		// Only PROD and PREPROD set a host, ignoring case; anything else leaves baseUrl empty.
		if(environment.equalsIgnoreCase("PROD")) {
			Log.e(logTag, "PROD==" + environment);
			baseUrl = "https://api.camera-service.example/PanelService/";
			Log.e(logTag, "baseUrl==" + baseUrl);
		}else if(environment.equalsIgnoreCase("PREPROD")){
			Log.e(logTag, "PREPROD==" +  environment);
			baseUrl = "https://api-prod1.camera-service.example/PanelService/";
		}

		connectionDetector = new ConnectionDetector(getApplicationContext());
		// The properties fetch below runs whatever this returns; only the confirm tap rechecks
		// connectivity before sending.
		connected = connectionDetector.isConnectingToInternet();

		//getDetectorPropertiesRequest
		final String getPropertyUrl = baseUrl + "Panel/GetCaptorPropertie?" + "sessionId=" + sessionManager.getSessionId()
				+ "&serialNumber=" + camera.getCameraSerialNumber() + "&captorId=" + serialNumber;

		// Passed to the request and dismissed in showProperties once a detector arrives.
		loadingDialog = new ProgressDialog(activity);
		GetDetectorPropertiesRequestServer getDetectorPropertiesRequestServer = new GetDetectorPropertiesRequestServer(activity, camera.getCameraSerialNumber(), serialNumber, loadingDialog) {
			@Override
			protected void onPostExecute(final Object response) {
				// The response must be an InstalledDetectorPar or null, or the cast throws.
				showProperties((InstalledDetectorPar) response);
			}

			protected void showProperties(InstalledDetectorPar installedDetector) {
				if (installedDetector != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// populate debounceTime Variable to a String
					debounceTime = installedDetector.getDetectorDebounceTime();
					// Removes every "s" and parses the rest, so "15s" becomes 15; a remainder that
					// is not a whole number throws NumberFormatException.
					seekBar.setProgress(Integer.parseInt(debounceTime.replace("s", "")));
					progressValueText.setText(String.valueOf(Integer.parseInt(debounceTime.replace("s", ""))) + "s");

				} else if(installedDetector == null){
					// A null result opens popUp and leaves the loading dialog as it is.
					popUp(activity);
				}
			}
		};
		getDetectorPropertiesRequestServer.execute(getPropertyUrl);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the label in step with the bar, since confirm reads the label rather than
				// the bar.
				progressValueText.setText(String.valueOf(progress) + "s");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		setPropertyUrl= baseUrl + "Panel/SetCaptorPropertie?" + "sessionId=" + sessionManager.getSessionId();

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(activity);
				// connected is rechecked on each tap.
				connected = connectionDetector.isConnectingToInternet();
				if (connected) {
					// With the label at "12s" the request gets "12", still as a string.
					String debounce= progressValueText.getText().toString();
					// remove "s" from string debounce to have a number
					debounce = debounce.replace("s", "");

					setDetectorDelayRequestServer setDetectorDelayRequestServer = new setDetectorDelayRequestServer(activity, camera.getCameraSerialNumber(), serialNumber, debounce, progressDialog) {
						@Override
						protected void onPostExecute(final Object response) {
							showResult((String) response);
						}

						protected void showResult(String response) {
							// Any non-null reply counts as success; on null the screen stays open
							// with a toast, and the dialog is not dismissed in that branch.
							if (response != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								finish();
							} else {
								Toast.makeText(activity, activity.getResources().getString(R.string.Login_failed), Toast.LENGTH_LONG).show();
							}
						}
					};
					setDetectorDelayRequestServer.execute(setPropertyUrl);

				} else {
					// Offline taps only show an alert; nothing is sent.
					ConnectionDetector.showAlertDialog(TemporisationDetectorActivity.this, getString(R.string.internet_cnx_error), getString(R.string.internet_inactive), false);
				}

			}
		});

		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The view with id message_tv must be a LinearLayout inside a parent giving
			// LinearLayout.LayoutParams, or the casts throw.
			LinearLayout messageLayout = (LinearLayout) findViewById(R.id.message_tv);
			Resources resources = getResources();
			// Converts dp to pixels with the screen density and truncates, e.g. at density 2.0 the
			// margins become 120 and 60 px.
			int topMarginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
			int bottomMarginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());

			// Mettre à jour la marge supérieure
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
			layoutParams.topMargin = topMarginInPixels;
			layoutParams.bottomMargin = bottomMarginInPixels;
			messageLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Same check as in MyDetectorsActivity: large or bigger screen sizes count as tablets.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
