package com.taltatix.eclients.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.VideoPicture;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the cameras of one contract, each with a preview picture, a configure button and, for the
 * master camera only, a peripheral button.
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.CameraViewHolder>
{
    private View.OnClickListener itemClickListener;
    private View.OnClickListener peripheralClickListener;
    private Context context;
    private String contractCode;
    private ArrayList<Peripheral> peripherals;

    /**
     * Adapter constructor
     */
    public CameraListAdapter(Context context, Contract contract, View.OnClickListener itemClickListener, View.OnClickListener peripheralClickListener)
    {
        this.itemClickListener = itemClickListener;
        this.peripheralClickListener = peripheralClickListener;
        // Only the contract code is kept; it is used to look up each camera's picture.
        this.contractCode = contract.codeContrat();
        this.context = context;
    }

    /**
     * Updates the list
     *
     * @param peripherals - An array of all peripherals associated with the current contract
     */
    public void updateList(ArrayList<Peripheral> peripherals)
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
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.camera_list_item, parent, false);
        return new CameraViewHolder(view);
    }

    /**
     * The configure button and the image frame share itemClickListener, and both carry the camera
     * serial as their tag. The peripheral button carries the serial too, but it has its own
     * listener and is hidden unless the camera is the master.
     */
    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position)
    {
        Peripheral camera = peripherals.get(position);

        //set the name/comment of the camera
        holder.nameView.setText(camera.comment());

        //set the value of the serial number of the camera
        String stringBuffer = String.format(context.getString(R.string.camera_install_serie_number), camera.serial());
        // The string resource is a format whose single argument is the serial number.
        holder.serialView.setText(stringBuffer);

        //check that the camera has a picture
        VideoPicture pic = AccountParameters.getInstance().getVideoPicture(contractCode, camera.serial());
        // null means no picture is stored for this contract code and serial. The empty-picture
        // frame is then shown instead.
        if (pic != null)
        {
                // Picasso loads the picture asynchronously into the preview view.
                Picasso.with(context)
                        .load(pic.pictureURL())
                        .into(holder.previewView);
            // Both frames get a visibility on every bind, so a recycled holder does not keep the
            // previous camera's state.
            holder.previewFrame.setVisibility(View.VISIBLE);
            holder.emptyPictureFrame.setVisibility(View.GONE);
        }
        else
        {
            //set the empty picture view to visible
            holder.emptyPictureFrame.setVisibility(View.VISIBLE);
            //set the picture view to hidden
            holder.previewFrame.setVisibility(View.GONE);
        }

        //inform the view holder about the serial number of the camera
        holder.configureButton.setTag(camera.serial());
        //set the click listener
        holder.configureButton.setOnClickListener(itemClickListener);

        //show the peripheral button only for the master camera
        holder.peripheralButton.setVisibility(camera.isMaster() ? View.VISIBLE : View.GONE);
        //add the serial number to the button -for identification purpose
        holder.peripheralButton.setTag(camera.serial());
        //set the click listener
        holder.peripheralButton.setOnClickListener(peripheralClickListener);

        //add the serial number to the button -for identification purpose
        holder.imageFrame.setTag(camera.serial());
        //set the click listener
        holder.imageFrame.setOnClickListener(itemClickListener);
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
    class CameraViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private TextView serialView;
        private ImageView previewView;
        private FrameLayout previewFrame;
        private Button configureButton;
        private Button peripheralButton;
        private RelativeLayout imageFrame;
        private RelativeLayout emptyPictureFrame;

        public CameraViewHolder(View view)
        {
            super(view);

            nameView = (TextView) view.findViewById(R.id.camera_name);
            serialView = (TextView) view.findViewById(R.id.serial_number);
            previewView = (ImageView) view.findViewById(R.id.camera_preview);
            previewFrame = (FrameLayout) view.findViewById(R.id.preview_frame);
            imageFrame = (RelativeLayout) view.findViewById(R.id.image_frame);
            emptyPictureFrame = (RelativeLayout) view.findViewById(R.id.empty_picture_frame);
            configureButton = (Button) view.findViewById(R.id.configure_btn);
            peripheralButton = (Button) view.findViewById(R.id.peripheral_btn);
            view.setTag(view);
        }
    }
}
