/*
 * Requests a multi-camera play session on a background thread, optionally after a wait.
 * requestSession fetches the first argument's URL as plain text. A "KO" reply becomes {"ko","ko"}.
 * In "open" mode a comma-separated reply is split, its first field is saved as the play session
 * id, and a play/Live URL built from baseUrl and the stored session id is then requested.
 * onPreExecute sets the progress dialog's message but does not show it.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceView;

import com.dorrodor.R;
import com.valdatix.camera.data.manager.SessionManager;

public class MutliCamSessionRequestServer extends AsyncTask<String, String, String []> {
	 private Activity activity;
	 private int position;
	 private String mode;
	 private SessionManager sessionManager;

	 private ProgressDialog progressDialog;
	 private SurfaceView surfaceView;
	  String baseUrl = "";
	  private Boolean delayed = false;
	 
	 /**
	  * progressDialog must be non-null because onPreExecute uses it before the background work
	  * starts. baseUrl is joined to "play/Live" with no separator added, so it needs its own
	  * trailing slash.
	  */
	 public MutliCamSessionRequestServer(Activity activity, String mode, ProgressDialog progressDialog, Boolean delayed, String url){
		 position = position;
		 surfaceView = surfaceView;
		 this.mode = mode;
		 this.activity = activity;
		 this.progressDialog = progressDialog;
		 this.delayed = delayed;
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
		 // When delayed is true the background thread first sleeps 30 seconds. An interrupt only
		 // ends the sleep early: the fetch still runs, and the isCancelled checks below decide
		 // whether its reply is used.
		 if(delayed){
			 try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
         }
		JSONParser mParser = new JSONParser();
		String response = mParser.getContent(args[0]);
		 Log.e("MutliCamSessionRequestServer_getContent", "response==" + response);
		// KO is matched ignoring case and is checked before mode, so "ko" in "open" mode stores
		// nothing.
		if(!isCancelled() && response != null && response.equalsIgnoreCase("KO")){
			
			return new String []{"ko", "ko"};
		}
		 if(!isCancelled() && mode.equals("open") && response != null){
			 
			// Example: "42,xyz" gives {"42","xyz"}, and "42" is saved as the play session id. A
			// reply with no comma gives a one-element array.
			String [] array = response.split(",");
			Log.e("MutliCamSessionRequestServer", "split==" + array[0]);
			sessionManager.putSessionPlayId(array[0]);
			String url = baseUrl+"play/Live?sessionId="+sessionManager.getSessionId() +"&sessionPlayId="+ array[0];
			Log.e("MulticamCamSession", "sessionPlayId==" + array[0]);
			// The play/Live reply is only logged, and a failure here does not change the returned
			// array.
			try {
				String resp = mParser.getContent(url);
				Log.e("SessionRequestsServer", " json ==" + resp);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SessionRequestsServer Exception", "Exception" + e.toString());
			}
			return array;
		  }
		 // Reached for a null reply, a cancelled task, or any non-KO reply when mode is not
		 // "open".
		 return null;
	}
	 
	 @Override
	protected void onCancelled() {
		 Log.e("SessionRequestsServer Exception", "Open door request cancelled!");
	}
}
