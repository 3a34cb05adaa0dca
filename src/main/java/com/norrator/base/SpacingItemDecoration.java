/*
 * Item decoration that pads each RecyclerView item with the given spacing on the left, right and
 * bottom, and none on top.
 */
package com.norrator.base;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;

    public SpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With spacing 16 and includeEdge set, item 0 gets left 0, top 0, right 0 and bottom 16,
        // and every other item gets 16, 0, 16 and 16.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // The first item gets no side spacing when includeEdge is set
        if (parent.getChildAdapterPosition(view) == 0 && includeEdge) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.top = 0;
        }
    }
}
