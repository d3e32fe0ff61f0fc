package com.taltatix.eclients.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.parser.Network;

import java.util.ArrayList;

/**
 * Lists the Wi-Fi networks a camera sees: SSID, signal level and a lock for secured networks. A
 * row tap selects its network before the click listener runs, so the listener can read
 * getSelected() at once.
 */
public class NetworkListAdapter extends RecyclerView.Adapter<NetworkListAdapter.NetworkViewHolder>
{
    private View.OnClickListener clickListener;
    private Context context;
    private ArrayList<Network> networks;
    private Network selected;

    /**
     * Adapter constructor
     *
     * @param context       The current context
     * @param clickListener The click listener called after a network is selected
     */
    public NetworkListAdapter(Context context, View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
        this.context = context;
    }

    /**
     * Updates the list. The previous selection is dropped, since it may not be in the new list.
     *
     * @param networks An array of the networks to display
     */
    public void updateList(ArrayList<Network> networks)
    {
        this.networks = networks;
        this.selected = null;
        notifyDataSetChanged();
    }

    /**
     * Returns the network picked by the user, or null while no row has been tapped.
     */
    public Network getSelected()
    {
        return selected;
    }

    @Override
    public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.network_list_item, parent, false);
        return new NetworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NetworkViewHolder holder, int position)
    {
        final Network network = networks.get(position);

        holder.ssidView.setText(network.SSID());

        // Three signal levels: up to LOW_SIGNAL_LIMIT, up to MEDIUM_SIGNAL_LIMIT, above.
        int signal = network.signalStrength();
        if (signal <= Network.LOW_SIGNAL_LIMIT)
        {
            holder.signalView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_signal_low));
        }
        else if (signal <= Network.MEDIUM_SIGNAL_LIMIT)
        {
            holder.signalView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_signal_medium));
        }
        else
        {
            holder.signalView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_signal_high));
        }

        // An empty security mode or "disable" is an open network: no lock.
        String securityMode = network.securityMode();
        boolean secured = securityMode != null && !securityMode.isEmpty() && !securityMode.equals(Network.SECURITY_DISABLE);
        holder.lockView.setVisibility(secured ? View.VISIBLE : View.INVISIBLE);

        // The selected row is highlighted
        holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,
                network == selected ? R.color.network_selected_background : R.color.transparent));

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selected = network;
                notifyDataSetChanged();
                if (clickListener != null)
                {
                    clickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Zero rows until updateList has been called.
        return networks == null ? 0 : networks.size();
    }

    /**
     * This inner class is the view holder for the network list entry.
     */
    class NetworkViewHolder extends RecyclerView.ViewHolder
    {
        private TextView ssidView;
        private ImageView signalView;
        private ImageView lockView;
        private RelativeLayout itemLayout;

        public NetworkViewHolder(View view)
        {
            super(view);

            ssidView = (TextView) view.findViewById(R.id.tv_ssid);
            signalView = (ImageView) view.findViewById(R.id.iv_signal);
            lockView = (ImageView) view.findViewById(R.id.iv_lock);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
        }
    }
}
