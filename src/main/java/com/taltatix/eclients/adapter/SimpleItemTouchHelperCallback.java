package com.taltatix.eclients.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.interfaces.ItemTouchHelperAdapter;

/**
 * Lets the rows of a list be reordered by vertical drag only; there is no swipe. Every step of the
 * drag goes to onItemMove, and once the row is released onDrop gets the position where the drag
 * started and the one where it ended.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private final ItemTouchHelperAdapter adapter;
    /**
     * Positions of the current drag, -1 while no drag is running.
     */
    private int startPosition = -1;
    private int finalPosition = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // Drags are started from the row's handle through ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        // The target's position is read before the move: once the adapter has notified it, the
        // holders' adapter positions already follow the move.
        int to = target.getAdapterPosition();
        boolean moved = adapter.onItemMove(source.getAdapterPosition(), to);
        if (moved)
        {
            finalPosition = to;
        }
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        // No swipe direction is allowed, so this is never called.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        super.onSelectedChanged(viewHolder, actionState);
        // A drag starts: remember where the row was picked up.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null)
        {
            startPosition = viewHolder.getAdapterPosition();
            finalPosition = startPosition;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);
        // The row has been released: the drag is over.
        if (startPosition != -1)
        {
            int from = startPosition;
            int to = finalPosition;
            startPosition = -1;
            finalPosition = -1;
            adapter.onDrop(from, to);
        }
    }
}
