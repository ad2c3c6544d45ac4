/*
 * Renders a single-choice list of reasons from ApproverCheckItem objects, reusing
 * ReasonListAdapter's ReasonHolder with its own row layout, and records the checked position while
 * binding. Each row shows the title left-aligned and vertically centered after a left padding. The
 * selected icon is shown only when isChecked() is true.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;
import com.obdevo.nortavel.order.adapter.ReasonListAdapter;

import java.util.ArrayList;

/**
 *
 * Explain：单选改签原因
 *
 */

public class SingleChangeReasonAdapter extends BaseRecyclerAdapter<ApproverCheckItem, RecyclerView.ViewHolder> {

    /**
     * -1 means no checked row has been bound yet. It changes only in bindReason, so it reflects
     * rows already bound, is never reset when an item is unchecked, and the last checked row bound
     * wins.
     */
    private int selectedPosition = -1;

    public SingleChangeReasonAdapter(Context context, ArrayList<ApproverCheckItem> items) {
        super(context, items, true, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ReasonListAdapter.ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonListAdapter.ReasonHolder(LayoutInflater.from(context).inflate(R.layout.item_sing_change_reson_list, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position, ApproverCheckItem item) {
        // The cast holds because onCreateViewHolder always returns a ReasonHolder.
        bindReason((ReasonListAdapter.ReasonHolder) viewHolder, position, item);
    }

    protected void bindReason(ReasonListAdapter.ReasonHolder holder, int position, ApproverCheckItem item) {
        holder.itemView.setBackgroundResource(R.color.default_fill_color);
        holder.reasonText.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_padding) , 0, 0, 0);
        holder.reasonText.setText(item.getTitle());
        holder.reasonText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Example: if items 0 and 2 are checked and bound in that order, selectedPosition ends at
        // 2.
        if (item.isChecked()){
            if(selectedPosition != position){
                selectedPosition = position;
            }
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }
}
