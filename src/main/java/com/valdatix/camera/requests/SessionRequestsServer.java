/*
 * Sends a session request on a background thread and, in "open" mode, starts live play for the
 * returned play session. requestSession fetches the first argument's URL as text and maps a "KO"
 * or "OK" reply to a two-element marker array. In "open" mode any other reply is split on ':', its
 * first field is saved as the play session id, and a play/Live URL built from baseUrl and the
 * stored login session id is then requested.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;

import java.util.HashMap;

public class SessionRequestsServer extends AsyncTask<String, String, String []> {
	 private String tag = "SessionRequestsServer";
	 private Activity activity;
	 private String mode;
	 SessionManager sessionManager;

	 private ProgressDialog progressDialog;
	  String baseUrl = "";
	 
	 public SessionRequestsServer(Activity a, String mode, String url){
		 this.mode = mode;
		 this.activity = a;
		 // The dialog is created from the activity here. onPreExecute only sets its message, and
		 // nothing in this class shows it.
		 this.progressDialog = new ProgressDialog(activity);
		 this.sessionManager = new SessionManager(this.activity);
		 this.baseUrl = url;
	 }
	 
	 @Override
		protected String [] doInBackground(String... args) {
			return requestSession(args);
	}
	 
	 @Override
     protected void onPreExecute() {
		 progressDialog.setMessage(activity.getString(R.string.loading) + "...");
	 }
	 
	 
	 protected String [] requestSession(String... args) {
		
		JSONParser mParser = new JSONParser();
		String response = mParser.getContent(args[0]);
		
		 Log.e("VideoPlayerActivity ", " from SessionRequestsServer aurl :: " + args[0]);
		 Log.e("VideoPlayerActivity", " from SessionRequestsServer response :: " + response);
		// Both markers are matched ignoring case and are checked before mode. So "ok" in "open"
		// mode returns {"ok","ok"} without storing anything.
		if(response != null && response.equalsIgnoreCase("KO")){
			
			return new String []{"ko", "ko"};
		}else if(response != null && response.equalsIgnoreCase("OK")){
			Log.e("VideoPlayerActivity", " from SessionRequestsServer ok");
			return new String []{"ok", "ok"};
		}
		 if(mode.equals("open") && response != null){
			 
			// Example: "42:abc" gives {"42","abc"}, and "42" is saved as the play session id.
			// Unlike MutliCamSessionRequestServer, this splits on a colon.
			String [] array = response.split(":");
			sessionManager.putSessionPlayId(array[0]);
			
			// The login session id comes from the stored user details, not from this reply.
			HashMap<String, String> user = sessionManager.getUserDetails();
	  	    String sesionId = user.get(SessionManager.KEY_ID_SESSION);
	  	    
			// baseUrl needs its trailing slash, since "play/Live" is appended directly.
			String url = baseUrl+"play/Live?sessionId="+ sesionId +"&sessionPlayId="+ array[0];
			Log.e(tag, "aurl play live: " + baseUrl + "play/Live");
			// The play/Live reply is discarded, and a failure is only logged. The array is
			// returned either way.
			try {
				mParser.getContent(url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(tag, "Exception" + e.toString());
			}
			return array;
		  }
		 // Reached for a null reply, or for a non-marker reply when mode is not "open".
		 return null;
	}
}
