/*
 * Gives every RecyclerView row equal top and bottom spacing, so adjacent rows end up twice the
 * space apart, for example 8dp for 4dp.
 */
package de.solrivel.solrivel.chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DirectMsgDecorator extends RecyclerView.ItemDecoration {
    private final int mSpace;

    DirectMsgDecorator(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = mSpace;
        outRect.bottom = mSpace;
    }
}
