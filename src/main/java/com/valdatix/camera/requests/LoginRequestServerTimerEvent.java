/*
 * Sends a login request on a background thread and records the session it returns. requestLogin
 * fetches a JSON object through JSONParser.getJsonResponse for the URL in the first argument. When
 * the reply carries a status, the session id and status go into the returned map, and the
 * username, password, token and session name given to the constructor are saved through
 * SessionManager. Otherwise the map holds only KEY_RESULT set to KEY_ERROR.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.os.AsyncTask;

import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestServerTimerEvent extends AsyncTask<String, String, HashMap<String, String>> {
	
	 private Activity activity;
	 private SessionManager sessionManager;
	 private String username = null;
	 private String password = null;
	 private String deviceId = null;
	 private String token = null;
	 private String sessionId = null;
	 private String status = null;
	 private Boolean flag;
	 private String sessionName;
	 private String userRole;
	 
	 public LoginRequestServerTimerEvent(Activity activity, String username, String password, String token, String deviceId, Boolean flag, String sessionName, String userRole){
		 this.activity = activity;
		 this.sessionManager = new SessionManager(this.activity);
		 this.flag = flag;
		 this.sessionName = sessionName;
		 this.userRole = userRole;
		 this.username = username;
		 this.password = password;
		 this.token = token;
		 this.deviceId = deviceId;
	 }
	 
	 @Override
		protected HashMap<String, String> doInBackground(String... args) {
			
			return requestLogin(args);
	}
	 
	 @Override
     protected void onPreExecute() {
		 
     }
	
	/**
	 * Returns null when getJsonResponse yields no object. Example: a reply with a session id but
	 * no status stores nothing and returns just KEY_RESULT = KEY_ERROR.
	 */
	protected HashMap<String, String> requestLogin(String... args) {
		 
		HashMap<String, String> returnValues = new HashMap<String, String>();
		JSONParser mParser = new JSONParser();
		JSONObject jsonObj = mParser.getJsonResponse(args[0]);
		
		if(jsonObj != null){
			try {
					// Read before the status check so sessionId is ready when the session is
					// saved. If the reply lacks it, null goes into the map and to SessionManager.
					if(!jsonObj.isNull(Constant.KEY_ID_SESSION)) sessionId = jsonObj.getString(Constant.KEY_ID_SESSION);
					if(!jsonObj.isNull(Constant.KEY_STATUS)) {
						status = jsonObj.getString(Constant.KEY_STATUS);
						returnValues.put(Constant.KEY_RESULT, Constant.KEY_SUCCESS);
						returnValues.put(Constant.KEY_ID_SESSION, sessionId);
						returnValues.put(Constant.KEY_STATUS, status);
						sessionManager.putSessionId(sessionId);
						sessionManager.createLoginSession(username, password, token, sessionId, sessionName);
					}

				} catch (JSONException e) {
					
					e.printStackTrace();
					returnValues.put(Constant.KEY_RESULT, Constant.KEY_ERROR);
				}
			// Covers a reply without a status, where nothing was put. It also guarantees the
			// equals call below never runs on a null result.
			if(returnValues.get(Constant.KEY_RESULT)==null) returnValues.put(Constant.KEY_RESULT, Constant.KEY_ERROR);
			// After a success, getJsonResponse is called once more with an empty string, and its
			// return value is discarded.
			if(returnValues.get(Constant.KEY_RESULT).equals(Constant.KEY_SUCCESS)) mParser.getJsonResponse("");
		}
		else {
			return null;
		}
		return returnValues;
	}

}
