/*
 * Callbacks an adapter implements for moving an item between two positions, and for the drop.
 */
package com.taltatix.eclients.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onDrop(int fromPosition, int toPosition);
}
