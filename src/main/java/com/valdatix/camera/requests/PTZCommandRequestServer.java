/*
 * Runs a PTZCommand request on a background thread and passes the reply's top-level success value
 * to handleResult on the UI thread. The first argument is the URL. handleResult is empty here, so
 * a subclass overrides it to react.
 */
package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PTZCommandRequestServer extends AsyncTask<String, String, String> {
	
	String tag = "PTZCommandRequestServer";
	
	String cameraId;
	String cmdName = "";
	String extra = "";
	String success;

	@Override
	protected String doInBackground(String... args) {
		
		return sendCommand(args);
	}
	
	public PTZCommandRequestServer(String camId, String command){
		
		this.cameraId = camId;
		this.cmdName = command;
		
	}
	
	 @Override
     protected void onPreExecute() {
		super.onPreExecute();
       
     }
	
	/**
	 * Example: a body {"success":true} returns "true". An empty, non-JSON or success-less body
	 * throws JSONException, which turns into null.
	 */
	protected String sendCommand(String... args) {
		 
		JSONObject jobj;
		try {
			PTZCommand ptz = new PTZCommand(cameraId, cmdName);
			String jsonstr = ptz.getJson(args[0]);
			Log.e(tag, "jsonstr ==  " + jsonstr);
			jobj = new JSONObject(jsonstr);
			success = jobj.getString("success");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " from doInBackground " + tag + " Error " + e.toString());
			return null;
		}
		return success;
	}
	
	protected void handleResult(String result){
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

}
