package com.taltatix.eclients.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.NavDrawerItem;

import java.util.List;

/**
 * Lists the drawer sections, each with its title and the icon whose drawable name the item holds.
 * Taps are handled by the RecyclerTouchListener of the drawer; this adapter only draws the rows and
 * highlights the selected one.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.NavigationViewHolder>
{
    private Context context;
    private List<NavDrawerItem> items;

    /**
     * Adapter constructor
     *
     * @param context The current context
     * @param items   The drawer entries, in drawer position order
     */
    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> items)
    {
        this.context = context;
        this.items = items;
    }

    /**
     * Highlights the row at this position and clears the highlight of every other row.
     *
     * @param position The drawer position of the selected section
     */
    public void setSelectedPosition(int position)
    {
        for (int i = 0; i < items.size(); i++)
        {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new NavigationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder holder, int position)
    {
        NavDrawerItem item = items.get(position);

        holder.titleView.setText(item.getTitle());

        // The icon is given by its drawable name; 0 means no drawable has that name and the row
        // shows no icon.
        int iconId = 0;
        if (item.getIcon() != null)
        {
            iconId = context.getResources().getIdentifier(item.getIcon(), "drawable", context.getPackageName());
        }
        if (iconId != 0)
        {
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }
        else
        {
            holder.iconView.setImageDrawable(null);
        }

        // The selected row gets the highlight colour, every other row a transparent background.
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                item.isSelected() ? R.color.menu_drawer_selected : R.color.transparent));
        holder.titleView.setTextColor(ContextCompat.getColor(context,
                item.isSelected() ? R.color.grossGreen : R.color.black));
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    /**
     * This inner class is the view holder for one drawer row.
     */
    class NavigationViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private ImageView iconView;

        public NavigationViewHolder(View view)
        {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
