package com.obdevo.nortavel.view.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager that measures all of its items, for grids laid out at full height inside a
 * scrolling page; with noScroll the grid itself does not scroll.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    private boolean noScroll;

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, boolean noScroll) {
        super(context, spanCount, orientation, reverseLayout);
        this.noScroll = noScroll;
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return !noScroll && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !noScroll && super.canScrollHorizontally();
    }
}
