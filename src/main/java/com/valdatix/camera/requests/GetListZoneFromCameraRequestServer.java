/*
 * Loads the zones of a camera from a server URL on a worker thread and lists only the entries
 * named "Surveillance Partielle" in the activity's zones list. onPreExecute shows a progress
 * dialog, and doInBackground fetches and filters the reply. updateView on the UI thread then
 * either sets a ZoneAdapter or shows an error dialog whose OK button also closes the activity. The
 * status code passes from doInBackground to updateView through a field.
 */
package com.valdatix.camera.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.dorrodor.R;
import com.valdatix.camera.adapter.ZoneAdapter;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.entity.CameraInfos;
import com.valdatix.camera.entity.ZonePar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListZoneFromCameraRequestServer extends
        AsyncTask<String, Void, ArrayList<ZonePar>> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private String cameraSerial = "";
    private String codeResponse="";
    private String userId = "";
    static int requestCount = 0;
    String logTag = "GetListZoneFromCameraRequestServer";
    String extraParam = "";
    /**
     * cameraSerial is handed to ZoneAdapter together with userId and param.
     */
    public GetListZoneFromCameraRequestServer(Activity activity, String cameraSerial, String userId, String param) {
        this.activity = activity;
        this.userId = userId;
        this.cameraSerial = cameraSerial;
        progressDialog = new ProgressDialog(activity);
        this.extraParam = param;

    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(activity.getString(R.string.loading) + "...");
        if (!activity.isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

    }

    /**
     * args[0] is the request URL. The result is null when the first fetch fails, the reply has no
     * data key or a key is missing. Otherwise it holds the matching zones, which may be none.
     */
    protected ArrayList<ZonePar> doInBackground(String... args) {
        ArrayList<ZonePar> sessionPars = new
                ArrayList<ZonePar>();

        JSONParser jParser = new JSONParser();

        Log.e(logTag, " jParser:" + args[0]);
        CameraInfos list_zone_response = jParser.getContentTimeOut(args[0]);
        if (list_zone_response == null) {
            return null;
        }
        // Stored for the 408 check in updateView, which runs on the UI thread after this method
        // returns.
        codeResponse = list_zone_response.getCodeResponse();

        // This is a further request for the same URL. This parsed object, not the one inside
        // list_zone_response, supplies the zones.
        JSONObject jZoneInfos = jParser.getJsonResponse(args[0]);
        Log.e(logTag, " zoneInf.):: "+ jZoneInfos);
        int i;
        try {
            if (jZoneInfos.has("data")) {
                JSONArray zones = jZoneInfos.getJSONArray("data");
                JSONObject zoneJson;
                for (i = 0; i < zones.length(); i++) {

                    ZonePar zone = new ZonePar();
                    zoneJson = zones.getJSONObject(i);
                    // The name is read from every entry, so one entry without it makes the whole
                    // result null, even if that entry would have been skipped.
                    String name = zoneJson.getString(Constant.KEY_ZONE_NAME);
                    // only the partial surveillance zone is listed
                    if (name.equalsIgnoreCase("Surveillance Partielle")) {
                        // Example: entries named "Garage" and "Surveillance Partielle" give a
                        // one-element list, and the name test ignores case. Id and active flag are
                        // read only for matching entries.
                        zone.setZoneId(zoneJson.getString(Constant.KEY_ZONE_ID));
                        zone.setName(zoneJson.getString(Constant.KEY_ZONE_NAME));
                        zone.setZoneBActibe(zoneJson.getString(Constant.KEY_ZONE_BACTIVE));
                        sessionPars.add(zone);
                    }
                }
            } else {
                return null;
            }
        } catch (org.json.JSONException e) {

            e.printStackTrace();
            Log.e(logTag, " Exception e.tostring:: " + e.toString());
            return null;
        }
        return sessionPars;


    }

    protected void onPostExecute(ArrayList<ZonePar> sessionPars) {
        updateView(sessionPars);
    }

    protected void updateView(final   ArrayList<ZonePar> sessionPars) {

        if (sessionPars != null) {

            // A 408 code shows the error dialog, and after OK it finishes the activity, even when
            // zones were parsed.
            if(codeResponse.equalsIgnoreCase("408")){
                popUp(activity);

            }
            else {
                // An empty but non-null list still reaches the adapter, so the list view shows no
                // rows and no error.
                ZoneAdapter adapter = new ZoneAdapter(activity, sessionPars, cameraSerial, userId, extraParam);
                ListView lv = (ListView) activity.findViewById(R.id.zones_lv);
                lv.setAdapter(adapter);
            }

        }
        else   {
            popUp(activity);

        }
        // Dismissed after either branch, including after the error dialog has been shown.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onPostExecute(sessionPars);

    }

    public void popUp (final Activity a) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(a);
        dlgAlert.setMessage(a.getResources().getString(R.string.error_getting_result));

        AlertDialog.Builder builder =
                dlgAlert.setPositiveButton(a.getResources().getString(R.string.geo_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Finishing the activity after OK means a failed load leaves the
                                // screen instead of showing an empty list.
                                a.finish();

                            }
                        });
        builder.show();
    }

}
