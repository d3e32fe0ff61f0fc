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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists camera peripheral JSON entries with an "Add" label in place of a serial number. Each row's
 * tag is its adapter position.
 */
public class AllCameraPeripheralAdapter extends RecyclerView.Adapter<AllCameraPeripheralAdapter.AllCameraPeripheralViewHolder>
{
    private View.OnClickListener clickListener;
    private Context context;
    private ArrayList<JSONObject> peripherals;

    /**
     * Adapter constructor
     *
     * @param context       The current context
     * @param clickListener The click listener for the peripheral
     */
    public AllCameraPeripheralAdapter(Context context, View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
        this.context = context;
    }

    /**
     * Updates the list
     *
     * @param peripherals An array of the camera peripherals to display
     */
    public void updateList(ArrayList<JSONObject> peripherals)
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

    /**
     * Creates the item view holder
     *
     * @param parent   The parent item
     * @param viewType The view type
     */
    @Override
    public AllCameraPeripheralViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.camera_peripheral_list_item, parent, false);
        return new AllCameraPeripheralViewHolder(view);
    }

    /**
     * Binds the data to the view
     *
     * @param holder   The view holder
     * @param position The item position
     */
    @Override
    public void onBindViewHolder(AllCameraPeripheralViewHolder holder, int position)
    {
        JSONObject camPeri = peripherals.get(position);

        String imageUrl;
        // Retrieve the image id from the drawable name of the peripheral
        try
        {
            //record the camera peripheral name and display it on the view
            String periName = camPeri.getString("name");
            // The name is read before the image, so a missing "image" key does not leave it unset.
            holder.nameView.setText(periName);
            imageUrl = camPeri.getString("image");
            // 0 means no drawable has that name. The image view is then cleared.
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

        //show the add label in place of the serial number
        holder.serialView.setText(context.getResources().getString(R.string.btn_common_add));
        holder.serialView.setTextColor(context.getResources().getColor(R.color.grossGreen));

        //set the click listeners
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(clickListener);
    }

    /**
     * Returns the item count
     *
     * @return The number of items to display
     */
    @Override
    public int getItemCount()
    {
        // Zero rows until updateList has been called.
        return peripherals == null ? 0 : peripherals.size();
    }

    /**
     * This inner class is the view holder for the item state list entry.
     */
    class AllCameraPeripheralViewHolder extends RecyclerView.ViewHolder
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
        public AllCameraPeripheralViewHolder(View view)
        {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_label);
            imageView = (ImageView) view.findViewById(R.id.iv_cam_peripheral);
            serialView = (TextView) view.findViewById(R.id.tv_serial);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            // The row view is stored as its own tag.
            view.setTag(view);
        }
    }
}
