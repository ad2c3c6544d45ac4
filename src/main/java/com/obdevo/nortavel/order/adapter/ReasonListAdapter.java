/*
 * Binds ReasonItem objects into the same row layout used for change reasons, showing the tick
 * wherever an item's own isSelected flag is true rather than by a stored position. As rows are
 * bound, bindItem also records the position of a selected row in selectedPosition.
 */
package com.obdevo.nortavel.order.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.order.model.ReasonItem;

public class ReasonListAdapter extends BaseRecyclerAdapter {

    private int selectedPosition;

    protected ReasonListAdapter() {
        // Passes null for both base arguments; being protected, the constructor can only be
        // reached from this package or a subclass.
        super(null, null);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // The casts are unchecked: the list must hold ReasonItem objects and the holders must come
        // from createHolder, or a ClassCastException is thrown.
        bindItem((ReasonHolder) holder, position, (ReasonItem) item);
    }


    protected void bindItem(ReasonHolder holder, final int position, ReasonItem reason) {
        holder.reasonText.setText(reason.getReason());
        // If several items are flagged, each shows a tick, and selectedPosition ends at whichever
        // flagged row was bound most recently.
        if (reason.isSelected()) {
            if (selectedPosition != position) {
                selectedPosition = position;
            }
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReasonHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sing_change_reson_list, parent, false);
        return new ReasonHolder(view);
    }

    public static class ReasonHolder extends RecyclerView.ViewHolder {

        /**
         * 选择的原因
         */
        public TextView reasonText;
        /**
         * 勾选的对号
         */
        public ImageView selectedIcon;

        public ReasonHolder(View itemView) {
            super(itemView);
            reasonText = (TextView) itemView.findViewById(R.id.tv_reason);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_reason_selected);
        }
    }
}
