package com.taltatix.eclients.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.listeners.OnImageItemClick;
import com.taltatix.eclients.model.HistoryRowItem;

import java.util.ArrayList;

/**
 * Lists history rows: alerts, messages, IR picture sets, video events and temporary instructions.
 * A row shows its title, details and description, and, depending on the item, a picture with its
 * caption, the accept and refuse buttons of an intervention, or a delete button.
 */
public class HistoryViewAdapter extends RecyclerView.Adapter<HistoryViewAdapter.HistoryViewHolder>
{
    /**
     * Tags of the intervention buttons: the action listener reads 1 as accept, anything else as
     * refuse.
     */
    public static final int ACTION_ACCEPT = 1;
    public static final int ACTION_REFUSE = 0;

    private Context context;
    private OnImageItemClick imageClickListener;
    private View.OnClickListener actionClickListener;
    private View.OnClickListener deleteClickListener;
    /**
     * The history tab the rows belong to; kept with the adapter, the rows carry all they show.
     */
    private int historyType;
    private ArrayList<HistoryRowItem> items;

    /**
     * Adapter constructor
     *
     * @param context             The current context
     * @param imageClickListener  Told the trigger date of an IR picture row when its picture is tapped
     * @param actionClickListener Click listener of the accept and refuse buttons, tagged 1 and 0
     * @param deleteClickListener Click listener of the delete button, tagged with the row position
     * @param historyType         1 alerts, 2 messages, 3 instructions
     */
    public HistoryViewAdapter(Context context, OnImageItemClick imageClickListener, View.OnClickListener actionClickListener,
                              View.OnClickListener deleteClickListener, int historyType)
    {
        this.context = context;
        this.imageClickListener = imageClickListener;
        this.actionClickListener = actionClickListener;
        this.deleteClickListener = deleteClickListener;
        this.historyType = historyType;
    }

    /**
     * Updates the list
     *
     * @param items The rows to display, in display order
     */
    public void updateList(ArrayList<HistoryRowItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.history_list_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position)
    {
        final HistoryRowItem item = items.get(position);

        holder.titleView.setText(item.getTitle());
        setTextOrHide(holder.detailsView, item.getDetails());
        // getDescription has already turned each "%_%" into a line break.
        setTextOrHide(holder.descriptionView, item.getDescription());

        // Every view below gets a visibility on every bind, so a recycled holder does not keep the
        // previous row's state.
        Picasso.with(context).cancelRequest(holder.pictureView);
        holder.pictureView.setImageDrawable(null);
        holder.pictureView.setOnClickListener(null);
        if (item.isImageAlert())
        {
            // IR picture set: the first picture, Base64 encoded, opens the slideshow of the set.
            holder.pictureLayout.setVisibility(View.VISIBLE);
            holder.pictureView.setImageBitmap(decodePicture(item.getImageAlert()));
            setTextOrHide(holder.pictureText, item.getTextImageAlert());
            holder.pictureView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    imageClickListener.onImageClick(item.getTriggerDateFormated());
                }
            });
        }
        else if (item.isVideoAlert())
        {
            // Video event: the event picture, which plays the event's video when tapped.
            holder.pictureLayout.setVisibility(View.VISIBLE);
            if (item.pictureUrl() != null && !item.pictureUrl().isEmpty())
            {
                Picasso.with(context)
                        .load(item.pictureUrl())
                        .into(holder.pictureView);
            }
            setTextOrHide(holder.pictureText, item.getTextImageAlert());
            holder.pictureView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    playVideo(context, item.videoUrl());
                }
            });
        }
        else
        {
            holder.pictureLayout.setVisibility(View.GONE);
        }

        // Intervention answer, offered only while the alert allows it.
        if (item.hasActions())
        {
            holder.actionsLayout.setVisibility(View.VISIBLE);
            holder.acceptButton.setTag(ACTION_ACCEPT);
            holder.acceptButton.setOnClickListener(actionClickListener);
            holder.refuseButton.setTag(ACTION_REFUSE);
            holder.refuseButton.setOnClickListener(actionClickListener);
        }
        else
        {
            holder.actionsLayout.setVisibility(View.GONE);
        }

        // Deletable rows (temporary instructions) carry their position, which indexes the list the
        // rows were built from.
        if (item.isDeletable())
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(deleteClickListener);
        }
        else
        {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        // Zero rows until updateList has been called.
        return items == null ? 0 : items.size();
    }

    private void setTextOrHide(TextView view, String text)
    {
        if (text == null || text.isEmpty())
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return The picture, or null when the text is not a Base64 image
     */
    private Bitmap decodePicture(String encodedPicture)
    {
        if (encodedPicture == null)
            return null;
        try
        {
            byte[] bytes = Base64.decode(encodedPicture, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a video in the device's player. The archive list's rows open their records the same way.
     */
    static void playVideo(Context context, String videoUrl)
    {
        if (videoUrl == null || videoUrl.isEmpty())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            if (context instanceof Activity)
            {
                DialogUtil.showMessage((Activity) context, "Aucune application ne permet de lire cette vidéo.");
            }
        }
    }

    /**
     * This inner class is the view holder for one history row.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private TextView detailsView;
        private TextView descriptionView;
        private LinearLayout pictureLayout;
        private ImageView pictureView;
        private TextView pictureText;
        private LinearLayout actionsLayout;
        private Button acceptButton;
        private Button refuseButton;
        private ImageButton deleteButton;

        public HistoryViewHolder(View view)
        {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            detailsView = (TextView) view.findViewById(R.id.tv_details);
            descriptionView = (TextView) view.findViewById(R.id.tv_description);
            pictureLayout = (LinearLayout) view.findViewById(R.id.layout_picture);
            pictureView = (ImageView) view.findViewById(R.id.iv_picture);
            pictureText = (TextView) view.findViewById(R.id.tv_picture);
            actionsLayout = (LinearLayout) view.findViewById(R.id.layout_actions);
            acceptButton = (Button) view.findViewById(R.id.btn_accept);
            refuseButton = (Button) view.findViewById(R.id.btn_refuse);
            deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
        }
    }
}
