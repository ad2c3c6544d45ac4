/*
 * Reserves one line width to the right of and below each cell, and fills that space in onDraw, so
 * neighbouring cells are divided by a single line. The width is the display density truncated to a
 * whole number, and at least 1px.
 */
package com.obdevo.nortavel.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hairlines (1dp) to the right of and below every cell of a grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR = 0xffe0e0e0;

    private final Paint paint = new Paint();
    private final int size;

    public GridDividerDecoration(Context context) {
        // E.g. density 2.75 gives 2px, and 0.75 gives 1px.
        size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(COLOR);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The vertical line extends size pixels downward, so it meets the horizontal line at
            // the corner.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}
