/*
 * Shows one detector's settings (name, status and picture) and routes to screens that rename it,
 * arm it, set its delay or delete it. All values arrive as strings in the "bundle" extra. Each
 * outgoing intent repacks the camera, the environment and whichever detector fields that screen
 * needs, under the same keys. The arming and delay rows appear only when the
 * show-armed-configuration value is "1". Deleting goes through a confirmation dialog, a
 * connectivity check and an asynchronous request; the reply picks a toast and then sends the user
 * to MyDetectorsActivity.
 */
package com.dorrodor.detector;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.DeleteDetectorRequestServer;
import com.valdatix.camera.requests.LoadImage;
import com.valdatix.camera.utils.ConnectionDetector;

public class DetectorSettingsActivity extends Activity {

	private TextView statusText, changeNameButton, nameText;
	private Button deleteButton, armButton, temporisationButton, backButton;
	private ImageView pictureView;
	/**
	 * All of these come from the incoming bundle as strings, including the debounce time and the
	 * flag-like values.
	 */
	private String pictureUrl, detectorName,detectorId,serialNumber, debounceTime, showArmedConfiguration, status, sirenAlarm;
	private LinearLayout armLayout, delayLayout;
	private View splitLineHor2,splitLineHor7;
	private ProgressDialog progressDialog;
	private CameraPar camera;
	private Activity activity;
	private SessionManager sessionManager;
	Boolean hasInternet = false;
	ConnectionDetector connectionDetector;
	String logTag = "DetectorSettingsActivity";
	String baseUrl = "";
	/**
	 * Assigned in onCreate once the base URL is known, so it carries the session id that was
	 * current when the screen was created.
	 */
	String deleteUrl;
	String environment= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.dorrodor.R.layout.settings_detector_layout);
		activity=this;
		sessionManager = new SessionManager(activity);
		
		connectionDetector = new ConnectionDetector(this.getApplicationContext());
		hasInternet = connectionDetector.isConnectingToInternet();
	
		backButton=(Button)findViewById(R.id.back_btn);
		deleteButton=(Button)findViewById(R.id.delete_btn);
		nameText=(TextView)findViewById(R.id.detectorName);
		pictureView=(ImageView)findViewById(R.id.detectorImage);
		changeNameButton=(TextView)findViewById(R.id.change_name_btn);
		statusText=(TextView)findViewById(R.id.status_detector);
		armButton=(Button)findViewById(R.id.arm_btn);
		temporisationButton=(Button)findViewById(R.id.temporisation_btn);
		armLayout=(LinearLayout)findViewById(R.id.armLayout);
		delayLayout=(LinearLayout)findViewById(R.id.delayLayout);
		splitLineHor2 =findViewById(R.id.SplitLine_hor2);
		splitLineHor7 =findViewById(R.id.SplitLine_hor7);
		Log.e(logTag, "deleteDetectorUrl:: "+deleteUrl);
		// When the extra is missing, every detector field stays null and the environment stays
		// empty.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			camera = bundle.getParcelable("myCamera");
			pictureUrl = bundle.getString(Constant.KEY_DETECTOR_URL_PICTURE);
			detectorName = bundle.getString(Constant.KEY_DETECTOR_NAME);
			detectorId = bundle.getString(Constant.KEY_DETECTOR_ID);
			debounceTime = bundle.getString(Constant.KEY_DETECTOR_DEBOUNCE_TIME);
			showArmedConfiguration = bundle.getString(Constant.KEY_DETECTOR_BE_SHOW_ARMED_CONFIGURATION);
			sirenAlarm = bundle.getString(Constant.KEY_DETECTOR_BE_SIREN_ALARM);
			status = bundle.getString(Constant.KEY_DETECTOR_STATUS);
			serialNumber = bundle.getString(Constant.KEY_DETECTOR_SERIAL_NUMBER);
			environment = bundle.getString("currentEnvironement");
		}
		Log.e(logTag, "currentEnvironement=="+environment);
		// Matching ignores case, so "prod" and "Prod" pick the same base URL; any other value
		// leaves baseUrl empty.
		if (environment.equalsIgnoreCase("PROD")){
			Log.e(logTag, "PROD=="+environment);
			baseUrl ="https://api.video-panel.example/PanelService/";
			Log.e(logTag, "baseUrl=="+baseUrl);
		}else if(environment.equalsIgnoreCase("PREPROD")){
			Log.e(logTag, "PREPROD=="+environment);
			baseUrl ="https://api-prod1.video-panel.example/PanelService/" ;
		}
		deleteUrl = baseUrl + "Panel/DeleteCaptor?sessionId=" + sessionManager.getSessionId();
		// The session id is left out of the log
		Log.e("deleteDetectorUrl", "deleteDetectorUrl"+baseUrl + "Panel/DeleteCaptor");

		statusText.setText(status);
		
		// Only the text "1" shows the arm and delay rows together with their two separator lines;
		// any other value hides all four, and GONE also removes the space they would take.
		if (showArmedConfiguration.equalsIgnoreCase("1")) {
			armLayout.setVisibility(View.VISIBLE);
			delayLayout.setVisibility(View.VISIBLE);
			splitLineHor2.setVisibility(View.VISIBLE);
			splitLineHor7.setVisibility(View.VISIBLE);

		} else {
			armLayout.setVisibility(View.GONE);
			delayLayout.setVisibility(View.GONE);
			splitLineHor2.setVisibility(View.GONE);
			splitLineHor7.setVisibility(View.GONE);
		}
		
		nameText.setText(detectorName);
		// From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial
		// executor, so the picture is loaded on the thread pool and does not wait behind other
		// tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadImage(pictureView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pictureUrl);
		} else {
			new LoadImage(pictureView).execute(pictureUrl);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back starts the detectors list explicitly with the camera and environment,
				// instead of only finishing, so the list is launched again with those values.
				Intent intent = new Intent(DetectorSettingsActivity.this,MyDetectorsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("myCamera", camera);
				bundle.putString("currentEnvironement",environment);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
			}
		});
		changeNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen finishes when the rename screen opens; the rename screen later
				// starts a new settings screen with values reloaded from the server.
				Intent intent = new Intent(DetectorSettingsActivity.this,ChangeNameDetectorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("myCamera", camera);
				bundle.putString("currentEnvironement",environment);
				bundle.putString(Constant.KEY_DETECTOR_NAME, detectorName);
				bundle.putString(Constant.KEY_DETECTOR_ID, detectorId);
				bundle.putString(Constant.KEY_DETECTOR_SERIAL_NUMBER, serialNumber);
				intent.putExtra("bundle", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		armButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arm and delay screens start without finishing this one, so going back
				// returns here with the values this screen was created with.
				Intent intent = new Intent(
						DetectorSettingsActivity.this,
						ArmDetectorSettingsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("myCamera", camera);
				bundle.putString("currentEnvironement",environment);
				Log.e("currentEnvironement", "currentEnvironement  "+environment);
				bundle.putString(Constant.KEY_DETECTOR_NAME, detectorName);
				bundle.putString(Constant.KEY_DETECTOR_ID, detectorId);
				bundle.putString(Constant.KEY_DETECTOR_SERIAL_NUMBER, serialNumber);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		temporisationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						DetectorSettingsActivity.this,
						TemporisationDetectorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("myCamera", camera);
				bundle.putString("currentEnvironement",environment);
				bundle.putString(Constant.KEY_DETECTOR_NAME, detectorName);
				bundle.putString(Constant.KEY_DETECTOR_ID, detectorId);
				bundle.putString(Constant.KEY_DETECTOR_SERIAL_NUMBER, serialNumber);
				// Only the delay screen also receives the debounce time.
				bundle.putString(Constant.KEY_DETECTOR_DEBOUNCE_TIME, debounceTime);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteInfo();
			}

		});
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	 
	// deletePopup

		public void deleteInfo() {


			// Builds an untitled confirmation dialog from the delete layout; nothing is deleted
			// until its confirm button is pressed.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the back key and outside taps do not close it; only the confirm
			// or cancel button does.
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater)this.getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.delete_popup_layout, null);
			dialog.setContentView(layout);
			
			TextView alertTitle = (TextView)layout.findViewById(R.id.alert_title);
			alertTitle.setText(R.string.delete_detector);
			TextView deleteMessage = (TextView)layout.findViewById(R.id.delete_message);
			deleteMessage.setText(R.string.delete_detector_message);
	
			Button confirmBtn = (Button) layout.findViewById(R.id.confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The confirmation dialog is dismissed right after the progress dialog is
					// created, so the two are not shown at once.
					progressDialog = new ProgressDialog(activity);
					dialog.dismiss();
					// Connectivity is sampled again at the moment of confirming.
					hasInternet = connectionDetector.isConnectingToInternet();
					if (hasInternet) {
						// Identifies the detector by the camera's serial number and this
						// detector's serial number; the session id travels in deleteUrl, which is
						// passed to execute.
						new DeleteDetectorRequestServer(activity, camera.getCameraSerialNumber(),serialNumber, progressDialog) {
	
							@Override
							protected void onPostExecute(Object result) {
								handleDeleteResult((String) result);
							}
	
							protected void handleDeleteResult(String result) {
	
								// A null reply shows only a toast, and the user stays on this
								// screen.
								if (result != null) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
	
									// Any non-null reply, success or not, ends on the detectors
									// list with the camera and environment.
									Intent intent = new Intent(activity,MyDetectorsActivity.class);
									Bundle bundle=new Bundle();
									bundle.putString("currentEnvironement",environment);
									bundle.putParcelable("myCamera", camera);
									intent.putExtra("bundle", bundle);
	
									// "1" is the only reply treated as success; two known server
									// messages are matched without regard to case to specific
									// errors, and any other text gets the generic delete error.
									if (result.equalsIgnoreCase("1")) {
	
										Toast.makeText(
												activity,
												R.string.success_delete_detector,
												Toast.LENGTH_SHORT).show();
										// Put into the bundle only on success, marking that the
										// list is being opened after a deletion.
										bundle.putString("isFromDeleteCaptor", "true");
										Log.e(logTag,"isFromDeleteCaptor:: true");
	
										
									} else if (result.equalsIgnoreCase("No such captor for this ID")) {
	
										Toast.makeText(
												activity,
												R.string.error_detector_not_exist,
												Toast.LENGTH_SHORT).show();
	
									} else if (result.equalsIgnoreCase("No such camera for this ID")) {
	
										Toast.makeText(
												activity,
												R.string.error_camera_not_exist,
												Toast.LENGTH_SHORT).show();
	
									} else {
	
										Toast.makeText(
												activity, R.string.error_delete_detector,Toast.LENGTH_SHORT).show();
									}
									// finish() only marks this activity for closing, so the
									// startActivity call after it still runs from this callback.
									activity.finish();
									startActivity(intent);

	
								} else {
	
									Toast.makeText(
											activity,
											activity.getResources()
													.getString(
															R.string.error_getting_result),
											Toast.LENGTH_LONG).show();
								}
							}
	
						}.execute(deleteUrl);
					} else {
	
						// While offline, the confirmation dialog is already gone and only the
						// alert is shown; no request is created.
						ConnectionDetector.showAlertDialog(activity, activity.getString(R.string.internet_cnx_error),activity.getString(R.string.internet_inactive), false);
					}
				}
			});
	
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
	
				}
			});
	
			dialog.show();
	 
		}

}
