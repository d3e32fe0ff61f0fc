/*
 * Runs a PTZCommand2 request on a background thread and passes the server's success value to
 * handleResult on the UI thread. The first argument is the URL. handleResult is empty here, so a
 * subclass overrides it to act on the result.
 */
package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PTZCommand2RequestServer extends AsyncTask<String, String, String> {
	
	String cameraId;
	String cmdName = "";
	String extra = "";
	String presetNumber = "";
	String success;

	@Override
	protected String doInBackground(String... args) {
		
		return sendCommand(args);
	}
	
	public PTZCommand2RequestServer(String camId, String command, String presetNumber){
		
		this.cameraId = camId;
		this.cmdName = command;
		this.presetNumber = presetNumber;
	}
	
	 @Override
     protected void onPreExecute() {
		super.onPreExecute();
       
     }
	
	/**
	 * Expects a reply shaped {"data":{"success":...}}. An empty or non-JSON body, or one missing
	 * data or success, throws JSONException and returns null.
	 */
	protected String sendCommand(String... args) {
		 
		JSONObject jobj;
		try {
			PTZCommand2 ptz = new PTZCommand2(cameraId, cmdName, presetNumber);
			String jsonstr = ptz.getJson(args[0]);
			jobj = new JSONObject(jsonstr);
			JSONObject data = jobj.getJSONObject("data");
			// org.json's getString turns a boolean true into "true", so callers compare strings.
			success = data.getString("success");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag_site", " from doInBackground PTZCommandRequestServer Error " + e.toString());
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
