/*
 * Shows a detector's picture and description during the add-detector flow and lets the user end
 * it. onCreate reads the camera, picture URL, description and environment from the intent's
 * "bundle" extra, picks the base URL from the environment and starts the picture download. It
 * builds one finish URL from the camera serial number and session id. Each of the three buttons
 * checks connectivity again and sends that URL through FinishAddDetectorRequestServer. Back and
 * add-more only close this screen on a "1" reply, while finish opens MyDetectorsActivity with the
 * camera and environment and closes both this screen and the detector list screen.
 */
package com.dorrodor.detector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.FinishAddDetectorRequestServer;
import com.valdatix.camera.requests.LoadImage;
import com.valdatix.camera.utils.ConnectionDetector;

public class AddDetectorActivity extends Activity {
	
	String TAG = "AddDetectorActivity";
	private Activity activity;
	ConnectionDetector connectionDetector;
	private Button addMoreButton,finishButton,backButton;
	private ImageView pictureView;
	Boolean hasInternet = false;
	private ProgressDialog progressDialog;
	private TextView descriptionView;
	/**
	 * Filled from the incoming bundle; settingsCameraClassName and environment are handed on to
	 * MyDetectorsActivity when finish succeeds.
	 */
	String pictureUrl,description,finishUrl,detectorId,settingsCameraClassName;
	private SessionManager sessionManager;
	private CameraPar camera;
	/**
	 * environment starts empty so the comparisons below still run when no bundle arrives; baseUrl
	 * stays empty unless the environment is PROD or PREPROD.
	 */
	String environment = "";
	String baseUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.add_detecteur_layout);
        activity = this;
        sessionManager = new SessionManager(activity);
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Connectivity is sampled here, and again by every button below when tapped.
        hasInternet = connectionDetector.isConnectingToInternet();
        pictureView = (ImageView)findViewById(R.id.picture_iv);
        descriptionView = (TextView)findViewById(R.id.description_tv);
        addMoreButton = (Button)findViewById(R.id.add_more_btn);
        finishButton = (Button)findViewById(R.id.finish_btn);
        backButton = (Button)findViewById(R.id.back_btn);
         // Every value comes from the nested "bundle" extra; without that extra the fields keep
         // their defaults.
         Bundle myBundle = getIntent().getBundleExtra("bundle");
		if(myBundle != null){
			settingsCameraClassName = myBundle.getString("mySettingsCameraClassName");
			camera = myBundle.getParcelable("myCamera");
			pictureUrl = myBundle.getString(Constant.KEY_DETECTOR_URL_DESCRIPTION_PICTURE);
			description = myBundle.getString(Constant.KEY_DETECTOR_DESCRIPTION);
			detectorId = myBundle.getString(Constant.KEY_DETECTOR_ID);
			environment = myBundle.getString("currentEnvironement");
			Log.e(TAG, "currentEnvironement:: "+environment+"\tmySettingsCameraClassName = "+settingsCameraClassName);
		}
		// The match ignores case, so "prod" or "Prod" also selects the PROD base URL.
		if(environment.equalsIgnoreCase("PROD")){
			Log.e(TAG, "PROD=="+environment);
			baseUrl = "https://api.camera-service.example/ServiceSgbdP/";
			Log.e(TAG, "baseUrl=="+baseUrl);
		} else if(environment.equalsIgnoreCase("PREPROD")){
			Log.e(TAG, "PREPROD=="+environment);
			baseUrl = "https://api-prod1.camera-service.example/ServiceSgbdP/";
		}
		// From Honeycomb on, plain execute() runs AsyncTasks one after another on a shared serial
		// executor; the thread pool lets the picture load without waiting behind other queued
		// tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new LoadImage(pictureView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pictureUrl);
		} else {
			new LoadImage(pictureView).execute(pictureUrl);
		}
		// Built once here, so every button posts the same URL; for example, serial A1 and session
		// s9 give baseUrl + "Panel/FinishAddCaptorProcess?serialNumber=A1&sessionId=s9".
		finishUrl = baseUrl+"Panel/FinishAddCaptorProcess?serialNumber="+camera.getCameraSerialNumber()+"&sessionId="+sessionManager.getSessionId();
		// the session id is masked before the URL is logged
		Log.e("finishAddDetectorUrl", "finishAddDetectorUrl"+finishUrl.replace("sessionId="+sessionManager.getSessionId(), "sessionId=***"));
		descriptionView.setText(description);
		// Back does not simply close the screen: it first reports the finish to the server and
		// closes only when the reply is "1".
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			hasInternet = connectionDetector.isConnectingToInternet();
			if(hasInternet){
				new FinishAddDetectorRequestServer(activity) {
					@Override
					protected void onPostExecute(Object result) {
						String receivedCode = ((String) result);
						handleResult(receivedCode);
					}
					protected void handleResult(String result) {
						// A null reply shows the add_failed toast; a non-null reply other than "1"
						// leaves the screen open with no message.
						if (result != null) {
							if (result.equalsIgnoreCase("1")) {
								finish();
							}  
						} else {
							Toast.makeText(activity, activity.getResources().getString(R.string.add_failed), Toast.LENGTH_LONG).show();
						}
					}
				}.execute(finishUrl); 
			} else {
				// When offline, an alert is shown and no request is sent.
				ConnectionDetector.showAlertDialog(activity,getString(R.string.internet_cnx_error), getString(R.string.internet_inactive),false);
			}
			}
		});
		// Add-more sends the same finish request and handles the reply the same way as back,
		// ending in this screen closing.
		addMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			hasInternet = connectionDetector.isConnectingToInternet();
			if(hasInternet){
				new FinishAddDetectorRequestServer(activity) {
					@Override
					protected void onPostExecute(Object result) {
						String receivedCode = ((String) result);
						handleResult(receivedCode);
					}
					protected void handleResult(String result) {
						if (result != null) {
							if (result.equalsIgnoreCase("1")) {
								finish();
							}  
						} else {
							Toast.makeText(activity, activity.getResources().getString(R.string.add_failed), Toast.LENGTH_LONG).show();
						}
					}
				}.execute(finishUrl); 
			} else {
				ConnectionDetector.showAlertDialog(activity,getString(R.string.internet_cnx_error), getString(R.string.internet_inactive),false);
			}
			}
		});
		Log.e(TAG, "finishAddDetectorUrl:: "+finishUrl.replace("sessionId="+sessionManager.getSessionId(), "sessionId=***"));
		// Finish is the one button that moves forward to another screen instead of only closing
		// this one.
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(activity);
				hasInternet = connectionDetector.isConnectingToInternet();
				if(hasInternet){
					new FinishAddDetectorRequestServer(activity) {
						@Override
						protected void onPostExecute(Object result) {
							String receivedCode = ((String) result);
							handleResult(receivedCode);
						}
						protected void handleResult(String result) {
							if (result != null) {
								// On "1", the camera, environment and settings class name are put
								// into a new bundle under the same keys this screen reads them
								// from.
								if (result.equalsIgnoreCase("1")) {
									Intent intent = new Intent(activity,MyDetectorsActivity.class);
									Bundle myBundle = new Bundle();
									myBundle.putParcelable("myCamera",camera);
									myBundle.putString("currentEnvironement",environment);
									myBundle.putString("mySettingsCameraClassName",settingsCameraClassName);
									Log.e("finish", "currentEnvironement"+environment);
									intent.putExtra("bundle",myBundle);
									activity.startActivity(intent);
									activity.finish();
									// Also closes the activity held in
									// ListDetectorsCanBeInstalledActivity's static mActivity
									// field, so that screen is not left behind under
									// MyDetectorsActivity.
									ListDetectorsCanBeInstalledActivity.mActivity.finish();
								}  
							} else {
								Toast.makeText(activity, activity.getResources().getString(R.string.add_failed), Toast.LENGTH_LONG).show();
							}
						}
					}.execute(finishUrl); 
				} else {
					ConnectionDetector.showAlertDialog(activity,getString(R.string.internet_cnx_error), getString(R.string.internet_inactive),false);
				}
			}
		});
		// Tablets are locked to landscape and phones to portrait, after all listeners are set.
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Keeps only the size bits of screenLayout and compares them: LARGE (3) and XLARGE (4) count
	 * as tablets, NORMAL (2) and SMALL (1) do not.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
