/*
 * Shows each Project in the same item_data_migrate row that CompanyAdapter uses, with one view
 * type: the project name is the title and its code the subtitle.
 */
package com.obdevo.nortavel.company.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * The projects of a company: name and code.
 */
public class ProjectAdapter extends BaseRecyclerAdapter<Project, BaseViewHolder> {

    public ProjectAdapter(Context context, ArrayList<Project> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(parent, R.layout.item_data_migrate);
    }

    /**
     * Name and code are set as they arrive, with no empty-value fallback of the kind
     * CompanyAdapter applies to the department.
     */
    @Override
    protected void bindItem(BaseViewHolder holder, int position, Project item) {
        ((TextView) holder.getView(R.id.tv_item_data_migrate_title)).setText(item.getName());
        ((TextView) holder.getView(R.id.tv_item_data_migrate_sub)).setText(item.getCode());
    }
}
