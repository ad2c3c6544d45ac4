/*
 * A centred text list with one highlighted row: the selected row uses the primary colour at 18sp,
 * the others a sub colour at 14sp. The adapter registers itself as its own click listener, so a
 * tap moves the selection and rebinds only the old and new rows. setSelectedPosition on its own
 * stores the position without any refresh.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * Function: 单选文本列表，选中项高亮放大
 */
public class SingleChoiceAdapter extends BaseRecyclerAdapter implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * -1 means no row is selected, and onClick then skips the refresh of an old row.
     */
    private int selectedPosition = -1;

    public SingleChoiceAdapter(Context context, ArrayList data) {
        super(context, data);

        // Registering itself here means taps change the selection without any outside code.
        setOnItemClickListener(this);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // No redraw happens here, unlike onClick; callers that change the selection directly must
        // notify the adapter themselves.
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindText((TextViewHolder) viewHolder, position, (String) data);
    }

    protected void bindText(TextViewHolder holder, int position, String data) {
        if (selectedPosition == position) {
            holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(),
                    R.color.colorPrimary, null));
            // setTextSize with one argument uses sp, so 18 and 14 follow the user's font scale.
            holder.textView.setTextSize(18);
        } else {
            holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(),
                    R.color.menu_text_sub, null));
            holder.textView.setTextSize(14);
        }

        holder.textView.setText(data);
    }

    @Override
    public void onClick(int position) {
        // Tapping the selected row is ignored. Otherwise the old row, if any, and the new row are
        // refreshed: moving from 1 to 3 rebinds rows 1 and 3, and moving from -1 rebinds only the
        // new row.
        if (position != selectedPosition) {
            if (selectedPosition != -1) notifyItemChanged(selectedPosition);
            setSelectedPosition(position);
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextViewHolder(parent, viewType);
    }

    public TextViewHolder createTextViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_textview, parent, false));
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            // The root of item_simple_textview must be a TextView. Gravity is set once here
            // because every row is centred.
            textView = (TextView) itemView;
            textView.setGravity(Gravity.CENTER);
        }

    }

}
