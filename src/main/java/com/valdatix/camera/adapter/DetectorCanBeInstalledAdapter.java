/*
 * List adapter that shows one name per DetectorPar, reusing convertView when one is given. The
 * list is held by reference and can be swapped with setData; getItem and getItemId both return the
 * position.
 */
package com.valdatix.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrodor.R;
import com.valdatix.camera.entity.DetectorPar;

import java.util.ArrayList;

public class DetectorCanBeInstalledAdapter extends BaseAdapter {

    private ArrayList<DetectorPar> detectors;
    private static LayoutInflater inflater = null;
    private Activity activity;
    String logTag = "DetectorCanBeInstalledAdapter";

    public DetectorCanBeInstalledAdapter(Activity activity, ArrayList<DetectorPar> detectors) {
        this.activity = activity;
        this.detectors = detectors;
        this.inflater = (LayoutInflater) this.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return detectors.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference. notifyDataSetChanged must follow for the list to redraw.
     */
    public void setData(ArrayList<DetectorPar> data) {
        this.detectors = data;
    }


    public ArrayList<DetectorPar> getData() {
        return detectors;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_detector_can_be_installed_layout, parent, false);
        else
            vi = convertView;

        final TextView detectorName = (TextView) vi.findViewById(R.id.detectorName);
        // The name is set on every bind, so a recycled row always shows the detector at the
        // current position.
        detectorName.setText(detectors.get(position).getName());


        if (position < getCount()) {

        }
        return vi;
    }
}
