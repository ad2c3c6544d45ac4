/*
 * Lists nearby places from AMap PoiItem objects, showing title and snippet, with a check mark on
 * the one selected row. CheckInNearbyActivity sets the selection on start and on each row click,
 * and reads it back through getSelectedItem when the user confirms.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * Function: 周围位置列表，选中项显示勾选标记
 */
public class NearbyPoiAdapter extends BaseRecyclerAdapter {

    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    private int selectedPosition = -1;

    public NearbyPoiAdapter(Context context, ArrayList data) {
        super(context, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the same position again does nothing. Any change rebinds every row, so the old
        // row loses its check and the new one gains it; moving from 2 to 5 refreshes all rows, not
        // just those two.
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public PoiItem getSelectedItem() {
        if (selectedPosition == -1) return null;
        return (PoiItem) getItem(selectedPosition);
    }

    public PoiViewHolder createPoiViewHolder(ViewGroup parent, int viewType) {
        return new PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_in_nearby, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object data) {
        bindPoi((PoiViewHolder) holder, position, (PoiItem) data);
    }

    protected void bindPoi(PoiViewHolder viewHolder, int position, PoiItem data) {

        viewHolder.titleView.setText(data.getTitle());
        viewHolder.snippetView.setText(data.getSnippet());

        // Both branches set visibility because a recycled holder may still carry the check from
        // another row.
        if (position == selectedPosition) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPoiViewHolder(parent, viewType);
    }

    public static class PoiViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView snippetView;
        public ImageView checkView;

        public PoiViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_item_check_in_nearby_title);
            snippetView = (TextView) itemView.findViewById(R.id.tv_item_check_in_nearby_sub);
            checkView = (ImageView) itemView.findViewById(R.id.iv_item_check_in);
        }
    }

}
