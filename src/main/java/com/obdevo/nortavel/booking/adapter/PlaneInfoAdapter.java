/*
 * Binds a list of checkable menu entries, each showing a title, a background and an optional dot.
 * A checked entry gets a white background and a selected title, while an unchecked entry gets the
 * check-in background colour. The dot follows a separate sub-checked flag. Holders are created
 * from a single layout in onCreateViewHolder and filled through the base adapter's bindItem hook.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;

import java.util.ArrayList;

public class PlaneInfoAdapter extends BaseRecyclerAdapter<ApproverCheckItem, RecyclerView.ViewHolder> {

    public PlaneInfoAdapter(Context context, ArrayList<ApproverCheckItem> infoList) {
        super(context, infoList, true, false);
    }

    public PlaneInfoViewHolder createInfoHolder(ViewGroup parent, int viewType) {
        return new PlaneInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_plane_info, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, ApproverCheckItem data) {
        bindInfoItem((PlaneInfoViewHolder) holder, position, data);
    }

    protected void bindInfoItem(final PlaneInfoViewHolder holder, final int position, final ApproverCheckItem infoItem) {
        // Both branches set the title and the selected state, so a recycled row never keeps the
        // previous entry's look. The selected state lets the title's drawable or colour resources
        // react to the check.
        if (infoItem.isChecked()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.titleView.setText(infoItem.getTitle());
            holder.titleView.setSelected(true);
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.background_check_in));
            holder.titleView.setText(infoItem.getTitle());
            holder.titleView.setSelected(false);
        }
        // GONE removes the dot from the layout entirely rather than only hiding it, so an unmarked
        // row does not keep the dot's space.
        if (infoItem.isSubChecked()) {
            holder.circleView.setVisibility(View.VISIBLE);
        } else {
            holder.circleView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInfoHolder(parent, viewType);
    }

    public static class PlaneInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View circleView;

        public PlaneInfoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_choose_plane_menu_title);
            circleView = itemView.findViewById(R.id.view_choose_plane_menu_circle);
        }

    }

}
