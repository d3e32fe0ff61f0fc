/*
 * Lists the detectors installed on one camera, one row per InstalledDetectorPar, showing its name,
 * its serial number after "SN:", and a picture that Picasso loads from the detector's URL. Each
 * row's settings label opens DetectorSettingsActivity with a Bundle holding the camera and that
 * row's detector fields, then finishes the hosting activity. The list is held by reference and can
 * be swapped through setData. That call does not redraw the list by itself, so callers follow it
 * with notifyDataSetChanged.
 */
package com.valdatix.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrodor.R;
import com.dorrodor.detector.DetectorSettingsActivity;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.InstalledDetectorPar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InstalledDetectorAdapter extends BaseAdapter {
    String TAG = "InstalledDetectorAdapter";
    private Activity activity;
    private CameraPar selectedCamera;
    private ArrayList<InstalledDetectorPar> detectors;
    /**
     * Static, so all instances share one inflater, and every constructor overwrites it with one
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    public com.valdatix.camera.imageloader.ImageLoader imageLoader;
    /**
     * Chosen again from environment on each getView call; it keeps its previous value, empty at
     * first, when environment is neither PROD nor PREPROD.
     */
    String baseUrl = "";
    /**
     * Compared case-insensitively with PROD and PREPROD and passed to the settings screen as
     * currentEnvironement; the three-argument constructor leaves it empty.
     */
    String environment = "";

    /**
     * Leaves environment empty, so neither base URL branch is taken and the settings screen
     * receives an empty environment string.
     */
    public InstalledDetectorAdapter(Activity a, ArrayList<InstalledDetectorPar> d,CameraPar cam) {
        activity = a;
        detectors = d;
        selectedCamera = cam;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new com.valdatix.camera.imageloader.ImageLoader(a.getApplicationContext());

    }

    public InstalledDetectorAdapter(Activity a, ArrayList<InstalledDetectorPar> d, CameraPar cam, String environement) {
        activity = a;
        detectors = d;
        selectedCamera = cam;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new com.valdatix.camera.imageloader.ImageLoader(a.getApplicationContext());
        environment = environement;
    }

    @Override
    public int getCount() {
        return detectors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the detector; callers read the detector from
        // getData() at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<InstalledDetectorPar> installedDetectors){
        this.detectors = installedDetectors;
    }

    public ArrayList<InstalledDetectorPar> getData(){
        return this.detectors;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // Reuses a recycled row when the list passes one in, but the child views are still looked
        // up by id on every call.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_installed_detector_layout, parent, false);
        }

        LinearLayout detectorLayout = (LinearLayout) rowView.findViewById(R.id.detectorLayout);
        final TextView detectorName = (TextView) rowView.findViewById(R.id.detectorName);
        TextView detectorSn = (TextView) rowView.findViewById(R.id.detectorSerialNumber);
        TextView settings = (TextView) rowView.findViewById(R.id.settings);
        final ImageView detectorPicture = (ImageView) rowView.findViewById(R.id.detectorImage);

        detectorName.setText(detectors.get(position).getName());
        detectorSn.setText("SN:"+detectors.get(position).getDetectorSerialNumber());

        Picasso.with(activity)
                .load(detectors.get(position).getDetectorUrlPicture())
                .into(detectorPicture);

        // Any other value, including the empty default, skips both branches and keeps the previous
        // baseUrl.
        if(environment.equalsIgnoreCase("PROD")){
            Log.e(TAG,"PROD=="+environment);
            baseUrl = "https://api.video-panel.example/PanelApi/";
            Log.e(TAG,"baseUrl=="+baseUrl);
        }else if(environment.equalsIgnoreCase("PREPROD")){
            Log.e(TAG,"PREPROD=="+environment);
            baseUrl = "https://api-prod1.video-panel.example/PanelApi/";
        }

        // A new listener replaces the recycled row's old one, so the position it captures always
        // matches the row's current binding.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The camera goes in as a Parcelable under "myCamera". The detector fields follow
                // under the Constant keys, all as strings read from the list at the moment of the
                // click, not at bind time.
                bundle.putParcelable("myCamera",selectedCamera);
                bundle.putString(Constant.KEY_DETECTOR_NAME,detectors.get(position).getName());
                bundle.putString(Constant.KEY_DETECTOR_ID,detectors.get(position).getDetectorId());
                bundle.putString(Constant.KEY_DETECTOR_URL_PICTURE,detectors.get(position).getDetectorUrlPicture());
                bundle.putString(Constant.KEY_CAMERA_SERIAL_NUMBER,detectors.get(position).getAssociatedCameraSerialNumber());
                bundle.putString(Constant.KEY_DETECTOR_DEBOUNCE_TIME,detectors.get(position).getDetectorDebounceTime());
                bundle.putString(Constant.KEY_DETECTOR_BE_SHOW_ARMED_CONFIGURATION,detectors.get(position).getDetectorBShowArmedConfiguration());
                bundle.putString(Constant.KEY_DETECTOR_BE_SIREN_ALARM,detectors.get(position).getDetectorBSirenAlarm());
                bundle.putString(Constant.KEY_DETECTOR_STATUS,detectors.get(position).getDetectorStatus());
                bundle.putString(Constant.KEY_DETECTOR_SERIAL_NUMBER,detectors.get(position).getDetectorSerialNumber());
                bundle.putString("currentEnvironement",environment);
                Intent intent = new Intent(activity, DetectorSettingsActivity.class);
                // The bundle is nested under the single extra "bundle", so the receiving screen
                // must unwrap it from there rather than read the keys straight from the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bundle", bundle);
                activity.startActivity(intent);
                // Finishes the hosting activity right after starting the settings screen.
                activity.finish();
            }
        });
        return rowView;
    }
}
