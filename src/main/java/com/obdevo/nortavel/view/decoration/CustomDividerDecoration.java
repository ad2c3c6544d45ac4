/*
 * Reserves room for a line in getItemOffsets and paints it in onDraw, with both using the same
 * rules. hasAfter decides whether a line follows an item, enableFirst at position 0 decides
 * whether one comes before it, and disabled skips items whose view type equals disableType. Lines
 * run across the parent's padded width (vertical) or height (horizontal), shortened by start and
 * end. Setters only change fields and do not invalidate the list themselves.
 */
package com.obdevo.nortavel.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A solid line of size px between rows (or columns), inset by start and end. enableFirst adds one
 * before the first item, enableLast one after the last; items of the disabled view type get none.
 */
public class CustomDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_COLOR = 0xffe0e0e0;

    private final int orientation;
    private final Paint paint = new Paint();
    private int size = 1;
    private int start;
    private int end;
    private boolean enableFirst;
    private boolean enableLast = true;
    /**
     * The view type whose items get neither offsets nor lines.
     */
    private int disableType = -1;

    public CustomDividerDecoration(int orientation) {
        this(orientation, DEFAULT_COLOR);
    }

    public CustomDividerDecoration(int orientation, int color) {
        this.orientation = orientation;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStartOffset(int startOffset) {
        setStart(startOffset);
    }

    public void setEndOffset(int endOffset) {
        setEnd(endOffset);
    }

    public void setEnableFirst(boolean enableFirst) {
        this.enableFirst = enableFirst;
    }

    public void setEnableLast(boolean enableLast) {
        this.enableLast = enableLast;
    }

    public void setDisableType(int disableType) {
        this.disableType = disableType;
    }

    private boolean disabled(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // Matches on the holder's view type; a null holder counts as not disabled.
        return holder != null && holder.getItemViewType() == disableType;
    }

    private boolean hasAfter(int position, int count) {
        // No line follows an item whose adapter position is unknown. Every other item gets one,
        // except the last when enableLast is false. E.g. with count 5, positions 0-3 always get a
        // line and position 4 only with enableLast.
        return position != RecyclerView.NO_POSITION && (position < count - 1 || enableLast);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reset first, so the disabled branch returns with all sides zero.
        outRect.set(0, 0, 0, 0);
        if (disabled(view, parent)) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // Uses the state's item count, so the last item is judged by the count of the current
        // layout pass.
        int count = state.getItemCount();
        int before = enableFirst && position == 0 ? size : 0;
        int after = hasAfter(position, count) ? size : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists get the space above and below an item, horizontal lists left and
            // right; onDraw paints exactly into this space.
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (disabled(child, parent)) {
                continue;
            }
            int position = parent.getChildAdapterPosition(child);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft() + start;
                int right = parent.getWidth() - parent.getPaddingRight() - end;
                if (enableFirst && position == 0) {
                    // Drawn in the before offset reserved by getItemOffsets, just above the
                    // child's top edge.
                    c.drawRect(left, child.getTop() - size, right, child.getTop(), paint);
                }
                if (hasAfter(position, count)) {
                    // Drawn from the child's bottom into the after offset. getBottom excludes
                    // translation, so lines do not follow items that are animated by translation.
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + size, paint);
                }
            } else {
                int top = parent.getPaddingTop() + start;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - end;
                if (enableFirst && position == 0) {
                    c.drawRect(child.getLeft() - size, top, child.getLeft(), bottom, paint);
                }
                if (hasAfter(position, count)) {
                    c.drawRect(child.getRight(), top, child.getRight() + size, bottom, paint);
                }
            }
        }
    }
}
