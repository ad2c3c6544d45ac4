package com.obdevo.nortavel.view.stickyheaderview.adapter;

/**
 * One row of a StickyHeaderViewAdapter. Its layout id is its view type: the ViewBinder registered
 * for the same layout binds it.
 */
public abstract class DataBean {

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    /** True for rows that head a section. */
    public boolean shouldSticky() {
        return false;
    }
}
