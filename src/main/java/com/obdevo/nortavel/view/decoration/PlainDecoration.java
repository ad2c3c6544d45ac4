/*
 * Sets the same fixed space around every item in getItemOffsets, then adds firstTop or lastBottom
 * according to the item's adapter position. An item that is both first and last gets both.
 */
package com.obdevo.nortavel.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Blank space: left, top, right and bottom around every item, plus firstTop above the first item
 * and lastBottom below the last one.
 */
public class PlainDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int firstTop;
    private final int lastBottom;

    public PlainDecoration(int left, int top, int right, int bottom, int firstTop, int lastBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstTop = firstTop;
        this.lastBottom = lastBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        // NO_POSITION (-1) never equals 0. The explicit check below keeps it from matching count -
        // 1 when the count is 0.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top += firstTop;
        }
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom += lastBottom;
        }
    }
}
