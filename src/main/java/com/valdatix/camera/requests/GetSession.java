/*
 * Requests a session from a server URL on a worker thread and returns either the session id or the
 * server's error text as a string. The caller supplies the progress dialog, which onPreExecute
 * shows. The constructors store the credentials and camera values given to them.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.utils.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSession extends
        AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    Activity activity;
    private SessionManager sessionManager;
    private String username;
    private String password;
    private String serialNumber;
    private String apiKey;
    private String token;
    String sessionId;
    String logTag = "GetSession";

    public GetSession(Activity activity, String username, String password, String apiKey, String serialNumber, String token,  ProgressDialog progressDialog1) {
        this.activity = activity;
        this.progressDialog = progressDialog1;
        sessionManager = new SessionManager( this.activity);
        this.serialNumber = serialNumber;
        this.username = username;
        this.password = password;
        this.apiKey = apiKey;
        this.token = token;
    }
    /**
     * With this constructor, serialNumber, apiKey and token stay null.
     */
    public GetSession(Activity activity, String username, String password, ProgressDialog progressDialog1) {
        this.activity = activity;

        sessionManager = new SessionManager( this.activity);
        this.username = username;
        this.password = password;
        this.progressDialog = progressDialog1;
    }


    @Override
    protected void onPreExecute() {

        // The dialog belongs to the caller; this class shows it, but its shown methods never
        // dismiss it.
        progressDialog.setMessage(activity.getString(R.string.loading) + "...");

        if (!activity.isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        super.onPreExecute();

    }


    /**
     * args[0] is the request URL. The result is the idSession value, or else the error value. A
     * failed fetch or a reply with neither key gives null.
     */
    protected String doInBackground(String... args) {
        Boolean isInternetPresent = false;
        ConnectionDetector cd = new ConnectionDetector(activity.getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        try {
            JSONParser jParser = new JSONParser();
            String aJsonString = jParser.getContent(args[0]);
            if (aJsonString == null) {
                return null;
            }
            JSONObject json = new JSONObject(aJsonString);

            // Example: a reply {"idSession":"abc"} yields "abc", and {"error":"bad login"} yields
            // "bad login", so both outcomes reach the caller as plain strings.
            if(json.has("idSession")){
                sessionId = json.getString("idSession");
                Log.e(logTag, "aJsonString :: idSession received");
            }

            else{

                // getString throws when error is also absent, and the catch below turns that into
                // null.
                sessionId = json.getString("error");
                Log.e(logTag, "aJsonString :: " + sessionId);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(logTag, " from doInBackground  Error "
                    + e.toString());
            return null;
        }

        return sessionId;
    }



}
