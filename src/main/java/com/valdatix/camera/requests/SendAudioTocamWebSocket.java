/*
 * Posts an object id and a session id as JSON and returns the reply body as text, by either of two
 * routes. getJson uses HttpURLConnection and picks the normal or error stream by status code.
 * getJSONFromUrl uses the Apache DefaultHttpClient and reads whatever entity the response carries.
 * Both build {"idAbtObject":..., "sessionId":...} from the constructor's values. They store the
 * stream and body in static fields shared by both methods and all instances, so each call resets
 * them first. getJson appends a newline after each line, while getJSONFromUrl keeps characters
 * unchanged.
 */
package com.valdatix.camera.requests;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAudioTocamWebSocket {
	
	static InputStream responseStream;
	/**
	 * Static, so it is shared by both methods and every instance. If a request fails before a body
	 * is read, an empty string is returned.
	 */
	static String responseBody = "";
	static JSONObject jsonObject;

	String tag ="Audiowebscoket";
	
	String sessionId;
	String idAbtObject;
	
	// constructor
	public SendAudioTocamWebSocket(String objId, String sessionId){
		this.sessionId = sessionId;
		this.idAbtObject = objId;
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
			
			// Required before connect so the JSON body can be written.
			connection.setDoOutput(true);

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("idAbtObject",idAbtObject);
			jsonParam.put("sessionId",sessionId);
			
			connection.connect();

			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			wr.write(jsonParam.toString());
			wr.flush();
			wr.close();

			// A non-200 status still returns a body, read from the error stream. When that stream
			// is null, the read below fails and "" is returned.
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
			    // Throws when no stream was obtained, for example after a malformed URL, and the
			    // catch below keeps responseBody at "".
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
			       // Runs in finally, so the connection is released even when reading failed.
			       if(connection != null) connection.disconnect();
			  }
		return responseBody;
	}
	
	public String getJSONFromUrl(String url){
		responseStream = null;
		responseBody = "";
		JSONObject json = new JSONObject(); 
		// A fresh client is built on every call, and its connection manager is shut down in
		// finally at the end.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			HttpPost httpPost = new HttpPost(url);
			Log.e("tag_site", "send audio to camera" + httpPost);
			json.put("idAbtObject",idAbtObject);
			json.put("sessionId",sessionId);
			// The entity is encoded as UTF-8, and its content type is set to application/json.
			StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			// execute returns for any HTTP status, so an error page is read and returned like a
			// success body.
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();
			responseStream = is;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(tag, "Error UnsupportedEncodingException " + e.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e(tag, "Error ClientProtocolException " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(tag, "Error IOException " + e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}    
        
        // If the request failed above, responseStream is still null, the reader constructor
        // throws, and the catch keeps responseBody at "".
        try {
            // Decoded as UTF-8, like getJson.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            char[] buffer= new char[1024];
            int len=0;
            
            // Reads in 1024-character chunks until end of stream, so line breaks are kept exactly
            // as the server sent them.
            while ((len = reader.read(buffer)) != -1) {
            	  sb.append(buffer, 0, len);
            }
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            responseStream.close();
            responseBody = sb.toString();
        } catch (Exception e) {
            Log.e(tag, "Error converting result " + e.toString());
        } finally {
            try {
                if (responseStream != null) responseStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shuts the client down on every path, including after a failed read.
            httpClient.getConnectionManager().shutdown();
        }
        
        return responseBody;// return JSON String
		
	}

} // class ends
