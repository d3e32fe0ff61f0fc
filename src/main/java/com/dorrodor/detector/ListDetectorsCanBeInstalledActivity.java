/*
 * Requests the list of detectors that can still be installed on a camera, for a fixed panel type
 * and language, and hands the camera, the settings class name and the environment to the request
 * object that handles the reply. The request runs only if the device is online when the screen is
 * created; otherwise nothing is loaded and no alert is shown. A static field exposes the current
 * instance, and onDestroy clears it.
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
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.GetListDetectorCanBeInstalledRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

public class ListDetectorsCanBeInstalledActivity extends Activity {
	
	private Button backButton;
	private CameraPar camera;
	/**
	 * Read from the bundle under "mySettingsCameraClassName" and passed on unchanged to the
	 * request.
	 */
	private String settingsClassName;
	/**
	 * Static, so it holds the most recently created instance until that instance finishes.
	 */
	public static Activity mActivity;
	private SessionManager sessionManager;
	Boolean hasInternet = false;
	ConnectionDetector connectionDetector;
	String logTag = "ListDetectorsCanBeInstalledActivity";
	String environment = "";
	String baseUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_detecteur_can_be_installed_layout);
		mActivity = this;
		sessionManager = new SessionManager(mActivity);
		
		backButton = (Button)findViewById(R.id.back_btn);
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			camera = bundle.getParcelable("myCamera");
			settingsClassName = bundle.getString("mySettingsCameraClassName");
			environment = bundle.getString("currentEnvironement");
			Log.e(logTag, "currentEnvironement: "+ environment);
		}
		if(environment.equalsIgnoreCase("PROD")){
			Log.e(logTag, "PROD"+ environment);
			baseUrl= "https://api.video-panel.example/PanelService/";
		}else if(environment.equalsIgnoreCase("PREPROD")){
			Log.e(logTag, "PREPROD"+ environment);
			baseUrl = "https://api-prod1.video-panel.example/PanelService/";
		}
	
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	
		connectionDetector = new ConnectionDetector(this.getApplicationContext());
		hasInternet = connectionDetector.isConnectingToInternet();
		
		if (hasInternet) {
			GetListDetectorCanBeInstalledRequestServer detectorsList = new GetListDetectorCanBeInstalledRequestServer(mActivity,camera,settingsClassName, environment);
			// typePanel and lang are fixed in the query; only the session id and the camera serial
			// number vary. When baseUrl is empty, the URL begins with the path.
			String urlExec = baseUrl+ "Panel/GetListCaptorCanBeInstalled?sessionId=" + sessionManager.getSessionId() + "&typePanel=C6T&lang=fr&serialNumber="+ camera.getCameraSerialNumber();
			// The session id is left out of the log
			Log.e(logTag, "urlExec:: "+baseUrl + "Panel/GetListCaptorCanBeInstalled");
			detectorsList.execute(urlExec);
		}
		 if (isTablet(this)) {
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 }else {
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
	}
	
	@Override
	protected void onDestroy() {
		// Clears the reference only when it still points at this instance and the activity is
		// really closing, so a destroy without finishing, or a newer instance that already
		// replaced it, leaves the field set.
		if (mActivity == this && isFinishing()) {
			mActivity = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Masks the screen-size bits out of screenLayout; LARGE and XLARGE count as tablets and lock
	 * landscape, while smaller sizes lock portrait.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
