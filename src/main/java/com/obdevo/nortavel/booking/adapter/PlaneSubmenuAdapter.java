/*
 * Shows the chosen ApproverCheckItem entries as entries with a title and a delete icon. Tapping
 * the icon reports the position and item to an ItemSelectListener; the adapter itself removes
 * nothing. The base class's untyped bindItem is overridden to cast to SubmenuViewHolder and
 * forward to the typed overload, and onCreateViewHolder always builds that holder.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;

import java.util.ArrayList;

public class PlaneSubmenuAdapter extends BaseRecyclerAdapter<ApproverCheckItem, RecyclerView.ViewHolder> {

    private ItemSelectListener itemListener;

    public PlaneSubmenuAdapter(Context context, ArrayList<ApproverCheckItem> data) {
        super(context, data, true, false);
    }

    public SubmenuViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_choose_plane_submenu_selected, parent, false);
        return new SubmenuViewHolder(v);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, ApproverCheckItem item) {
        bindItem((SubmenuViewHolder) holder, position, item);
    }

    public void setOnItemClickListener(ItemSelectListener listener){
        this.itemListener = listener;
    }

    protected void bindItem(SubmenuViewHolder holder, int position, ApproverCheckItem item) {
        holder.titleView.setText(item.getTitle());
        // Each bind sets a new click listener that captures that bind's position and item. If rows
        // shift without a rebind, the reported position is the old one. The listener field is read
        // at click time, so setOnItemClickListener may be called after binding.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null){
                    itemListener.onItemSelected(position, item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class SubmenuViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView deleteView;

        public SubmenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_choose_plane_selected_txt);
            deleteView = itemView.findViewById(R.id.iv_choose_plane_selected_delete);
        }

    }

    /**
     * The owner implements this to react to a delete tap, for example by removing the item and
     * refreshing the list.
     */
    public interface ItemSelectListener{

        void onItemSelected(int position, ApproverCheckItem item);

    }
}
