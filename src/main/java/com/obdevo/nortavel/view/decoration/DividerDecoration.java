/*
 * Reads the theme's listDivider drawable once, at construction, and reserves its size after every
 * item along orientation. onDraw then draws the drawable in that space below (or right of) each
 * visible child except the last visible one. dividerSize ties the two together, so a null divider
 * reserves nothing and draws nothing. setDivider only swaps the drawable, so the reserved space
 * follows at the next layout.
 */
package com.obdevo.nortavel.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The theme's list divider drawn between the rows of a linear list, inset by start and end.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private final int orientation;
    private final int startPadding;
    private final int endPadding;

    public DividerDecoration(Context context, int orientation) {
        this(context, orientation, 0, 0);
    }

    public DividerDecoration(Context context, int orientation, int startPadding, int endPadding) {
        // A one-attribute style lookup; the TypedArray is recycled right after the drawable is
        // read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    private int dividerSize() {
        if (divider == null) {
            return 0;
        }
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no positive intrinsic size, such as a plain colour that reports -1,
        // still gets 1px.
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize());
        } else {
            outRect.set(0, 0, dividerSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int size = dividerSize();
        // Stops one child short, so the last visible child gets no line, although getItemOffsets
        // still reserves space after it.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Margin and translation are added, so the line stays attached to the child during
                // item animations.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft() + startPadding, top,
                        parent.getWidth() - parent.getPaddingRight() - endPadding, top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop() + startPadding, left + size,
                        parent.getHeight() - parent.getPaddingBottom() - endPadding);
            }
            divider.draw(c);
        }
    }
}
