/*
 * Shows one card per camera of a single contract in a RecyclerView, with a preview picture, the
 * site name and play, privacy, archive and record buttons. The contract's name, code and
 * activation flags are read once in the constructor, and the peripheral list arrives later through
 * updateList. onBindViewHolder chooses what each card shows from the camera's privacy, record and
 * connection state and the contract's activation flags, in that order. A recording camera gets a
 * per-holder CountDownTimer that counts down the remaining allowed recording time and puts the
 * card back to its idle state when it ends. Every button carries the camera serial as its tag, so
 * the shared click listeners can tell which camera was clicked.
 */
package com.taltatix.eclients.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.VideoPicture;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VideoLiveListAdapter extends RecyclerView.Adapter<VideoLiveListAdapter.CameraViewHolder> {

    private View.OnClickListener playClickListener;
    private View.OnClickListener intimacyOnClickListener;
    private View.OnClickListener intimacyOffClickListener;
    private ArrayList<Peripheral> peripherals;
    private String contractName;
    private Context context;
    private String contractCode;
    private View.OnClickListener archiveClickListener;
    private View.OnClickListener recordClickListener;
    private View.OnClickListener recordStopClickListener;
    private boolean partialActivated;
    private boolean totalActivated;

    /**
     * Only copies values out of the contract, so later changes to the contract object do not show
     * until a new adapter is built; the six listeners are shared by every row.
     */
    public VideoLiveListAdapter(final Context context, final Contract contract, View.OnClickListener playClickListener, View.OnClickListener intimacyOnClickListener, View.OnClickListener intimacyOffClickListener, View.OnClickListener archiveClickListener, View.OnClickListener recordClickListener, View.OnClickListener recordStopClickListener) {
        this.playClickListener = playClickListener;
        this.intimacyOnClickListener = intimacyOnClickListener;
        this.intimacyOffClickListener = intimacyOffClickListener;
        this.archiveClickListener = archiveClickListener;
        this.recordClickListener = recordClickListener;
        this.recordStopClickListener = recordStopClickListener;
        contractName = contract.nameToDisplay();
        this.context = context;
        contractCode = contract.codeContrat();
        partialActivated = contract.systemActivatedPartial();
        totalActivated = contract.systemActivatedTotal();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show on the next
     * refresh.
     */
    public void updateList(ArrayList<Peripheral> peripherals) {
        this.peripherals = peripherals;
        notifyDataSetChanged();
    }

    /**
     * Empties the same list object that was passed to updateList, so the caller's list is emptied
     * too; before any updateList call it does nothing.
     */
    public void clear() {
        if (peripherals != null) {
            peripherals.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Besides the cached views, each holder owns its recordTimer, which outlives a rebind and so
     * must be cancelled or reused whenever the holder is bound to another camera.
     */
    class CameraViewHolder extends RecyclerView.ViewHolder {
        private ImageView preview;
        private ImageView recordIcon;
        private TextView siteName;
        private TextView cameraName;
        private ImageButton playButton;
        private LinearLayout intimacyOnButton;
        private LinearLayout intimacyOffButton;
        private LinearLayout intimacyOnLayout;
        private LinearLayout archiveButton;
        private LinearLayout recordButton;
        private TextView recordText;
        private ImageView recCircleIcon;
        private CountDownTimer recordTimer;

        public CameraViewHolder(View view) {
            super(view);
            cameraName = view.findViewById(R.id.camera_name);
            playButton = view.findViewById(R.id.play_btn);
            preview = view.findViewById(R.id.camera_preview);
            siteName = view.findViewById(R.id.site_name);
            intimacyOnLayout = view.findViewById(R.id.intimacy_on_layout);
            intimacyOnButton = view.findViewById(R.id.intimacy_on_btn);
            intimacyOffButton = view.findViewById(R.id.intimacy_off_btn);
            archiveButton = view.findViewById(R.id.archive_btn);
            recordButton = view.findViewById(R.id.record_btn);
            recordIcon = view.findViewById(R.id.record_btn_icon);
            recordText = view.findViewById(R.id.record_btn_text);
            recCircleIcon = view.findViewById(R.id.rec_circle_icon);

            // The root view is tagged with itself, so a click handler that reads the root's tag
            // gets the row view back.
            view.setTag(view);
        }
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View linksTeam = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_live_list_item, viewGroup, false);
        return new CameraViewHolder(linksTeam);
    }

    @Override
    public void onBindViewHolder(final CameraViewHolder holder, int i) {
        final Peripheral peripheral = peripherals.get(i);
        holder.cameraName.setText(peripheral.comment());
        // The preview URL is looked up per contract code and camera serial in the shared account
        // parameters; a missing entry or an empty URL leads to a blank preview.
        VideoPicture cameraPicture = AccountParameters.getInstance().getVideoPicture(contractCode, peripheral.serial());
        if (cameraPicture != null && cameraPicture.pictureURL().length() > 0) {
            Picasso.with(context).load(cameraPicture.pictureURL()).into(holder.preview);
        } else {
            // Cancelling a load that is still pending stops an older camera's picture from landing
            // in this recycled ImageView after it has been cleared.
            Picasso.with(context).cancelRequest(holder.preview);
            holder.preview.setImageDrawable(null);
        }
        holder.siteName.setText(contractName);

        // Privacy mode hides the picture and the play, record and privacy-on buttons and leaves
        // only privacy-off, while the other state shows the reverse set.
        if (peripheral.privacyMode()) {
            holder.intimacyOnLayout.setVisibility(View.VISIBLE);
            holder.preview.setVisibility(View.INVISIBLE);
            holder.intimacyOnButton.setVisibility(View.GONE);
            holder.recordButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.intimacyOffButton.setVisibility(View.VISIBLE);
        } else {
            holder.intimacyOnLayout.setVisibility(View.INVISIBLE);
            holder.preview.setVisibility(View.VISIBLE);
            holder.intimacyOnButton.setVisibility(View.VISIBLE);
            holder.recordButton.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.intimacyOffButton.setVisibility(View.GONE);
        }

        // Applied after the privacy block so it wins: with the whole system armed, or partly armed
        // and this camera in the partial group, both privacy buttons are hidden.
        if (totalActivated || (partialActivated && peripheral.isPartial())) {
            holder.intimacyOffButton.setVisibility(View.GONE);
            holder.intimacyOnButton.setVisibility(View.GONE);
        }

        if (peripheral.recordState()) {
            holder.recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rec_stop));
            holder.recordButton.setOnClickListener(recordStopClickListener);
            // A recycled holder may still run a timer left from another camera, so it is stopped
            // here before this camera's countdown starts.
            if (holder.recordTimer != null) {
                holder.recordTimer.cancel();
                holder.recordTimer = null;
            }

            // A null start date leaves the stop icon and stop listener on the card with no
            // countdown running.
            Date recordStartDate = AccountParameters.getInstance().getRecordStartDate(peripheral.serial());
            if (recordStartDate != null) {
                // Remaining time is the configured maximum minus the time since recording began,
                // in milliseconds; for example, a maximum of 60000 ms with a start 15000 ms ago
                // gives 45000 ms.
                Long diffTime = context.getResources().getInteger(R.integer.camera_max_recording_time) - (System.currentTimeMillis() - recordStartDate.getTime());
                // Any earlier timer of this holder was stopped above, so only one timer runs.
                if (diffTime > 0 && holder.recordTimer == null) {
                    // Ticks once a second; a tick at 125000 ms left shows 125 s as "2:05", since
                    // minutes are 125 / 60 = 2 and seconds are 125 % 60 = 5.
                    holder.recordTimer = new CountDownTimer(diffTime, 1000) {
                        public void onTick(long millisUntilFinished) {
                            long seconds = millisUntilFinished / 1000;
                            long minutes = seconds / 60;
                            seconds = seconds % 60;
                            holder.recordText.setText(String.format(Locale.US, "%d:%02d", minutes, seconds));
                            holder.recordText.setTextColor(ContextCompat.getColor(context, R.color.scarlet));
                            holder.recCircleIcon.setVisibility(View.VISIBLE);
                        }
                        // On expiry the card goes back to idle and the stored start date is
                        // cleared, so a later rebind no longer sees this camera as recording.
                        public void onFinish() {
                            holder.recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rec));
                            holder.recordText.setText(context.getString(R.string.video_live_list_record));
                            holder.recordText.setTextColor(ContextCompat.getColor(context, R.color.black));
                            holder.recCircleIcon.setVisibility(View.GONE);
                            holder.recordButton.setOnClickListener(recordClickListener);
                            AccountParameters.getInstance().resetRecordStartDate(peripheral.serial());
                            holder.recordTimer = null;
                        }
                    };
                    holder.recordTimer.start();
                } else {
                    // Once the maximum time has already passed, the card is reset to idle at once
                    // and the stored start date is cleared, with no timer started.
                    if (diffTime < 0) {
                        if (holder.recordTimer != null) {
                            holder.recordTimer.cancel();
                            holder.recordTimer = null;
                        }
                        AccountParameters.getInstance().resetRecordStartDate(peripheral.serial());
                        holder.recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rec));
                        holder.recordText.setText(context.getString(R.string.video_live_list_record));
                        holder.recordText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.recCircleIcon.setVisibility(View.GONE);
                        holder.recordButton.setOnClickListener(recordClickListener);
                    }
                }
            }

        } else {
            // A camera that is not recording cancels any timer left in this recycled holder, so an
            // old countdown cannot overwrite this card's text.
            if (holder.recordTimer != null) {
                holder.recordTimer.cancel();
                holder.recordTimer = null;
            }
            holder.recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rec));
            holder.recordText.setText(context.getString(R.string.video_live_list_record));
            holder.recordText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.recCircleIcon.setVisibility(View.GONE);
            holder.recordButton.setOnClickListener(recordClickListener);
        }

        // Runs last so that it overrides the privacy, activation and record choices: a
        // disconnected camera keeps only its preview, and every action button but archive is
        // hidden.
        if (!peripheral.connectionState()) {
            holder.intimacyOnLayout.setVisibility(View.INVISIBLE);
            holder.preview.setVisibility(View.VISIBLE);
            holder.intimacyOnButton.setVisibility(View.GONE);
            holder.recordButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.intimacyOffButton.setVisibility(View.GONE);
        }

        holder.playButton.setOnClickListener(playClickListener);
        holder.playButton.setTag(peripheral.serial());
        holder.intimacyOnButton.setOnClickListener(intimacyOnClickListener);
        holder.intimacyOnButton.setTag(peripheral.serial());
        holder.intimacyOffButton.setOnClickListener(intimacyOffClickListener);
        holder.intimacyOffButton.setTag(peripheral.serial());
        holder.archiveButton.setOnClickListener(archiveClickListener);
        holder.archiveButton.setTag(peripheral.serial());
        // The record button's listener was set in the recording branches above; only its tag is
        // set here.
        holder.recordButton.setTag(peripheral.serial());
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until updateList has been called, so onBindViewHolder never reads a
        // null list.
        return peripherals == null ? 0 : peripherals.size();
    }


}
