package com.obdevo.nortavel.view.stickyheaderview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Creates and binds the rows of one layout for a StickyHeaderViewAdapter.
 */
public abstract class ViewBinder<T extends DataBean, VH extends RecyclerView.ViewHolder> {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(StickyHeaderViewAdapter adapter, VH holder, int position, T entity);

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);
}
