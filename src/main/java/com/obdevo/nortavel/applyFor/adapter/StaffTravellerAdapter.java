/*
 * Binds StaffInfo rows into a RecyclerView, showing each staff user name and, unless hideCheckBox
 * is set, a checkbox. Ticks are kept in checkedMap, keyed by the position at bind time. The
 * checkbox click listener writes them, and isChecked reads them back, treating an absent key as
 * unticked.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.staff.model.StaffInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * staff人员adapter
 */
public class StaffTravellerAdapter extends BaseRecyclerAdapter {

    /**
     * Maps position to ticked flag. It outlives holder recycling because each bind reloads the
     * checkbox state from it.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    private boolean hideCheckBox;

    public StaffTravellerAdapter(Context context, ArrayList<StaffInfo> travellers, boolean hideCheckBox) {
        super(context, travellers);
        this.hideCheckBox = hideCheckBox;
    }

    public StaffViewHolder createStaffHolder(ViewGroup parent, int viewType) {
        return new StaffViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traveller_staff, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindStaffHolder((StaffViewHolder) holder, position, (StaffInfo) item);
    }

    protected void bindStaffHolder(StaffViewHolder holder, int position, StaffInfo item) {
        holder.nameView.setText(item.getStaffUserName());
        if (hideCheckBox) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Restored on every bind because a recycled holder still shows the tick of the row it
            // displayed before.
            holder.checkBox.setChecked(isChecked(position));
            final int checkPosition = position;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time OnClickListener runs, the checkbox has already toggled, so
                    // isChecked() is the new state. It is stored under the position captured at
                    // bind time.
                    checkedMap.put(checkPosition, ((CheckBox) v).isChecked());
                }
            });
        }
    }

    public boolean isChecked(int position) {
        // containsKey guards the unboxing of get, which returns null for a position that was never
        // touched.
        return checkedMap.containsKey(position) && checkedMap.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStaffHolder(parent, viewType);
    }

    /**
     * itemViewHolder
     */
    public static class StaffViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        CheckBox checkBox;

        public StaffViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_item_traveller_staff_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_traveller_staff);
        }

    }

}
