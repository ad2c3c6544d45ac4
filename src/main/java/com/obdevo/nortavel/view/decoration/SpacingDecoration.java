/*
 * Gives every item the same fixed space, and adds space on the leading side of each item after the
 * first. Gaps therefore appear between items but not before the first one. Orientation picks top
 * or left for that gap.
 */
package com.obdevo.nortavel.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Blank space: left, top, right and bottom around every item, and space between neighbouring
 * items along orientation (vertical unless given).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int space;
    private final int orientation;

    public SpacingDecoration(int left, int top, int right, int bottom, int space) {
        this(left, top, right, bottom, space, LinearLayoutManager.VERTICAL);
    }

    public SpacingDecoration(int left, int top, int right, int bottom, int space, int orientation) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        // Position 0 and NO_POSITION (-1) get no gap. E.g. with space 8 in a vertical list, item
        // 0's top is top and item 1's top is top + 8.
        if (parent.getChildAdapterPosition(view) > 0) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top += space;
            } else {
                outRect.left += space;
            }
        }
    }
}
