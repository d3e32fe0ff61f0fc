package com.taltatix.eclients.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Record;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the video records of one camera: the record's picture, its start date and its duration,
 * under the site name of the contract. A tap on a row plays its record's video.
 */
public class VideoArchivesListAdapter extends RecyclerView.Adapter<VideoArchivesListAdapter.RecordViewHolder>
{
    private Context context;
    private String contractName;
    private ArrayList<Record> records;

    /**
     * Adapter constructor
     *
     * @param context  The current context
     * @param contract The contract the camera belongs to
     */
    public VideoArchivesListAdapter(Context context, Contract contract)
    {
        this.context = context;
        this.contractName = contract.nameToDisplay();
    }

    /**
     * Updates the list
     *
     * @param records The records to display, in display order
     */
    public void updateList(ArrayList<Record> records)
    {
        // The list is kept by reference, as in the other adapters.
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Returns the record shown at a position
     */
    public Record getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.video_archives_list_item, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position)
    {
        final Record record = records.get(position);

        // Picasso refuses an empty path, so the picture is loaded only when there is one; otherwise
        // the view is cleared so a recycled row does not keep another record's picture.
        String pictureURL = record.pictureURL();
        if (pictureURL != null && pictureURL.length() > 0)
        {
            Picasso.with(context).load(pictureURL).into(holder.pictureView);
        }
        else
        {
            Picasso.with(context).cancelRequest(holder.pictureView);
            holder.pictureView.setImageDrawable(null);
        }

        String startDate = record.recordStartDateFormated();
        holder.dateView.setText(startDate != null ? String.format(context.getString(R.string.video_archives_record_date), startDate) : "");
        holder.durationView.setText(String.format(context.getString(R.string.video_archives_record_duration), record.duration()));
        holder.siteView.setText(contractName);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                HistoryViewAdapter.playVideo(context, record.videoURL());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Zero rows until updateList has been called.
        return records == null ? 0 : records.size();
    }

    /**
     * This inner class is the view holder for the record list entry.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView pictureView;
        private TextView dateView;
        private TextView durationView;
        private TextView siteView;

        public RecordViewHolder(View view)
        {
            super(view);

            pictureView = (ImageView) view.findViewById(R.id.record_picture);
            dateView = (TextView) view.findViewById(R.id.record_date);
            durationView = (TextView) view.findViewById(R.id.record_duration);
            siteView = (TextView) view.findViewById(R.id.site_name);
        }
    }
}
