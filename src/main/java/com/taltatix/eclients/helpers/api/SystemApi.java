/*
 * Builds and sends the requests for the "System" command class: alarm activation, sensor pictures,
 * camera peripherals, camera settings, privacy mode, WiFi setup, video events and recordings. Each
 * method packs its arguments into a HashMap of named parameters and wraps it in a Request together
 * with CLASS_SYSTEM, one command constant, the calling Activity and, for commands that return
 * data, a fresh response parser object. The caller's listener is attached and the request is
 * executed straight away. The class keeps no instance state, so calls are independent. The one
 * exception to send-at-once is getSensorsPicturesByDate, which hands back the prepared Request for
 * the caller to execute.
 */
package com.taltatix.eclients.helpers.api;

import android.app.Activity;

import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.CameraPeripheralResponse;
import com.taltatix.eclients.model.parser.CameraResponse;
import com.taltatix.eclients.model.parser.NetworkResponse;
import com.taltatix.eclients.model.parser.PeripheralResponse;
import com.taltatix.eclients.model.parser.PicturesSetResponse;
import com.taltatix.eclients.model.parser.RecordResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.Request.RequestListener;
import com.taltatix.eclients.model.parser.VideoEventResponse;
import com.taltatix.eclients.model.parser.VideoPictureResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemApi {
	
	/**
	 * Class name passed as the first Request argument by every method here; the COMMAND_ constants
	 * below name the individual operation within it.
	 */
	public static final String CLASS_SYSTEM = "System";
	public static final String COMMAND_SYSTEMACTIVATION = "SystemActivation";
	public static final String COMMAND_SYSTEMDEACTIVATION = "SystemDeactivation";
	public static final String COMMAND_GETRECORDS = "GetRecords";
	public static final String COMMAND_SETRECORDSTATE = "SetRecordState";
	public static final String COMMAND_GETRECORDSTATE = "GetRecordState";
	public static final String COMMAND_DELETERECORD = "DeleteRecord";
	public static final String COMMAND_GETLIVESESSION = "GetLiveSession";
	public static final String COMMAND_GETVIDEOEVENTS = "GetVideoEvents";
	public static final String COMMAND_GETACTIVATIONPICTURES = "GetActivationPictures";
	public static final String COMMAND_GETSENSORSPICTURES = "GetSensorsPictures";
	public static final String COMMAND_GETPERIPHERALS = "GetPeripherals";
	public static final String COMMAND_GETCAMERAPERIPHERALS = "GetCameraPeripherals";
	public static final String COMMAND_SETCAMERAPERIPHERALSETTINGS = "SetCameraPeripheralSettings";
	public static final String COMMAND_DELETECAMERAPERIPHERAL = "DeleteCameraPeripheral";
	public static final String COMMAND_SETCAMERAPERIPHERALPROCESS = "SetCameraPeripheralProcess";
	public static final String COMMAND_SETPRIVACYMODE = "SetPrivacyMode";
	public static final String COMMAND_CONNECTCAMERA = "ConnectCamera";
	public static final String COMMAND_SETCAMERASETTINGS = "SetCameraSettings";
	public static final String COMMAND_GETLISTWIFI = "GetListWIFI";
	public static final String COMMAND_SETWIFI = "SetWIFI";
	
	/**
	 * Groups the two commands that arm and disarm the alarm, so other code can test a command name
	 * for membership with contains().
	 */
	public static final ArrayList<String> ALARM_COMMAND_LIST = new ArrayList<String>(
			Arrays.asList(COMMAND_SYSTEMACTIVATION, COMMAND_SYSTEMDEACTIVATION));

	/**
	 * Numeric result code tied to the SetRecordState command.
	 */
	public static final int ERRORCODE_SETRECORDSTATE_ALREADY_FINISHED = 20510;
	
	/**
	 * The deviceId comes from accountParameters here, while most camera methods below take it as a
	 * plain long argument.
	 */
	public void SystemActivation (String contractId, boolean type, AccountParameters accountParameters, Activity activity, RequestListener listener) {
		
		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("deviceId", accountParameters.getDeviceId());
		// The boolean is sent as an integer: true becomes zone 1 and false becomes zone 0.
		map.put("zone", (type ? 1 : 0));
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SYSTEMACTIVATION, map, activity);
		request.setListener(listener);
		// No response parser is given for this command, so only the listener sees the outcome.
		request.execute(null, null, null);
	}
	
	/**
	 * Same parameters as SystemActivation minus the zone flag.
	 */
	public void SystemDeactivation (String contractId, AccountParameters accountParameters, Activity activity, RequestListener listener) {
		
		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("deviceId", accountParameters.getDeviceId());
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SYSTEMDEACTIVATION, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
	}

	/**
	 * Shortcut for the undated case: delegates to getSensorsPicturesByDate with a null timestamp
	 * and executes the returned request at once.
	 */
	public void getSensorsPictures (String contractId, int typeWSensor, AccountParameters accountParameters, Activity activity, RequestListener listener) {

		// The listener is already attached inside getSensorsPicturesByDate, so only execute
		// remains to be called here.
		Request request = getSensorsPicturesByDate(contractId, null, typeWSensor, accountParameters, activity, listener);
		request.execute(null, null, null);
    }

	/**
	 * Unlike the other methods this one does not execute; the caller gets the configured Request
	 * and must call execute itself, which lets it hold or reuse the request before sending.
	 */
	public Request getSensorsPicturesByDate (String contractId, String timestamp, int typeWSensor, AccountParameters accountParameters, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		// May be null, as getSensorsPictures passes; the key is still put into the map with a null
		// value rather than left out.
		map.put("triggerDate", timestamp);
		map.put("firstMode", typeWSensor);
		map.put("deviceId", accountParameters.getDeviceId());
		
		// PicturesSetResponse is the parser used to read the result of this command.
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETSENSORSPICTURES, map, activity, new PicturesSetResponse());
		request.setListener(listener);
		// Returned unexecuted; see the note on this method.
		return request;
    }
	
	/**
	 * Only the contract is needed; the result is read through PeripheralResponse.
	 */
	public void getPeripherals (String contractId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETPERIPHERALS, map, activity, new PeripheralResponse());		
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	public void getCameraPeripherals (String contractId, String cameraId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("serialCamera", cameraId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETCAMERAPERIPHERALS, map, activity, new CameraPeripheralResponse());
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * Sends one peripheral's full configuration to a camera; the integer typeWSensor is sent as-is
	 * under the zone key.
	 */
	public void setCameraPeripheralSettings (String contractId, String cameraId, String btmac, String label, int entryDelay, int exitDelay, int typeWSensor, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("serialCamera", cameraId);
		map.put("serialPeripheral", btmac);
		map.put("labelPeripheral", label);
		map.put("entryDelay", entryDelay);
		map.put("exitDelay", exitDelay);
		map.put("zone", typeWSensor);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SETCAMERAPERIPHERALSETTINGS, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	public void deleteCameraPeripheral (String contractId, String cameraId, String btmac, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("serialCamera", cameraId);
		map.put("serialPeripheral", btmac);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_DELETECAMERAPERIPHERAL, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	public void setCameraPeripheralProcess (String contractId, String cameraId, String action, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("serialCamera", cameraId);
		map.put("action", action);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SETCAMERAPERIPHERALPROCESS, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * cameraCount goes out under allCameras and cameraId under serial, both alongside the on/off
	 * flag.
	 */
	public void setPrivacyMode (String contractId, int cameraCount, String cameraId, boolean mode, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("allCameras", cameraCount);
		map.put("serial", cameraId);
		// true becomes privacyMode 1, false becomes 0.
		map.put("privacyMode", (mode ? 1 : 0));
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SETPRIVACYMODE, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	public void connectCamera (String contractId, String cameraId, String cameraPass, String cameraName, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("contract", contractId);
		map.put("serialCamera", cameraId);
		map.put("prom", cameraPass);
		map.put("labelCamera", cameraName);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_CONNECTCAMERA, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * Combines plain map entries with a nested JSON array for the image-related settings.
	 */
	public void setCameraSettings (String cameraId, String cameraPass, String cameraName, int petLevel, int entryDelay, int exitDelay, boolean profile, long deviceId, int invertedImage, String videoQuality, int ptzEnable, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();
		
		// otherSettings holds exactly one object, carrying invertedImage and videoQuality.
		JSONArray otherSettings = new JSONArray();
		JSONObject otherSettingsItem = new JSONObject();
		try {
			otherSettingsItem.put("invertedImage", invertedImage);
			otherSettingsItem.put("videoQuality", videoQuality);
			
			otherSettings.put(otherSettingsItem);
		} catch (JSONException e) {}

		map.put("contract", cameraPass);
		map.put("serialCamera", cameraId);
		map.put("pet", petLevel);
		map.put("labelCamera", cameraName);
		map.put("entryDelay", entryDelay);
		map.put("exitDelay", exitDelay);
		// The profile boolean is sent as zone 1 for true and 0 for false.
		map.put("zone", (profile ? 1 : 0));
		map.put("deviceId", deviceId);
		map.put("ptzEnable", ptzEnable);
		// The JSONArray is put into the map as a value, next to the simple typed values.
		map.put("otherSettings", otherSettings);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SETCAMERASETTINGS, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * The WiFi module's id and password are sent under the same serialCamera and prom keys used
	 * for cameras.
	 */
	public void getListWIFI (String wifiModuleId, String wifiModulePass, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("serialCamera", wifiModuleId);
		map.put("prom", wifiModulePass);
		
		// NetworkResponse parses the returned list of networks.
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETLISTWIFI, map, activity, new NetworkResponse());
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * Sends the chosen network's SSID, password and algorithm together with the module credentials
	 * and contract.
	 */
	public void setWIFI (String wifiModuleId, String wifiModulePass, String wifiContract, String wifiSSID, String wifiPass, String wifiAlgorithm, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("serialCamera", wifiModuleId);
		map.put("prom", wifiModulePass);
		map.put("contract", wifiContract);
		map.put("WIFIId", wifiSSID);
		map.put("password", wifiPass);
		map.put("algorithmType", wifiAlgorithm);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SETWIFI, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * Null id or null dates are replaced by empty strings, so all three keys are always present
	 * with string values; for example a null endTimestamp goes out as endDate "".
	 */
	public void getVideoEvents (String wifiModuleId, String wifiModulePass, String startTimestamp, String endTimestamp, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		// Only the id and the two dates get this null check; wifiModulePass is put unchanged.
		if (wifiModuleId != null)
			map.put("serialCamera", wifiModuleId);
		else
			map.put("serialCamera", "");
		map.put("prom", wifiModulePass);
		// An empty date is sent rather than omitting the key when no start bound is given.
		if (startTimestamp != null)
			map.put("startDate", startTimestamp);
		else
			map.put("startDate", "");
		if (endTimestamp != null)
			map.put("endDate", endTimestamp);
		else
			map.put("endDate", "");
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETVIDEOEVENTS, map, activity, new VideoEventResponse());
		request.setListener(listener);
		request.execute(null, null, null);
    }

	/**
	 * A null wifiModuleId is sent as an empty serialCamera string.
	 */
	public void getActivationPictures (String wifiModuleId, String timestamp, int allPics, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		if (wifiModuleId != null)
			map.put("serialCamera", wifiModuleId);
		else
			map.put("serialCamera", "");
		map.put("prom", timestamp);
		// allPics is passed through as given; VideoPictureResponse parses the result.
		map.put("allPictures", allPics);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETACTIVATIONPICTURES, map, activity, new VideoPictureResponse());
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * serialCamera is put unchanged, including null; only the two dates fall back to empty
	 * strings.
	 */
	public void getRecords (String wifiModuleId, String wifiModulePass, String startTimestamp, String endTimestamp, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("serialCamera", wifiModuleId);
		map.put("prom", wifiModulePass);
		// A null startTimestamp is sent as startDate "".
		if (startTimestamp != null)
			map.put("startDate", startTimestamp);
		else
			map.put("startDate", "");
		if (endTimestamp != null)
			map.put("endDate", endTimestamp);
		else
			map.put("endDate", "");
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETRECORDS, map, activity, new RecordResponse());
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * true becomes state 1 and false becomes state 0.
	 */
	public void setRecordState (String wifiModuleId, String wifiModulePass, boolean state, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("serialCamera", wifiModuleId);
		map.put("prom", wifiModulePass);
		map.put("state", (state ? 1 : 0));
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_SETRECORDSTATE, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
	
	/**
	 * Reads the recording state with the same id and password pair as setRecordState; no parser
	 * object is given.
	 */
	public void getRecordState (String wifiModuleId, String wifiModulePass, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("serialCamera", wifiModuleId);
		map.put("prom", wifiModulePass);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETRECORDSTATE, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }

	/**
	 * Only two parameters are sent; CameraResponse parses the returned session data.
	 */
	public void getLiveSession (String contractId, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("prom", contractId);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_GETLIVESESSION, map, activity, new CameraResponse());
		request.setListener(listener);
		request.execute(null, null, null);
    }

	/**
	 * Identifies the record by recordId together with the module id and password.
	 */
	public void deleteRecord (String wifiModuleId, String wifiModulePass, String recordId, long deviceId, Activity activity, RequestListener listener) {

		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("serialCamera", wifiModuleId);
		map.put("prom", wifiModulePass);
		map.put("recordId", recordId);
		map.put("deviceId", deviceId);
		
		Request request = new Request(CLASS_SYSTEM, COMMAND_DELETERECORD, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
    }
}
