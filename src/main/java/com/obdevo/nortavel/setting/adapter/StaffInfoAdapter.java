/*
 * bindStaffHolder picks each row's content only by position. Position 0 shows the work place,
 * position 1 maps the staff-type code to a label, and position 2 joins the authority flags into
 * one text. All three rows share one layout with a title view and a content view.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.staff.model.StaffInfo;

/**
 * Three fixed rows about one staff member: work place, staff type and authority state. context and
 * staff are given to the constructor and must be non-null.
 */
public class StaffInfoAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Set only in the constructor and read on every bind, so showing a different staff member
     * needs a new adapter.
     */
    private StaffInfo staff;

    public StaffInfoAdapter(Context context, StaffInfo staff) {
        this.context = context;
        this.staff = staff;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStaffHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStaffHolder((StaffInfoViewHolder) holder, position);
    }


    public StaffInfoViewHolder createStaffHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_staff_info, viewGroup, false);
        return new StaffInfoViewHolder(view);
    }

    public void bindStaffHolder(StaffInfoViewHolder holder, int position) {
        switch (position) {
            case 0:
                holder.titleView.setText(R.string.work_place);
                // A null or empty work place shows the not-configured text instead.
                holder.contentView.setText(TextUtils.isEmpty(staff.getWorkPlace()) ? context.getString(R.string.no_config) : staff.getWorkPlace());
                break;
            case 1:
                holder.titleView.setText(R.string.staff_type);
                TextView contentTextView = holder.contentView;
                // Only codes 0, 1 and 2 set a content text here.
                switch (staff.getStaffType()) {
                    case 0:
                        contentTextView.setText(R.string.formal_staff);
                        break;
                    case 1:
                        contentTextView.setText(R.string.informal_staff);
                        break;
                    case 2:
                        contentTextView.setText(R.string.intern);
                        break;
                }
                break;
            case 2:
                holder.titleView.setText(R.string.authority_state);
                StringBuilder builder = new StringBuilder();
                // The flags are checked in a fixed order, and each flag that is set appends its
                // text. A staff member who is both locked and boss gets the locked text followed
                // by the boss text.
                if (staff.isAuthLocked()) {
                    builder.append(context.getString(R.string.staff_state_locked));
                }
                if (staff.isAuthBoss()) {
                    builder.append(context.getString(R.string.staff_state_boss));
                }
                if (staff.isAuthApproval()) {
                    builder.append(context.getString(R.string.staff_state_approval));
                }
                if (staff.isAuthCheck()) {
                    builder.append(context.getString(R.string.staff_state_check));
                }
                if (staff.isAuthHr()) {
                    builder.append(context.getString(R.string.staff_state_member));
                }
                if (staff.isAuthCreator()) {
                    builder.append(context.getString(R.string.staff_state_creater));
                }
                // With no flag set the normal-state text is shown. Otherwise one character is
                // removed from the end, which relies on each state string ending in a
                // one-character separator.
                if (builder.length() == 0) {
                    builder.append(context.getString(R.string.staff_state_normal));
                } else {
                    // drop the trailing separator of the last state text
                    builder.deleteCharAt(builder.length() - 1);
                }
                holder.contentView.setText(builder.toString());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows to match the three cases in bindStaffHolder, so adding a row means
        // changing both.
        return 3;
    }

    public static class StaffInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;

        public StaffInfoViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_item_staff_info_title);
            contentView = (TextView) view.findViewById(R.id.tv_item_staff_info_content);
        }
    }

}
