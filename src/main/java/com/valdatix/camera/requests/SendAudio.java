/*
 * Posts a ready-made message string as the request body and returns the reply body as text.
 * getJson writes the constructor's audioMessage verbatim under a JSON content type, so it must
 * already be serialized JSON text. It then reads the normal or error stream by status code. The
 * stream and body are held in static fields that every instance shares and each call resets first.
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

import org.json.JSONObject;

public class SendAudio {
	static InputStream responseStream;
	/**
	 * Static, so it is shared by every instance and kept across calls. If a request fails before a
	 * body is read, an empty string is returned.
	 */
	static String responseBody = "";

	String tag ="SendAudio";
	String audioMessage;
	
	// constructor
	public SendAudio(String audioMessage){
		
		// Must not be null: writing a null string throws a NullPointerException, which the catch
		// clauses in getJson do not cover, so it escapes the method.
		this.audioMessage = audioMessage;
	}

	public String getJson(String url) {
		
		HttpURLConnection connection = null;
		responseStream = null;
		responseBody = "";
		// Making HTTP request
		try {		
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept","application/json");
			
			connection.setDoOutput(true);

			JSONObject jsonParam = new JSONObject();
			
			connection.connect();

			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			// OutputStreamWriter uses the platform default charset, which is UTF-8 on Android,
			// matching the header.
			wr.write(audioMessage);
			wr.flush();
			wr.close();

			// Non-200 statuses read the error stream, whose body is returned like a success body.
			// A null error stream leaves the result as "".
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
		} 

		// convert inputstream to String
			try{
			    // Throws if no stream was obtained, and the catch below then keeps responseBody at
			    // "". Each line gets a trailing "\n".
			    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"),8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null){
			        sb.append(line + "\n");
			    }
			    responseStream.close();
			    responseBody = sb.toString();
			    Log.e("JSON", responseBody);    
			  }catch(Exception e){
			       Log.e("Buffer Error", "Error converting result " + e.toString());
			  }finally{
			       try{
			           if(responseStream != null) responseStream.close();
			       }catch(IOException e){
			           e.printStackTrace();
			       }
			       if(connection != null) connection.disconnect();
			  }
		return responseBody;
	}
}
