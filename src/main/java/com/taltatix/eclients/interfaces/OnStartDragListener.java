package com.taltatix.eclients.interfaces;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets adapter code hand a view holder to whatever starts the drag.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
