/*
 * Opens a screen for one detector of a camera and, when online, asks the server for the camera's
 * zone list for that detector. onCreate reads the camera, the detector fields and the environment
 * from the "bundle" extra and derives the base URL from the environment. It then passes the URL to
 * GetListZoneFromCameraRequestServer, which it builds from this activity, both serial numbers and
 * the environment. The back button only closes the screen.
 */
package com.dorrodor.detector;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.GetListZoneFromCameraRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

public class ArmDetectorSettingsActivity extends Activity {
	
	Activity activity;
	String  TAG="ArmDetectorSettingsActivity";
	private Button backButton;
	private String detectorName,detectorId,detectorSerialNumber;
	private CameraPar camera;
	 Boolean hasInternet = false;
	 String baseUrl = "",environment = "";
	 private SessionManager sessionManager;
	 ConnectionDetector connectionDetector;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	        setContentView(R.layout.arm_detector_layout);
		activity = this;
		sessionManager = new SessionManager(activity);
		backButton = (Button)findViewById(R.id.back_btn);
		Bundle myBundle = getIntent().getBundleExtra("bundle");
		if(myBundle != null){
			camera = myBundle.getParcelable("myCamera");
			detectorName = myBundle.getString(Constant.KEY_DETECTOR_NAME);
			detectorId = myBundle.getString(Constant.KEY_DETECTOR_ID);
			// The request sends the detector's serial number, not its id, as captorId.
			detectorSerialNumber = myBundle.getString(Constant.KEY_DETECTOR_SERIAL_NUMBER);
			environment = myBundle.getString("currentEnvironement");
		}
		// PROD and PREPROD each select a base URL; any other value, including the empty default,
		// leaves baseUrl empty.
		if(environment.equalsIgnoreCase("PROD")){
			Log.e(TAG, "PROD=="+environment);
			baseUrl = "https://api.camera-service.example/ServiceSgbdP/";
			Log.e(TAG, "baseUrl=="+baseUrl);
		} else if(environment.equalsIgnoreCase("PREPROD")){
			Log.e(TAG, "PREPROD=="+environment);
			baseUrl = "https://api-prod1.camera-service.example/ServiceSgbdP/";
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Connectivity is checked once, at creation; when offline the request is skipped and no
		// alert is shown here.
		connectionDetector = new ConnectionDetector(getApplicationContext());
		 hasInternet = connectionDetector.isConnectingToInternet();
		if(hasInternet){
			GetListZoneFromCameraRequestServer detectorsRequest = new GetListZoneFromCameraRequestServer(this,camera.getCameraSerialNumber(),detectorSerialNumber,environment);
			// The query starts with "?&", which gives an empty first parameter; for example,
			// session s9, camera A1 and detector D7 give
			// "...GetListZoneFromCamera?&sessionId=s9&serialNumber=A1&captorId=D7".
			String urlListClass = baseUrl+"Panel/GetListZoneFromCamera?&sessionId="+sessionManager.getSessionId()+"&serialNumber="+camera.getCameraSerialNumber()+"&captorId="+detectorSerialNumber;
			// the session id is masked before the URL is logged
			Log.e("baseUrl", "url==== "+urlListClass.replace("sessionId="+sessionManager.getSessionId(), "sessionId=***"));
			detectorsRequest.execute(urlListClass);
		}
		// Tablets are locked to landscape and phones to portrait, the same way as in
		// AddDetectorActivity.
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * True only for the LARGE and XLARGE size classes in screenLayout.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
