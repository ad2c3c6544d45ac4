/*
 * Lists staff as approvers that can be picked, in two modes switched by setEditable. In plain mode
 * each row is a CheckBox whose state is kept in checkedStates by position. In editable mode the
 * check button is hidden and a side label shows the pick order taken from bookingSelections, which
 * the caller supplies and updates through the listener. Taps on either the label or the checkbox
 * report the row position to CheckBoxChangeListener. getSelectedStaffs returns checked staff in
 * list order in plain mode and in pick order in editable mode.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;
import com.obdevo.nortavel.staff.model.StaffInfo;

import java.util.ArrayList;

public class CheckerAdapter extends BaseRecyclerAdapter<StaffInfo, CheckerAdapter.CheckerViewHolder> {
    private boolean editable;
    private CheckBoxChangeListener checkBoxListener;
    /**
     * Maps position to checked state; the checkbox listener writes it in plain mode, and binding
     * copies it from bookingSelections in editable mode.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    /**
     * Maps position to selection entry; isChecked marks the row as picked and getType holds its
     * pick order, counted from 1, which the label shows.
     */
    private SparseArray<ApproverCheckItem> bookingSelections = new SparseArray<>();

    public SparseArray<ApproverCheckItem> getBookingSelections() {
        return bookingSelections;
    }

    public CheckerAdapter(Context context, ArrayList<StaffInfo> staffs) {
        super(context, staffs);
    }

    @Override
    public CheckerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_checker, parent, false));
    }

    /**
     * Only the reference is replaced; no refresh is triggered, so the caller must notify the
     * adapter for rows to redraw.
     */
    public void setBookingSelections(SparseArray<ApproverCheckItem> selections) {
        bookingSelections = selections;

    }

    public void setOnItemClickListener(CheckBoxChangeListener listener) {
        checkBoxListener = listener;
    }

    @Override
    public void onBindViewHolder(final CheckerViewHolder holder, final int position) {
        holder.checkBox.setText(items.get(position).getStaffUserName());
        if (editable) {
            holder.checkBox.setButtonDrawable(null);
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setBackgroundResource(R.drawable.checkbox_approver);
            // With no selections supplied, the label keeps the plain approver background and
            // checkedStates is left unchanged.
            if (bookingSelections.size() > 0) {
                if (bookingSelections.get(position).isChecked()) {
                    holder.stateText.setBackgroundResource(R.drawable.selector_click_time_down);
                    holder.stateText.setText(bookingSelections.get(position).getType() + "");
                } else {
                    holder.stateText.setBackgroundResource(R.drawable.checkbox_approver);
                    holder.stateText.setText("");
                }
                // Mirrors the selection into checkedStates so the checkbox state set below matches
                // the label.
                checkedStates.put(holder.getAdapterPosition(),bookingSelections.get(holder.getAdapterPosition()).isChecked());
            }
        } else {
            holder.stateText.setVisibility(View.GONE);
        }

        holder.stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxListener != null) {

                    checkBoxListener.onCheckBoxChanged(holder.getAdapterPosition());
                }
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxListener != null) {
                    checkBoxListener.onCheckBoxChanged(holder.getAdapterPosition());

                }
            }
        });
        // The old listener is removed first so that restoring a recycled view's state does not
        // write into checkedStates for the wrong row.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedStates.get(position, false));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In editable mode bookingSelections owns the checked state, so toggles are not
                // recorded here.
                if (!editable) {
                    checkedStates.put(holder.getAdapterPosition(), isChecked);

                }
            }
        });
    }

    @Override
    protected void bindItem(CheckerViewHolder holder, int position, StaffInfo item) {
    }


    /**
     * Rebinds every row because the mode changes which controls are visible.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public ArrayList<StaffInfo> getSelectedStaffs() {
        SparseArray<ApproverCheckItem> tmp = new SparseArray<>();
        ArrayList<StaffInfo> staffInfos = new ArrayList<>();
        // Editable mode: each checked entry's pick order minus one becomes its key in tmp, and its
        // type is overwritten with its index in bookingSelections. Example: an entry at index 0
        // with type 2 and one at index 3 with type 1 give tmp {0: entry 3, 1: entry 0}, so the
        // result is staff 3 then staff 0. The overwritten types remain in bookingSelections after
        // the call.
        if (editable) {

            if (bookingSelections != null && bookingSelections.size() >0) {
                for (int i = 0; i < bookingSelections.size(); i++) {
                    if (bookingSelections.get(i).isChecked()) {
                        // 按选择顺序排序，type 暂存原位置
                        int position = bookingSelections.get(i).getType()-1 ;
                        bookingSelections.get(i).setType(i);
                         tmp.put(position,bookingSelections.get(i));
                    }
                }
            }
            if(tmp.size() >0){
                // Keys are read from 0 to size-1 in turn, so the pick orders of the checked
                // entries are expected to run from 1 to the number checked.
                for(int i =0;i<tmp.size();i++){
                    int position = tmp.get(i).getType();
                    staffInfos.add(items.get(position));
                }
            }
        } else {
            // Plain mode: SparseArray keys come back in ascending order, so checked staff are
            // returned in list order, and entries stored as false are skipped.
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    int key = checkedStates.keyAt(i);
                    if (checkedStates.get(key, false)) {
                        staffInfos.add(items.get(key));

                    }
                }
            }
        }
        return staffInfos;
    }



    public class CheckerViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView stateText;

        public CheckerViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_checker);
            stateText = (TextView) itemView.findViewById(R.id.tv_select);
        }
    }

    /**
     * Receives the adapter position of the tapped label or checkbox, read at the time of the tap.
     */
    public interface CheckBoxChangeListener {
        void onCheckBoxChanged(int position);
    }
}
