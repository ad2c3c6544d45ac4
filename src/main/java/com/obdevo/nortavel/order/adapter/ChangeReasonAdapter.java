/*
 * Binds ChangeReason items into rows of reason text with a tick icon, and only the row whose
 * position equals selectedPosition shows the tick. setSelectedPosition stores the position and
 * rebinds every row, so moving the selection clears the old tick; -1 leaves all rows unticked.
 */
package com.obdevo.nortavel.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.order.model.ChangeReason;

import java.util.ArrayList;

public class ChangeReasonAdapter extends BaseRecyclerAdapter {

    private int selectedPosition = -1;

    public ChangeReasonAdapter(Context context, ArrayList list) {
        super(context, list, true, false);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // The casts are unchecked: the list must hold ChangeReason objects and the holders must
        // come from createHolder, or a ClassCastException is thrown.
        bindItem((ChangeReasonHolder) holder, position, (ChangeReason) item);
    }

    protected void bindItem(ChangeReasonHolder holder, final int position, ChangeReason reason) {
        holder.reasonText.setText(reason.getDictName());
        // The -1 test keeps an unset selection from matching any row, for example position 0 stays
        // unticked while selectedPosition is -1.
        if (selectedPosition != -1 && selectedPosition == position) {
            selectedPosition = position;
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ChangeReasonHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sing_change_reson_list, parent, false);
        return new ChangeReasonHolder(view);
    }

    public static class ChangeReasonHolder extends RecyclerView.ViewHolder {

        /**
         * 选择的原因
         */
        public TextView reasonText;
        /**
         * 勾选的对号
         */
        public ImageView selectedIcon;

        public ChangeReasonHolder(View itemView) {
            super(itemView);
            reasonText = (TextView) itemView.findViewById(R.id.tv_reason);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_reason_selected);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
