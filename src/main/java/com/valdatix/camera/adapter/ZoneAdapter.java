/*
 * Shows a detector's zones as rows, each with a name and a toggle, and turns a toggle change into
 * one SetListZoneFromCameraRequestServer call per zone. Switching a zone on sends TRUE for it and
 * FALSE for every other zone; switching it off sends FALSE for it and TRUE for every other zone.
 * Each non-null reply writes "1" or "0" into that zone's ZonePar, and the reply for the last index
 * posts notifyDataSetChanged to the UI thread. All requests of one change share the progressDialog
 * field and a URL built from baseUrl and the session id.
 */
package com.valdatix.camera.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorrodor.R;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.ZonePar;
import com.valdatix.camera.requests.SetListZoneFromCameraRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

import java.util.ArrayList;

public class ZoneAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ZonePar> zones;
    /**
     * Static, so it is shared by all instances and replaced by each constructor; getView inflates
     * through LayoutInflater.from instead.
     */
    private static LayoutInflater inflater = null;
    private String cameraSerialNumber;
    private String detectorSerialNumber;
    /**
     * Built from the activity in the constructor; it supplies the session id added to every
     * request URL.
     */
    private SessionManager sessionManager;
    /**
     * Replaced by a new dialog on each toggle change. Every request of that change holds the same
     * dialog, and the first non-null reply to arrive dismisses it if it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Created again on each getView call and shared by every row's listener. The listener checks
     * it again, so the connection state is read at tap time, not at bind time.
     */
    ConnectionDetector connectionDetector;
    Boolean isConnected = false;
    String TAG = "ZoneAdapter";
    /**
     * Chosen from environment inside getView. When environment is neither PROD nor PREPROD it
     * stays empty, and the request URL is only the relative path with the session id.
     */
    String baseUrl = "";
    String environment = "";

    /**
     * cameraSn and detectorSn are sent unchanged with every zone request. The list d is kept by
     * reference, so replies also change the caller's ZonePar objects.
     */
    public ZoneAdapter(Activity a, ArrayList<ZonePar> d,String cameraSn,String detectorSn,String environment) {
        activity = a;
        sessionManager = new SessionManager(activity);
        zones = d;
        cameraSerialNumber = cameraSn;
        detectorSerialNumber = detectorSn;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.environment = environment;
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, boxed, rather than the ZonePar; use getData().get(position) to
        // reach the zone.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<ZonePar> zones){
        // Swaps the list reference only; call notifyDataSetChanged afterwards to redraw.
        this.zones = zones;
    }

    public ArrayList<ZonePar> getData(){
        return this.zones;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

       ViewHolder viewHolder;

        // The holder is stored as the row's tag, so a recycled row skips the id lookups.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_zone_layout, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameText.setText(zones.get(position).getName());
        // Only the exact string "1" counts as active. "0" or any other value shows the toggle off.
        // The listener of the row's last binding is taken off first, so that showing the state
        // sends nothing.
        viewHolder.enabledToggle.setOnCheckedChangeListener(null);
        if(zones.get(position).getZoneBActibe().equals("1")){
            viewHolder.enabledToggle.setChecked(true);
        }else{
            viewHolder.enabledToggle.setChecked(false);
        }

        if(environment.equalsIgnoreCase("PROD")){
            Log.e(TAG,"PROD=="+environment);
            baseUrl = "https://api.video-panel.example/PanelApi/";
            Log.e(TAG,"baseUrl=="+baseUrl);
        }else if(environment.equalsIgnoreCase("PREPROD")){
            Log.e(TAG,"PREPROD=="+environment);
            baseUrl = "https://api-prod1.video-panel.example/PanelApi/";
        }

        connectionDetector = new ConnectionDetector(activity);
        isConnected = connectionDetector.isConnectingToInternet();

        // Attached after setChecked, so the state drawn from the model sends no request; it fires
        // only for changes made afterwards.
        viewHolder.enabledToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Built at tap time from the baseUrl last chosen in getView. The zone, camera and
                // detector go into the request object, not into this URL.
                String url = baseUrl + "Panel/SetListZoneFromCamera?&sessionId="+sessionManager.getSessionId();
                isConnected = connectionDetector.isConnectingToInternet();
                // Example with three zones and the user switching on zone 1: zone 0 gets FALSE,
                // zone 1 gets TRUE and zone 2 gets FALSE. That makes three requests, and the reply
                // for index 2 is the one that redraws the list.
                if(isChecked){
                    // If Enabled
                    progressDialog = new ProgressDialog(activity);
                    // When offline, no request is sent and only an alert is shown. The toggle
                    // keeps the state the user gave it until a later bind redraws it from the
                    // model.
                    if(isConnected) {
                    for(int i=0;i<zones.size();i++){

                        if(i!=position)
                        {
                            // Copied into a final local, so the anonymous request still has this
                            // pass's index after the loop has moved on.
                            final int index = i;
                            // Each zone gets its own request object, and all of them receive the
                            // same progressDialog.
                            new SetListZoneFromCameraRequestServer(activity,cameraSerialNumber,detectorSerialNumber,zones.get(i).getZoneId(),"FALSE",progressDialog)
                            {

                                @Override
                                protected void onPostExecute(Object result) {
                                    handleResult((String) result);
                                }

                                @Override
                                protected void handleResult(final String result_get) {
                                    // A null reply leaves this zone's flag unchanged and shows a
                                    // generic error toast; any non-null text is treated as done.
                                    if (result_get != null) {
                                        if(progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        zones.get(index).setZoneBActibe("0");
                                        Log.e(TAG,"Position : "+index+" : Bactibe = "+zones.get(index).getZoneBActibe());
                                        // Only the reply for the last index triggers a redraw.
                                        // Replies can return in any order, so a flag written after
                                        // that redraw shows up at the next one.
                                        if(index == zones.size() -1) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    /** To update the UI */
                                                    Log.e(TAG,"NotifyDataSetChanged after change : \n"+zones.toArray());
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    } else Toast.makeText(activity,
                                            activity.getResources()
                                                    .getString(R.string.error_getting_result),
                                            Toast.LENGTH_LONG).show();
                                }
                            }.execute(url);
                        }
                        else{

                            // Here index equals position, so this reply redraws the list only when
                            // the toggled zone is itself the last one.
                            final int index = position;
                            new SetListZoneFromCameraRequestServer(activity,cameraSerialNumber,detectorSerialNumber,zones.get(position).getZoneId(),"TRUE",progressDialog)
                            {

                                @Override
                                protected void onPostExecute(Object result) {
                                    handleResult((String) result);
                                }

                                @Override
                                protected void handleResult(final String result_get) {
                                    // Any non-null reply sets the flag to "1", even one of the
                                    // error texts checked below; the text only decides which toast
                                    // appears.
                                    if (result_get != null) {

                                        if(progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        zones.get(position).setZoneBActibe("1");
                                        Log.e(TAG,"Position : "+position+" : Bactibe = "+zones.get(position).getZoneBActibe());
                                        if(index == zones.size() -1) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        /** For update */
                                                        Log.e(TAG,"NotifyDataSetChanged after change : \n"+zones.toArray());
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                        }
                                        // "1" means success. Each of the three "No such ..."
                                        // texts, compared case-insensitively, has its own error
                                        // toast, and any other text shows no toast.
                                        if(result_get.equalsIgnoreCase("1")){
                                            Toast.makeText(activity, R.string.success_set_zone, Toast.LENGTH_SHORT).show();

                                        }else if(result_get.equalsIgnoreCase("No such captor for this ID")){
                                            Toast.makeText(activity, R.string.error_detector_not_exist, Toast.LENGTH_SHORT).show();
                                        }else if(result_get.equalsIgnoreCase("No such camera for this ID")){
                                            Toast.makeText(activity, R.string.error_camera_not_exist, Toast.LENGTH_SHORT).show();
                                        }else if(result_get.equalsIgnoreCase("No such zone for this ID")){
                                            Toast.makeText(activity, R.string.error_zone_not_exist, Toast.LENGTH_SHORT).show();
                                        }
                                    } else Toast.makeText(activity,
                                            activity.getResources()
                                                    .getString(R.string.error_getting_result),
                                            Toast.LENGTH_LONG).show();
                                }
                            }.execute(url);
                        }
                    }
                }
                    else{
                        ConnectionDetector.showAlertDialog(activity, activity.getString(R.string.internet_cnx_error), activity.getString(R.string.internet_inactive), false);
                    }
                }
                else{
                    // If Disabled
                    progressDialog = new ProgressDialog(activity);
                    if(isConnected) {
                        // Mirrors the enabling branch with the values swapped. Example with three
                        // zones and zone 0 switched off: zone 0 gets FALSE, and zones 1 and 2 get
                        // TRUE.
                        for(int i=0;i<zones.size();i++){

                            if(i!=position)
                            {
                                final int index = i;
                                new SetListZoneFromCameraRequestServer(activity,cameraSerialNumber,detectorSerialNumber,zones.get(i).getZoneId(),"TRUE",progressDialog)
                                {

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        handleResult((String) result);
                                    }

                                    @Override
                                    protected void handleResult(final String result_get) {
                                        if (result_get != null) {
                                            if(progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            // Written only after a non-null reply, so a failed
                                            // call leaves the old flag in place.
                                            zones.get(index).setZoneBActibe("1");
                                            Log.e(TAG,"Position : "+index+" : Bactibe = "+zones.get(index).getZoneBActibe());
                                            if(index == zones.size() -1) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        /** To update the UI */
                                                        Log.e(TAG,"NotifyDataSetChanged after change : \n"+zones.toArray());
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }

                                        } else Toast.makeText(activity,
                                                activity.getResources()
                                                        .getString(R.string.error_getting_result),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }.execute(url);
                            }
                            else{

                                // As in the enabling branch, this reply redraws the list only if
                                // the toggled zone is the last index.
                                final int index = position;
                                new SetListZoneFromCameraRequestServer(activity,cameraSerialNumber,detectorSerialNumber,zones.get(position).getZoneId(),"FALSE",progressDialog)
                                {

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        handleResult((String) result);
                                    }

                                    @Override
                                    protected void handleResult(final String result_get) {
                                        if (result_get != null) {

                                            if(progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            // Set on any non-null reply, including the error texts
                                            // handled below.
                                            zones.get(position).setZoneBActibe("0");
                                            Log.e(TAG,"Position : "+position+" : Bactibe = "+zones.get(position).getZoneBActibe());
                                                if(index == zones.size() -1) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.e(TAG,"NotifyDataSetChanged after change : \n"+zones.toArray());
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                            }
                                            // Same reply-to-toast mapping as in the enabling
                                            // branch.
                                            if(result_get.equalsIgnoreCase("1")){
                                                Toast.makeText(activity, R.string.success_set_zone, Toast.LENGTH_SHORT).show();

                                            }else if(result_get.equalsIgnoreCase("No such captor for this ID")){
                                                Toast.makeText(activity, R.string.error_detector_not_exist, Toast.LENGTH_SHORT).show();
                                            }else if(result_get.equalsIgnoreCase("No such camera for this ID")){
                                                Toast.makeText(activity, R.string.error_camera_not_exist, Toast.LENGTH_SHORT).show();
                                            }else if(result_get.equalsIgnoreCase("No such zone for this ID")){
                                                Toast.makeText(activity, R.string.error_zone_not_exist, Toast.LENGTH_SHORT).show();
                                            }
                                        } else Toast.makeText(activity,
                                                activity.getResources()
                                                        .getString(R.string.error_getting_result),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }.execute(url);
                            }
                        }
                    }
                    else{
                        // Same offline handling as above: an alert, no request, and no change to
                        // the model.
                        ConnectionDetector.showAlertDialog(activity, activity.getString(R.string.internet_cnx_error), activity.getString(R.string.internet_inactive), false);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Caches the row's name label and toggle, so they are looked up once per inflated row.
     */
    private class ViewHolder {
        TextView nameText;
        ToggleButton enabledToggle;

        public ViewHolder(View v) {

            nameText = (TextView) v.findViewById(R.id.mode_name);
            enabledToggle = (ToggleButton) v.findViewById(R.id.mode_toggle);
        }
    }
}
