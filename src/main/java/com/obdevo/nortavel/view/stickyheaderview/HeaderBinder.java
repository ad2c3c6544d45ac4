/*
 * Binds sticky section headers: it gives the adapter the header row layout, makes a holder that
 * caches the header's text view, and writes a StickyHeader's letter into that view on each bind.
 */
package com.obdevo.nortavel.view.stickyheaderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.view.stickyheaderview.adapter.StickyHeaderViewAdapter;
import com.obdevo.nortavel.view.stickyheaderview.adapter.ViewBinder;

public class HeaderBinder extends ViewBinder<StickyHeader, HeaderBinder.ViewHolder> {


    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, StickyHeader entity) {
        // Puts the section letter shown above the policies grouped under it.
        holder.header.setText(entity.getLetter());
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_sticky_header;
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * The text view is public, so bindView reads it directly with no getter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView header;

        public ViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.tv_account_policy_header);
        }
    }

}
