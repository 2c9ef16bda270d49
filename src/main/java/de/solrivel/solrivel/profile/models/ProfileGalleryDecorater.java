/*
 * Gives every item in a RecyclerView the same padding of `space` pixels on all four sides, so two
 * neighbouring items end up 2 * space apart.
 */
package de.solrivel.solrivel.profile.models;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ProfileGalleryDecorater extends RecyclerView.ItemDecoration
{
    private int space;

    public ProfileGalleryDecorater(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }
}
