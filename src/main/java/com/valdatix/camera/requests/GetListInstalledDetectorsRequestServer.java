/*
 * Loads the detectors installed on one camera from a server URL on a worker thread and fills the
 * activity's detectors list with them. onPreExecute shows a progress dialog. doInBackground
 * fetches the reply and parses it into InstalledDetectorPar objects. onPostExecute passes the list
 * to updateView on the UI thread. The status code moves from doInBackground to updateView through
 * a field of this instance, and a null list or a 408 code shows an error dialog instead of the
 * list.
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
import com.valdatix.camera.adapter.InstalledDetectorAdapter;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.entity.CameraInfos;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.InstalledDetectorPar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListInstalledDetectorsRequestServer   extends
        AsyncTask<String, Void, ArrayList<InstalledDetectorPar>> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private String cameraSerialNumber="";
    private CameraPar cameraPar;
    /**
     * Written on the worker thread in doInBackground and read on the UI thread in updateView. It
     * stays empty when the first fetch returns null, and that case never reaches the 408 check
     * because the list is then null as well.
     */
    private String codeResponse="";
    String logTag = "GetListInstalledDetectorsRequestServer";
    /**
     * Empty when the two-argument constructor is used; it is passed unchanged to
     * InstalledDetectorAdapter.
     */
    String detectorParam = "";
    public GetListInstalledDetectorsRequestServer(Activity activity, CameraPar cameraPar) {
        this.activity = activity;
        this.cameraPar = cameraPar;
        this.cameraSerialNumber = cameraPar.getCameraSerialNumber();

        // Built here with the activity as context, shown in onPreExecute and dismissed at the end
        // of updateView.
        progressDialog = new ProgressDialog(activity);

    }
    public GetListInstalledDetectorsRequestServer(Activity activity, CameraPar cameraPar, String param) {
        this.activity = activity;
        this.cameraPar = cameraPar;
        this.cameraSerialNumber = cameraPar.getCameraSerialNumber();

        progressDialog = new ProgressDialog(activity);
        this.detectorParam = param;

    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(activity.getString(R.string.loading) + "...");

        // No dialog is shown for a finishing activity, and the isShowing check in updateView then
        // skips the dismiss.
        if (!activity.isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

    }


    /**
     * args[0] is the request URL. Returns the parsed list, or null when the fetch or any required
     * key fails, and updateView turns null into the error dialog.
     */
    protected ArrayList<InstalledDetectorPar> doInBackground(String... args) {
        ArrayList<InstalledDetectorPar> InstalledDetectorsInfos = new

                ArrayList<InstalledDetectorPar>();
        JSONParser jParser = new JSONParser();
        Log.e(logTag,"list detector jParser:"+ args[0] );
        CameraInfos list_detector_info =jParser.getContentTimeOut(args[0]);
        Log.e(logTag,"list_detector_info:"+list_detector_info);
        if (list_detector_info == null) {
            return null;
        }
        codeResponse = list_detector_info.getCodeResponse();
        // getContentTimeOut has already fetched this URL, but only its code is used here. The body
        // parsed below comes from a further request through getJsonResponse.
        JSONObject JConfig = jParser.getJsonResponse(args[0]);
        int i;
        try{
            // A reply without a data array throws JSONException, and the whole result becomes
            // null.
            JSONArray dataJArray = JConfig.getJSONArray("data");
            for(i =0; i < dataJArray.length(); i++){
                InstalledDetectorPar detector = new InstalledDetectorPar();
                JSONObject jObject = dataJArray.getJSONObject(i);
                // Every key read with getString is required. If one detector lacks, say, its state
                // object or its alarm value, the exception discards the detectors already parsed
                // and the method returns null.
                detector.setDetectorId(jObject.getString(Constant.KEY_DETECTOR_ID));
                detector.setDetectorUrlPicture(jObject.getString(Constant.KEY_DETECTOR_URL_PICTURE));
                detector.setDetectorStatus(jObject.getString(Constant.KEY_DETECTOR_STATUS));

                JSONObject properties = jObject.getJSONObject("properties");

                detector.setName(properties.getString(Constant.KEY_DETECTOR_NAME));
                detector.setDetectorType(properties.getString(Constant.KEY_DETECTOR_TYPE));
                detector.setDetectorDebounceTime(properties.getString(Constant.KEY_DETECTOR_DEBOUNCE_TIME));
                detector.setDetectorBShowArmedConfiguration(properties.getString(Constant.KEY_DETECTOR_BE_SHOW_ARMED_CONFIGURATION));
                detector.setDetectorBSirenAlarm(properties.getString(Constant.KEY_DETECTOR_BE_SIREN_ALARM));
                detector.setDetectorSerialNumber(properties.getString(Constant.KEY_DETECTOR_SERIAL_NUMBER));

                JSONObject state = jObject.getJSONObject("state");

                detector.setDetectorOnline(state.getString(Constant.KEY_DETECTOR_ONLINE));
                detector.setDetectorAlarm(state.getString(Constant.KEY_DETECTOR_ALARM));

                // Each detector carries the serial of the camera given to the constructor, not a
                // value from the reply.
                detector.setAssociatedCameraSerialNumber(cameraSerialNumber);

                InstalledDetectorsInfos.add(detector);


            }
            return InstalledDetectorsInfos;
        }catch (  JSONException e) {

            e.printStackTrace();
            Log.e(logTag, " Exception e.tostring:: " + e.toString());
            return null;
        }


    }

    protected void onPostExecute(ArrayList<InstalledDetectorPar> sessionPars) {
        updateView(sessionPars);
    }



    protected void updateView(final   ArrayList<InstalledDetectorPar> InstalledDetectorsInfos) {

        if (InstalledDetectorsInfos != null) {
            // A 408 code shows the error dialog even when a list was parsed.
            if(codeResponse.equalsIgnoreCase("408")){
                popUp(activity);

            }
            else {
                InstalledDetectorAdapter adapter = new InstalledDetectorAdapter(activity, InstalledDetectorsInfos, cameraPar, detectorParam);
                ListView lv = (ListView) activity.findViewById(R.id.detectors_lv);
                lv.setAdapter(adapter);
            }

        }
        else  {
            // An exception from building or showing the dialog is only logged on this branch,
            // while the 408 branch above calls popUp without this guard.
            try {
               popUp(activity);
            } catch (Exception e) {
                Log.e(logTag, "exception"+ e.toString());
            }
        }
        // Reached on every branch, so the progress dialog closes after an error dialog as well as
        // after the list is shown.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onPostExecute(InstalledDetectorsInfos);
    }

    /**
     * The OK button only cancels the dialog and the activity stays open, unlike the popUp of the
     * zone request, which also finishes the activity.
     */
    public void popUp (Activity a) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(a);
        dlgAlert.setMessage(a.getResources().getString(R.string.error_getting_result));

        AlertDialog.Builder builder =
                dlgAlert.setPositiveButton(a.getResources().getString(R.string.geo_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
        builder.show();
    }
}
