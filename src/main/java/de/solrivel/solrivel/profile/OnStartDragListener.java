package de.solrivel.solrivel.profile;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows call this to start a drag on demand, for example from a handle.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
