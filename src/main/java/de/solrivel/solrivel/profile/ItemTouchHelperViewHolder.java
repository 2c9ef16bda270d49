/*
 * Callbacks a view holder implements for being selected and being cleared.
 */
package de.solrivel.solrivel.profile;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
