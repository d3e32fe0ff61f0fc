/*
 * List adapter that shows one row per CameraPar, coloring each row by camera status and showing an
 * icon when the captor is enabled. Each row wires three click targets. The settings label requests
 * the camera's settings from the server and opens the activity named by activityClassName. The row
 * itself opens VideoPlayerActivity with the serial numbers rotated to start at the tapped camera.
 * The status icon only reports a missing connection. Each action checks connectivity through
 * ConnectionDetector first, and the environment given at construction picks the base URL every
 * time a row is bound.
 */
package com.valdatix.camera.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatix.VideoPlayerActivity;
import com.dorrodor.R;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.CameraGetSettingsRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class CamerasAdapter extends BaseAdapter {

    public static  int orientation;
    private ArrayList<CameraPar> cameras;
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Shared by all rows. It keeps the last loaded value when a settings response lacks
     * IsInverseImage, so that value carries over to the next camera opened.
     */
    private boolean isInverseImage = false;
    Boolean isConnected = false;
    ConnectionDetector connectionDetector;
    /**
     * Empty until the first bind. Set on each bind for PROD or PREPROD; any other environment
     * keeps whatever value is already there.
     */
    String baseUrl = "";
    String logTag = "CamerasAdapter";


    /**
     * One list reused by every row tap; it is cleared and refilled each time before being put in
     * the extras.
     */
    private ArrayList<String> serialNumbers = new ArrayList<String>();
    private SessionManager sessionManager;
    private String activityClassName;

    private static String homePositionDelay;
    String environment = "";

    /**
     * Keeps the given list itself rather than a copy. The inflater is obtained from the activity's
     * layout inflater service.
     */
    public CamerasAdapter(Activity activity, ArrayList<CameraPar> cameras,
                          String activityClassName, String environment) {
        this.activity = activity;
        this.cameras = cameras;
        this.sessionManager = new SessionManager(this.activity);
        this.activityClassName = activityClassName;
        this.inflater = (LayoutInflater) this.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.environment = environment;

    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    /**
     * Returns the position itself, not the CameraPar; getItemId returns the position too.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for the list to show
     * the new data.
     */
    public void setData(ArrayList<CameraPar> data) {
        this.cameras = data;
    }


    public ArrayList<CameraPar> getData() {
        return cameras;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        // A recycled row is reused as it is. Every color, drawable and listener below is set on
        // both branches, so nothing from the previous row remains.
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_camera_layout, parent, false);
        else
            vi = convertView;

        final LinearLayout cameraLayout = (LinearLayout) vi.findViewById(R.id.cameraLayout);
        final TextView imageStatus = (TextView) vi.findViewById(R.id.camStatus);
        final TextView cameraName = (TextView) vi.findViewById(R.id.cameraName);

        final TextView numProm = (TextView) vi.findViewById(R.id.numProm);
        final TextView detector_settings = (TextView) vi.findViewById(R.id.settings);
        cameraName.setText(cameras.get(position).getName());
        String cameraStatus = cameras.get(position).getCameraStatus();
        final String myPtz = cameras.get(position).getCameraPTZEnable();
        Log.e(logTag,"myPtz=="+myPtz);
        String cameraCaptorEnable = cameras.get(position).getCameraCaptorEnable();

        // Only the exact string "1" counts as active. Any other value, including an empty string,
        // gets the inactive background; the captor icon follows the same rule.
        if(cameraStatus.compareTo("1")==0){
            cameraLayout.setBackgroundColor(Color.parseColor("#C5EED8"));
        }else{
            cameraLayout.setBackgroundColor(Color.parseColor("#EBEBEB"));
        }
        if(cameraCaptorEnable.compareTo("1")==0){
            imageStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.master_camera, 0, 0, 0);
        }else{
            imageStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Compared ignoring case, so "prod" also matches.
        if (environment.equalsIgnoreCase("PROD")) {
            Log.e(logTag,"PROD=="+environment);
            baseUrl = "https://api.video-service.example/ServiceApi/";
        } else if (environment.equalsIgnoreCase("PREPROD")) {
            baseUrl = "https://api-prod1.video-service.example/ServiceApi/";
        }

        detector_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionDetector = new ConnectionDetector(activity);
                isConnected = connectionDetector.isConnectingToInternet();
                boolean isInternetPresent = new ConnectionDetector(activity).isConnectingToInternet();
                if (!isInternetPresent) {
                    // Internet Connection is not present
                    ConnectionDetector.showAlertDialog(activity, activity.getString(R.string.internet_cnx_error), activity.getString(R.string.internet_inactive), false);
                } else {
                    // Built from the base URL, the CameraGetSettings path, the camera id and the
                    // current session id from SessionManager.
                    String getCameraGetSettingsUrl = baseUrl
                            + "ArcFct/CameraGetSettings?" + "cameraId="
                            + cameras.get(position).getCameraId()
                            + "&sessionId=" + sessionManager.getSessionId();
                    Log.e("cameraresult", "camera with getCameraGetSettingsUrl = " + baseUrl
                            + "ArcFct/CameraGetSettings?" + "cameraId="
                            + cameras.get(position).getCameraId());
                    new CameraGetSettingsRequestServer() {

                        // Treats the request result as a map of setting names to string values.
                        @Override
                        protected void onPostExecute(Object o) {
                            HashMap<String, String> myParams = (HashMap<String, String>) o;
                            onSettingsLoaded(myParams);
                        }
                        protected void onSettingsLoaded(HashMap<String, String> myParams) {
                            if (myParams.containsKey("IsInverseImage")) {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; for example "1" gives false.
                                isInverseImage = Boolean.parseBoolean(myParams.get("IsInverseImage"));
                            } else {
                                Log.e("cameraresult", "camera without IsInverseImage");
                            }

                            CameraPar mCamera = cameras.get(position);
                            Log.e("homePositionDelay", "homePositionDelay = " + homePositionDelay);
                            Bundle extras = new Bundle();
                            extras.putParcelable("myCamera", mCamera);
                            extras.putBoolean("isImageInverse", isInverseImage);
                            extras.putBoolean("isFromLive", false);
                            extras.putString("currentEnvironement", environment);
                            extras.putString("mySettingsCameraClassName", activityClassName);
                            Intent intentToStart= null;
                            try {
                                // The target activity is resolved by class name. If no such class
                                // exists, the stack trace is printed and no screen opens.
                                intentToStart = new Intent(activity,Class.forName(activityClassName));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                return;
                            }
                            intentToStart.putExtra("bundle", extras);
                            activity.startActivity(intentToStart);
                        }
                    }.execute(getCameraGetSettingsUrl);
                }
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean isInternetPresent = new ConnectionDetector(activity).isConnectingToInternet();
                if (!isInternetPresent) {
                    // When offline, it shows a server-error popup whose button dismisses it;
                    // tapping outside the popup also closes it.
                    final Dialog dialogReload = new Dialog(activity);
                    dialogReload.setContentView(R.layout.server_error_popup);
                    Button btnDialog = (Button) dialogReload.findViewById(R.id.btn_dialog);
                    btnDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogReload.dismiss();
                        }
                    });
                    dialogReload.show();
                    dialogReload.setCanceledOnTouchOutside(true);
                } else {
                    // Builds the serial numbers starting at the tapped camera and wrapping around.
                    // For example, with four cameras and position 2, the order is cameras 2, 3, 0,
                    // 1.
                    serialNumbers.clear();

                    serialNumbers.add(cameras.get(position).getCameraSerialNumber());
                    Log.e("cameraSN", "position::"+position);
                    for (int i = position+1; i < cameras.size(); i++) {
                        serialNumbers.add(cameras.get(i).getCameraSerialNumber());
                        Log.e(logTag, " after position::" + i);
                    }
                    for (int i = 0; i < position; i++) {
                        serialNumbers.add(cameras.get(i).getCameraSerialNumber());
                        Log.e(logTag, " before position::" + i);
                    }
                    Log.e(logTag, " mySerialNumberArray.size() :: " + serialNumbers.size());
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("mySerialNumber", serialNumbers);
                    extras.putString("myPtz", myPtz);
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    extras.putString("currentEnvironement", environment);
                    Log.e(logTag," currentEnvironement=="+environment);
                    intent.putExtra("bundle", extras);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a VideoPlayerActivity already in the task and
                    // clears the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
        });

        // When online, a tap on the status icon does nothing; it only warns when there is no
        // connection.
        imageStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean isInternetPresent = new ConnectionDetector(activity).isConnectingToInternet();
                if (!isInternetPresent) {
                    // Internet Connection is not present
                    ConnectionDetector.showAlertDialog(activity, activity.getString(R.string.internet_cnx_error), activity.getString(R.string.internet_inactive), false);
                }
            }
        });

        return vi;
    }

}
