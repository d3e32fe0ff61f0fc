package com.taltatix.eclients.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.CameraPeripheral;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the peripherals attached to a camera. The image comes from the data for each peripheral's
 * type, and each row is tagged with its serial number.
 */
public class CameraPeripheralAdapter extends RecyclerView.Adapter<CameraPeripheralAdapter.CameraPeripheralViewHolder>
{
    private View.OnClickListener clickListener;
    private Context context;
    private ArrayList<CameraPeripheral> peripherals;

    /**
     * Adapter constructor
     *
     * @param context       The current context
     * @param clickListener The click listener for the peripheral
     */
    public CameraPeripheralAdapter(Context context, View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
        this.context = context;
    }

    /**
     * Updates the list
     *
     * @param peripherals An array of the camera peripherals to display
     */
    public void updateList(ArrayList<CameraPeripheral> peripherals)
    {
        // The list is kept by reference, so clear() also empties the caller's list.
        this.peripherals = peripherals;
        notifyDataSetChanged();
    }


    public void clear()
    {
        // Nothing to clear before the first updateList.
        if (peripherals == null)
            return;

        peripherals.clear();
        notifyDataSetChanged();
    }

    @Override
    public CameraPeripheralViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.camera_peripheral_list_item, parent, false);
        return new CameraPeripheralViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CameraPeripheralViewHolder holder, int position)
    {
        CameraPeripheral camPeri = peripherals.get(position);

        //retrieve data regarding the type of the current camera peripheral
        JSONObject camPeriData = AccountParameters.getInstance().getCamPeripheralDataByType(camPeri.type());
        String imageUrl;
        // Retrieve the image id from the drawable name of the peripheral type
        try
        {
            // A missing "image" key clears the image. The name and serial below are outside the
            // try, so they are still set.
            imageUrl = camPeriData.getString("image");
            // 0 means no drawable has that name; the image is then cleared.
            int imageId = context.getResources().getIdentifier(imageUrl, "drawable", context.getPackageName());
            if (imageId != 0)
            {
                // Set the corresponding image to the image view
                holder.imageView.setImageDrawable(context.getResources().getDrawable(imageId));
            }
            else
            {
                holder.imageView.setImageDrawable(null);
            }
        }
        catch (JSONException ex)
        {
            //something goes wrong, set the image null
            holder.imageView.setImageDrawable(null);
        }
        //set the name of the camera peripheral
        holder.nameView.setText(camPeri.name());

        //record the serial number of the camera peripheral and display it on the view
        String serialName = String.format(context.getString(R.string.camera_install_serie_number),
                camPeri.serialNumber());
        //set the serial number
        holder.serialView.setText(serialName);

        //set the click listeners
        holder.itemLayout.setTag(camPeri.serialNumber());
        // The tag is the serial number, not the position, so the listener identifies the
        // peripheral by serial.
        holder.itemLayout.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount()
    {
        // Zero rows until updateList has been called.
        return peripherals == null ? 0 : peripherals.size();
    }

    /**
     * This inner class is the view holder for the item state list entry.
     */
    class CameraPeripheralViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private TextView serialView;
        private ImageView imageView;
        private RelativeLayout itemLayout;

        /**
         * Initiates the views and buttons
         *
         * @param view The current view
         */
        public CameraPeripheralViewHolder(View view)
        {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_label);
            serialView = (TextView) view.findViewById(R.id.tv_serial);
            imageView = (ImageView) view.findViewById(R.id.iv_cam_peripheral);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            // The row view is stored as its own tag.
            view.setTag(view);
        }
    }
}
