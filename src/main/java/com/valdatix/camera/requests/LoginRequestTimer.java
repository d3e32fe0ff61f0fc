/*
 * Checks on a background thread whether a server reply carries an idSession. checkSession fetches
 * raw text through JSONParser.getContent for the URL in the first argument, parses it as a JSON
 * object and copies idSession into the returned map. The session id given to the constructor is
 * stored in a field, together with a SessionManager built from the activity.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.utils.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestTimer extends AsyncTask<String, String, HashMap<String, String>> {
	
	 Activity activity;
	 private SessionManager sessionManager;
	 private String sessionId = null;
	 String tag = "LoginRequestTimer";
	  
	 
	 public LoginRequestTimer(Activity a, String sid){
		 this.activity = a;
		 this.sessionManager = new SessionManager(this.activity);
		 this.sessionId = sid;
	 }
	 
	 @Override
		protected HashMap<String, String> doInBackground(String... args) {
			
			return checkSession(args);
	}
	 
	 @Override
     protected void onPreExecute() {
		super.onPreExecute();
		 
     }
	
	/**
	 * Returns a map with idSession when the reply has it, an empty map when it lacks it, and null
	 * when the fetch fails or the reply cannot be parsed as JSON.
	 */
	protected HashMap<String, String> checkSession(String... args) {
		 
		HashMap<String, String> returnValues = new HashMap<String, String>();
		ConnectionDetector cd = new ConnectionDetector(activity.getApplicationContext());
		Boolean isInternetPresent = false;
		isInternetPresent = cd.isConnectingToInternet();
		
			try {
				JSONParser mParser = new JSONParser();
				String response = mParser.getContent(args[0]);
				if (response == null) {
					return null;
				}
				JSONObject jsonObj;
				// A body that is not a JSON object, for example plain "OK", throws JSONException
				// here. The catch below turns that into null.
				jsonObj = new JSONObject(response);
				// Example: {"idSession":"abc"} yields a one-entry map, while {} yields an empty
				// map rather than null. Callers must therefore tell an empty map apart from null.
				if(jsonObj.has("idSession")){
					returnValues.put("idSession", jsonObj.getString("idSession"));
				Log.e(tag, "Session received");
			    }
				return returnValues;
			} catch (JSONException e) {
				
				e.printStackTrace();
				Log.e(tag, " from doInBackground  Error " + e.toString());
				return null;
			}
	}

}
