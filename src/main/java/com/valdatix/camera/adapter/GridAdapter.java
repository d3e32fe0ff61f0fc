/*
 * Grid adapter that shows detector names from the detectors_list string array resource, one per
 * cell, for a fixed number of cells.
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

public class GridAdapter extends BaseAdapter {
    private Activity activity;
    private static LayoutInflater inflater = null;
    /**
     * Public, so callers can read or replace the names; getView reads it on every bind.
     */
    public String[] detectorNames;
    /**
     * The cell count is fixed at 16, whatever the array's length. Positions 0 to 15 index
     * detectorNames, so an array shorter than 16 makes getView throw ArrayIndexOutOfBoundsException.
     */
    int count = 16;

    public GridAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detectorNames = activity.getResources().getStringArray(R.array.detectors_list);
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // Inflates a new cell on each call without using convertView, and attaches it to no
        // parent.
        View vi = inflater.inflate(R.layout.item_grid_view_layout, null);
        TextView category = (TextView) vi.findViewById(R.id.detector_name);
        category.setText(detectorNames[position]);
        return vi;
    }

}
