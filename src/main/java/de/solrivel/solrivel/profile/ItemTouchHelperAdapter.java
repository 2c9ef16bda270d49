/*
 * Adapter callbacks for dismissing an item and moving one between positions.
 */
package de.solrivel.solrivel.profile;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
