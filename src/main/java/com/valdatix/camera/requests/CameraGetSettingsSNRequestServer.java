package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.entity.CameraPar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that loads the settings of one camera (ArcFct/CameraGetSettings, camera given by
 * its serial number in the URL passed to execute) as a CameraPar. The reply must hold the camera
 * id and PTZEnable; the other camera keys are taken when present. Null on any failure.
 */
public class CameraGetSettingsSNRequestServer extends AsyncTask {

	private String tag = "CameraGetSettingsSNRequestServer";

	protected void onPreExecute() {

	}

	protected Object doInBackground(Object... args) {
		return getSettings((String) args[0]);
	}

	protected CameraPar getSettings(String... args) {
		JSONParser jParser = new JSONParser();
		// getting JSON string from URL
		String response = jParser.getContent(args[0]);
		if (response == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			CameraPar camera = new CameraPar();
			camera.setCameraId(json.getString(Constant.KEY_ID_CAMERA));
			camera.setCameraPTZEnable(json.getString(Constant.KEY_CAMERA_PTZ_ENABLE));
			camera.setName(json.optString(Constant.KEY_CAMERA_NAME, null));
			camera.setCameraStatus(json.optString(Constant.KEY_STATUS_CAMERA_CONNECT, null));
			camera.setCameraAlarmMode(json.optString(Constant.KEY_CAMERA_ALARM_MODE, null));
			camera.setCameraSerialNumber(json.optString(Constant.KEY_CAMERA_SERIAL_NUMBER, null));
			camera.setCameraSubscriptionId(json.optString(Constant.KEY_CAMERA_SUBSCRIPTION_ID, null));
			camera.setCameraCaptorEnable(json.optString(Constant.KEY_CAMERA_CAPTOR_ENABLED, null));
			camera.setCameraModel(json.optString(Constant.KEY_CAMERA_MODEL, null));
			return camera;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " exception " + e.getMessage());
			return null;
		}
	}
}
