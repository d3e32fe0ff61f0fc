/*
 * Fetches the body of a URL over HTTP or HTTPS and returns it as a string, a JSONObject, a
 * JSONArray or a CameraInfos, which pairs parsed JSON with the status code as text. getContent
 * does the plain fetch, and getJsonResponse and getJsonArrayResponse parse its result. The two
 * timeout methods read the status code and wrap it with the parsed body, and getContentTimeOut
 * fetches the body a second time through getContent. Fetches call trustSecureHost first
 * (getContentTimeOutArray does so only for https). The objects built by getJsonResponse and
 * getContentTimeOut pass through one static field.
 */
package com.valdatix.camera.requests;

import android.util.Log;

import com.valdatix.camera.entity.CameraInfos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches URL bodies as text, JSON or CameraInfos. A failed fetch gives an empty JSON object, not
 * the object of an earlier reply.
 */
public class JSONParser {

    static InputStream inputStream = null;
    /**
     * Static, so getJsonResponse and getContentTimeOut in all instances assign to this one field
     * before returning it.
     */
    static JSONObject jObj = null;
    static String lastResponse = "";
    String logTag = "JSONParser";

    public JSONParser() {

    }

    /**
     * Returns the whole body as a string, or null on any failure. A malformed URL leaves url null,
     * so url.getProtocol throws inside the try. A status of 400 or above makes getInputStream
     * throw.
     */
    public String getContent(String strUrl) {
        String responseString = "";
        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        BufferedReader in = null;
        try {
            trustSecureHost();
            HttpURLConnection urlConnection;
            if (url.getProtocol().toLowerCase().equals("https")) {

                urlConnection = (HttpsURLConnection) url
                        .openConnection();
                // Only the connect timeout is set, at 60000 ms (one minute).
                urlConnection.setConnectTimeout(60000);
            } else {
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setConnectTimeout(60000);

            }

            String response = "" + urlConnection.getResponseCode();


            in = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuffer sb = new StringBuffer();

            // The body is read in chunks of up to 1024 chars until read returns -1, decoded with
            // the platform default charset.
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = in.read(buf)) != -1) {
                sb.append(buf, 0, numRead);
            }

            responseString = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag," JSONParser getContent Error Exception "
                    +e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(logTag, "Error IOException "
                            + e.toString());
                    // A return inside finally replaces the value from the try, so a failed close
                    // gives null even after a full read.
                    return null;
                }
            }
        }
        return responseString;
    }

    /**
     * Returns null for a body that is not a JSON object. When getContent returns null, the result
     * is an empty object.
     */
    public JSONObject getJsonResponse(String urlAddress) {
        String jString = "";
        jString = getContent(urlAddress);
        try {
            // The parsed object is stored in the shared static field before it is returned. A body
            // such as [1,2] throws here and gives null.
            jObj = jString != null ? new JSONObject(jString) : new JSONObject();
        } catch (JSONException e) {
            Log.e(logTag, "Error parsing data " + e.toString());
            return null;
        }
        return jObj;
    }

    public JSONArray getJsonArrayResponse(String urlAddress)
            throws MalformedURLException {

        String jString = "";

        jString = getContent(urlAddress);
        Log.e(logTag, "returnValue " + jString);
        try {
            // A failed fetch and a body that is not a JSON array both give null, so the caller
            // cannot tell the two cases apart.
            return jString != null ? new JSONArray(jString) : null;
        } catch (JSONException e) {
            Log.e(logTag, " getJsonArrayResponse Error parsing data "
                    + e.toString());
            return null;
        }
    }

    /**
     * Fetches once and returns the body, parsed as a JSON array, together with the status code. A
     * socket timeout, a failed close or a body that is not a JSON array gives null.
     */
    public CameraInfos getContentTimeOutArray(String urlString) {
        String jString = "";
        JSONArray jArray = null;

        BufferedReader in = null;
        String response = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection;
            if (url.getProtocol().toLowerCase().equals("https")) {

                trustSecureHost();

                urlConnection = (HttpsURLConnection) url
                        .openConnection();
                urlConnection.setConnectTimeout(60000);
            } else {
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setConnectTimeout(60000);

            }

            in = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            // The code is read after getInputStream. For a status such as 404, getInputStream
            // throws first, so response and jString stay empty and the parse below fails and
            // returns null.
            response = "" + urlConnection.getResponseCode();
            StringBuffer sb = new StringBuffer();

            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = in.read(buf)) != -1) {
                sb.append(buf, 0, numRead);
            }

            jString = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("log_tag:getContentTimeOutArray", " catch exception "
                    + e.getMessage());
            // Other exceptions fall through with whatever was read so far, and the parse below
            // decides the result.
            if (e instanceof SocketTimeoutException) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.e("log_tag:getContentTimeOutArray", " finally exception " + e1.getMessage());
                    }
                }
                return null;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("log_tag:getContentTimeOutArray", " finally exception " + e.getMessage());
                    return null;
                }
            }
        }

        try {
            // An empty jString, as left by any failed read, throws here and gives null.
            jArray = new JSONArray(jString);

        } catch (JSONException e) {
            Log.e("log_tag:getContentTimeOutArray", " exception "
                    + e.getMessage());
            return null;
        }

        // Example: a 200 reply with body [{...}] gives CameraInfos(array, "200").
        CameraInfos cj = new CameraInfos(jArray, response);


        Log.e("log_tag:getContentTimeOutArray", "login jarray" + jArray);

        return cj;
    }

    /**
     * Returns the JSON object and the response code as text. Only a socket timeout, a failed close
     * or a body that is not a JSON object gives null here. Other errors in the first fetch keep
     * the response code read (or leave it empty) and go on to the second fetch.
     */
    public CameraInfos getContentTimeOut(String urlString) {
        String jString = "";
        BufferedReader in = null;
        String response = "";
        URL url = null;
        try {
            // For https URLs trustSecureHost runs twice, once here and once in the branch below.
            trustSecureHost();
            url = new URL(urlString);
            HttpURLConnection urlConnection;
            if (url.getProtocol().toLowerCase().equals("https")) {
                trustSecureHost();
                urlConnection = (HttpsURLConnection) url
                        .openConnection();
                urlConnection.setConnectTimeout(60000);
            } else {
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setConnectTimeout(60000);

            }

            // read before getInputStream, which throws for a status of 400 or above (408 included)
            response = "" + urlConnection.getResponseCode();
            in = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            StringBuffer sb = new StringBuffer();
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = in.read(buf)) != -1) {
                sb.append(buf, 0, numRead);
            }
            jString = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // A timeout while connecting or reading the code returns null at once; other errors go
            // on to the second fetch.
            if (e instanceof SocketTimeoutException) {
                e.printStackTrace();
                Log.e("Exception:getContentTimeOut", " JSONParser getContent Error Exception " + e.toString());
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return null;
                    }
                }
                return null;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        // the body is fetched again and kept in the shared object
        try {
            // Example: a 408 reply sets response to "408", and getInputStream throws an
            // IOException that is not a timeout. getContent here fails the same way and returns
            // null, so the result is CameraInfos({}, "408") rather than null.
            jString = getContent(urlString);

            // When the second fetch fails, an empty object is wrapped.
            jObj = jString != null ? new JSONObject(jString) : new JSONObject();

        } catch (JSONException e) {
            Log.e("getContentTimeOut", "Error parsing data " + e.toString());
            return null;
        }
        // The wrapped object is the shared static jObj, paired with the code from the first
        // connection.
        CameraInfos c = new CameraInfos(jObj, response);

        return c;
    }

    /**
     * Creates a TLS SSLContext and makes its socket factory the process-wide default for
     * HttpsURLConnection, which affects HTTPS connections opened afterwards anywhere in the app.
     * Any failure is only logged, and the default factory is then left unchanged.
     */
    public static void trustSecureHost() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform's default ones.
            ctx.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx
                    .getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JSON Parser", "Error  " + e.toString());
        }
    }

}
