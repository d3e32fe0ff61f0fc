/*
 * Lists the user's cameras and offers a link to install another one. onCreate reads the camera
 * list, two activity class names and the environment from the "bundle" extra. It gives the
 * cameras, the settings class name and the environment to a CamerasAdapter that fills the list
 * view. The install link starts whatever activity class name it was given. baseUrl is a public
 * static field, so the value set here is shared with any code that reads
 * MyCamerasActivity.baseUrl.
 */
package com.sytatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrodor.R;
import com.valdatix.camera.adapter.CamerasAdapter;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;

import java.util.ArrayList;

public class MyCamerasActivity extends Activity{
	
	Activity activity;
	private Button backButton;
	private TextView installCameraButton;
	private ArrayList<CameraPar> cameras;
	String  TAG="MyCamerasActivity";
	private String installCameraClassName, settingsCameraClassName;
	/**
	 * Because the field is static, it keeps its last value across instances; in this class, only
	 * the PROD branch assigns it.
	 */
	public static String baseUrl = "";
	Boolean hasInternet = false;
	String environment = "";
	private SessionManager sessionManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameras_layout);
		activity = this;
		sessionManager = new SessionManager(activity);
		backButton = (Button)findViewById(R.id.back_btn);
		Bundle myBundle = getIntent().getBundleExtra("bundle");
		if(myBundle != null){
			cameras = myBundle.getParcelableArrayList("listcameras");
			installCameraClassName = myBundle.getString("myInstallCameraClassName");
			settingsCameraClassName = myBundle.getString("mySettingsCameraClassName");
			environment = myBundle.getString("currentEnvironement");
		}
		// Unlike the detector screens, PREPROD here only logs and leaves baseUrl as it was, which
		// is empty unless an earlier instance set it.
		if(environment.equalsIgnoreCase("PROD")){
			Log.e(TAG, "PROD=="+environment);
			baseUrl = "https://api.camera-service.example/ServiceSgbdP/";
		} else if(environment.equalsIgnoreCase("PREPROD")){
			Log.e(TAG, "PREPROD=="+environment);
		}
		// Without a camera list the ListView gets no adapter and stays empty.
		if(cameras != null){
			CamerasAdapter adapter = new CamerasAdapter(activity,cameras,settingsCameraClassName,environment);
			ListView camerasListView = (ListView)activity.findViewById(R.id.cameras_lv);
			camerasListView.setAdapter(adapter);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "url :  finish");
				finish();
			}
		});
		// A TextView serves as the install button.
		installCameraButton = (TextView)findViewById(R.id.install_camera);
		installCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				Log.e(TAG, "myInstallCameraClassName :  "+installCameraClassName);
				try {
					// The install screen is looked up by class name at runtime; an unknown name
					// leaves intent null, so the tap only prints a stack trace.
					intent = new Intent(activity, Class.forName(installCameraClassName));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		// Only tablets are forced to landscape; phones get no requested orientation from this
		// screen.
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	@Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	  }
	
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
