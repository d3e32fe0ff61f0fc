/*
 * Sends a camera command that carries a preset number as a JSON POST and returns the reply body as
 * text. getJson builds {"camera_id":..., "cmd_name":..., "numpreset":...} from the constructor's
 * three values and writes it to the given URL. It then reads the normal or error stream by status
 * code. The stream and body live in static fields of this class, separate from PTZCommand's, and
 * every instance shares them.
 */
package com.valdatix.camera.requests;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PTZCommand2 {
	
	static InputStream responseStream;
	/**
	 * Static, so it is shared by every instance and kept across calls. If a request fails before a
	 * body is read, an empty string is returned.
	 */
	static String lastResponse = "";
	static JSONObject jsonObject;
	
	String cameraId;
	String cmdName;
	String presetNumber = "";
	
	// constructor
	public PTZCommand2(String camId, String cmdName, String num){
		this.cmdName = cmdName;
		this.cameraId = camId;
		this.presetNumber = num;
	}

	public String getJson(String url) {
		
		HttpURLConnection connection = null;
		// Clearing the statics first means a failed request returns "" rather than the previous
		// body.
		responseStream = null;
		lastResponse = "";
		// Making HTTP request
		try {		
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept","application/json");
			
			// Needed before connect, or getOutputStream below cannot be used for the body.
			connection.setDoOutput(true);

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("camera_id",cameraId);
			jsonParam.put("cmd_name",cmdName);
			jsonParam.put("numpreset",presetNumber);
			
			connection.connect();

			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			wr.write(jsonParam.toString());
			wr.flush();
			wr.close();

			// Non-200 statuses read the error stream, so the returned text alone does not show
			// whether the command succeeded. getErrorStream returns null when there is no body,
			// which leads to an empty result.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
				responseStream = connection.getInputStream();
			}
			else{
				responseStream = connection.getErrorStream();
			}
		 	
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// convert inputstream to String
			try{
			    // Every line read gets "\n" appended. When responseStream is null this throws, is
			    // logged by the catch below, and lastResponse stays "".
			    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"),8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null){
			        sb.append(line + "\n");
			    }
			    responseStream.close();
			    lastResponse = sb.toString();
			    Log.e("JSON", lastResponse);    
			  }catch(Exception e){
			       Log.e("Buffer Error", "Error converting result " + e.toString());
			  }finally{
			       if(responseStream != null){
			           try{
			               responseStream.close();
			           }catch(IOException e){
			               e.printStackTrace();
			           }
			       }
			       // Runs in finally, so the connection is released on every path.
			       if(connection != null) connection.disconnect();
			  }
		return lastResponse;
	}

} // class ends
