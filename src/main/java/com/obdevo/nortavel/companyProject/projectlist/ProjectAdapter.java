/*
 * Binds a RecyclerView list that mixes String department headers with Project rows, reusing the
 * click-listener plumbing of StaffAdapter. getItemViewType picks view type 0 for a String and 1
 * otherwise, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. A
 * project row is shown in one of three states: disabled, outside its start and end time, or
 * usable. Only a usable row gets a click listener, which forwards the position, project and view
 * type to the child click listener. Header taps go to the parent click listener with the header
 * text.
 */
package com.obdevo.nortavel.companyProject.projectlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.StaffAdapter;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * project adapter
 */

public class ProjectAdapter extends StaffAdapter {

    /**
     * items may hold both String headers and Project objects; getItemViewType decides how each one
     * is inflated and bound.
     */
    public ProjectAdapter(Context context, ArrayList<Serializable> items) {
        super(items, context);

        setShowCount(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Kept final so the click listener below can pass it back; getItemViewType only returns 0
        // or 1, so a project row here always has 1.
        final int viewType = getItemViewType(position);

        if (viewType != 0) {

            // type project
            final Project project = (Project) getItem(position);
            ProjectViewHolder projectHolder = (ProjectViewHolder) holder;
            projectHolder.nameView.setText(project.getName());
            projectHolder.codeView.setText(project.getCode());
            // Holders are recycled, so any listener left by an earlier usable project is cleared
            // first; without this a disabled or out-of-period row could still react to taps.
            projectHolder.itemView.setOnClickListener(null);
            // Disabled is checked before the time range, so a project that is both disabled and
            // out of its period shows the disabled reason.
            if (!project.isEnable()) {

                // disabled
                projectHolder.nameView.setTextColor(getContext().getResources().getColor(R.color.project_list_disable));
                projectHolder.codeView.setTextColor(getContext().getResources().getColor(R.color.project_list_sub));
                projectHolder.reasonView.setVisibility(View.VISIBLE);
                projectHolder.reasonView.setText(R.string.disabled);
            } else if (isOutsideTravelPeriod(project)) {

                // outside the project's time range
                projectHolder.nameView.setTextColor(getContext().getResources().getColor(R.color.project_list_overtime));
                projectHolder.codeView.setTextColor(getContext().getResources().getColor(R.color.project_list_overtime));
                projectHolder.reasonView.setVisibility(View.VISIBLE);
                projectHolder.reasonView.setText(R.string.unavailable_time);
            } else {
                // Every branch sets both colors and the reason visibility because a recycled
                // holder may still carry the colors and reason text of an earlier disabled or
                // out-of-period row.
                projectHolder.nameView.setTextColor(getContext().getResources().getColor(R.color.project_list_title));
                projectHolder.codeView.setTextColor(getContext().getResources().getColor(R.color.project_list_sub));
                projectHolder.reasonView.setVisibility(View.GONE);

                // position is the value at bind time, captured through the final parameter.
                projectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // on item clicked
                        if (getChildClickListener() != null)
                            getChildClickListener().onClick(position, project, viewType);
                    }
                });
            }
            // Stops here so the header binding below never runs on a project holder.
            return;
        }

        // 部门名称item
        final String staffParent = (String) getItem(position);
        // getItemViewType returns 0 only for a String, so this item and holder match the header
        // type.
        StaffParentViewHolder staffHolder = (StaffParentViewHolder) holder;
        staffHolder.titleView.getPaint().setFakeBoldText(true);
        staffHolder.titleView.setText(staffParent);

        // This listener is called when a header is tapped.
        staffHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentClickListener() != null)
                    getParentClickListener().onClick(position, staffParent);
            }
        });
    }

    /**
     * 意在判断起止时间是否覆盖当前时间点
     * @param project 项目
     * @return 当前时间不在起止时间内时返回true
     */
    public boolean isOutsideTravelPeriod(Project project) {
        // 项目开始时间
        long startTime = DateUtils.getLongTime(project.getStartTime());
        // 项目结束时间
        long endTime = DateUtils.getLongTime(project.getEndTime());

        // now is given as both ends of the second range, so cover compares a single instant with
        // the project's start and end in milliseconds; the negation makes true mean cover returned
        // false.
        long nowTime = System.currentTimeMillis();
        return !DateUtils.cover(startTime, endTime, nowTime, nowTime);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout; 1 and any other value fall through to the project layout.
        switch (viewType) {
            case 0:
                View itemParentView = LayoutInflater.from(getContext()).inflate(R.layout.item_staff_parent, parent, false);
                return new StaffParentViewHolder(itemParentView);

            case 1:
            default:
                View normalView = LayoutInflater.from(getContext()).inflate(R.layout.item_project_list, parent, false);
                return new ProjectViewHolder(normalView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof Project) {
            return 1;
        } else if (object instanceof String) {
            return 0;
        }

        // Anything that is neither a Project nor a String is treated as a project row.
        return 1;
    }

    /**
     * Holder for a header row; its title is made bold on each bind.
     */
    public static class StaffParentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public StaffParentViewHolder(View itemView) {
            super(itemView);

            // This id comes from com.obdevo.zyrf.nortavel.R rather than the R class used elsewhere
            // in this file.
            titleView = (TextView) itemView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_item_staff_parent);
        }
    }

    /**
     * Holder for a project row: name, code, and a reason line that is shown only for disabled or
     * out-of-period projects.
     */
    public static class ProjectViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView reasonView;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_item_project_title);
            codeView = (TextView) itemView.findViewById(R.id.tv_item_project_sub);
            reasonView = (TextView) itemView.findViewById(R.id.tv_item_project_reason);
        }
    }


}
