/*
 * Renders an array of labels as a multi-select set of check boxes styled as chips, and reports
 * each toggle to a listener. Checked state is kept per position in a SparseBooleanArray owned by
 * the adapter, so it survives view recycling. bindHolder restores that state, then the click
 * handler records the new state, restyles the box and calls onSelected or onDeselected.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obdevo.nortavel.R;

/**
 * 详情类型筛选条件
 */
public class DetailTypeAdapter extends RecyclerView.Adapter{
    private Context context;
    private String[] labels;
    /**
     * Maps position to checked flag. Positions never touched read as false, so every label starts
     * unchecked.
     */
    private SparseBooleanArray checked = new SparseBooleanArray();
    public DetailTypeAdapter(Context context ,String[] labels){
        this.context = context;
        this.labels = labels;
    }
    @Override
    public int getItemCount() {
        // A null label array gives an empty list instead of failing.
        return (labels == null) ? 0 : labels.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((DetailTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DetailTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_type_item, parent, false);
        return new DetailTypeViewHolder(view);
    }


    public void bindHolder(final DetailTypeViewHolder holder, final int position) {
        holder.checkBox.setText(labels[position]);
        // Restoring from the map is needed because a recycled holder still carries the previous
        // row's checked state.
        holder.checkBox.setChecked(checked.get(position));
        showState(holder.checkBox);
        // Hides the standard check mark, so only the background drawable set by showState signals
        // the state.
        holder.checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so this already reads
                // the new state.
                boolean nowChecked = holder.checkBox.isChecked();
                // Keyed by the position captured when this row was bound.
                checked.put(position, nowChecked);

                showState(holder.checkBox);
                if (!nowChecked) {
                    if (!nowChecked && listener != null) {
                        listener.onDeselected(position, labels[position]);
                        return;
                    }
                } else {
                    if (nowChecked && listener != null) {
                        listener.onSelected(position, labels[position]);
                    }
                }
            }
        });
    }
    /** Unchecked gets the stroke style, checked the filled style with white text. */
    private void showState(CheckBox checkBox) {
        boolean on = checkBox.isChecked();
        checkBox.setBackgroundDrawable(context.getResources().getDrawable(on ? R.drawable.shape_about_pressed : R.drawable.selector_click_common_withstroke));
        checkBox.setTextColor(on ? Color.WHITE : context.getResources().getColor(R.color.hotel_brief_tv));
    }

    /**
     * Optional; while it is null, toggles are still stored and restyled but not reported.
     */
    private DetailTypeListener listener;

    public void setListener(DetailTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row position and its label on each toggle.
     */
    public interface DetailTypeListener {
        void onSelected(int ordinal, String s);
        void onDeselected(int ordinal, String s);
    }

    public static class DetailTypeViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        public DetailTypeViewHolder(View view) {
            super(view);
            checkBox = (CheckBox)view.findViewById(R.id.detail_type_tv);
        }
    }
}
