/*
 * Adds the same fixed pixel gap above and below every list row and none at the sides, so two
 * neighboring rows end up twice that gap apart.
 */
package de.solrivel.solrivel.aroundMe;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AroundMeDecorator extends RecyclerView.ItemDecoration {
    private final int mSpace;

    AroundMeDecorator(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.top = mSpace;
        outRect.bottom = mSpace;
    }
}
