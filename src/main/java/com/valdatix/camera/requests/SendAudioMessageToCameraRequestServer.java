/*
 * Runs SendAudio on a background thread for the URL in the first argument and logs each step.
 * sendAudio logs the reply body and returns the result field, not the reply, and onPostExecute
 * hands that value to handleResult, which logs it.
 */
package com.valdatix.camera.requests;

import android.os.AsyncTask;
import android.util.Log;

public class SendAudioMessageToCameraRequestServer extends AsyncTask<String, String, String> {
	
	String tag = "SendAudioMessageToCameraRequestServer";
	
	String extraOne = "";
	String extraTwo = "";
	String audioMessage;
	String result;

	@Override
	protected String doInBackground(String... args) {
		
		return sendAudio(args);
	}
	
	public SendAudioMessageToCameraRequestServer(String msg){
		
		this.audioMessage = msg;
	}
	
	 @Override
     protected void onPreExecute() {
		super.onPreExecute();
       
     }
	
	protected String sendAudio(String... args) {
		 
		// Catching Exception also covers runtime errors from SendAudio, such as a null message,
		// and turns them into a null result.
		try {
			JSONParser mParser = new JSONParser();
			SendAudio ptz = new SendAudio(audioMessage);
			Log.e(tag, "audioMessage:: " + audioMessage);
			String jsonstr = ptz.getJson(args[0]);
			Log.e(tag, "jsonstr " + jsonstr);
		 
		} catch (Exception e) {
			Log.e(tag, " Exception:: " + e.toString());
			return null;
		}
		return result;
	}
	
	protected void handleResult(String result){
		Log.e(tag, "result:: " + result);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

}
