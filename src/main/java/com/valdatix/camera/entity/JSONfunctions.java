/*
 * Sends an HTTP POST with no body to a URL and parses the reply as a single JSON object, returning
 * null when the request, the read or the parse fails. Each call makes its own DefaultHttpClient
 * and shuts down its connection manager before returning, so no connection is reused between
 * calls.
 */
package com.valdatix.camera.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {

    public static JSONObject getJSONfromURL(String url){
        InputStream is = null;
        String result = "";
        JSONObject jObject = null;
        HttpClient httpclient = new DefaultHttpClient();
        // Download JSON data from URL
        try {
            HttpPost httppost = new HttpPost(url);

            // A blocking network call; Android refuses network access on the main thread, so this
            // must run on another thread.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            e.printStackTrace();
            httpclient.getConnectionManager().shutdown();
            return null;
        }

        //Convert response to string
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // Each line gets a trailing newline, which the JSON parser skips as whitespace.
                sb.append(line+ "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            httpclient.getConnectionManager().shutdown();
        }
        // parse json data
        try {
            // A body that is a JSON array or not JSON at all throws here; the exception is printed
            // and jObject stays null, so the caller gets the same null as for a network failure.
            jObject = new JSONObject(result);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jObject;


    }
}
