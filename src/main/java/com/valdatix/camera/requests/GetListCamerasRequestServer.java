/*
 * Downloads the user's camera list on a background thread and turns each element of the returned
 * JSON array into a CameraPar. Each element supplies nine string fields: name, id, connection
 * status, alarm mode, serial, subscription id, captor and PTZ flags, and model. VideList is the
 * entry point: it checks connectivity, builds the list URL from Constant.BaseUrl, the user id and
 * the stored session id, and runs a fresh instance with it. onPreExecute does nothing and no
 * onPostExecute is defined here, so a caller must override it to receive the list.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.utils.ConnectionDetector;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListCamerasRequestServer extends
		AsyncTask {

	private Activity activity;
	/**
	 * Used only to build the URL in VideList, which passes it on to the new task it creates.
	 */
	private String userId = "";
	private String sessionId = "";
	String logTag = "GetListCamerasRequestServer";
	/**
	 * Created in VideList from the given context, and used there to read the stored session id.
	 */
	private SessionManager sessionManager;

	public GetListCamerasRequestServer(Activity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchCameraList((String) params[0]);
	}

	/**
	 * Returns null when the parser yields no array, when the URL is malformed, or when any element
	 * lacks one of the nine keys. An empty array gives an empty list, not null. Cameras keep the
	 * order of the array.
	 */
	protected ArrayList<CameraPar> fetchCameraList(String... param) {
		JSONObject json = null;
		JSONArray jsonArray;
		final JSONParser jParser = new JSONParser();
		Log.e(logTag, "urlExec from GetListCamerasRequestServer:: " + param);
		ArrayList<CameraPar> listCameras = new ArrayList<>();
		try {

			jsonArray = jParser.getJsonArrayResponse(param[0]);
			if (jsonArray == null) {
				return null;
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					CameraPar camera = new CameraPar();

					json = jsonArray.getJSONObject(i);
					camera.setName(json.getString(Constant.KEY_CAMERA_NAME));
					camera.setCameraId(json.getString(Constant.KEY_ID_CAMERA));
					camera.setCameraStatus(json.getString(Constant.KEY_STATUS_CAMERA_CONNECT));
					camera.setCameraAlarmMode(json.getString(Constant.KEY_CAMERA_ALARM_MODE));
					Log.e("alarmmode",
							"alarmmode" + json.getString(Constant.KEY_CAMERA_ALARM_MODE));
					camera.setCameraSerialNumber(json.getString(Constant.KEY_CAMERA_SERIAL_NUMBER));
					camera.setCameraSubscriptionId(json.getString(Constant.KEY_CAMERA_SUBSCRIPTION_ID));
					camera.setCameraCaptorEnable(json.getString(Constant.KEY_CAMERA_CAPTOR_ENABLED));
					camera.setCameraPTZEnable(json.getString(Constant.KEY_CAMERA_PTZ_ENABLE));
					camera.setCameraModel(json.getString(Constant.KEY_CAMERA_MODEL));
					listCameras.add(camera);
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return listCameras;
	}

	/**
	 * Example: with user id 42 the new task requests Constant.BaseUrl +
	 * "ArcFct/getListCamera?IdArcUser=42&sessionId=" followed by the stored session id. Nothing
	 * starts when offline, and any exception here is dropped without telling the user.
	 */
	public void VideList(Activity context) {

		try {
			Boolean cnx_t = false;
			ConnectionDetector cnx = new ConnectionDetector(
					context.getApplicationContext());
			cnx_t = cnx.isConnectingToInternet();
			sessionManager = new SessionManager(context);
			if (cnx_t) {

				GetListCamerasRequestServer getListCamerasRequestServer = new GetListCamerasRequestServer(
						context, userId);
				String urlExec = Constant.BaseUrl + "ArcFct/getListCamera?IdArcUser="
						+ userId + "&sessionId=" + sessionManager.getSessionId();
				// A new instance is executed because an AsyncTask can run only once.
				getListCamerasRequestServer.execute(urlExec);
			}
		} catch (Exception e) {


		}

	}

	/**
	 * Unlike the detector-properties popup, pressing OK here only closes the dialog and keeps the
	 * activity open.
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
