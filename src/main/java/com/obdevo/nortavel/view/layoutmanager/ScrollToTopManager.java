/*
 * Overrides smoothScrollToPosition with a LinearSmoothScroller whose vertical snap is start. The
 * target therefore ends aligned with the top of the list, rather than only being scrolled into
 * view.
 */
package com.obdevo.nortavel.view.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * smoothScrollToPosition brings the target item to the top of the list.
 */
public class ScrollToTopManager extends LinearLayoutManager {

    public ScrollToTopManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // The default snap depends on the scroll direction; SNAP_TO_START aligns the
                // item's top edge with the list's top.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
