/*
 * Fetches three audio WebSocket connection details on a background thread and returns them as a
 * list of strings. The request URL is the first execute argument, and SendAudioTocamWebSocket is
 * built with the object id and session id given to the constructor. onPreExecute shows the
 * supplied progress dialog. No onPostExecute is defined here, so the list reaches callers through
 * an override or through the static socketlist.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrodor.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDetailsWebSocket extends AsyncTask {

    Activity activity;
    String idAbtObject = "";
    String sessionId = "";
    String logTag = "GetDetailsWebSocket";
    private ProgressDialog progressDialog;

    public GetDetailsWebSocket(Activity context, String idAbtObject, String sessionId, ProgressDialog myProgressDialog) {
        this.activity = context;
        this.idAbtObject = idAbtObject;
        this.sessionId = sessionId;
        this.progressDialog = myProgressDialog;
        Log.e(logTag, "idAbtObject :: " +idAbtObject );
        Log.e(logTag, "sessionId :: " + (sessionId != null ? "<set>" : "null"));
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage(activity.getString(R.string.loading) + "...");
        // The dialog is shown only while the activity is still alive and the dialog is not already
        // visible, and a touch outside it does not cancel it.
        if (!activity.isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        super.onPreExecute();
    }

    /**
     * Returns the values in a fixed order: index 0 is the audio session id, 1 the server IP and 2
     * the server port. It returns null if the reply cannot be parsed or lacks any of the three
     * keys, because getString throws JSONException for a missing key.
     */
    protected ArrayList<String> fetchSocketInfo(String... param) {

        // Reassigns the shared static list, so each run replaces what earlier runs left there. A
        // run that fails after adding some entries leaves a partly filled list there even though
        // it returns null.
        socketlist = new ArrayList<>();
        JSONObject json = null;
        try {
            final SendAudioTocamWebSocket jParser = new SendAudioTocamWebSocket(idAbtObject,sessionId);

            String jsonResponse = jParser.getJson(param[0]);
            json = new JSONObject(jsonResponse);
            if (jsonResponse == null) {
                return null;
            }

            socketlist.add(json.getString("audio_sessionId"));
            Log.e(logTag, "audio_session_id from get detail websocket: "+ json.getString("audio_sessionId"));
            socketlist.add(json.getString("WebSocketServerIP"));
            Log.e(logTag, "WebSocketServerIP : "+ json.getString("WebSocketServerIP"));
            socketlist.add(json.getString("WebSocketServerPort"));
            Log.e(logTag, "WebSocketServerPort : "+ json.getString("WebSocketServerPort"));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Exception", "error in json :" + e.toString());
            return null;
        }
        Log.e(logTag, "size : " + socketlist.size());
        return socketlist;
    }

    /**
     * One list is shared by every instance, and other classes can read it after a run.
     */
    public static ArrayList<String> socketlist;

    @Override
    protected Object doInBackground(Object[] params) {
       return fetchSocketInfo((String) params[0]);
    }
}
